/*
 * Checks two app-store web pages for a newer build of this app, offers it in a dialog, downloads
 * the APK, and opens the system installer only if the file's signatures match the installed
 * package. checkUpdate runs on the thread that built the object and posts CHECK_UPDATE to a
 * private HandlerThread. That thread scrapes the pages and posts the result to mHandler, which
 * drives showLoadingDialog; pressing OK posts DOWNLOAD_START to the same background thread. Both
 * threads share the volatile cancelUpdate flag, which is set when the dialog is dismissed and
 * stops scraping, downloading and UI updates. The install starts from the dismiss callback when
 * the check dialog is shown, or from stopUpdateApp when it is not.
 */
package com.selnelor.dv.updateapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Owns the update dialog and acts as the click listener for its two buttons.
 */
public class UpdateManager implements View.OnClickListener {
    // 更新app url地址 (settings: a run points them at another host)
    static String ONLINE_360_GET_APP_INFO_URL = "http://zhushou.360.cn/detail/index/soft_id/2716804";
    /**
     * Key of the key:value entry that holds the APK link in the first store page's script data.
     */
    private static final String ONLINE_360_GET_VERSION_KEY = "downloadUrl";
    static String ONLINE_BAIDU_GET_APP_INFO_URL = "http://shouji.baidu.com/soft/item?docid=7566824";
    /**
     * Marker searched for inside an HTML tag of the second store page to find the tag that carries
     * the download link.
     */
    private static final String ONLINE_BAIDU_GET_VERSION_KEY = "data_package=\"com.gku.yutupro\"";
    /**
     * Prefix of the saved APK file name; onlineCheckAppVersion appends "_" plus the parsed version
     * code and ".apk".
     */
    private static final String APK_ORIGINA_NAME = "ActionCameraDLNA";
    /**
     * SUCCESS and FAILURE travel in Message.arg1; onClick also passes FAILURE as a status that
     * matches no case, which just hides the dialog.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    /**
     * DOWNLOAD_START and CHECK_UPDATE go to the background handler, the others to mHandler; all of
     * them double as showLoadingDialog statuses. DOWNLOAD_START shares the value 0 with SUCCESS,
     * but the two are never compared.
     */
    private static final int DOWNLOAD_START = 0;
    private static final int DOWNLOAD_PERCENT = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private static final int CHECK_UPDATE = 4;
    private static final int CHECK_UPDATE_FINISH = 5;
    private static final int CHECK_UPDATE_FAIL = 6;

    private Context mContext;
    private NetworkInfo info;
    private Dialog mLoadingDialog;
    private ConnectivityManager mConnectivity;
    /**
     * Written by the background check; null means no link was found. The 800 ms fallback in
     * checkUpdate reads it.
     */
    private String apkDownloadUrl;
    private String apkName;
    /**
     * Rebuilt on each download and read again by installApk, so an install only finds a file saved
     * by this same instance.
     */
    private String mSavePath;
    /**
     * Written by the download thread and read on the main thread when DOWNLOAD_PERCENT arrives.
     */
    private int progress;
    /**
     * Volatile because the background loops poll it while the main thread sets it.
     */
    private volatile boolean cancelUpdate = false;
    /**
     * True when the caller wants the dialog shown during the check; in silent mode failures only
     * notify the listener.
     */
    private boolean isShowCheck = false;
    private String APP_UPDATE_THREAD = "app_update_thread";
    private Handler appUpdateHandler;
    private HandlerThread appUpdateThread;
    private IAppUpdateDialogDismissListener dialogDismissListener;
    private static String TAG = "UpdateManager";
    /**
     * Set when a download completes; the next dismiss or stopUpdateApp uses it to start
     * installApk.
     */
    private boolean isStartInstall = false;

    private View vUpdateAppDialog;
    private TextView txtDialogUpdateMessage;
    private RelativeLayout relDownloadPercent;
    private TextView txtDialogUpdatePercent;
    private Button btnDialogCancel;
    private Button btnDialogOK;

    public interface IAppUpdateDialogDismissListener {
        //软件升级对话框关闭时回调
        void dialogDismissListener();
    }

