/*
 * Shows one web page, given by the url extra, in a WebView with JavaScript enabled. Links followed
 * inside the page load in the same view, with currentUrl tracking the last address. The back key
 * steps back through the view's history before it leaves the activity.
 */
package com.zennevio.drone.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseActivity;
import com.zennevio.drone.bean.EventCenter;

public class ShowWebPageActivity extends BaseActivity {

    private WebView webView;
    private String url;
    String currentUrl = "";

    @Override
    protected void onEventReceived(EventCenter eventCenter) {

    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webpage_activity);
        url = getIntent().getStringExtra("url");
        currentUrl = url;
        System.out.println("url:" + url);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        loadUrl(url);
        setupWebViewClient();
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps every link inside this WebView. Both branches load the
            // requested address, and currentUrl is then set to it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals(currentUrl)) {
                    loadUrl(currentUrl);
                } else {
                    loadUrl(url);
                }
                currentUrl = url;
                return true;
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while there is one. At the first page, the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
