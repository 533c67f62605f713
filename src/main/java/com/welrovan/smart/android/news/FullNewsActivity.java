/*
 * Opens one web page, given by the url extra, in a WebView that fills the activity. openTaboola is
 * the helper that other screens use to launch it with that extra.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one news or game page in a WebView.
 */
public class FullNewsActivity extends Activity {
    public static final String EXTRA_URL = "url";

    public static void openTaboola(Activity activity, String url) {
        activity.startActivity(new Intent(activity, FullNewsActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is on, and a plain WebViewClient keeps followed links loading inside this
        // WebView instead of an outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
