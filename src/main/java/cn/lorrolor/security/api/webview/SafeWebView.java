/*
 * A WebView whose settings are fixed at construction. JavaScript, file access and content-provider
 * access are turned off, and any JavaScript interface registered under the named bridge is
 * removed.
 */
package cn.lorrolor.security.api.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for message content: no JavaScript and no file or content access.
 */
public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        this(context, null);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
    }
}
