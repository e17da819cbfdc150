package com.norlavex.support.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.views.EglsWebView;

/**
 * Shows a web page (extra "url") in an {@link EglsWebView}. For a web pay step (extra
 * "clientAction", an Action.Step ordinal: MyCard, EC or EB web pay) the purchase screen has
 * already closed, so this screen reports the pay's end to the SDKPurchaseHandler when the user
 * leaves it with the back key: onFinish if the page has reached the pay callback of the passport
 * server (a page under http(s)://passportUrl/paycenter/ other than the one it started on),
 * onCancel otherwise. Without a web pay step it just closes.
 */
public class EglsBrowserAcitivity extends Activity {

    private EglsWebView mWebView;
    private String startUrl;
    private int clientAction = -1;
    private boolean isPayCallbackReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startUrl = getIntent().getStringExtra("url");
        clientAction = getIntent().getIntExtra("clientAction", -1);

        EglsTester.printDebug("EglsBrowserAcitivity -> onCreate():clientAction = " + clientAction + ", url = " + startUrl);

        mWebView = new EglsWebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                EglsTester.printDebug("EglsBrowserAcitivity -> onPageStarted():url = " + url);
                if (isPayCallback(url)) {
                    isPayCallbackReached = true;
                }
            }
        });
        setContentView(mWebView);

        if (!FormatUtil.isEmpty(startUrl)) {
            mWebView.loadUrl(startUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (isWebPayStep() && EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            // the handler closes this screen
            if (isPayCallbackReached) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
            } else {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    private boolean isWebPayStep() {
        return clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()
                || clientAction == Action.Step.EC_WEB_PAY.ordinal()
                || clientAction == Action.Step.EB_WEB_PAY.ordinal();
    }

    /**
     * True for a page of the passport server's pay center other than the start page.
     */
    private boolean isPayCallback(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getAuthority() != null && uri.getAuthority().equals(Settings.passportUrl)
                && path != null && path.startsWith("/paycenter/")
                && !path.equals(Uri.parse(startUrl).getPath());
    }
}
