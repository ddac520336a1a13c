package cn.lorrolor.hypermedia.configs;

import android.webkit.WebView;

/**
 * Loads a hypermedia message into a web view: its HTML, resolved against its URL.
 */
public class NHyperMsg {
    public NHyperMsg(WebView webView, String hyperurl, String hyperhtml) {
        webView.loadDataWithBaseURL(hyperurl, hyperhtml, "text/html", "utf-8", null);
    }
}
