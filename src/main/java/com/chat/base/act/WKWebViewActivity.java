/*
 * Builds a WebView in code with JavaScript enabled, makes it the whole content view and loads the
 * intent's "url" extra. Setting a plain WebViewClient keeps link clicks inside this view instead
 * of handing them to another app.
 */
package com.chat.base.act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 网页：打开 intent 中 "url" 指向的页面，链接在本页内跳转。
 */
public class WKWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
