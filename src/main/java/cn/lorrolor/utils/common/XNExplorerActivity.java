/*
 * Opens the URL passed in the intent extra "urlintextmsg" in a SafeWebView that fills the
 * activity.
 */
package cn.lorrolor.utils.common;

import android.app.Activity;
import android.os.Bundle;

import cn.lorrolor.security.api.webview.SafeWebView;

/**
 * The in-app browser: opens the URL of extra "urlintextmsg".
 */
public class XNExplorerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SafeWebView webView = new SafeWebView(this);
        setContentView(webView);
        // A missing extra passes null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("urlintextmsg"));
    }
}
