/*
 * Shows one web page: onCreate sets a white status bar, reads the "url" extra from the launching
 * intent and loads it into the WebViewModule.
 */
package com.torvarex.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import api.StatusBarUtil;

import browser.WebViewModule;

public class ShowWebActivity extends AppCompatActivity {
    private WebViewModule webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showweb);
        StatusBarUtil.setStatusBarMode(this,true,R.color.white);
        // getExtras returns null when the intent carries no extras, so this activity expects to be
        // started with a url extra.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        webview = findViewById(R.id.webview);
        webview.loadUrl(url);
    }


}
