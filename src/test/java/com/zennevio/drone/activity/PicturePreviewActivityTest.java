/*
 * Covers three screens. The picture preview screen loads an image from a URL on a local account
 * server and shows its progress on the view-original label. ShowWebPageActivity loads its url
 * extra. WebViewNewActivity loads a url with a title, and its title, progress bar and link
 * handling are driven by calling the WebView's chrome and view clients directly through
 * Robolectric shadows.
 */
package com.zennevio.drone.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zennevio.drone.StandInReplySupport;
import com.zennevio.drone.R;
import com.zennevio.drone.standin.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {

    @Test
    public void originalPictureLoadsWithItsPercentage() throws Exception {
        // The server is started inside the test and stopped in finally, so a failed assertion does
        // not leave it running.
        AccountServer server = new AccountServer().start();
        try {
            PicturePreviewActivity activity = Robolectric.buildActivity(PicturePreviewActivity.class,
                    new Intent().putExtra("ImageUrlObj", server.baseUrl() + "/files/p.png")).setup().get();
            // Before any load the label shows the view-original text.
            assertEquals(activity.getString(R.string.look_origin_pic), activity.tvCheckOriginPic.getText().toString());
            // not on the server yet: the preview fails; once it is there, the original loads with its progress
            StandInReplySupport.until(() -> server.requests().size() == 1);
            // The file is added only after the first request has failed, so the request made by
            // the click finds it.
            server.putFile("p.png", new byte[200000]);
            Thread.sleep(600); // past the fast-click guard
            activity.setTvCheckOriginPic(); // the tv_check_origin_pic click
            // The label is hidden once the original has loaded, and its last text is the progress
            // at 100%.
            StandInReplySupport.until(() -> activity.tvCheckOriginPic.getVisibility() == View.GONE);
            assertEquals("100%", activity.tvCheckOriginPic.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void webPagesLoadTheirUrlWithProgressAndTitle() {
        ShowWebPageActivity plain = Robolectric.buildActivity(ShowWebPageActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/help")).setup().get();
        assertEquals("http://127.0.0.1/help", shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());

        WebViewNewActivity page = Robolectric.buildActivity(WebViewNewActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1/news").putExtra("title", "News").putExtra("isShowTitle", true)).setup().get();
        // The WebView is reached as the first child of wv_linearlayout.
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.wv_linearlayout)).getChildAt(0);
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
        assertEquals("News", page.tv_title.getText().toString());
        // At 40 the progress bar shows that value; at 100 the bar is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, page.pb_progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.pb_progress.getVisibility());
        // A title reported by the page replaces the title passed in the extra.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
        assertEquals("Page title", page.tv_title.getText().toString());
        // A followed link loads in the same WebView and shows the progress bar again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
        assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.pb_progress.getVisibility());
    }
}
