/*
 * Stand-in for Mob's ShareSDK Facebook platform (cn.sharesdk.facebook.Facebook): its name and share parameters.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {

    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
