/*
 * Shares local media files through the system chooser. shareImg first checks the current Wi-Fi
 * connection: with no info, no IP address, no SSID, or an SSID that Utility.isCameraWifi accepts,
 * it disconnects, clears that network's configuration and calls connectStartInternet. It then
 * hands the paths to shareImage, which sends one path as ACTION_SEND and several as
 * ACTION_SEND_MULTIPLE.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;

import com.app.res.AppResource;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享文件
 *
 */
public class HiShareFile {

    private static void shareImage(Context context,String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        int nStringID;
        // The MIME type follows the case-sensitive ".JPG" suffix, and every other path is sent as
        // video/mp4.
        if(path.endsWith(".JPG")){
            intent.setType("image/jpg");
            nStringID = AppResource.IdRes.share_image;
        }else{
            intent.setType("video/mp4");
            nStringID = AppResource.IdRes.share_video;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(nStringID));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, context.getString(AppResource.IdRes.action_share)));
    }

    private static void shareImage(Context context,ArrayList<String> listPath,int nType) {

        // A single path uses the single-file form, which also sets a subject and a per-file MIME
        // type.
        if(listPath.size()==1){
            shareImage(context,listPath.get(0));
            return;
        }

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for(int i = 0; i< listPath.size(); i++){
            imageUris.add(Uri.fromFile(new File(listPath.get(i))));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        if(0==nType)
            intent.setType("*/*");
        else
            intent.setType("image/jpg");
        context.startActivity(Intent.createChooser(intent, context.getString(AppResource.IdRes.action_share)));
    }

    public static void shareImg(Context context,ArrayList<String> listPath,int nType) {
        HiWifiManager wifiManager = new HiWifiManager(context);

        WifiInfo wifiInfo = wifiManager.getConnectWifiInfo();
        if (wifiInfo == null || wifiInfo.getIpAddress() == 0 || wifiInfo.getSSID() == null || Utility.isCameraWifi(wifiInfo.getSSID())) {
            wifiManager.disconnectWifi();
            // clearConfigure is skipped when there is no WifiInfo, since there is then no SSID to
            // clear.
            if (wifiInfo != null) {
                wifiManager.clearConfigure(wifiInfo.getSSID());
            }
            wifiManager.connectStartInternet();
        }

        // Sharing goes ahead whatever the network state is after the check above.
        shareImage(context,listPath,nType);
    }
}
