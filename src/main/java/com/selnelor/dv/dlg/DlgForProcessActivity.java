/*
 * Runs a modal progress dialog that either deletes a list of media files through the device object
 * `G.dv` or downloads them over HTTP into the local `download` folder, each on a background
 * thread. The path list is taken once from the `FileUtils` singleton, and the intent picks the
 * mode and options. Workers report progress and completion to `handler`, which updates the views
 * and finishes the activity on the main thread. Cancel and back set the shared `bUndoOperate`
 * flag, which both loops check after each item. A delete run passes its results back through
 * `setResult` and `FileUtils`.
 */
package com.selnelor.dv.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DlgForProcessActivity extends Activity {

    private final static String TAG = "DlgForProcessActivity";

    /**
     * Codes for `Message.what`, sent by the worker threads and dispatched in `handler`.
     */
    private static final int DELETE_PROCESS = 0;
    private static final int DELETE_FINISH = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_CANCEL = 3;
    private static final int DOWNLOAD_TOTAL_PROCESS = 4;
    private static final int DOWNLOAD_PROCESS = 5;

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;

    private ProgressBar mDownloadProcess;

    /**
     * Paths or URLs to process, owned by this activity once taken from `FileUtils`; both workers
     * clear the list when they end.
     */
    private ArrayList<String> mListStrPath;
    private ArrayList<Integer> mListID;
    /**
     * 1 selects delete and 2 selects download; it is read from the intent with a default of 1.
     */
    private int mProgressType;
    /**
     * Task IDs whose delete returned 0, collected at the same index as the matching path in
     * `mListStrPath`.
     */
    private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
    /**
     * With the value 2, an existing download is kept and the new file gets a free `_n` name; any
     * other value saves under the plain name.
     */
    private int mOption;
    /**
     * Suffix number chosen by `downloadImage` for the last main file, so the thumbnail that
     * follows can take the same suffix; 0 means no suffix.
     */
    private int mRenameCount;
    /**
     * Set only when no task ID list was passed and at least one delete returned 0.
     */
    private boolean bDeleteSuccess = false;
    /**
     * Written on the main thread and read by the worker loops, so it is volatile to make a cancel
     * visible to the worker without locking.
     */
    private volatile boolean bUndoOperate = false;
    private String strSSID;

    /**
     * The no-argument `Handler` binds to the looper of the thread that creates the activity, so
     * every case here runs on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String text = "";
            switch (msg.what) {
                case DELETE_FINISH:
                    setReturnForResult(msg.arg1);
                    finish();
                    break;
                case DELETE_PROCESS:
                    // Shows "item i of n", where `arg1` is the 1-based index sent before each
                    // delete.
                    text = String.format(getString(AppResource.IdRes.deletefile_msg2), msg.arg1, mListStrPath.size());
                    tvMessage.setText(text);
                    break;
                case DOWNLOAD_TOTAL_PROCESS:
                    // A single download gets a plain message, and a batch shows its position, such
                    // as 2 of 5.
                    if (mListStrPath.size() == 1) {
                        text = getString(AppResource.IdRes.download_message);
                    } else {
                        text = String.format(getString(AppResource.IdRes.download_tip), msg.arg1, mListStrPath.size());
                    }
                    tvMessage.setText(text);
                    break;
                case DOWNLOAD_FINISH:
                    // `arg2` is the total count: a single file reports success when `arg1` is 1,
                    // and a batch shows successes out of the total, such as 3 of 5.
                    if (msg.arg2 == 1) {
                        if (msg.arg1 == 1) {
                            ToastManager.displayToast(DlgForProcessActivity.this, AppResource.IdRes.download_finish2);
                            finish();
                        } else {
                            ToastManager.displayToast(DlgForProcessActivity.this, AppResource.IdRes.download_finish_failed);
                            finish();
                        }
                    } else {
                        ToastManager.displayToast(DlgForProcessActivity.this,
                                String.format(getString(AppResource.IdRes.download_finish), msg.arg1, msg.arg2));
                        finish();
                    }
                    break;
                case DOWNLOAD_CANCEL:
                    ToastManager.displayToast(DlgForProcessActivity.this, AppResource.IdRes.download_cancel);
                    finish();
                    break;
                case DOWNLOAD_PROCESS:
                    mDownloadProcess.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.dialog_progress);
        findView();
        // The dialog must be ended by finishing, cancelling or the back key, not by a tap outside
        // it.
        this.setFinishOnTouchOutside(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPropram();
            }
        });
    }

    /**
     * Binds the views, takes the inputs and then starts the worker for the chosen mode, so the
     * worker only starts after every view is bound.
     */
    private void findView() {
        tvTitle = (TextView) findViewById(AppResource.Id.tvDialogTitle);
        tvMessage = (TextView) findViewById(AppResource.Id.tvDialogMessage);
        btnCancel = (Button) findViewById(AppResource.Id.btnDialogCancel);
        mDownloadProcess = (ProgressBar) findViewById(AppResource.Id.download_progressbar);
        Intent intent = DlgForProcessActivity.this.getIntent();
        // The singleton's path list is taken and then set to null, so a later dialog cannot pick
        // up the same list; the activity then holds the only reference.
        mListStrPath = FileUtils.getInstance().getPathList();
        FileUtils.getInstance().setPathList(null);
        strSSID = intent.getStringExtra("SSID");
        mProgressType = intent.getIntExtra("progressType", 1);
        switch (mProgressType) {
            case 1:
                mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
                tvTitle.setText(AppResource.IdRes.deletefile_tip);
                mListDeleteID.clear();
                bDeleteSuccess = false;
                mDownloadProcess.setVisibility(View.GONE);
                findViewById(AppResource.Id.pbDialogProgress).setVisibility(View.VISIBLE);
                StartDeleteThread();
                break;
            case 2:
                findViewById(AppResource.Id.pbDialogProgress).setVisibility(View.GONE);
                // The option extra is only read in download mode; delete mode ignores it.
                mOption = intent.getIntExtra("option", 1);
                mDownloadProcess.setVisibility(View.VISIBLE);
                tvTitle.setText(AppResource.IdRes.download_title);
                startDownlaod();
                break;
            default:
                break;
        }
    }

    /**
     * The deleted IDs travel through the `FileUtils` singleton rather than the intent, and the
     * caller must read them back from there. `len` is the number of paths that were requested.
     */
    private void setReturnForResult(int len) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 4);
        intent.putExtra("imgPathLen", len);
        FileUtils.getInstance().setIntArray(mListDeleteID);
        intent.putExtra("bDeleteSuccess", bDeleteSuccess);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * In download mode this finishes at once and the worker stops at its next check of the flag.
     * In delete mode the dialog stays open until the worker posts `DELETE_FINISH`, and false tells
     * the caller the key was consumed.
     */
    private boolean exitPropram() {
        bUndoOperate = true;
        if (mProgressType == 2) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Downloads each URL in order, then fetches or copies its thumbnail, and reports the totals
     * only when the run was not cancelled.
     */
    private void startDownlaod() {
        new Thread() {
            @Override
            public void run() {
                int nDownloadSuccessCount = 0;
                int nDownloadCount = 0;
                for (int i = 0; i < mListStrPath.size(); i++) {
                    Message msg = handler.obtainMessage();
                    msg.what = DOWNLOAD_TOTAL_PROCESS;
                    msg.arg1 = i + 1;
                    handler.sendMessage(msg);
                    String url = mListStrPath.get(i);
                    // A null path means a main file, so `downloadImage` reports percent progress
                    // and may set `mRenameCount`.
                    boolean bSuccess = downloadImage(url, null);
                    nDownloadCount++;
                    if (bSuccess) {
                        nDownloadSuccessCount++;
                        // Swaps the last four characters for `.THM`; for example, `.../A001.MP4`
                        // becomes `.../A001.THM`.
                        String urlTHM = url.substring(0, url.length() - ".THM".length()) + ".THM";
                        String name = urlTHM.substring(urlTHM.lastIndexOf("/") + 1);
                        String filePath1 = G.localDataPath.getAbsolutePath() + "/cache/" + strSSID + "/"
                                + name.substring(0, name.length() - ".THM".length()) + ".THM";
                        String filePath2 = null;
                        if (mOption == 2) {
                            // If the main file was renamed with suffix 1, the thumbnail `A001.THM`
                            // is saved as `A001_1.THM` so the two names still match.
                            if (mRenameCount != 0) {
                                filePath2 = G.localDataPath.getAbsolutePath() + "/download/" + name.substring(0, name.length() - 4) + "_" + mRenameCount + ".THM";
                            } else {
                                filePath2 = G.localDataPath.getAbsolutePath() + "/" + "download" + "/" + name;
                            }
                        } else {
                            filePath2 = G.localDataPath.getAbsolutePath() + "/" + "download" + "/" + name.substring(0, name.length() - ".THM".length()) + ".THM";
                        }
                        Log.d(filePath1, filePath2);
                        // A thumbnail already cached for this SSID is copied, and only when that
                        // copy fails is it downloaded from the device.
                        if (!copyFile(filePath1, filePath2)) {
                            downloadImage(urlTHM, filePath2);
                        }
                        // Reset so that the next item's thumbnail does not reuse this suffix.
                        mRenameCount = 0;
                    }
                    if (bUndoOperate) {
                        break;
                    }
                }
                // `DOWNLOAD_FINISH` is sent only when every item was tried and no cancel happened;
                // a cancelled run relies on `exitPropram` having already finished the activity.
                if (!(nDownloadCount == mListStrPath.size()) || bUndoOperate)
                    ;
                else {
                    Message msg = handler.obtainMessage();
                    msg.what = DOWNLOAD_FINISH;
                    msg.arg1 = nDownloadSuccessCount;
                    msg.arg2 = mListStrPath.size();
                    handler.sendMessage(msg);
                }
                mListStrPath.clear();
            }

        }.start();
    }

    /**
     * Deletes each path through `G.dv` and always posts `DELETE_FINISH`, even after a cancel, so
     * the result is set and the dialog closes.
     */
    private void StartDeleteThread() {
        new Thread() {
            public void run() {
                for (int i = 0; i < mListStrPath.size(); i++) {
                    try {
                        Message msg = handler.obtainMessage();
                        msg.what = DELETE_PROCESS;
                        msg.arg1 = i + 1;
                        handler.sendMessage(msg);
                        String filepath = mListStrPath.get(i);
                        // Low-resolution `.LRV` entries are deleted by their `.MP4` name; both
                        // suffixes are four characters long, so only the extension changes.
                        if (filepath.endsWith(".LRV")) {
                            filepath = filepath.substring(0, filepath.length() - ".MP4".length()) + ".MP4";
                        }

                        // Removes the local download prefix by its length, so the device receives
                        // a path relative to its own root.
                        if (filepath.contains(G.dv.getDownloadPath())) {
                            filepath = filepath.substring(G.dv.getDownloadPath().length());
                        }
                        // A return value of 0 counts as success; any other value leaves this entry
                        // out of the results.
                        int ret = G.dv.deleteFile(filepath);
                        if (ret == 0) {
                            // When task IDs were passed, the ID at the same index is recorded;
                            // otherwise only the shared success flag is set.
                            if (mListID != null) {
                                mListDeleteID.add(mListID.get(i));
                            } else {
                                bDeleteSuccess = true;
                            }
                        }
                        if (bUndoOperate) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message msg = handler.obtainMessage();
                msg.what = DELETE_FINISH;
                msg.arg1 = mListStrPath.size();
                handler.sendMessage(msg);
                mListStrPath.clear();
            }
        }.start();
    }

    /**
     * A null filePath means the main media file: progress is reported and a free "_n" name is
     * searched. A non-null filePath marks a thumbnail download and is used as the saved path.
     */
    private boolean downloadImage(String netfileUrl, String filePath) {
        URL imageUrl;
        FileOutputStream fos = null;
        int nFileLenght = 0;
        int nProcess = 0;
        // Takes the last path segment as the file name; `X.LRV` is saved as `X.mp4`, using the
        // part before the first dot.
        String strNewName = (netfileUrl.substring(netfileUrl.lastIndexOf("/") + 1));
        if (strNewName.endsWith(".LRV")) {
            strNewName = strNewName.split("\\.")[0] + ".mp4";
        }

        File outputFile = null;
        String androidDataPath = null;
        if (G.localDataPath != null) {
            androidDataPath = G.localDataPath.getAbsolutePath();
        }
        // Without a local data directory there is nowhere to save, so the download is reported as
        // failed before any connection is made.
        if (androidDataPath == null) {
            return false;
        }

        String saveDir = androidDataPath + "/download/";

        new File(saveDir).mkdirs(); // create directory
        // Resets the progress bar to 0 only for main files; thumbnail downloads never move it.
        String saveFilePath = filePath != null ? filePath : saveDir + strNewName;
        if (filePath == null) {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_PROCESS;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection conn = null;
        try {
            imageUrl = new URL(netfileUrl);// 初始化url
            conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);// 设置超时间为5秒
            conn.setReadTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            bis = new BufferedInputStream(conn.getInputStream()); // 获取网络输入流

            // Data is written to `<target>.TMP` and renamed only once complete, so a partial file
            // never appears under the final name.
            outputFile = new File(saveFilePath + ".TMP");
            fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[1024];// 设置缓存大小为1024
            int iFlush = 0;
            nFileLenght = conn.getContentLength();
            Log.d(TAG, "nFileLenght:" + nFileLenght);
            while (true) {
                int readLen = bis.read(buffer);// 从输入流读取数据放到缓存中
                if (-1 == readLen) {
                    break;
                }
                bos.write(buffer, 0, readLen);// 从缓存中写入文件
                bos.flush();
                nProcess = nProcess + readLen;

                if (filePath == null) {
                    // Percent done, sent only when it changes; for example, 51200 of 102400 bytes
                    // gives 50.
                    int nCount = (int) ((1.0f * nProcess / nFileLenght) * 100);
                    if (nCount != iFlush) {
                        Message msg = handler.obtainMessage();
                        msg.what = DOWNLOAD_PROCESS;
                        msg.arg1 = nCount;
                        handler.sendMessage(msg);
                        iFlush = nCount;
                    }
                }
                // Stops as soon as the byte count declared by the server has been read, without
                // waiting for the end of the stream.
                if (nProcess >= nFileLenght) {
                    Log.d(TAG, "nProcess:" + nProcess);
                    break;
                }
                if (bUndoOperate) {
                    Log.d(TAG, "bUndoOperate:" + bUndoOperate);
                    break;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();// 输出错误信息
            Log.d(TAG, "MalformedURLException");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException");
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException close");
            }

        }

        // Stays null when the connection or the input stream failed before the temporary file was
        // created.
        if (outputFile == null) {
            return false;
        }

        // Only a read whose byte count exactly matches a nonzero declared length counts as
        // complete; anything else deletes the temporary file and fails.
        if ((nProcess == nFileLenght) && (nFileLenght != 0)) {
            if (mOption != 2) {
                if (outputFile.renameTo(new File(saveFilePath))) {
                    return true;
                } else {
                    Log.d(TAG, outputFile.getAbsolutePath() + " renameTo() failed");
                }
            } else {
                // Splits at the last dot; for example, `/x/download/A001.mp4` gives
                // `/x/download/A001` and `.mp4`.
                String saveFilePathNoSuffix = saveFilePath.substring(0, saveFilePath.lastIndexOf("."));
                String saveFilePathSuffix = saveFilePath.substring(saveFilePath.lastIndexOf("."));
                String newSaveFilePath = saveFilePathNoSuffix + "_";
                if (filePath == null) {
                    mRenameCount = 0;
                    File file = null;
                    file = new File(saveFilePath);
                    if (file.exists()) {
                        // Tries `_1` up to `_99` and stops at the first name not yet on disk,
                        // recording that number in `mRenameCount`.
                        for (int index = 1; index < 100; index++) {
                            saveFilePath = newSaveFilePath + index + saveFilePathSuffix;
                            mRenameCount = index;
                            file = new File(saveFilePath);
                            if (!file.exists()) {
                                break;
                            }
                        }
                    }
                }

                // Thumbnails (non-null `filePath`) skip the search and use the path the caller
                // already suffixed.
                if (outputFile.renameTo(new File(saveFilePath))) {
                    return true;
                } else {
                    Log.d(TAG, outputFile.getAbsolutePath() + " renameTo() failed");
                }
            }

        } else {
            // An incomplete or cancelled download deletes its temporary file so no fragments
            // remain.
            if (outputFile.exists() && !outputFile.delete()) {
                Log.d(TAG, outputFile.getAbsolutePath() + " delete failed");
            }
            Log.d(TAG, "nFileLenght:" + nFileLenght + ":imageFile.length():" + outputFile.length() + ":nProcess:" + nProcess);

            return false;
        }
        // a failed rename leaves the file only under the temporary name, so it counts as failure
        return false;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    private boolean copyFile(String oldPath, String newPath) {
        // Copies a file in 1 KB blocks. It returns false when the source is missing or any
        // exception occurs, and true otherwise.
        InputStream inStream = null;
        FileOutputStream fs = null;
        File f = new File(oldPath);
        // A missing source returns false at once, which makes the caller download the thumbnail
        // instead.
        if (!f.exists()) {
            return false;
        }
        try {
            int bytesum = 0;
            int byteread = 0;
            inStream = new FileInputStream(oldPath); // 读入原文件
            // Opening the target creates the file or truncates an existing one at that path.
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread; // 字节数 文件大小
                System.out.println(bytesum);
                fs.write(buffer, 0, byteread);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Back is routed through `exitPropram`: in download mode it closes the dialog as usual, and in
     * delete mode it is swallowed while the worker stops.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPropram()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
