/*
 * Shows one file at a time from a shared list of image and video paths, pages through it in both
 * directions, and offers a toolbar and a file menu to download, share, delete or inspect the
 * current entry. Decoded bitmaps are kept for the previous, current and next entries. Paging
 * shifts them along and leaves one neighbour empty. Pagehandler message 3 then decodes that
 * neighbour and, when the current entry could not be decoded, downloads it into a per-SSID cache
 * on a background thread that reports through downloadProgress. Deletions end in
 * StartHandleProcess, which drops the entry and rotates the bitmaps, and setReturnForResult
 * reports every removed path back to the caller.
 */
package com.selnelor.dv.imagelookover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.player.PlayControlThread;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.utils.FileUtils;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The path list is the one held by FileUtils, while the start index, entry count and Wi-Fi SSID
 * come from the starting intent. The activity keeps its own index and count in step with that list
 * as entries are removed.
 */
public class SwitchImageActivity extends Activity {

    private static final String TAG = "SwitchImageActivity";
    /**
     * The what codes that downLoadVideo sends to downloadProgress. Once DOWNLOAD_START has been
     * sent, DOWNLOAD_FINISH follows on every exit path, whether the download succeeded or not.
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_PROGRESS = 2;
    private static final int DOWNLOAD_FINISH = 3;
    private static final int NEED_SELECT_DMR = 2;
    /**
     * Indexed 0 for the previous entry, 1 for the current and 2 for the next, the same layout as
     * bDecodeSuccess. An entry is true when its path does not end in ".JPG", and slot 1 decides
     * whether the play button is shown.
     */
    private boolean[] bVideoOrJPG = new boolean[3];
    private ImageView imgPlay;
    private SwitchImageView switchImageView;
    private String mStrSSID;
    private Handler mPlayControlHandler;
    private ImageView ivModeMenu;
    /**
     * Guards each check-then-show or check-then-dismiss of toolbarWindow, so a show and a hide
     * cannot interleave.
     */
    private final Object toolbarLock = new Object();
    private PopupWindow toolbarWindow;
    private PopupWindow preViewMenuWin;
    /**
     * The current bitmap and its two neighbours are owned here. Each one is recycled when it
     * rotates out on the far side, is replaced after a deletion, or when onDestroy runs.
     */
    private Bitmap CurBitmap = null;
    /**
     * Holds the bitmap that was current before the last download finished. It is recycled only
     * when the next download finishes or in onDestroy.
     */
    private Bitmap lastDownloadBitmap = null;
    private Bitmap NextBitmap = null;
    private Bitmap BackBitmap = null;
    private View vTopView;
    private View vBack;
    private RelativeLayout relTopTitle;
    private ArrayList<String> mAllURIs = null;
    /**
     * Position of the displayed entry in mAllURIs, or -1 once the list has been emptied by
     * deletions.
     */
    private int CurFileIndex = -1;
    /**
     * Entry count used by every wrap-around and neighbour lookup. It starts from the intent's
     * "PathNum" rather than mAllURIs.size() and is decremented on each removal.
     */
    private int nPathListlen = -1;
    /**
     * Set once any entry has been deleted. setReturnForResult uses it to tell the caller to
     * refresh, and it survives recreation through the saved state.
     */
    private boolean bEditFile = false;
    /**
     * Paths removed during this visit, in deletion order. They are returned to the caller as
     * "imgPath".
     */
    private ArrayList<String> strFileList = null;
    /**
     * Written on the UI thread and polled by the download thread after every chunk. While it is
     * true, BackPage and NextpPage refuse to page.
     */
    private volatile boolean bDownload = false;
    /**
     * Same slot layout as bVideoOrJPG. False means only a fallback picture could be shown, and for
     * the current slot this makes Pagehandler message 3 start a download.
     */
    private boolean[] bDecodeSuccess = new boolean[3];
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineFileInfo;
    private LinearLayout lineDelete;
    /**
     * Offsets used to place the file menu under vTopView, not the toolbar's own size. findView and
     * onConfigurationChanged compute them from the display density.
     */
    private int mToolbarHeight = 0;
    private int mToolbarWidth = 0;
    /**
     * Minimum displayed width before density scaling. Narrower bitmaps are enlarged to MIN_WIDTH *
     * density pixels.
     */
    private static final int MIN_WIDTH = 320;
    private String mCurrentURI;
    /**
     * Paths of the bitmaps now held in BackBitmap and NextBitmap. They are rotated together with
     * the bitmaps so that mCurrentURI always matches CurBitmap.
     */
    private String preMediaPath;
    private String nextMediaPath;
    private ProgressDialog mLoadingDialog;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private WifiDisconnectReceiver mWifiDisReceiver;
    private DisplayMetrics mDispalyMetrix;
    /**
     * Created in onCreate by startMessageHandler. onDestroy quits it and sets it to null.
     */
    private PlayControlThread mHandlerThread = null;
    private int shareType = 0;

