/*
 * Stand-in for Mob's ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. It keeps the
 * platforms by name and a record of everything shared through them, so a caller can see what left the app.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final List<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** What was shared so far, in order (each entry names its platform). */
    public static synchronized List<Platform.ShareParams> getSharedRecords() {
        return new ArrayList<Platform.ShareParams>(shared);
    }

    static synchronized void record(Platform.ShareParams params) {
        shared.add(params);
    }

    /** Forgets the platforms' state and the record (a fresh install). */
    public static synchronized void reset() {
        platforms.clear();
        shared.clear();
    }
}
