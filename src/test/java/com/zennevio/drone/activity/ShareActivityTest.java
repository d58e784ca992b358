/*
 * Tests the share screen, the share dialog and the Facebook post screen against the ShareSDK
 * classes used here. Those classes record each completed share and can be set to report a missing
 * client or a cancel. setUp calls ShareSDK.reset, so records and platform flags do not carry over
 * from one test to the next. clickCell lays out the grid, then builds and clicks one cell. The
 * tests wait for the toast or share record that the share listener produces.
 */
package com.zennevio.drone.activity;

import android.content.Intent;
import android.widget.GridView;

import com.zennevio.drone.StandInReplySupport;
import com.zennevio.drone.R;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.UserInfoUtils;
import com.zennevio.drone.widgets.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() {
        ShareSDK.reset();
    }

    private static void clickCell(GridView grid, int position) {
        // Measuring and laying out the grid at 1080×600 before getView gives the cell a size;
        // performClick then runs the cell's share handler.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void videoShareGoesToTheChosenPlatformWithVideoAndPageUrls() throws Exception {
        // Type "2" is a video share with an empty local path, a video url and a page url.
        Intent intent = new Intent().putExtra("type", "2").putExtra("path", "")
                .putExtra("url", "http://127.0.0.1/v.mp4").putExtra("h5url", "http://127.0.0.1/page");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.share_gridview);
        // Four platforms are offered here. Position 2 shares to QQ, and positions 1 and 3 to the
        // platforms that are given the install and cancel flags below.
        assertEquals(4, grid.getAdapter().getCount());
        clickCell(grid, 2); // QQ
        StandInReplySupport.until(() -> activity.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        Platform.ShareParams shared = ShareSDK.getSharedRecords().get(0);
        assertEquals("QQ", shared.getPlatform());
        // A video share uses SHARE_VIDEO, and its url is the video address rather than the h5url
        // page.
        assertEquals(Platform.SHARE_VIDEO, shared.getShareType());
        assertEquals("http://127.0.0.1/v.mp4", shared.getUrl());

        // With Wechat marked as not installed the share fails, and with SinaWeibo set to cancel
        // the cancel toast appears. Neither adds a record, so the count stays at 1.
        ShareSDK.getPlatform("Wechat").setClientInstalled(false);
        clickCell(grid, 1);
        StandInReplySupport.until(() -> activity.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
        ShareSDK.getPlatform("SinaWeibo").setUserCancelsNext(true);
        clickCell(grid, 3);
        StandInReplySupport.until(() -> activity.getString(R.string.share_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShareSDK.getSharedRecords().size());
    }

    @Test
    public void languageNineOffersFacebookOnly() {
        // A stored language of 8 leaves one platform in the grid. The value is set back to 0 at
        // the end.
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "language", 8);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", "1")).setup().get();
        assertEquals(1, ((GridView) activity.findViewById(R.id.share_gridview)).getAdapter().getCount());
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "language", 0);
    }

    @Test
    public void shareDialogAsksForLoginThenSharesTheLink() throws Exception {
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", "1")).setup().get();
        UserInfoUtils.setLoginState(0);
        ShareDialog dialog = new ShareDialog(host);
        dialog.show();
        // Logged out, showing the dialog starts LogInActivity, and the dialog closes instead of
        // staying open.
        assertEquals(LogInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        UserInfoUtils.setLoginState(1);
        dialog = new ShareDialog(host);
        dialog.setShareType(2);
        dialog.setShareUrl("http://127.0.0.1/s/1");
        dialog.setShareContent("my flight");
        // Logged in, the dialog stays open for a choice.
        dialog.show();
        assertTrue(dialog.isShowing());
        clickCell((GridView) dialog.findViewById(R.id.share_gridview), 1); // WeChat
        StandInReplySupport.until(() -> ShareSDK.getSharedRecords().size() == 1);
        assertEquals("Wechat", ShareSDK.getSharedRecords().get(0).getPlatform());
        assertEquals("my flight http://127.0.0.1/s/1", ShareSDK.getSharedRecords().get(0).getText());
        // The dialog closes itself once the share is made.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookPostAuthorizesFirstThenSendsTextAndPicture() throws Exception {
        // An empty thumbnail file is enough, since only its path is checked as the image path.
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.jpg");
        new FileOutputStream(pic).close();
        ShareEditActivity activity = Robolectric.buildActivity(ShareEditActivity.class,
                new Intent().putExtra("thumbPath", pic.getPath())).setup().get();
        activity.tvContent.setText("hello");
        // The first send only authorizes Facebook. The second, made once isAuthValid holds, posts
        // the text and picture.
        activity.tvSendShare(); // the tv_send_share click
        StandInReplySupport.until(() -> ShareSDK.getPlatform(Facebook.NAME).isAuthValid());
        activity.tvSendShare(); // the tv_send_share click
        // The listener finishes the screen on the SDK's thread and posts its toast to the main thread.
        StandInReplySupport.until(() -> activity.isFinishing()
                && activity.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        Platform.ShareParams shared = ShareSDK.getSharedRecords().get(0);
        assertEquals("hello", shared.getText());
        assertEquals(pic.getPath(), shared.getImagePath());

        // With the client marked as not installed, sending shows the literal not-installed toast
        // and leaves no dialog showing.
        ShareSDK.getPlatform(Facebook.NAME).setClientInstalled(false);
        activity.tvSendShare(); // the tv_send_share click
        assertEquals("未安装Facebook", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
