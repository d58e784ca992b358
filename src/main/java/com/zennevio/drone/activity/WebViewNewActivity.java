/*
 * Shows a web page whose address, title and title-follow flag arrive as the intent extras "url",
 * "title" and "isShowTitle". onCreate inflates the layout and binds views, then initWebView builds
 * a WebView in code, adds it to the container and starts the load. A chrome client drives the
 * progress bar and can replace the title with the page's own. A view client keeps every link
 * inside the same WebView. Back steps through web history before leaving, and onDestroy blanks,
 * detaches and destroys the WebView.
 */
package com.zennevio.drone.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.EventCenter;

public class WebViewNewActivity extends BaseActivity {
    @Bind(R.id.pb_progress)
    ProgressBar pb_progress;
    @Bind(R.id.wv_linearlayout)
    LinearLayout wv_linearlayout;
    @Bind(R.id.tv_title)
    TextView tv_title;
    WebView webView;
    String url = "";
    private String title;
    private boolean showTitle;

    /**
     * Sets JavaScript, no-cache, storage, zoom and layout options on the WebView made in
     * initWebView. File-URL cross access is switched off only on API 16 and above, where those
     * setters exist.
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//启用js
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setSavePassword(false);
        settings.setSupportZoom(false);//禁止缩放
        settings.setBuiltInZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Wide viewport with overview mode zooms the page out so its content width fits the view.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // From API 19 images load with the page. Below API 19 they load once the page has finished.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    @Override
    protected void handleEvent(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsEventBus() {
        return false;
    }

    public void initWebView() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // When true, each non-empty page title the WebView reports overwrites the title bar,
        // including one set from the extra.
        showTitle = getIntent().getBooleanExtra("isShowTitle", false);
        // The WebView is created here rather than inflated, so onDestroy can remove it from its
        // parent and destroy it.
        webView = new WebView(this);
        wv_linearlayout.addView(webView);
        // The load is requested before the clients and initWebSettings are applied. Both run later
        // in this same call.
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden rather than filled. Any other value, e.g. 45, just
                // moves the bar to 45.
                if (newProgress == 100) {
                    // 网页加载完成
                    pb_progress.setVisibility(View.GONE);
                } else {
                    pb_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                if (!TextUtils.isEmpty(s)) {
                    if (showTitle) {
                        tv_title.setText(s);
                    }

                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This matches the pre-API-19 branch of initWebSettings: deferred images are
                // turned on once a page finishes, and they stay on for later pages.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each non-empty URL is loaded in this WebView and reported as handled, so links
                // never leave the app. The bar is shown again because onProgressChanged hid it at
                // 100.
                if (!TextUtils.isEmpty(url)) {
                    pb_progress.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                    return true;
                }
                return false;

            }
        });
        initWebSettings();
    }

    @Override
    public void onBackPressed() {
        // Back pops web history first, and the activity closes only when the WebView has no page
        // to return to.
        if (webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        initWebView();
    }

    @OnClick(R.id.iv_left)
    public void onClick(View view) {
        // The title-bar icon skips the history check and closes the activity at once.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading empty HTML and clearing history stops the current page before teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
        }
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        // Nulls the ButterKnife-bound view fields.
        ButterKnife.unbind(this);
    }
}
