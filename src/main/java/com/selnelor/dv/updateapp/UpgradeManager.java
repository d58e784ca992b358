/*
 * Fetches a firmware listing from a fixed HTTP base URL, downloads chosen files with the system
 * DownloadManager into an app-private upgrade folder, and picks the local .sw files that suit a
 * device. getServerInfo feeds parseServerFileList, whose names go to download; the id that
 * download returns is then polled with getDownloadProgress or removed with cancelDownload. A
 * firmware file chosen from getMatchedFirmware is pushed to a camera by uploadFirmware as a
 * hand-built multipart POST over a raw socket, reporting through the UploadListener, while
 * stopUpload may flip the shared volatile flag from another thread. serverHaveLatestAPK and
 * installAPK handle the app's own APK.
 */
package com.selnelor.dv.updateapp;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    static String SERVER_BASE_URL = "http://203.0.113.10:8041/firmware/";
    private static final String SERVER_INFO_FILE = "info.json";
    /**
     * Volatile because stopUpload is meant to be called from a thread other than the one looping
     * in uploadFirmware; uploadFirmware resets it to false at the start of each upload.
     */
    private volatile boolean bCancelUpload = false;
    private UploadListener mUploadListener;

    /**
     * Callbacks run on the thread that calls uploadFirmware; onUploading fires after every chunk
     * with the file size and the running byte count.
     */
    public interface UploadListener {
        public void onUploading(int totalBytes, int sentBytes);
        public void onUploadSuccess();
        public void onUploadFailed();
        public void onUploadCanceled();
    }

    public void setUploadListener(UploadListener listener) {
        mUploadListener = listener;
    }

    public void stopUpload() {
        bCancelUpload = true;
    }

    /**
     * Returns the body only on status 200 and null otherwise, so callers must check for null
     * before passing it to parseServerFileList.
     */
    public static final String getServerInfo() {
        String url = SERVER_BASE_URL + SERVER_INFO_FILE;
        HttpResult r = HttpProxy.doHttpGetForContent(url);
        if (r.statusCode != 200) {
            Log.d(TAG, "getServerInfo() failed");
            return null;
        }
        return r.content;
    }

    /**
     * Expects a JSON array of objects, each with a "name" key. An entry without that key throws
     * JSONException, which ends the loop but keeps the names already collected; text that is not
     * an array gives an empty list.
     */
    public static List<String> parseServerFileList(String info) {
        List<String> lst = new ArrayList<String>();
        try {
            JSONArray ja = new JSONArray(info);
            if (ja == null || ja.length() <= 0) {
                return lst;
            }

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String name = jo.getString("name");
                if (name != null) {
                    lst.add(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lst;
    }

    public static int cancelDownload(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.remove(id);
    }

    public static long download(Context context, String fileName) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String url = SERVER_BASE_URL + fileName;

        Log.d(TAG, "download() from " + url);

        Uri uri = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        String path = getUpgradePath(context) + fileName;
        File targetFile = new File(path);
        Log.d(TAG, "download() to " + path);
        // A stale copy with the same name is deleted first so that the queued download writes to
        // exactly this path.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        req.setDestinationUri(Uri.fromFile(targetFile));

        long id = dm.enqueue(req);
        Log.d(TAG, "download() id: " + id);

        return id;
    }

    /**
     * Returns {bytes so far, total bytes}; when the id has no row the default {0, 100} is kept, so
     * a caller computing a ratio gets zero rather than a zero denominator.
     */
    public static int[] getDownloadProgress(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(id);

        Cursor c = null;
        int[] bc = new int[]{0, 100};
        try {
            c = dm.query(q);

            if (c != null && c.moveToFirst()) {
                bc[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bc[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return bc;
    }

    /**
     * Creates the folder on demand; the returned path ends with a slash, so callers append a bare
     * file name.
     */
    public static String getUpgradePath(Context context) {
        String sp = Utility.getLocalDataPath(context).getAbsolutePath() + "/upgrade/";
        File t = new File(sp);
        if (!t.exists()) {
            t.mkdirs();
        }
        return sp;
    }

    public static String[] getLocalAllFirmware(Context context) {
        String sp = getUpgradePath(context);
        return new File(sp).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The chip string may appear anywhere in the name, not just at its start.
     */
    public static String[] getLocalFirmwareByChip(Context context, final String chip) {
        String sp = getUpgradePath(context);
        return new File(sp).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".sw") && filename.contains(chip)) {
                    return true;
                }
                return false;
            }
        });
    }

    public static String[] getLocalFirmwareByPrefix(Context context, final String prefix) {
        String sp = getUpgradePath(context);
        return new File(sp).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(prefix) && filename.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * For a softVersion like "HiCamXXXXrest", substring(5, 9) takes the four characters right
     * after "HiCam", so softVersion must be at least nine characters long; otherwise a "himc"
     * device name selects files prefixed with the current device's name and an underscore, and any
     * other device gets every .sw file.
     */
    public static String[] getMatchedFirmware(Context context, Common.DeviceAttr da) {
        String[] sp;

        if (da.softVersion.startsWith("HiCam")) {
            String chip = da.softVersion.substring(5, 9);
            sp = getLocalFirmwareByChip(context, chip);
        } else if (da.name.startsWith("himc")) {
            sp = getLocalFirmwareByPrefix(context, G.dv.deviceAttr.name + "_");
        } else {
            sp = getLocalAllFirmware(context);
        }

        // Lexicographic ascending order, so among names sharing a prefix the one with the largest
        // suffix ends up last.
        Arrays.sort(sp);

        return sp;
    }

    public static boolean exists(Context context, String fileName) {
        String sp = getUpgradePath(context) + fileName;
        return new File(sp).exists();
    }

    /**
     * Starts at true, so any failure, such as a versionName without '-' leaving localDate empty
     * and unparseable, reports that the server has a newer APK. Equal dates give false because
     * after() is strict.
     */
    public static boolean serverHaveLatestAPK(Context context, String serverFile) {
        boolean b = true;
        try {
            String localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String localDate = "";
            // The last eight characters are read as yyyyMMdd only when a '-' appears after the
            // first character.
            if(localVersion.indexOf('-') > 0){
                localDate = localVersion.substring(localVersion.length() - 8);
            }
            String serverDate = ApkInfo.getApkInfoFromName(serverFile).buildDate;

                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                Date ldt = df.parse(localDate);
                Date sdt = df.parse(serverDate);
                if(sdt.after(ldt)){
                    b = true;
                }else {
                    b = false;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * URIs whose encoded path does not end in ".apk" are ignored silently.
     */
    public static void installAPK(Context context, Uri uri) {
        String enc = uri.getEncodedPath();
        if (!enc.endsWith(".apk")) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a non-Activity context such as a service or the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on socket and file I/O until the camera replies or times out, so it belongs on a
     * worker thread.
     */
    public void uploadFirmware(String ip, String filePathString) {
        bCancelUpload = false;

        boolean uploaded = false;
        long uploadedSize = 0;

        Socket s = null;
        InputStream in = null;
        OutputStream sout = null;
        BufferedInputStream bis = null;
        StringBuilder response = new StringBuilder();
        File file = new File(filePathString);
        // A missing, non-regular or unreadable file ends the call with onUploadFailed and no
        // network traffic.
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            Log.d(TAG, "uploadFirmware() file is wrong");
            if (mUploadListener != null) {
                mUploadListener.onUploadFailed();
            }
            return;
        }
        Log.d(TAG, "upload file " + filePathString);
        final long uploadFileSize = file.length();
        try {
            s = new Socket(ip, DV.httpPort);
            in = new FileInputStream(file);
            // The 6000 ms timeout bounds every read, including the wait for the camera's reply
            // after the trailer is sent.
            s.setSoTimeout(6000);
            sout = s.getOutputStream();

            String boundary = UUID.randomUUID().toString();

            StringBuilder bh = new StringBuilder();
            bh.append("POST /cgi-bin/hi3510/fileupload.cgi HTTP/1.1\r\n").
                    append("Charset: utf-8\r\n").
                    append("connection: keep-alive\r\n").
                    append("Content-Type: multipart/form-data;boundary=" + boundary + "\r\n").
                    append("User-Agent: " + Build.MODEL + "\r\n").
                    append("Host: " + G.dv.ip + "\r\n").
                    append("Accept-Encoding: gzip\r\n");

            StringBuilder requestContent = new StringBuilder();
            requestContent.append("name=\"sd\"; filename=\"" + file.getName() + "\"\r\n");
            requestContent.append("--" + boundary + "\r\n\r\n");

            StringBuilder trailer = new StringBuilder();
            trailer.append("\r\n--" + boundary + "--\r\n");

            // Content-Length counts the part header, file and trailer as characters. With a
            // 36-character UUID and the file "a.sw": part header 21 + 4 + 3 + 42 = 70, trailer 44,
            // so a 1000-byte file gives 1114.
            bh.append("Content-Length:" + (uploadFileSize + requestContent.length() + trailer.length()) + "\r\n\r\n").
                    append(requestContent);
            sout.write(bh.toString().getBytes());

            byte[] buf = new byte[1024];
            int len;
            // The flag is checked before each read, so a cancel takes effect within one 1024-byte
            // chunk.
            while (!bCancelUpload && (len = in.read(buf)) != -1) {
                sout.write(buf, 0, len);
                uploadedSize += len;
                if (mUploadListener != null) {
                    mUploadListener.onUploading((int) uploadFileSize, (int) uploadedSize);
                }
            }

            // Returning skips the trailer, but the finally block still closes everything; with the
            // flag set, uploaded stays false and no failure callback is sent.
            if (bCancelUpload) {
                return;
            }

            sout.write(trailer.toString().getBytes());

            // A read timeout throws into the catch block, yet the reply gathered up to that point
            // is still judged in the finally block.
            bis = new BufferedInputStream(s.getInputStream());
            // read until the device closes the connection or the socket times out
            while ((len = bis.read(buf)) != -1) {
                String chunk = new String(buf, 0, len);
                response.append(chunk);
                Log.d(TAG, chunk);
            }
        } catch (Exception e) {
            Log.d(TAG, "uploadFirmware() failed: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (sout != null)
                    sout.close();
                if (in != null)
                    in.close();
                if (s != null)
                    s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The camera answers key=value lines; ret=0 means it took the file.
            String reply = response.toString();
            int body = reply.indexOf("\r\n\r\n");
            // Success requires all four checks: every byte sent, a 2xx status line, a blank line
            // ending the headers, and a body whose parsed "ret" equals "0".
            if (uploadedSize == uploadFileSize
                    && reply.matches("(?s)HTTP/1\\.[01] 2\\d\\d.*") && body >= 0
                    && "0".equals(DV.parseReply(reply.substring(body + 4)).get("ret"))) {
                uploaded = true;
            }
            if (uploaded) {
                if (mUploadListener != null) {
                    mUploadListener.onUploadSuccess();
                }
                // The device is told to upgrade only after a confirmed upload, and after the
                // listener has been told of success.
                G.dv.upgrade();
            } else if (!bCancelUpload) {
                if (mUploadListener != null) {
                    mUploadListener.onUploadFailed();
                }
            }
        }
    }
}
