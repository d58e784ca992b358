/*
 * Queries connectivity, Wi-Fi band support and the phone's first IPv4 address, and encodes the
 * device model as bytes.
 */
package com.zennevio.drone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zennevio.drone.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** 手机 Wi-Fi 是否支持飞机的频段（5 GHz） */
    public static boolean isWifiBandSupported(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the band is reported as supported.
        return wm == null || wm.is5GHzBandSupported();
    }

    /** 手机在链路上的 IPv4 地址（4 字节），无则全 0 */
    public static byte[] getAddressBytes() {
        try {
            // Interfaces are scanned in the order the system lists them, and the first
            // non-loopback IPv4 address wins. That address may belong to mobile data rather than
            // Wi-Fi.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getAddress();
                }
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
        // Returns four zero bytes when no address is found or the listing fails.
        return new byte[4];
    }

    /** 手机型号（写入飞行记录，发给飞机） */
    public static byte[] getPrivateBytes() {
        // A null model is encoded as the text "null".
        return String.valueOf(Build.MODEL).getBytes(Charset.forName("UTF-8"));
    }

    /** 手机是否有可用的网络连接 */
    public static boolean isNetworkAvailable() {
        return isNetworkConnected(MyApplication.getAppContext());
    }

    /** 网络类型：0 无，1 Wi-Fi，2 移动数据，3 其他 */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected Wi-Fi gives 1 and mobile data gives 2; any other connected type, such as
        // Ethernet, gives 3.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        return 3;
    }
}