    /**
     * Builds the dialog view once. It must be constructed on a thread with a Looper, because the
     * field initializer of mHandler binds to the constructing thread.
     */
    public UpdateManager(Context context) {
        this.mContext = context;
        mConnectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 加载提示框
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vUpdateAppDialog = mLayoutInflater.inflate(AppResource.Layout.dialog_app_update, null, true);

        txtDialogUpdateMessage = (TextView) vUpdateAppDialog.findViewById(AppResource.Id.txtDialogUpdateMessage);
        relDownloadPercent = (RelativeLayout) vUpdateAppDialog.findViewById(AppResource.Id.relDownloadPercent);
        txtDialogUpdatePercent = (TextView) vUpdateAppDialog.findViewById(AppResource.Id.txtDialogUpdatePercent);
        btnDialogCancel = (Button) vUpdateAppDialog.findViewById(AppResource.Id.btnDialogCancel);
        btnDialogOK = (Button) vUpdateAppDialog.findViewById(AppResource.Id.btnDialogOK) ;
        btnDialogCancel.setOnClickListener(this);
        btnDialogOK.setOnClickListener(this);
        btnDialogOK.setTag(FAILURE);

        // mLoadingDialog is always null here, so the dialog is always built. After stopUpdateApp
        // clears it, this instance shows no dialog again.
        if(mLoadingDialog == null){
            mLoadingDialog = new Dialog(mContext, AppResource.Style.ott_process_dialog);
            mLoadingDialog.setContentView(vUpdateAppDialog);

            // Any dismissal, whether by button, completed download or stopUpdateApp, lands here.
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "333333333333333 set cancelUpdate is true");
                    // Setting cancel first makes both handlers drop later messages and makes a
                    // running download loop stop.
                    cancelUpdate = true;
                    if (dialogDismissListener != null) {
                        Log.i(TAG, "mLoadingDialog dismiss finish welcome" );
                        dialogDismissListener.dialogDismissListener();
                    }

                    // With the dialog shown, a finished download hides the dialog, and the install
                    // starts here. In silent mode stopUpdateApp does it instead.
                    if(isStartInstall && isShowCheck){
                        installApk();
                        isStartInstall=false;
                        apkDownloadUrl = null;
                    }
                }
            });
        }
    }

    /**
     * Runs on the constructing thread's Looper and turns background results into dialog states.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Drops results that arrive after cancellation, such as a late check result after the
            // 800 ms fallback has already failed the check.
            if(cancelUpdate){
                return;
            }

            switch (msg.what){
                case CHECK_UPDATE_FINISH:
                    if(msg.arg1 == SUCCESS){
                        showLoadingDialog(true, CHECK_UPDATE_FINISH);
                    }else{
                        showLoadingDialog(true, CHECK_UPDATE_FAIL);
                    }
                    break;
                // Sent after each 1024-byte read, so the label can update many times per percent.
                case DOWNLOAD_PERCENT: {
                    txtDialogUpdatePercent.setText(progress + "%");
                    break;
                }
                // show=false dismisses the dialog, and onDismiss then runs the install because
                // isStartInstall was just set.
                case DOWNLOAD_FINISH:
                    showLoadingDialog(false, DOWNLOAD_FINISH);
                    break;
                case DOWNLOAD_FAIL:
                    showLoadingDialog(true, DOWNLOAD_FAIL);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the worker thread lazily and rebuilds it if an earlier one has quit, so checkUpdate
     * can be called again after stopUpdateApp.
     */
    private void startAppUpdateHandler(){
        if(appUpdateThread==null || !appUpdateThread.isAlive()){
            appUpdateThread = new HandlerThread(APP_UPDATE_THREAD);
            appUpdateThread.start();
            appUpdateHandler = new Handler(appUpdateThread.getLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Log.i(TAG, "--------------------------appUpdateHandler msg=" + msg.what);
                    if(cancelUpdate){
                        return true;
                    }
                    switch (msg.what){
                        case CHECK_UPDATE:
                            onlineCheckAppVersion();
                            break;

                        case DOWNLOAD_START:
                            onlineDownloadApk();
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * quit drops pending messages but does not interrupt a scrape or download already running;
     * those stop through cancelUpdate.
     */
    private void stopAppUpdateHandler(){
        if(appUpdateThread != null){
            appUpdateThread.quit();
        }
    }
    /**
     * 外网检测当前应用是否能升级
    */
    private void onlineCheckAppVersion() {
        // Runs on the worker thread and always ends by posting CHECK_UPDATE_FINISH, with arg1
        // SUCCESS only when a strictly newer version was parsed.
        Message msg = new Message();
        int code = FAILURE;
        int versionCode = getVersionCode(mContext);
        try {
            // A scrape failure leaves apkDownloadUrl at its old value and only logs the exception.
            apkDownloadUrl = getOnlineVersionInfo();
            Log.i(TAG, "-------------apkDownloadUrl=" + apkDownloadUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 从路径中获取文件的新版本号
        if(apkDownloadUrl != null){
            // The version is the text between the last "_" and the last "." of the link. For a
            // link ending in name_57.apk, the substring is "57", and the name becomes
            // ActionCameraDLNA_57.apk.
            int lastIndexLine = apkDownloadUrl.lastIndexOf("_")+1;
            int lastIndexLocation = apkDownloadUrl.lastIndexOf(".");
            // lastIndexLine is 0 when there is no underscore, since -1 + 1 = 0. That case and a
            // dot before the underscore both count as a bad format.
            if(lastIndexLine>=1 && lastIndexLocation>=lastIndexLine){
                try{
                    int versionNewCode = Integer.parseInt(apkDownloadUrl.substring(lastIndexLine,lastIndexLocation));
                    apkName = APK_ORIGINA_NAME + "_"+ versionNewCode +".apk";
                    // A failed getVersionCode returns 0, so any positive parsed version counts as
                    // newer.
                    if(versionNewCode > versionCode){
                        code = SUCCESS;
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }else{
                Log.d(TAG, "apkDownloadUrl format exception");
            }
        }
        msg.arg1 = code;
        msg.what = CHECK_UPDATE_FINISH;
        mHandler.sendMessage(msg);
    }

    /**
     * 外网下载当前app
     */
    @SuppressWarnings("resource")
    private void onlineDownloadApk() {
        Log.i(TAG, "--------------------------onlineDownloadApk start");
        // Reset so a second download does not start at the previous percentage.
        progress = 0;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file =null;
        // 最后一次读取的字节数，大于0表示下载未完成
        int downLoadApkLength = 0;
        try {
            mSavePath = Utility.getLocalDataPath(mContext).getAbsolutePath()
                    + ("/download/");
            // A null link makes URL throw, which takes the catch path and posts DOWNLOAD_FAIL.
            URL createdUrl = new URL(apkDownloadUrl);
            Log.i(TAG, "mSavePath="+ mSavePath
                    + " apkName=" + apkName);
            conn = (HttpURLConnection) createdUrl.openConnection();
            // Only the connect timeout is set, at 800 ms; reads use the connection's default
            // timeout.
            conn.setConnectTimeout(800);
            conn.connect();
            // 获取文件大小
            int length = conn.getContentLength();
            // 创建输入流
            is = conn.getInputStream();

            File fileDir = new File(mSavePath);
            // 判断文件目录是否存在
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    Log.d(TAG, fileDir.getAbsolutePath()
                            + " mkdirs failed");
                }
            }
            mSavePath = mSavePath + "/apk/";
            File apkDir = new File(mSavePath);
            // 判断文件目录是否存在
            if (!apkDir.exists()) {
                if (!apkDir.mkdirs()) {
                    Log.d(TAG, apkDir.getAbsolutePath()
                            + " mkdirs failed");
                }
            }

            file = new File(mSavePath, apkName);
            // An existing file with the same versioned name is treated as already downloaded and
            // is reported finished without any network read.
            if (!file.exists()) {
                fos = new FileOutputStream(file);

                long total = 0;
                byte[] buf = new byte[1024];

                // The loop ends on end of stream or when cancelUpdate is seen after a write.
                // Example: with length 1024000, after 512000 bytes progress is (512000 / 1024000)
                // * 100 = 50.
                do {
                    int numread = is.read(buf);
                    downLoadApkLength = numread;
                     total += numread;
                     if (length > 0) {
                         progress = (int) (((float) total / length) * 100);
                     }
                    mHandler.sendEmptyMessage(DOWNLOAD_PERCENT);
                    // read returns -1 at end of stream, so downLoadApkLength ends at -1 and the
                    // finally block keeps the complete file.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    // If the loop exits through cancelUpdate instead, the last count is positive,
                    // and the finally block deletes the partial file.
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);// 点击取消就停止下载.

            }
            else{
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            }
            Log.i(TAG, "--------------------------onlineDownloadApk end");
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes whatever part was written before the failure, so a later attempt does not
            // mistake it for a finished file.
            if(file!=null){
                if(!file.delete()){
                    Log.d(TAG, file.getAbsolutePath() + " delete failed");
                }
                Log.i(TAG, "--------------------------onlineDownloadApk  exception end");
            }
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
        } finally {
            try {
                if (fos != null){
                    fos.close();
                }
                if (is != null){
                    is.close();
                }
                if (conn != null){
                    conn.disconnect();
                }
                // A positive last read count means the loop stopped before end of stream, so the
                // file is incomplete and is removed.
                if(downLoadApkLength > 0 && file!=null){
                    if(!file.delete()){
                        Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }
                    Log.i(TAG, "--------------------------onlineDownloadApk  not finish download apk end");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when no saved file exists, for example when the dismissal was not preceded by a
     * finished download.
     */
    private void installApk() {
        Log.i(TAG, "--------------------------installApk start");
        File apkFile = new File(mSavePath, apkName);
        if (!apkFile.exists()) {
            return;
        }
        // A file whose signatures differ from the running app's is deleted rather than offered, so
        // the next attempt downloads it again.
        if (!hasInstalledAppSignatures(apkFile)) {
            Log.d(TAG, apkFile.getAbsolutePath() + " signature mismatch");
            if (!apkFile.delete()) {
                Log.d(TAG, apkFile.getAbsolutePath() + " delete failed");
            }
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Hands the file to whichever activity handles the package-archive MIME type.
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);

    }

    /**
     * Returns true only when the archive and the installed package both report a non-empty
     * signature array and the two sets are equal, with order ignored. Any exception gives false.
     */
    private boolean hasInstalledAppSignatures(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 展示对话框
     */
    private void showLoadingDialog(boolean show, int status){
        // First sets up the dialog views for the status, then decides whether to show, hide or
        // skip the dialog.
        switch (status) {
            case CHECK_UPDATE:
                txtDialogUpdateMessage.setText(AppResource.IdRes.soft_update_checking);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(AppResource.IdRes.soft_update_cancle);
                break;
            case CHECK_UPDATE_FINISH:
                // Picks the prompt text by the current network: Wi-Fi gets one message, any other
                // or no network gets the mobile-data message.
                info = mConnectivity.getActiveNetworkInfo();
                if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
                    txtDialogUpdateMessage.setText(AppResource.IdRes.soft_update_info_wifi);
                }else{
                    txtDialogUpdateMessage.setText(AppResource.IdRes.soft_update_info_gprs);
                }
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.VISIBLE);
                btnDialogCancel.setText(AppResource.IdRes.soft_update_later);
                btnDialogOK.setText(AppResource.IdRes.soft_update_updatebtn);

                break;
            case DOWNLOAD_START:
                txtDialogUpdateMessage.setVisibility(View.GONE);
                relDownloadPercent.setVisibility(View.VISIBLE);
                txtDialogUpdatePercent.setText("");
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(AppResource.IdRes.soft_update_cancle);
                break;
            // Only records completion; mHandler then calls this with show=false, and the dismiss
            // callback performs the install.
            case DOWNLOAD_FINISH:
                isStartInstall = true;
                break;
            case DOWNLOAD_FAIL:
                txtDialogUpdateMessage.setText(AppResource.IdRes.soft_update_download_fail);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(AppResource.IdRes.soft_update_ok);
                break;
            case CHECK_UPDATE_FAIL:
                txtDialogUpdateMessage.setText(AppResource.IdRes.soft_update_no);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(AppResource.IdRes.soft_update_ok);
                break;
            default:
                break;
        }
        Log.i(TAG, "status=" + status + " cancelUpdate=" + cancelUpdate + " isShowCheck=" + isShowCheck + " mLoadingDialog is null=" + (mLoadingDialog == null));
        // Skips any dialog change after cancellation or once stopUpdateApp has cleared the dialog,
        // and in silent mode for the checking and failed states.
        if(mLoadingDialog == null
                || cancelUpdate
                || (status == CHECK_UPDATE && !isShowCheck)
                || (status == CHECK_UPDATE_FAIL && !isShowCheck)){
            // A silent check that fails cancels the cycle and notifies the listener once.
            // cancelUpdate being set makes a second failure fall through without calling it again.
            if(status == CHECK_UPDATE_FAIL && !cancelUpdate && !isShowCheck){
                Log.i(TAG, "11111111111111 set cancelUpdate is true");
                cancelUpdate = true;
                isStartInstall = false;

                if (dialogDismissListener != null) {
                    Log.i(TAG, "CHECK_UPDATE_FAIL finish welcome" );
                    dialogDismissListener.dialogDismissListener();
                }
            }
            return;
        }
        // isShowing guards keep repeated calls from showing or dismissing twice; a dismiss here
        // also fires onDismiss.
        if(show){
            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.show();
            }
        }else{
            if(mLoadingDialog.isShowing()){
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The second page is read only when the first yields null or an empty string.
     */
    private String getOnlineVersionInfo(){
        String version360 = get360ActionCamVersion();
        if(TextUtils.isEmpty(version360)){
            return getbaiduActionVersion();
        }
        return version360;
    }

    /**
     * Splits the page on '<' and takes the first tag text that contains the marker, with double
     * quotes removed. It then splits that text on "data_" and returns the value of the "url" pair.
     * Example: a data_url="X" data_size="1" becomes pieces "a ", "url=X ", "size=1", and returns
     * X.
     */
    private String getbaiduActionVersion(){
        Log.i(TAG, "getbaiduActionVersion start");
        String html = getHtmlContent(ONLINE_BAIDU_GET_APP_INFO_URL, "UTF-8");
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        String versionChinese = "";
        String[] codeStr = html.split("<");
        for (int i = 0; i < codeStr.length; i++) {
            if (codeStr[i].contains(ONLINE_BAIDU_GET_VERSION_KEY)) {
                versionChinese = codeStr[i];
                versionChinese = versionChinese.replace("\"", "");
                break;
            }
        }
        Log.i(TAG, "------------version="+versionChinese);
        if (TextUtils.isEmpty(versionChinese)) {
            return null;
        }
        codeStr = versionChinese.split("data_");
        for (int i = 0; i < codeStr.length; i++) {
            // 如果等于key关键字，再次解析
            int index = codeStr[i].indexOf("=");
            // Pieces without "=" are skipped. substring splits at the first "=", so any "=" inside
            // the URL stays in the value.
            if (index < 0) {
                continue;
            }
            String[] values = new String[2];
            values[0] = codeStr[i].substring(0, index);
            values[1] = codeStr[i].substring(index + 1);
            if (values[0].trim().equals("url")) {
                return values[1].trim();
            }
        }
        return null;
    }

    /**
     * Splits the page on '{' and takes the first chunk that contains the key, cut at its first '}'
     * with single quotes removed. It then splits on commas and returns the value whose key is
     * "downloadUrl", cut at the first ':' so the colon in the URL scheme stays in the value.
     */
    private String get360ActionCamVersion(){
        Log.i(TAG, "get360ActionCamVersion start");
        String html = getHtmlContent(ONLINE_360_GET_APP_INFO_URL, "UTF-8");
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        String versionChinese = "";
        String[] codeStr = html.split("\\{");
        for (int i = 0; i < codeStr.length; i++) {
            if (codeStr[i].contains(ONLINE_360_GET_VERSION_KEY)) {
                int index = codeStr[i].indexOf("}");
                if (index < 0) {
                    continue;
                }
                versionChinese = codeStr[i].substring(0, index).trim();
                versionChinese = versionChinese.replace("'", "");
                break;
            }
        }
        // If no chunk matched, versionChinese is still empty, the split yields one empty piece
        // with no ':', and null is returned.
        codeStr = versionChinese.split(",");
        for (int i = 0; i < codeStr.length; i++) {
            // 如果等于key关键字，再次解析
            int index = codeStr[i].indexOf(":");
            if (index < 0) {
                continue;
            }
            String[] values = new String[2];
            values[0] = codeStr[i].substring(0, index);
            values[1] = codeStr[i].substring(index + 1);
            if (values[0].trim().equals(ONLINE_360_GET_VERSION_KEY)) {
                return values[1].trim();
            }
        }
        return null;
    }
    /**
     * Checked before connecting so a cancelled check skips the network entirely.
     */
    private String getHtmlContent(String url, String encoding) {
        if(cancelUpdate){
            return null;
        }
        try {
            URL url1 = new URL(url);
            return getHtmlContent(url1, encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the body as one string with line breaks removed. A timeout or bad argument still
     * returns what was read, possibly an empty string, while any other IOException returns null.
     * Callers treat null and empty the same way.
     */
    private String getHtmlContent(URL url, String encoding) {
        Log.i(TAG, "--------------------------url="+url);
        InputStream is = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Sends a fixed User-Agent header with the page request.
            conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // A 1 s connect timeout; no read timeout is set here.
            conn.setConnectTimeout(1000);
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, encoding));
            Log.i(TAG, "--------------------------read html start");
            while (true) {
                String line = reader.readLine();
                // Cancellation stops reading midway and returns the partial page.
                if (line == null || cancelUpdate) {
                    Log.i(TAG, "--------------------------read html end");
                    break;
                }
                sb.append(line);
            }
        } catch (SocketTimeoutException e1) {
            Log.e(TAG, "getHtmlContent() failed: " + e1.getMessage());
        } catch (IllegalArgumentException e2) {
            Log.e(TAG, "getHtmlContent() failed: " + e2.getMessage());
        } catch (IOException e3) {
            e3.printStackTrace();
            sb = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }

        }

        if (sb == null) {
            return null;
        } else {
            String html = sb.toString();
            Log.i(TAG, "--------------------------html="+html);
            return html ;
        }
    }

    /**
     *-----------------------------------------外部调用接口----------------------------------------------
     */
    /**
     * 检测当前app版本
     * isShowCheckDialog 当前检测是否需要显示“检测对话框”
     */
    public void checkUpdate(boolean isShowCheckDialog) {
        // Entry point; each call starts a new cycle by resetting cancelUpdate.
        Log.i(TAG, "--------------------------checkUpdate start isShowCheckDialog=" + isShowCheckDialog);
        isShowCheck = isShowCheckDialog;
        cancelUpdate = false;
        String wifiName = new HiWifiManager(mContext).getConnectWifiName();
        info = mConnectivity.getActiveNetworkInfo();
        Log.i(TAG, "------wifiName="+wifiName);
        // Fails at once only when there is no active network and the Wi-Fi name is empty or
        // belongs to a camera. Utility.isCameraWifi decides the latter.
        if(info == null && (TextUtils.isEmpty(wifiName) || Utility.isCameraWifi(wifiName))) {
            showLoadingDialog(true, CHECK_UPDATE_FAIL);
            return;
        }
        startAppUpdateHandler();
        showLoadingDialog(true, CHECK_UPDATE);
        // The CHECK_UPDATE status makes the dialog show "checking" only when isShowCheck is true;
        // the scrape runs either way.
        appUpdateHandler.sendEmptyMessage(CHECK_UPDATE);

        // In silent mode, if no link has arrived 800 ms after the request, a failure is posted.
        // That ends the cycle through the CHECK_UPDATE_FAIL path and notifies the listener. This
        // only happens when a listener is registered.
        if(!isShowCheck){
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(dialogDismissListener != null){
                        if(apkDownloadUrl == null){
                            Message msg = new Message();
                            msg.arg1 = FAILURE;
                            msg.what = CHECK_UPDATE_FINISH;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }, 800);
        }
    }
    /**
     * Tears the updater down: dismisses and drops the dialog, cancels work, and in silent mode
     * installs a finished download.
     */
    public void stopUpdateApp() {
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
            Log.i(TAG, "2222222222222222 set cancelUpdate is true");
            cancelUpdate = true;
            apkDownloadUrl = null;
        }
        // In silent mode no dialog dismissal starts the install, so it happens here.
        if(isStartInstall && !isShowCheck){
            installApk();
            isStartInstall=false;
            apkDownloadUrl = null;
        }

        // Clears queued work on both handlers before the worker thread quits.
        if (appUpdateHandler != null) {
            appUpdateHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
        }
        stopAppUpdateHandler();
    }

    /**
     * 更新对话框的响应
     */
    @Override
    public void onClick(View v) {
        // Cancel passes a status that matches no case, so it only dismisses the dialog, and
        // onDismiss sets cancelUpdate.
        int id = v.getId();
        if (id == AppResource.Id.btnDialogCancel) {
            showLoadingDialog(false, FAILURE);
        } else if (id == AppResource.Id.btnDialogOK) {
            // Switches the dialog to the progress view, then starts the download on the worker
            // thread using the link and name stored by the last check.
            showLoadingDialog(true, DOWNLOAD_START);
            appUpdateHandler.sendEmptyMessage(DOWNLOAD_START);
        }
    }

    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void registerAppUpdateDialogDismissListener(
            IAppUpdateDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Clearing the listener also disables the 800 ms silent fallback in checkUpdate, which runs
     * only when a listener is set.
     */
    public void unRegisterAppUpdateDialogDismissListener() {
        this.dialogDismissListener = null;
    }
}
