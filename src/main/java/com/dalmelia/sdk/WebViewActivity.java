/*
 * Full-screen web page; the mode extra chooses between a URL given in the intent and a page on the
 * SDK server.
 */
package com.dalmelia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        //mode: open 開啟 url, usercheck 用戶協議, google 由 SDK 伺服器提供頁面
        String mode = getIntent().getStringExtra("mode");
        if ("open".equals(mode))
            webView.loadUrl(getIntent().getStringExtra("url"));
        else
            webView.loadUrl(DalmeliaSDK.getInstance().server + "/" + mode);
    }
}