    // Play state notifications from the control thread
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes 104 and 106 dismiss the loading dialog, 203 hides the file-menu button, and
            // 205 or 206 show it again. Any other code is ignored.
            switch (msg.what) {
                case 104:
                case 106:
                    showLoadingDialog(false);
                    break;

                case 203:
                    ivModeMenu.setVisibility(View.GONE);
                    break;

                case 205:
                case 206:
                    ivModeMenu.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private Handler DeleteHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Deletes the entry at CurFileIndex. A path with no local file is passed to
            // HiDeleteFile, whose result comes back through onActivityResult with dlgType 4. A
            // local file is removed here and the list is updated straight away.
            String delPath = mAllURIs.get(CurFileIndex);
            File delPicInfo = new File(delPath);
            // The list is created here because StartHandleProcess returns without changing
            // anything when strFileList is null.
            if (strFileList == null) {
                strFileList = new ArrayList<String>();
                if (strFileList == null) {
                    return;
                }
            }

            if (!delPicInfo.exists()) {
                ArrayList<String> imgPaths = new ArrayList<String>();
                imgPaths.add(delPath);
                mDeleteFile.startDeleteDlg(imgPaths, null, SwitchImageActivity.this);
                return;
            }
            // When the delete fails, the entry stays in the list and StartHandleProcess is not
            // triggered.
            if (!delPicInfo.delete()) {
                Log.d(TAG, delPicInfo.getAbsolutePath() + " delete failed");
                ToastManager.displayToast(SwitchImageActivity.this,
                        AppResource.IdRes.delete_finish_failed);
                return;
            }
            // Replaces the last four characters with ".THM", so "/x/C.JPG" becomes "/x/C.THM". A
            // missing companion thumbnail is not an error.
            String fileName = delPath.substring(0, delPath.length() - ".THM".length())
                    + ".THM";
            File file = new File(fileName);
            if (file.exists()) {
                if (!file.delete()) {
                    Log.d(TAG, file.getAbsolutePath() + " delete failed");
                }
            }

            bEditFile = true;
            StartHandleProcess.sendEmptyMessage(0);
        }
    };

    private Handler StartHandleProcess = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Removes the current entry after a deletion has succeeded. The entry that was next
            // becomes the current one, so NextBitmap can be reused instead of decoded again.
            if (strFileList == null)
                return;

            Log.d(TAG, mAllURIs.get(CurFileIndex));
            strFileList.add(mAllURIs.get(CurFileIndex));
            // Removing the entry shifts the later entries down. For example, with 3 entries and
            // index 1 deleted, the count becomes 2 and index 1 now holds the former index 2, which
            // is what NextBitmap shows.
            mAllURIs.remove(CurFileIndex);
            nPathListlen--;

            // Deleting the last entry wraps to 0. With 3 entries and index 2 deleted, the count
            // becomes 2 and index 2 > 1 gives 0, which is also the entry NextBitmap was showing.
            // An empty list gives -1.
            if (CurFileIndex > nPathListlen - 1) {
                if (nPathListlen > 0) {
                    CurFileIndex = 0;
                    Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                } else {
                    CurFileIndex = -1;
                    Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                }
            }

            if (CurBitmap != null) {
                CurBitmap.recycle();
                CurBitmap = null;
            }

            bEditFile = true;
            if (CurFileIndex >= 0) {
                // The old next bitmap is promoted together with its flags, and a new next is
                // decoded from the updated index. BackBitmap is kept, since the previous entry has
                // not changed.
                CurBitmap = NextBitmap;
                mCurrentURI = nextMediaPath;
                bVideoOrJPG[1] = bVideoOrJPG[2];
                bDecodeSuccess[1] = bDecodeSuccess[2];
                NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2,
                        getNextPathTHM());
                nextMediaPath = getNextPathName();
                if (CurBitmap != null) {
                    switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap,
                            bVideoOrJPG[1], true);
                }
            }

            else {
                // The list is now empty, so the result is reported and the activity closes.
                setReturnForResult();
                finish();
            }
            // The success toast is shown both when the list still has entries and when it has been
            // emptied.
            ToastManager.displayToast(SwitchImageActivity.this,
                    AppResource.IdRes.delete_finish2);
        }
    };

    // 1: previous page, 2: next page, 3: decode missing neighbours or download the current file
    private Handler Pagehandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BackPage();
                    break;
                case 2:
                    NextpPage();
                    break;
                case 3:

                    // Only one missing neighbour is filled per message, and the previous one is
                    // checked before the next.
                    if (BackBitmap == null) {
                        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0,
                                getBackPathTHM());
                        preMediaPath = getBackPathName();
                        switchImageView.updateImageBack(BackBitmap);
                    } else if (NextBitmap == null) {
                        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2,
                                getNextPathTHM());
                        nextMediaPath = getNextPathName();
                        switchImageView.updateImageNext(NextBitmap);
                    }
                    // bDecodeSuccess[1] is false when the current entry shows only a fallback
                    // picture. The entry is then fetched, provided the index is still valid for
                    // the list.
                    if (bDecodeSuccess[1] == false) {
                        if ((CurFileIndex != -1) && (mAllURIs != null)
                                && (CurFileIndex < nPathListlen)) {
                            // Set before the thread starts, so paging is blocked from this point
                            // until DOWNLOAD_FINISH or undoDownloadTask clears it.
                            bDownload = true;
                            new Thread() {

                                @Override
                                public void run() {
                                    String fileName = mAllURIs.get(CurFileIndex);
                                    // For entries that are not ".JPG", only the ".THM" companion
                                    // is downloaded, using the same last-four-characters
                                    // replacement as in decoding.
                                    if (!fileName.endsWith(".JPG")) {
                                        fileName = fileName.substring(0, fileName.length()
                                                - ".THM".length())
                                                + ".THM";
                                    }
                                    downLoadVideo(fileName);
                                }
                            }.start();
                        } else
                            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                    } else {
                        // The current entry decoded successfully, so the view is told to refresh
                        // with no new bitmap.
                        switchImageView.updateImageBitmap(null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // 1: single click, 2: long click, 3: hide the toolbar
    private Handler   onClickHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                OnSingleClick();
                break;
            case 2:
                OnLongClick();
                break;
            case 3:
            {
                synchronized (toolbarLock) {
                    // The toolbar is left visible while the file menu is open, because the menu is
                    // placed relative to it.
                    if (toolbarWindow.isShowing()){
                        if (!preViewMenuWin.isShowing()) {
                            vTopView.setVisibility(View.INVISIBLE);
                            toolbarWindow.dismiss();
                            switchImageView.shutHidetoolbarTime();
                        }
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Long clicks have no effect.
     */
    private void OnLongClick() {
    }

    /**
     * A single tap hides the toolbar if it is visible and shows it otherwise.
     */
    private void OnSingleClick() {
        synchronized (toolbarLock) {
            if (toolbarWindow.isShowing()) {
                vTopView.setVisibility(View.INVISIBLE);
                toolbarWindow.dismiss();
                switchImageView.shutHidetoolbarTime();
                return;
            }
        }

        showToolBar();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAllURIs = FileUtils.getInstance().getPathList();
        if (mAllURIs == null) {
            finish();
            Log.d(TAG, "mAllURIs == null");
            return;
        }

        setContentView(AppResource.Layout.image_lookover);
        // Must run before any decode, because decodeSampledBitmapFromResource reads
        // mDispalyMetrix, which findView sets. All the views and popups used below are also looked
        // up there.
        findView();

        // The control thread must exist before the mode menu can receive its visibility messages
        // through mHandler.
        startMessageHandler();

        Intent intent = getIntent();
        // With no "CurIndex" extra the first entry is shown. "PathNum" is expected to equal the
        // size of mAllURIs, because the neighbour helpers index the list with it.
        CurFileIndex = intent.getIntExtra("CurIndex", 0);
        shareType = intent.getIntExtra("ShareType", 0);
        Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        nPathListlen = intent.getIntExtra("PathNum", 0);
        mStrSSID = intent.getStringExtra("wifiSSID");
        // The neighbours are decoded into slots 2 and 0 and the current entry into slot 1. Each
        // call writes only its own slot's flags.
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        // The current entry's thumbnail path is built by replacing its last four characters with
        // ".THM".
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0, mAllURIs.get(CurFileIndex).length() - ".THM".length()) + ".THM");
        mCurrentURI = mAllURIs.get(CurFileIndex);

        if (!mCurrentURI.startsWith("http")) {
            ivModeMenu.setVisibility(View.VISIBLE);
        }

        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        ivModeMenu.setVisibility(View.VISIBLE);
        switchImageView.setPageChange(Pagehandler, onClickHandle);

        // Paths that do not contain the download path hide the download entry; paths that do
        // contain it hide the share entry.
        if (CurFileIndex != -1) {
           if (!mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
               lineDownload.setVisibility(View.GONE);
               if (mWifiDisReceiver != null) {
                    mWifiDisReceiver.release();
                    unregisterReceiver(mWifiDisReceiver);
                    mWifiDisReceiver = null;
                }
            }
           else {
               lineShare.setVisibility(View.GONE);
           }
        }
        lineFileInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                // The file info dialog is shown for whatever entry is current when the tap
                // happens, not the entry shown when the menu was opened.
                HiFileInfo.fileInfoDialog(SwitchImageActivity.this, mAllURIs.get(CurFileIndex));
            }
        });

        lineDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                mDeleteFile.confirmDeletefile(SwitchImageActivity.this);
            }
        });

        lineDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> downloadImagePaths = new ArrayList<String>();
                downloadImagePaths.add(mAllURIs.get(CurFileIndex));
                mDownloadFile.downloadExceptionDlg(downloadImagePaths,mStrSSID,SwitchImageActivity.this);
                preViewMenuWin.dismiss();
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The disconnect receiver is unregistered before sharing starts. onStop checks for
                // null, so it is not unregistered a second time.
                if (mWifiDisReceiver != null) {
                    mWifiDisReceiver.release();
                    unregisterReceiver(mWifiDisReceiver);
                    mWifiDisReceiver = null;
                }

                ArrayList<String> shareImgPaths = new ArrayList<String>();
                shareImgPaths.add(mAllURIs.get(CurFileIndex));
                HiShareFile.shareImg(SwitchImageActivity.this, shareImgPaths,shareType);
                preViewMenuWin.dismiss();
            }
        });
        vBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a download is running, the first press only cancels it and the activity
                // stays open.
                if (undoDownloadTask())
                    return;

                setReturnForResult();
                finish();
            }
        });

        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMenu();

            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toPlayVideoActivity();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        mToolbarHeight = (int) (40.0f * mDispalyMetrix.density);
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (113.0f * mDispalyMetrix.density);
        if (preViewMenuWin.isShowing()) {
            preViewMenuWin.dismiss();
            preViewMenuWin.showAsDropDown(vTopView,mToolbarWidth,mToolbarHeight);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases all bitmaps this activity still owns, stops the toolbar hide timer and
        // dismisses the loading dialog.
        super.onDestroy();

        if (CurBitmap != null)
            CurBitmap.recycle();

        if (NextBitmap != null)
            NextBitmap.recycle();

        if (BackBitmap != null)
            BackBitmap.recycle();

        if (lastDownloadBitmap != null)
            lastDownloadBitmap.recycle();

        if (switchImageView != null)
            switchImageView.shutHidetoolbarTime();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // The device listener is unregistered before the thread's looper is quit.
        if (mHandlerThread != null) {
            mHandlerThread.unRegisterDeviceListener();
            stopMessageHandler();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (undoDownloadTask())
                return true;

            setReturnForResult();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolbarWindow.isShowing()) {
                showMenu();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mStrSSID = savedInstanceState.getString("SSID");
        bEditFile = savedInstanceState.getBoolean("bEditFile");
        CurFileIndex = savedInstanceState.getInt("CurFileIndex");
        Log.d(TAG, "" + CurFileIndex);
        // The deleted-paths list is restored only when something was deleted; otherwise
        // strFileList keeps its current value.
        if (bEditFile == true)
            strFileList = savedInstanceState.getStringArrayList("strFileList");
        mAllURIs = savedInstanceState.getStringArrayList("strpathList");
        nPathListlen = savedInstanceState.getInt("nPathListlen");

        boolean menuShow = savedInstanceState.getBoolean("menuIsShowing");
        boolean toolbarShow = savedInstanceState.getBoolean("toorbarIsShowing");
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0, mAllURIs.get(CurFileIndex).length() - ".THM".length()) + ".THM");
        mCurrentURI = mAllURIs.get(CurFileIndex);

        if (!mCurrentURI.startsWith("http")) {
            if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
                ivModeMenu.setVisibility(View.VISIBLE);
            }
        }

        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);

        if (CurFileIndex != -1) {
           if (!mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
               lineDownload.setVisibility(View.GONE);
           }
           else {
               lineShare.setVisibility(View.GONE);
           }
        }
        // The toolbar and menu are not shown directly here. Their runnables are posted with a 10
        // ms delay so they run after restoration returns, and the menu is restored only when the
        // toolbar was also showing.
        if (toolbarShow) {
            Handler handler = new Handler();
            handler.postDelayed(runShowToolbar, 10);
            if (menuShow) {
                handler.postDelayed(runMenu, 10);
            }
        }
        ivModeMenu.setVisibility(View.VISIBLE);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bEditFile", bEditFile);
        outState.putInt("CurFileIndex", CurFileIndex);
        outState.putStringArrayList("strFileList", strFileList);
        outState.putStringArrayList("strpathList", mAllURIs);
        outState.putInt("nPathListlen", nPathListlen);
        outState.putBoolean("menuIsShowing", preViewMenuWin.isShowing());
        outState.putBoolean("toorbarIsShowing", toolbarWindow.isShowing());
        outState.putString("SSID", mStrSSID);
        if (mLoadingDialog != null) {
            outState.putBoolean("loadingDialogIsShow", mLoadingDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        if (CurFileIndex != -1) {
            if (mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                IntentFilter filter = new IntentFilter(
                        "android.net.wifi.STATE_CHANGE");
                filter.addAction("com.gku.yutupro.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, filter);
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        if (mWifiDisReceiver != null) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (data == null)
            return;

        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;

        int dlgType = bundle.getInt("dlgType");
        switch (dlgType) {
        case 5: {
            processDownloadOption(bundle);
            break;
        }
        case 3: {
            processDeleteConfirm(bundle);
            break;
        }
        case 4: {
                // A successful delete removes the entry through StartHandleProcess, the same path
                // a local delete takes.
                boolean ret = bundle.getBoolean("bDeleteSuccess");
                if (!ret) {
                    ToastManager.displayToast(this,
                            AppResource.IdRes.delete_finish_failed);
                } else
                    StartHandleProcess.sendMessage(StartHandleProcess
                            .obtainMessage());
                break;
        }
        default:
            break;
        }
    }

    /**
     * Moves to the previous entry. It does nothing while a download is running or when there is
     * only one entry.
     */
    private void BackPage() {
        if (bDownload == true)
            return;

        if (nPathListlen == 1)
            return;

        // Wraps from the first entry to the last. With 5 entries, index 0 becomes 4.
        CurFileIndex--;
        Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        if (CurFileIndex < 0) {
            CurFileIndex = nPathListlen - 1;
            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        }
        // The old next bitmap is recycled, the current one becomes next, and the previous one
        // becomes current, with their flags moving in the same order.
        if (NextBitmap != null) {
            NextBitmap.recycle();
        }
        NextBitmap = CurBitmap;
        nextMediaPath = mCurrentURI; 
        bVideoOrJPG[2] = bVideoOrJPG[1];
        bDecodeSuccess[2] = bDecodeSuccess[1];

        CurBitmap = BackBitmap;
        mCurrentURI = preMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[0];
        bDecodeSuccess[1] = bDecodeSuccess[0];

        // The new previous slot is left empty for Pagehandler message 3 to decode, so paging
        // itself never decodes anything.
        BackBitmap = null;
        preMediaPath = null;
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
    }

    
    /**
     * Mirror of BackPage. It moves forward, wraps from the last entry to 0, recycles the old
     * previous bitmap and leaves NextBitmap empty.
     */
    private void NextpPage() {
        if (bDownload == true)
            return;

        if (nPathListlen == 1)
            return;

        CurFileIndex++;
        Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        if (CurFileIndex > nPathListlen - 1) {
            CurFileIndex = 0;
            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        }
        if (BackBitmap != null) {
            BackBitmap.recycle();
        }

        BackBitmap = CurBitmap;
        preMediaPath = mCurrentURI;
        bVideoOrJPG[0] = bVideoOrJPG[1];
        bDecodeSuccess[0] = bDecodeSuccess[1];
        CurBitmap = NextBitmap;
        mCurrentURI = nextMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[2];
        bDecodeSuccess[1] = bDecodeSuccess[2];
        NextBitmap = null;
        nextMediaPath = null;
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
    }

    /**
     * Decodes imgPath into the slot nPosCurNext (0 previous, 1 current, 2 next) and sets that
     * slot's flags. It tries the full JPEG first, then the ".THM" file, then a video thumbnail or
     * a bundled placeholder, and finally enlarges narrow results to the minimum width. A null path
     * returns null and leaves the flags unchanged.
     */
    private Bitmap decodeSampledBitmapFromResource(String imgPath, int nPosCurNext,
            String minImgPath) {
        if (imgPath == null) {
            return null;
        }

        // The video flag depends only on the ".JPG" ending, so ".THM", ".MP4" and any other ending
        // all count as video.
        if (!imgPath.endsWith(".JPG")) {
            bVideoOrJPG[nPosCurNext] = true;
        } else {
            bVideoOrJPG[nPosCurNext] = false;
        }

        // The file is read from its own path when that exists, and otherwise from its location in
        // the SSID cache.
        String realImgPath = getImagePath(imgPath);
        if (realImgPath == null) {
            return null;
        }
        Bitmap bitmap = null;
        Log.d(TAG, realImgPath);
        if (realImgPath.endsWith(".JPG")) {
            try {
                File dataFile = new File(realImgPath);
                if (null != dataFile && dataFile.exists()) {
                    InputStream in = new BufferedInputStream(new FileInputStream(dataFile));
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decodes at half width and height with 2 bytes per pixel, so a 4000x3000 JPEG
                    // becomes a 2000x1500 bitmap.
                    opts.inSampleSize = 2;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    } finally {
                        in.close();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Success is assumed first and is cleared below whenever the full decode produced nothing.
        bDecodeSuccess[nPosCurNext] = true;
        if (bitmap == null) {
            Log.d(TAG, minImgPath);
            String sImagePathThm = getImagePath(minImgPath);
            File dataFileThm = new File(sImagePathThm);
            bDecodeSuccess[nPosCurNext] = false;
            if (dataFileThm.exists()) {
                try {
                    InputStream inThm = new BufferedInputStream(new FileInputStream(dataFileThm));
                    bitmap = BitmapFactory.decodeStream(inThm);
                    inThm.close();
                    if (bitmap == null) {
                        bitmap = decodeRawResource(AppResource.Drawable2.pic_fail_view_img);
                    } else {
                        // A non-JPEG entry counts as decoded once its thumbnail loads. A JPEG that
                        // shows only its thumbnail stays unsuccessful, so Pagehandler downloads
                        // the full image.
                        if (!realImgPath.endsWith(".JPG")) {
                            bDecodeSuccess[nPosCurNext] = true;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Without a thumbnail file, a non-JPEG path outside the download path gets a
                // thumbnail made from the video itself, and that counts as success.
                if (!realImgPath.endsWith(".JPG") && !imgPath.contains(G.dv.getDownloadPath())) {
                   bitmap =
                       getVideoThumbnail(realImgPath, (int)(MIN_WIDTH * mDispalyMetrix.density),
                                (int)(MIN_WIDTH * mDispalyMetrix.density));
                   bDecodeSuccess[nPosCurNext] = true;
               }

                // If nothing has decoded by this point, the bundled default picture is used.
                if (bitmap == null) {
                    try {
                        bitmap = decodeRawResource(AppResource.Drawable2.pic_default_view_img);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (bitmap == null) {
            return null;
        } else if (bitmap != null && bitmap.getWidth() < MIN_WIDTH * mDispalyMetrix.density) {
            // Upscale narrow images to the minimum width
            try {
                // Scales to a fixed width while keeping the aspect ratio. At density 2 the width
                // is 640, and a 400x300 bitmap becomes 640x(300*640/400) = 640x480 at scale 1.6.
                // The source bitmap is then recycled.
                int width = (int) (MIN_WIDTH * mDispalyMetrix.density);
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                Bitmap bmpThm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpThm);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(width * 1.0f / bitmap.getWidth(), width * 1.0f
                        / bitmap.getWidth());
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.save();
                canvas.restore();
                bitmap.recycle();
                return bmpThm;
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                return null;
            }
        } else {
            return bitmap;
        }
    }

    /**
     * Decodes a raw resource and closes the stream even if decoding throws.
     */
    private Bitmap decodeRawResource(int resId) throws IOException {
        InputStream in = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Makes a micro-size frame thumbnail, then crops and scales it to width x height, recycling
     * the intermediate bitmap. Out of memory gives null.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Runs on a background thread, and all UI changes go through downloadProgress. Data is written
     * to "<cache path>.tmp" and renamed to the cache path once fully read. The loop also stops when
     * bDownload is cleared by undoDownloadTask.
     */
    private boolean downLoadVideo(String fileName) {
        // Without a cache path nothing is downloaded and no progress messages are sent.
        String pathFile = getImagePath(fileName);
        if (pathFile == null) {
            return false;
        }

        String pathFileTmp = pathFile + ".tmp";
        Message msg = downloadProgress.obtainMessage();
        msg.what = DOWNLOAD_START;
        downloadProgress.sendMessage(msg);

        URL url = null;
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        File dataFile = null;
        boolean bComplete = false;
        try {
            url = new URL(fileName);
            con = (HttpURLConnection) url.openConnection();
            // Connect timeout 5 s, read timeout 6 s. A stalled read ends in the catch block and
            // still reaches DOWNLOAD_FINISH below.
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(6 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            bis = new BufferedInputStream(con.getInputStream());
            dataFile = new File(pathFileTmp);
            bos = new BufferedOutputStream(new FileOutputStream(dataFile));

            byte[] bArray = new byte[1024];
            int len = 0;
            int nDownloadSize = 0;
            // The content length is -1 when the server does not report it, and the progress shown
            // then stays at 0%.
            int totalSize = con.getContentLength();

            while (true) {
                if ((len = bis.read(bArray)) == -1) {
                    bComplete = true;
                    break;
                }
                bos.write(bArray, 0, len);
                bos.flush();
                nDownloadSize += len;
                msg = downloadProgress.obtainMessage();
                msg.what = DOWNLOAD_PROGRESS;
                // For example, 50000 of 200000 bytes gives 25.
                msg.arg1 = totalSize > 0 ? (int) ((float) nDownloadSize / totalSize * 100) : 0;
                downloadProgress.sendMessage(msg);
                // The cancel flag is checked after each chunk is written, so cancelling ends the
                // loop after at most one more chunk.
                if (bDownload == false) {
                    break;
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Message finishMessage = downloadProgress.obtainMessage();
        finishMessage.what = DOWNLOAD_FINISH;
        // A null dataFile means the connection failed before the temporary file was created, so
        // there is nothing to delete.
        if (dataFile == null) {
            downloadProgress.sendMessage(finishMessage);
            return false;
        }
        // A cancelled or failed transfer deletes the partial ".tmp" file, so the cache path never
        // holds a truncated file.
        if (!bComplete) {
            if (!dataFile.delete()) {
                Log.d(TAG, dataFile.getAbsolutePath() + " delete failed");
            }
            downloadProgress.sendMessage(finishMessage);
            return false;
        }
        // The temporary file is renamed to the cache path that decodeSampledBitmapFromResource
        // reads. A failed rename is only logged, and success is still reported.
        if (!dataFile.renameTo(new File(getImagePath(fileName)))) {
            Log.d(TAG, dataFile.getAbsolutePath() + " renameTo failed");
        }
        downloadProgress.sendMessage(finishMessage);
        return true;
    }

    private void findView() {
        switchImageView = (SwitchImageView) findViewById(AppResource.Id.switch_image_view);
        imgPlay = (ImageView) findViewById(AppResource.Id.playVideo);
        tvProgress = (TextView) findViewById(AppResource.Id.ibprogress);
        progressBar = (ProgressBar) findViewById(AppResource.Id.ibPBarProgress);
        switchImageView.setPlayBtn(imgPlay);
        // The file menu popup is focusable and dismisses on outside taps. The toolbar popup is not
        // focusable, so the image view still receives touches while it is shown.
        View view = View.inflate(getApplicationContext(), AppResource.Layout.menu_file, null);
        preViewMenuWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        preViewMenuWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View vToolBar = View.inflate(getApplicationContext(), AppResource.Layout.image_toolbar, null);
        mDispalyMetrix = getResources().getDisplayMetrics();
        toolbarWindow = new PopupWindow(vToolBar, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vBack = vToolBar.findViewById(AppResource.Id.ibback);
        ivModeMenu = (ImageView) vToolBar.findViewById(AppResource.Id.ibPreviewMenu);
        relTopTitle = (RelativeLayout) vToolBar.findViewById(AppResource.Id.ibtopTitle);
        vTopView = findViewById(AppResource.Id.topView);
        // The same offset formula is used in onConfigurationChanged, so the two must be changed
        // together.
        mToolbarHeight = (int) (40.0f * mDispalyMetrix.density);
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (113.0f * mDispalyMetrix.density);
        lineDownload = (LinearLayout) view.findViewById(AppResource.Id.ibdownload);
        lineShare = (LinearLayout) view.findViewById(AppResource.Id.ibshare);
        lineDelete = (LinearLayout) view.findViewById(AppResource.Id.ibdelete);
        lineFileInfo = (LinearLayout) view.findViewById(AppResource.Id.ibfileInfo);
    }

    /**
     * Posted from onRestoreInstanceState so the popups are reopened after restoration rather than
     * during it.
     */
    Runnable runShowToolbar = new Runnable() {

        @Override
        public void run() {
            showToolBar();
        }
    };

    Runnable runMenu = new Runnable() {

        @Override
        public void run() {
            showMenu();
        }
    };

    /**
     * Showing the toolbar also starts the view's auto-hide timer, which later sends message 3 to
     * onClickHandle.
     */
    private void showToolBar() {
        try {
            synchronized (toolbarLock) {
                if (!toolbarWindow.isShowing()) {
                    vTopView.setVisibility(View.VISIBLE);
                    toolbarWindow.showAsDropDown(vTopView);
                    switchImageView.openHidetoolbarTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMenu() {
        preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
    }

    /**
     * Always returns RESULT_OK with dlgType 2. After deletions it also sends "isDeletefile" true,
     * the count of removed paths and the paths themselves; otherwise only "isDeletefile" false.
     */
    private void setReturnForResult() {
        Intent data = new Intent();
        data.putExtra("dlgType", 2);
        if (bEditFile) {
            data.putExtra("isDeletefile", true);
            if (strFileList != null) {
                data.putExtra("imgPathLen", strFileList.size());
                data.putStringArrayListExtra("imgPath", strFileList);
            } else {
                data.putExtra("imgPathLen", 0);
            }
        } else {
            data.putExtra("isDeletefile", false);
        }

        switchImageView.shutHidetoolbarTime();
        setResult(RESULT_OK, data);
    }
    
    /**
     * The dialog is built once and reused. show only opens it when it is hidden, and false only
     * dismisses it when it is showing.
     */
    private void showLoadingDialog(boolean show) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, AppResource.Style.ott_process_dialog);
            LayoutInflater inflater = LayoutInflater.from(SwitchImageActivity.this);
            View v = inflater.inflate(AppResource.Layout.common_layout_progress_dialog_fullscreen, null);
            mLoadingDialog.setView(v);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(getResources().getString(AppResource.IdRes.push_waiting));
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        }

        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Clearing bDownload makes the download thread stop after its current chunk and delete its
     * temporary file. The progress views are hidden here and the play button is restored for video
     * entries. Returns whether a download was cancelled.
     */
    private boolean undoDownloadTask() {
        if (bDownload) {
            if (bVideoOrJPG[1])
                imgPlay.setVisibility(View.VISIBLE);
            bDownload = false;
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Wraps from the last entry to the first. With 4 entries and index 3, this returns entry 0.
     * Returns null with one entry or none, so no neighbour is decoded.
     */
    private String getNextPathName() {
        if (nPathListlen <= 1) {
            return null;
        }

        if (CurFileIndex >= nPathListlen - 1) {
            return mAllURIs.get(0);
        } else {
            return mAllURIs.get(CurFileIndex + 1);
        }
    }

    /**
     * Builds the next entry's ".THM" path by replacing the last four characters of its path.
     */
    private String getNextPathTHM() { 
        if (nPathListlen <= 1) {
            return null;
        }

        String imagePath = "";
        if (CurFileIndex >= nPathListlen - 1) {
            imagePath = mAllURIs.get(0);
        } else {
            imagePath = mAllURIs.get(CurFileIndex + 1);
        }
        String fileName = imagePath.substring(0, imagePath.length() - ".THM".length()) + ".THM";
        Log.d(TAG, fileName);
        return fileName;
    }

    /**
     * Wraps from the first entry to the last. With 4 entries and index 0, the index is 4 and entry
     * 3 is returned.
     */
    private String getBackPathName() {

        if (nPathListlen <= 1) {
            return null;
        }
        int index = 0;
        if (CurFileIndex == 0) {
            index = nPathListlen;
        } else {
            index = CurFileIndex;
        }

        return mAllURIs.get(index - 1);

    }

    private String getBackPathTHM() { 

        if (nPathListlen <= 1) {
            return null;
        }
        
        int index = 0;
        if (CurFileIndex == 0) {
            index = nPathListlen;
        } else {
            index = CurFileIndex;
        }
        String imagePath = mAllURIs.get(index - 1);
        String fileName = imagePath.substring(0, imagePath.length() - ".THM".length()) + ".THM";

        return fileName;
    }

    /**
     * Only a confirmed choice ("oprateType" true) starts the deletion through DeleteHandle.
     */
    private void processDeleteConfirm(Bundle bundle){
        boolean deleteConfirm = bundle.getBoolean("oprateType", false);
        if (deleteConfirm) {
            Message msg = DeleteHandle.obtainMessage();
            DeleteHandle.sendMessage(msg);
        }
    }
    
    private void processDownloadOption(Bundle bundle) {
        int option = bundle.getInt("Option");
        mDownloadFile.downloadFileDialg(this, mStrSSID, option);
    }
    
    /**
     * An existing local path is returned unchanged. Any other path is mapped by its last "/"
     * segment into the cache, so ".../A.JPG" becomes localDataPath/cache/<SSID>/A.JPG, and the
     * cache folder is created if needed. Returns null when localDataPath is not set.
     */
    private String getImagePath(String urlPath) {
        File file = new File(urlPath);
        if (file.exists()) {
            return urlPath;
        } else {
            String pathFile = (String) urlPath.subSequence(urlPath.lastIndexOf("/") + 1,
                    urlPath.length());
            if (null == G.localDataPath) {
                return null;
            }
            String strLocalPath = G.localDataPath.getAbsolutePath() + "/cache/" + mStrSSID + "/";
            file = new File(strLocalPath);
            if (!file.exists()) {
                if(!file.mkdirs()) {
                    Log.d(TAG, file.getAbsolutePath() + " mkdirs() failed");
                }
            }

            return strLocalPath + pathFile;
        }
    }

    /**
     * Status messages from the control thread reach the UI through mHandler. mPlayControlHandler
     * runs messages on the thread's own looper, with the thread as the callback.
     */
    private void startMessageHandler() {
        /* message handler thread */
        if (mHandlerThread == null) {
            mHandlerThread = new PlayControlThread("dmcImageControlThread", mHandler);
            mHandlerThread.start();
            mPlayControlHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
        }
    }

    private void stopMessageHandler() {
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /**
     * Receives the download thread's messages on the UI thread and is the only place where
     * download progress changes views.
     */
    private Handler downloadProgress = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    tvProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case DOWNLOAD_PROGRESS:
                    tvProgress.setText(msg.arg1 + "%");
                    break;

                case DOWNLOAD_FINISH:
                    tvProgress.setText("");
                    tvProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (bVideoOrJPG[1]) {
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                    // Paging is allowed again as soon as any download ends, successful or not.
                    bDownload = false;
                    if (lastDownloadBitmap != null) {
                        lastDownloadBitmap.recycle();
                    }

                    // After a download, the current entry is decoded again so it is read from the
                    // newly cached file. A failed download leaves the same fallback in place with
                    // bDecodeSuccess still false.
                    lastDownloadBitmap = CurBitmap;
                    if (CurFileIndex != -1) {
                        mCurrentURI = mAllURIs.get(CurFileIndex);
                        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1,
                                mAllURIs.get(CurFileIndex).substring(0,
                                        mAllURIs.get(CurFileIndex).length() - ".THM".length())
                                        + ".THM");
                        switchImageView.updateImageBitmap(CurBitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Passes VideoControlActivity only the ".LRV" and ".MP4" entries, in list order, starting at
     * the current entry's position among them. That position is -1 when the current entry is not
     * one of them.
     */
    private void toPlayVideoActivity() {
        ArrayList<String> videoList = new ArrayList<String>();
        for (int i = 0; i < mAllURIs.size(); i ++) {
            String url = mAllURIs.get(i);

            if (url.endsWith(".LRV") || url.endsWith(".MP4")) {
                videoList.add(url);
            }
        }
        Log.i(TAG, "All URI num:" + videoList.size());
        Log.i(TAG, "Current URI:" + mCurrentURI);
        Log.i(TAG, "current URI index:" + videoList.indexOf(mCurrentURI));
        Intent intent = new Intent(SwitchImageActivity.this,
                VideoControlActivity.class);
        intent.putExtra("start", videoList.indexOf(mCurrentURI));
        intent.putStringArrayListExtra("list", videoList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
