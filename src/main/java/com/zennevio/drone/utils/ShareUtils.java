/*
 * Shares a link or video to social platforms through ShareSDK, then closes the caller's wait
 * dialog and shows a result toast on the UI thread. Every public method funnels into share. They
 * differ only in the platform name, the share type, and which addresses fill url and title url. A
 * listener attached to the platform on each call turns success, failure or cancel into a toast
 * message.
 */
package com.zennevio.drone.utils;

import android.app.Activity;
import android.app.Dialog;

import com.zennevio.drone.R;

import java.util.HashMap;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import me.lxw.dtl.util.UiThreadUtils;

/**
 * 通过 ShareSDK 分享到朋友圈、微信、QQ、新浪微博、Facebook。
 * 网页分享带 H5 地址；视频分享带视频地址与 H5 地址。结果（成功、失败、取消）关闭等待对话框并提示，静默时不提示。
 */
public class ShareUtils {
    /**
     * These are platform names passed to ShareSDK.getPlatform; Facebook uses the SDK's own NAME
     * constant instead.
     */
    static final String WECHAT = "Wechat";
    static final String WECHAT_MOMENTS = "WechatMoments";
    static final String QQ = "QQ";
    static final String SINA_WEIBO = "SinaWeibo";

    /**
     * A single flag for the whole process. While it is true, no share shows a toast, though
     * dialogs are still dismissed. It is volatile because it is read inside a Runnable posted to
     * the UI thread.
     */
    private static volatile boolean silent;

    public static void setSilent(boolean isSilent) {
        silent = isSilent;
    }

    // ShareDialog: 链接（url），可带文字（content）
    public static void shareWechat(Activity activity, String url, Dialog dialog) {
        // Null content makes the shared text just the link.
        shareWechat(activity, url, null, dialog);
    }

    public static void shareWechat(Activity activity, String url, String content, Dialog dialog) {
        // For web shares the same address fills both url and title url.
        share(activity, WECHAT, Platform.SHARE_WEBPAGE, url, url, content, dialog);
    }

    public static void shareWechatMoments(Activity activity, String url, Dialog dialog) {
        shareWechatMoments(activity, url, null, dialog);
    }

    public static void shareWechatMoments(Activity activity, String url, String content, Dialog dialog) {
        share(activity, WECHAT_MOMENTS, Platform.SHARE_WEBPAGE, url, url, content, dialog);
    }

    public static void shareQq(Activity activity, String url, Dialog dialog) {
        shareQq(activity, url, null, dialog);
    }

    public static void shareQq(Activity activity, String url, String content, Dialog dialog) {
        share(activity, QQ, Platform.SHARE_WEBPAGE, url, url, content, dialog);
    }

    public static void shareWeibo(Activity activity, String url, Dialog dialog) {
        shareWeibo(activity, url, null, dialog);
    }

    public static void shareWeibo(Activity activity, String url, String content, Dialog dialog) {
        share(activity, SINA_WEIBO, Platform.SHARE_WEBPAGE, url, url, content, dialog);
    }

    public static void shareFacebook(Activity activity, String url, Dialog dialog) {
        shareFacebook(activity, url, null, dialog);
    }

    public static void shareFacebook(Activity activity, String url, String content, Dialog dialog) {
        share(activity, Facebook.NAME, Platform.SHARE_WEBPAGE, url, url, content, dialog);
    }

    // ShareActivity: 图片分享为其 H5 页面
    public static void shareToMoments(Activity activity, String h5Url, Dialog dialog) {
        // Sends the same parameters as shareWechatMoments with null content, with the H5 page
        // address as the link.
        share(activity, WECHAT_MOMENTS, Platform.SHARE_WEBPAGE, h5Url, h5Url, null, dialog);
    }

    public static void shareToWechat(Activity activity, String h5Url, Dialog dialog) {
        share(activity, WECHAT, Platform.SHARE_WEBPAGE, h5Url, h5Url, null, dialog);
    }

    public static void shareToQQ(Activity activity, String h5Url, Dialog dialog) {
        share(activity, QQ, Platform.SHARE_WEBPAGE, h5Url, h5Url, null, dialog);
    }

    public static void shareToSina(Activity activity, String h5Url, Dialog dialog) {
        share(activity, SINA_WEIBO, Platform.SHARE_WEBPAGE, h5Url, h5Url, null, dialog);
    }

    public static void shareToFacebook(Activity activity, String h5Url, Dialog dialog) {
        share(activity, Facebook.NAME, Platform.SHARE_WEBPAGE, h5Url, h5Url, null, dialog);
    }

    // ShareActivity: 视频分享为视频地址加 H5 页面
    public static void shareVideoToMoments(Activity activity, String url, String h5Url, Dialog dialog) {
        // Video shares put the video address in url and the H5 page in the title url and text.
        share(activity, WECHAT_MOMENTS, Platform.SHARE_VIDEO, url, h5Url, null, dialog);
    }

    public static void shareVideoToWechat(Activity activity, String url, String h5Url, Dialog dialog) {
        share(activity, WECHAT, Platform.SHARE_VIDEO, url, h5Url, null, dialog);
    }

    public static void shareVideoToQQ(Activity activity, String url, String h5Url, Dialog dialog) {
        share(activity, QQ, Platform.SHARE_VIDEO, url, h5Url, null, dialog);
    }

    public static void shareVideoToSina(Activity activity, String url, String h5Url, Dialog dialog) {
        share(activity, SINA_WEIBO, Platform.SHARE_VIDEO, url, h5Url, null, dialog);
    }

    public static void shareVideoToFacebook(Activity activity, String url, String h5Url, Dialog dialog) {
        share(activity, Facebook.NAME, Platform.SHARE_VIDEO, url, h5Url, null, dialog);
    }

    private static void share(Activity activity, String platformName, int shareType, String url, String pageUrl,
                              String content, final Dialog dialog) {
        // ShareParams are built fresh on each call, and the title is always the app name.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(activity.getString(R.string.app_name));
        sp.setUrl(url);
        sp.setTitleUrl(pageUrl);
        // 新浪微博只发文字，链接写进文字里
        sp.setText(content == null ? pageUrl : content + " " + pageUrl);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before share starts, so this share's outcome comes back through
        // it.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                finish(dialog, R.string.share_success);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                finish(dialog, R.string.share_failed);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                finish(dialog, R.string.share_cancel);
            }
        });
        // share returns before any result; the outcome arrives later through one of the three
        // callbacks.
        platform.share(sp);
    }

    private static void finish(final Dialog dialog, final int message) {
        // The callbacks are not assumed to run on the UI thread, so the dismiss and the toast are
        // posted to it.
        UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check lets a null dialog, or one already closed, be skipped without error.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!silent) {
                    ToastUtils.showToastRes(message);
                }
            }
        });
    }
}
