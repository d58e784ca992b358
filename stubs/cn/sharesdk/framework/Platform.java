/*
 * Stand-in for Mob's ShareSDK (cn.sharesdk.framework.Platform): one share target. The phone's client app
 * is modelled by two flags (installed; the user backs out of the next share); authorize() logs in, share()
 * records the parameters in ShareSDK and reports to the listener from a worker thread, as the SDK does.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;

    private final String name;
    private PlatformActionListener listener;
    private volatile boolean clientInstalled = true;
    private volatile boolean authorized;
    private volatile boolean userCancels;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return clientInstalled;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the ShareSDK call, no login is shown to the user: on its own thread this fails when
     * the client flag is off, else marks the platform authorized and completes with an empty map.
     */
    public void authorize() {
        run(new Runnable() {
            @Override
            public void run() {
                if (!clientInstalled) {
                    error(ACTION_AUTHORIZING, new IllegalStateException(name + " client not installed"));
                    return;
                }
                authorized = true;
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }

    public void share(final ShareParams params) {
        run(new Runnable() {
            @Override
            public void run() {
                if (!clientInstalled) {
                    error(ACTION_SHARE, new IllegalStateException(name + " client not installed"));
                    return;
                }
                if (params == null || (isEmpty(params.text) && isEmpty(params.imagePath)
                        && isEmpty(params.imageUrl) && isEmpty(params.url))) {
                    error(ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                    return;
                }
                if (userCancels) {
                    userCancels = false;
                    if (listener != null) {
                        listener.onCancel(Platform.this, ACTION_SHARE);
                    }
                    return;
                }
                // Unlike in ShareSDK, nothing is posted anywhere: the parameters, stamped with
                // this platform's name, are only kept in ShareSDK's record, and the result map
                // holds just that name.
                params.platform = name;
                ShareSDK.record(params);
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("platform", name);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        });
    }

    /** The phone has (or has not) this platform's client app. */
    public void setClientInstalled(boolean installed) {
        this.clientInstalled = installed;
    }

    /** The user will back out of the next share in the client app. */
    public void setUserCancelsNext(boolean cancels) {
        this.userCancels = cancels;
    }

    private void error(int action, Throwable t) {
        if (listener != null) {
            listener.onError(this, action, t);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static void run(Runnable r) {
        new Thread(r, "ShareSDK").start();
    }

    /** What is shared. */
    public static class ShareParams {
        String platform;
        String text;
        String title;
        String titleUrl;
        String imagePath;
        String imageUrl;
        String url;
        int shareType;

        public void setText(String text) { this.text = text; }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setUrl(String url) { this.url = url; }
        public void setShareType(int shareType) { this.shareType = shareType; }

        public String getPlatform() { return platform; }
        public String getText() { return text; }
        public String getTitle() { return title; }
        public String getImagePath() { return imagePath; }
        public String getImageUrl() { return imageUrl; }
        public String getUrl() { return url; }
        public int getShareType() { return shareType; }
    }
}
