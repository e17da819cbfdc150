package com.norlavex.support.views;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web view, for the portal (web mode) and the web pay pages: JavaScript and DOM storage
 * on, links opened inside the view.
 */
public class EglsWebView extends WebView {

    public EglsWebView(Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
