/*
 * Shows a thumbnail grid of either phone files or camera files, with a segment control switching
 * between videos and photos. FileListManager supplies the lists and posts refresh results to
 * priViewHan. That handler and the grid's scroll listener tell ImageAdapter which cells to load
 * thumbnails for and which scrolled-away cells to free. A long press opens a popup activity, and
 * the menu entries switch into a multi-select mode (operType) whose confirm button deletes, shares
 * or downloads. Results from the popup, the image viewer and the dialogs come back through
 * onActivityResult, keyed by the "dlgType" extra. onStart registers and onStop unregisters the
 * Wi-Fi and camera-event receivers that trigger camera list refreshes.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.res.AppResource;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.GlobalVariables;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.FileListManager.FileListManagerListener;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.filebrowser.HiGridView.OnTouchEventListen;
import com.selnelor.dv.filebrowser.RefreshHeadView.PullToRefreshListener;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessage;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.utils.FileUtils;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.selnelor.dv.wifi.WifiDisconnectReceiver.setNetworkListener;
import com.selnelor.widget.SegmentControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PriviewImageActvity extends Activity
{
    private static final String TAG = "PriviewImageActvity";
    private View layoutBack;
    private HiGridView hiGridView;
    /**
     * Visible cell count reported by the latest onScroll call; onScroll compares against it to
     * detect a grown layout, and it bounds the thumbnail loading and freeing loops.
     */
    private int mVisibleItemCount;
    private ImageAdapter mImgAdapter;
    /**
     * First visible grid position from the latest onScroll; used as the start index when the
     * adapter loads or frees bitmaps.
     */
    private int mFirstVisibleItem;
    /**
     * Snapshot of the first visible position, taken when a touch scroll starts; at idle it is
     * compared with the new position to find the cells that left the screen.
     */
    private int mLastFirstVisibleItem;
    /**
     * Visible count snapshot taken together with mLastFirstVisibleItem at the start of a touch
     * scroll.
     */
    private int mLastVisibleItemCount;
    /**
     * Number of cells freed from mFirstVisibleItem when the manager asks to remove all bitmaps.
     */
    private final int MAX_VISIBLE_COUNT = 50;
    private View vLeftMargin;
    private View vRightMargin;

    private PopupWindow preViewWindow;
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    /**
     * Entries the grid shows; for camera files it is the manager's own mstrDVListFileForUI object,
     * so changes made by the manager appear here too.
     */
    private ArrayList<PathConnection> listPathCon = null;
    private WifiDisconnectReceiver mWifiDisReceiver;
    private SdcardReceiver mSdcardReceiver;
    private FileListManager mFilelistManager = new FileListManager();
    /**
     * HiDefine.FILEBROESER_TYPE_PHONE or FILEBROESER_TYPE_DV, read once from the "filebrowserType"
     * extra; it decides which lists, menu rows, receivers and pull-to-refresh behaviour apply.
     */
    private int mFilebrowserType = 0;
    private RefreshHeadView refreshHeadView;

    /**
     * Refresh codes passed to mFilelistManager.refresh and matched as msg.what in priViewHan, the
     * handler given to the manager in findView.
     */
    private final static int FRSH_WIFI = 10;
    private final static int FRSH_SDCARD_OUT = 5;
    private final static int FRSH_SDCARD_ERROR = 6;
    private final static int FRSH_PHONE = 7;
    private final static int FRSH_DV = 8;
    private SegmentControl  mSegmentHorzontal;

    private TextView tvSelectAll;
    private TextView tvTitle;
    private Button btnConfirm;
    private Button btnUndo;
    private ImageView ivModeMenu;

    /**
     * 0 is browsing, 1 delete selection, 2 share selection, 3 download selection; any non-zero
     * value shows the bottom toolbar and makes item clicks toggle selection.
     */
    private int operType = 0;
    /**
     * Toggle state for the select-all label; each mode change and UndoOperate reset it to false.
     */
    private boolean bSelectAll = false;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();

    /**
     * Selected entry count, shown on the confirm button by updateConfirmText; zero disables the
     * button.
     */
    private int nSelectCount = 0;

    /**
     * SSID remembered at the last Wi-Fi disconnect, compared on reconnect to decide whether the
     * camera list must be reloaded.
     */
    private String mStrSSID = null;
    /**
     * Shown segment: 0 for videos, 1 for photos; passed to the manager's selection calls and to
     * the share helper.
     */
    private int shareType = 0;

    /**
     * Grid position of the last long-pressed entry, used when the popup's result arrives; -1 means
     * none, which the delete path reads as multi-select.
     */
    private int mLongPressPos = -1;
    private GetLocalPath mGetLocalPath;
    /**
     * When true, the next onScroll call starts thumbnail tasks for every visible cell; set
     * wherever the list or the selection marks change.
     */
    private boolean isRefresh = true;
    /**
     * Marks that the first scroll callback after a reset has been seen; only that callback checks
     * whether the visible count grew.
     */
    private boolean bLoadOnce = false;

    /**
     * Cleared while the pull-to-refresh header owns the touch, so a pull gesture does not also
     * open or select an item.
     */
    private boolean isGridClickEnable = true;
    /**
     * Last camera event number stored by SdcardReceiver; the FRSH_DV branch reads it to choose a
     * toast or a retry.
     */
    private int mEvent = -1;

    /**
     * Runs on the UI thread; each case expects msg.obj to carry a Boolean (except FRSH_PHONE),
     * since it is unboxed without a null check.
     */
    private Handler priViewHan = new Handler()
    {
        // Delayed retries made while the camera list stays empty after event 16; at most
        // MAX_FRESH_COUNT (3) are scheduled before the list is given up on.
        private int mFreshCount = 0;
        private static final int MAX_FRESH_COUNT = 3;
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FRSH_WIFI:
                    // refresh file path list
                    if ((boolean) msg.obj)
                    {
                        // Reload is flagged and the first-scroll check is reset, so the grid
                        // reloads thumbnails with the new SSID; a false result returns without
                        // redrawing.
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                    } else
                    {
                        return;
                    }
                    mImgAdapter.setClearShow(false);
                    break;
                case FRSH_SDCARD_OUT:
                case FRSH_SDCARD_ERROR:
                    // A true result also resets the first-scroll check; both cases force a
                    // thumbnail reload and redraw the grid.
                    if ((boolean) msg.obj)
                    {
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;
                case FRSH_PHONE:
                    // refresh phone path list
                    isRefresh = true;
                    // Phone lists redraw through the adapter alone, without clearing shown images.
                    mImgAdapter.notifyDataSetChanged();
                    break;
                case FRSH_DV:
                    // refresh DV path list
                    if ((boolean) msg.obj)
                    {
                        isRefresh = true;
                        // The manager emptied its list: the shown segment is loaded again.
                        mFilelistManager.getDVImageUrl(shareType == 1);
                        // The list is redrawn first, then mEvent picks a message: event 5 also
                        // clears the download cache for the current SSID.
                        mImgAdapter.setClearShow(false);
                        // Event 16 and any other event return here, skipping the mFreshCount reset
                        // below.
                        switch (mEvent)
                        {
                            case 5:
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.event_sdcard_not_exist);
                                break;
                            case 6:
                                ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.event_sdcard_error);
                                break;
                            case 16:
                                return;
                            default:
                                return;
                        }
                    } else
                    {
                        // After event 16 the camera may answer with an empty list; the refresh is
                        // asked for again after 2000 ms, and each scheduled retry adds one to
                        // mFreshCount, so 3 empty answers in a row stop the retries.
                        if (mEvent == 16 && listPathCon.size() == 0 && mFreshCount < MAX_FRESH_COUNT)
                        {
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mFilelistManager.refresh(FRSH_DV);
                                    mFreshCount++;
                                }
                            }, 2000);
                            return;
                        }
                    }
                    // Reached after event 5 or 6 or after an unsuccessful answer that schedules no
                    // retry; the retry budget starts again at 3.
                    mFreshCount = 0;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResource.Layout.photo_video_gridview);
        Intent intent = getIntent();
        // The phone browser is the default when the caller passes no type.
        mFilebrowserType = intent.getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
        findView();
        setTitile();
        // Must follow findView, because it changes the menu rows inflated there.
        photoOrDVswitch();

        // The adapter starts without a list; onResume or the segment listener hands it one through
        // setFileList.
        hiGridView.setAdapter(mImgAdapter);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // In portrait the side margin views are removed so the grid takes the full width.
        if (dm.heightPixels > dm.widthPixels)
        {
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        mSegmentHorzontal.setText(getString(AppResource.IdRes.file_video_normal),
                getString(AppResource.IdRes.file_photo_single));
        // Index 0 loads videos and 1 loads photos; selection mode is always left, because the old
        // selection marks belong to the previous list.
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener()
        {
            @Override
            public void onSegmentControlClick(int index)
            {
                Log.i(TAG, "onSegmentControlClick: index = " + index);
                switch (index)
                {
                    case 0:
                        shareType = 0;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
                        {
                            if (listPathCon != null)
                            {
                                listPathCon.clear();
                            }
                            listPathCon = mFilelistManager.getPhoneVideoUrl();
                        } else
                        {
                            // Setting mFileCount to -1 before getDVImageUrl makes the manager
                            // start the camera list afresh; the flag passed picks photos (true) or
                            // videos (false).
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(false);
                            // The grid shares the manager's list object, so the manager's later
                            // changes reach the adapter without another setFileList.
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                        }
                        mImgAdapter.setFileList(listPathCon);
                        // setClearShow(true) is used after a full list swap, whereas selection
                        // changes elsewhere use setClearShow(false).
                        mImgAdapter.setClearShow(true);
                        UndoOperate();
                        break;
                    case 1:
                        shareType = 1;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
                        {
                            if (listPathCon != null)
                            {
                                listPathCon.clear();
                            }
                            listPathCon = mFilelistManager.getPhoneImageUrl();
                        } else
                        {
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(true);
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                        }
                        mImgAdapter.setFileList(listPathCon);
                        mImgAdapter.setClearShow(true);
                        UndoOperate();
                        break;
                }
            }
        });
        // The manager calls back when cached thumbnails must go: all of them (up to
        // MAX_VISIBLE_COUNT cells from the first visible one) or the single cell at pos.
        mFilelistManager.setFileListManagerListen(new FileListManagerListener()
        {
            @Override
            public void onRemoveAllBitmap()
            {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }

            @Override
            public void onRemoveBitmap(int pos)
            {
                mImgAdapter.clearAllBitmap(pos, 1);
            }
        });

        // 单击选择或者进入预览
        hiGridView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignored while a pull-to-refresh gesture is in progress.
                if (!isGridClickEnable)
                {
                    return;
                }

                // In browse mode a tap opens the file; in any selection mode it toggles the
                // entry's bSelect flag and the two mark views in the cell.
                if (operType == 0)
                {
                    startImageDetail(listPathCon.get(position).strPath, position, view);
                } else
                {
                    View markview = view.findViewById(2);
                    View markView_select = view.findViewById(4);
                    if (listPathCon.get(position).bSelect)
                    {
                        listPathCon.get(position).bSelect = false;

                        markview.setVisibility(View.GONE);
                        markView_select.setVisibility(View.GONE);
                        // nSelectCount follows each toggle by one, so it stays equal to the number
                        // of flagged entries only while every change passes through here or the
                        // select-all and reset paths.
                        nSelectCount--;
                    } else
                    {

                        listPathCon.get(position).bSelect = true;
                        markview.setVisibility(View.VISIBLE);
                        markView_select.setVisibility(View.VISIBLE);
                        nSelectCount++;

                    }
                    updateConfirmText();
                }

            }
        });

        hiGridView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mFirstVisibleItem = firstVisibleItem;
                // On the first callback after a reset, a visible count larger than the stored one
                // (the grid grew, e.g. from 0 to 12 cells) forces a reload; later callbacks skip
                // this check until bLoadOnce is cleared again.
                if (bLoadOnce || isRefresh)
                {
                } else
                {
                    if (mVisibleItemCount < visibleItemCount)
                    {
                        isRefresh = true;
                    }
                    bLoadOnce = true;
                }

                mVisibleItemCount = visibleItemCount;
                // Thumbnail tasks are started for each visible child, at grid positions
                // mFirstVisibleItem onward.
                if (isRefresh)
                {
                    Log.d(TAG, "mFirstVisibleItem" + mFirstVisibleItem + "mVisibleItemCount" + mVisibleItemCount);
                    // The flag is only cleared once cells exist, so an empty first layout retries
                    // on the next callback.
                    if (mVisibleItemCount != 0)
                    {
                        isRefresh = false;
                    }
                    for (int i = 0; i < mVisibleItemCount; i++)
                    {
                        mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state)
            {
                Log.d(TAG, "nScrollState:" + state + "mVisibleItemCount:" + mVisibleItemCount);

                switch (state)
                {
                    // A touch scroll cancels pending loads, keeps the shown images without a
                    // refresh, and snapshots the visible range; it then falls through to the break
                    // shared with fling.
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                    case OnScrollListener.SCROLL_STATE_FLING:
                    default:
                        break;
                    // At idle, the cells that left the screen since the touch began are freed,
                    // then the now-visible cells are loaded.
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        int firstCount, nVisibleCount;
                        int nDirById = 0;
                        // Scrolling down: the freed range starts at the old first position.
                        if (mLastFirstVisibleItem < mFirstVisibleItem)
                        {
                            // Example: old range 10..21 (12 cells). If the new first is 30, the
                            // jump of 20 exceeds 12, so all 12 old cells 10..21 are freed; if the
                            // new first is 15, only the 5 cells 10..14 are freed.
                            if (mFirstVisibleItem - mLastFirstVisibleItem > mLastVisibleItemCount)
                            {
                                firstCount = mLastFirstVisibleItem;
                                nVisibleCount = mLastVisibleItemCount;
                            } else
                            {
                                firstCount = mLastFirstVisibleItem;
                                nVisibleCount = mFirstVisibleItem - mLastFirstVisibleItem;
                            }
                            nDirById = 0;
                            Log.d(TAG, "mLastFirstVisibleItem" + firstCount + "nVisibleCount" + nVisibleCount);
                            mImgAdapter.clearAllBitmap(firstCount, nVisibleCount);
                        } else
                        {
                            // Scrolling up, or not moving at all: the freed range ends at the old
                            // last cell, old first + old count - 1.
                            nDirById = 1;
                            // Example: old range 30..41, new range 25..36 (first 25, count 12).
                            // The new end 37 is past 30, so freeing starts at 37 and covers 12 +
                            // 30 - 37 = 5 cells, 37..41.
                            if (mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem)
                            {
                                firstCount = mFirstVisibleItem + mVisibleItemCount;
                            } else
                            {
                                firstCount = mLastFirstVisibleItem;
                            }

                            // If the new range ends before the old one starts, e.g. new range
                            // 5..16 against old range 30..41, every old cell 30..41 is freed. With
                            // no movement and an equal count the result is 0 cells.
                            if (mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem)
                            {
                                nVisibleCount = mLastVisibleItemCount;
                            } else
                            {
                                nVisibleCount = mLastVisibleItemCount + mLastFirstVisibleItem - (mFirstVisibleItem + mVisibleItemCount);
                            }

                            Log.d(TAG, "mLastFirstVisibleItem:" + firstCount + "nVisibleCount:" + nVisibleCount);
                            mImgAdapter.clearAllBitmap(firstCount, nVisibleCount);
                        }
                        // Loading runs top to bottom after a downward scroll and bottom to top
                        // after an upward one.
                        for (int i = 0; i < mVisibleItemCount; i++)
                        {
                            if (nDirById == 0)
                            {
                                mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                            } else
                            {
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - i - 1), mVisibleItemCount - i - 1 + mFirstVisibleItem);
                            }

                        }
                        // Redraws the grid after the freeing and loading steps.
                        mImgAdapter.setClearShow(false);
                        break;
                }
            }
        });

        // 长按进入弹出选择框
        hiGridView.setOnItemLongClickListener(new OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d(TAG, "onItemLongClick");
                if (!isGridClickEnable)
                {
                    return true;
                }

                // Long presses only work in browse mode, because the popup acts on a single entry.
                if (operType != 0)
                {
                    return true;
                }
                Intent intent = new Intent(PriviewImageActvity.this, PopupWinforPreviewActivity.class);

                intent.putExtra("OriFileName", listPathCon.get(position).strPath);
                // Camera files offer download and push but not share; phone files hide push only,
                // leaving the other rows to the popup's defaults.
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                {
                    intent.putExtra("bDownloadVisiable", true);
                    intent.putExtra("bShareVisiable", false);
                    intent.putExtra("bPushVisiable", true);
                } else
                {
                    intent.putExtra("bPushVisiable", false);
                }
                startActivityForResult(intent, 0);
                // Stored for processPopupForWin and processDeleteConfirm, which read the entry at
                // this position when the popup answers.
                mLongPressPos = position;
                return true;
            }
        });

        refreshHeadView.setOnRefreshListener(new PullToRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // The camera list is checked again; the header is closed at once.
                mFilelistManager.refresh(FRSH_DV);
                // The header is closed as soon as the refresh is requested; the list itself
                // changes later through priViewHan's FRSH_DV case.
                refreshHeadView.finishRefreshing();
            }
        });

        hiGridView.setOnToulisten(new OnTouchEventListen()
        {

            @Override
            public boolean OnTouchEvent(MotionEvent ev)
            {
                // Pull-to-refresh only exists for camera files in browse mode; otherwise touches
                // go to the grid as usual.
                if (mFilebrowserType != HiDefine.FILEBROESER_TYPE_DV || operType != 0)
                {
                    isGridClickEnable = true;
                    return false;
                }

                // When the header takes the touch, grid clicks are blocked and true tells
                // HiGridView the event is consumed.
                if (refreshHeadView.onTouch(ev))
                {
                    mImgAdapter.setClearShowNotFresh(false);
                    isGridClickEnable = false;
                    return true;
                }
                isGridClickEnable = true;
                return false;
            }
        });

        // Menu更多按鈕
        ivModeMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showMenu();
            }
        });

        // Menu分享按鈕
        lineShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the row of the mode already active only closes the menu, keeping the
                // current selection.
                if (operType == 2)
                {
                    preViewWindow.dismiss();
                } else
                {
                    menuShare();
                }
            }
        });

        // Menu删除按钮
        lineDelete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 1)
                {
                    preViewWindow.dismiss();
                } else
                {
                    menuDelete();
                }
            }
        });

        // Menu下载按钮
        lineDownload.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 3)
                {
                    preViewWindow.dismiss();
                } else
                {
                    menuDownload();
                }
            }
        });

        // 确认按钮
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doOperate();
            }
        });

        // 取消按钮
        btnUndo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UndoOperate();
            }
        });

        // 返回按钮
        layoutBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // In browse mode Back stops list loading and thumbnail tasks, frees the visible
                // bitmaps and closes the screen; in a selection mode it only leaves that mode.
                if (operType == 0)
                {
                    mFilelistManager.exit();
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    finish();
                } else
                {
                    UndoOperate();
                }

            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The title acts as a second Back control.
                layoutBack.performClick();
            }
        });

        // 全选
        tvSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!bSelectAll)
                {
                    // The manager flags every entry of the current segment and returns how many it
                    // flagged; deselecting sets the count to 0 directly.
                    nSelectCount = mFilelistManager.setSelectStatusAll(mFilebrowserType, true, shareType);
                    btnConfirm.setEnabled(true);
                    bSelectAll = true;
                } else
                {
                    mFilelistManager.setSelectStatusAll(mFilebrowserType, false, shareType);
                    nSelectCount = 0;
                    bSelectAll = false;
                }
                updateConfirmText();
                isRefresh = true;
                // Selection marks are drawn by the adapter, so the visible cells are reloaded and
                // redrawn.
                mImgAdapter.setClearShow(false);
            }
        });
    }

    private void findView()
    {
        // The grid lives inside the pull-to-refresh header view, so it is taken from the header,
        // not looked up by id.
        refreshHeadView = (RefreshHeadView) findViewById(AppResource.Id.refresh_header_view);
        hiGridView = refreshHeadView.getScrollView();
        ivModeMenu = (ImageView) findViewById(AppResource.Id.ibPreviewMenu);
        tvSelectAll = (TextView) findViewById(AppResource.Id.ibSelectAll);
        tvTitle = (TextView) findViewById(AppResource.Id.ibtvTitle);
        btnConfirm = (Button) findViewById(AppResource.Id.ibConfirm);
        btnUndo = (Button) findViewById(AppResource.Id.ibUndo);
        layoutBack = findViewById(AppResource.Id.ibback);
        vLeftMargin = findViewById(AppResource.Id.left_margin);
        vRightMargin = findViewById(AppResource.Id.right_margin);
        // The handler must be set before any refresh call, since the manager posts its results to
        // it.
        mFilelistManager.setHandler(priViewHan);
        // listPathCon is still null here.
        mImgAdapter = new ImageAdapter(PriviewImageActvity.this, AppResource.Id.ibImgGridView, listPathCon);

        mSegmentHorzontal = (SegmentControl) findViewById(AppResource.Id.segment_control);

        // The menu rows live in a separate layout shown inside preViewWindow, so their listeners
        // are set on views outside the activity's content.
        View contentView = View.inflate(getApplicationContext(), AppResource.Layout.menu_file, null);

        lineDownload = (LinearLayout) contentView.findViewById(AppResource.Id.ibdownload);
        lineShare = (LinearLayout) contentView.findViewById(AppResource.Id.ibshare);
        lineDelete = (LinearLayout) contentView.findViewById(AppResource.Id.ibdelete);
        lineFileInfo = (LinearLayout) contentView.findViewById(AppResource.Id.ibfileInfo);
        // Focusable popup; the transparent background drawable lets a touch outside the window
        // dismiss it.
        preViewWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mGetLocalPath = new GetLocalPath(PriviewImageActvity.this);
    }

    // 手机文件可分享，镜头文件可下载
    private void photoOrDVswitch()
    {
        // Only one of download and share is visible: phone files can be shared, camera files
        // downloaded.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
        {
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
        } else
        {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
        }
    }

    private void setTitile()
    {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
        {
            tvTitle.setText(AppResource.IdRes.camera_gallery);
        } else
        {
            tvTitle.setText(AppResource.IdRes.phone_gallery);
        }
    }

    // 分享事件
    private void menuShare()
    {
        // Enters share selection: no select-all, confirm disabled until an entry is picked,
        // earlier marks cleared, and any stored long-press position dropped.
        tvTitle.setText(AppResource.IdRes.file_browser);
        findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(AppResource.IdRes.action_share);
        operType = 2;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, shareType);
        mImgAdapter.setClearShow(false);

        mLongPressPos = -1;
        bSelectAll = false;
    }

    // 删除事件
    private void menuDelete()
    {
        // Enters delete selection; unlike share, select-all is offered.
        tvTitle.setText(AppResource.IdRes.file_browser);
        findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(AppResource.IdRes.action_delete);
        operType = 1;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, shareType);
        mImgAdapter.setClearShow(false);

        mLongPressPos = -1;
        bSelectAll = false;
    }

    // 下载事件
    private void menuDownload()
    {
        // Enters download selection, with select-all offered as in delete.
        tvTitle.setText(AppResource.IdRes.file_browser);
        findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(AppResource.IdRes.action_download);
        operType = 3;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, shareType);
        mImgAdapter.setClearShow(false);

        mLongPressPos = -1;
        bSelectAll = false;
    }

    private void UndoOperate()
    {
        // Leaves any selection mode: hides the toolbars, restores the title, clears every mark in
        // the manager and reloads the visible thumbnails.
        operType = 0;
        findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, shareType);
        isRefresh = true;
        mImgAdapter.setClearShow(false);

        bSelectAll = false;
        nSelectCount = 0;
    }

    private void doOperate()
    {
        // Acts on the current selection; delete waits for the confirmation dialog, whose result
        // arrives as dlgType 3.
        switch (operType)
        {
            case 1:
                Log.i("DevTrace", "点击确认删除");
                mDeleteFile.confirmDeletefile(PriviewImageActvity.this);
                break;
            case 2:
                // Stops the Wi-Fi receiver before handing files to another app; onStart registers
                // it again when this screen returns.
                stopLislenWifi();
                HiShareFile.shareImg(PriviewImageActvity.this,
                        mFilelistManager.getSelectPath(mFilebrowserType, false, null, shareType),
                        shareType);
                operType = 0;
                findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            case 3:
                // The selected camera paths go to the download dialog together with the current
                // SSID.
                ArrayList<String> pathToDownload = mFilelistManager.getSelectPath(mFilebrowserType, false, null, shareType);
                mDownloadFile.downloadExceptionDlg(pathToDownload, mGetLocalPath.getStrSSID(), PriviewImageActvity.this);
                Message msg = priViewHan.obtainMessage();
                msg.what = 0;
                msg.arg1 = 0;
                priViewHan.sendMessage(msg);
                operType = 0;
                findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                mImgAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void updateConfirmText()
    {
        // With nothing selected the button shows the plain action name and is disabled; with 3
        // selected in delete mode it shows delete_format filled with 3.
        if (nSelectCount == 0)
        {
            switch (operType)
            {
                case 1:
                    btnConfirm.setText(String.format(getString(AppResource.IdRes.action_delete)));
                    break;
                case 2:
                    btnConfirm.setText(String.format(getString(AppResource.IdRes.action_share)));
                    break;
                case 3:
                    btnConfirm.setText(String.format(getString(AppResource.IdRes.action_download)));
                    break;
            }
            btnConfirm.setEnabled(false);
            return;
        }
        switch (operType)
        {
            case 1:
                btnConfirm.setText(String.format(getString(AppResource.IdRes.delete_format), nSelectCount));
                break;
            case 2:
                btnConfirm.setText(String.format(getString(AppResource.IdRes.share_format), nSelectCount));
                break;
            case 3:
                btnConfirm.setText(String.format(getString(AppResource.IdRes.download_format), nSelectCount));
                break;
        }
        btnConfirm.setEnabled(true);
    }

    private void processSwitchImage(Bundle bundle)
    {
        // imgPathLen 不为0 表示删除了文件,需要刷新
        if (bundle.getBoolean("isDeletefile"))
        {
            // Only a viewer that deleted files and reports a non-zero count triggers the update:
            // cached bitmaps for those paths are dropped and the entries removed from the matching
            // manager list.
            if (bundle.getInt("imgPathLen") != 0)
            {
                ArrayList<String> pathToUpdate = bundle.getStringArrayList("imgPath");
                mImgAdapter.removeBitmap(pathToUpdate);
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                {
                    for (int i = 0; i < pathToUpdate.size(); i++)
                    {
                        mFilelistManager.deleteDVFileList(pathToUpdate.get(i));
                    }
                } else
                {
                    for (int i = 0; i < pathToUpdate.size(); i++)
                    {
                        mFilelistManager.deletePhotoFileList(pathToUpdate.get(i));
                    }

                }
                // Simulates a tap on the photo segment, which reloads the photo list, sets
                // shareType to 1 and leaves selection mode.
                mSegmentHorzontal.getOnSegmentControlClicklistener().onSegmentControlClick(1);
            }
        }
        // Clears the path list that startImageDetail stored for the viewer.
        FileUtils.getInstance().setPathList(null);
    }

    private void processDeleteConfirm(Bundle bundle)
    {
        if (bundle.getBoolean("oprateType", false))
        {
            // mLongPressPos of -1 means the delete came from multi-select, so that mode is left
            // now.
            if (mLongPressPos == -1)
            {
                operType = 0;
                findViewById(AppResource.Id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();

                bSelectAll = false;
            }
            // 删除
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
            {
                ArrayList<String> pathToDelete = null;
                ArrayList<Integer> mIntegers = new ArrayList<Integer>();
                // Paths and their nPathID numbers come either from the manager's selection
                // (getSelectPath fills mIntegers) or from the single long-pressed entry.
                if (mLongPressPos == -1)
                {
                    Log.i("DevTrace", "if");
                    pathToDelete = mFilelistManager.getSelectPath(mFilebrowserType, false, mIntegers, shareType);
                } else
                {
                    Log.i("DevTrace", "else");
                    pathToDelete = new ArrayList<String>();
                    pathToDelete.add(listPathCon.get(mLongPressPos).strPath);
                    mIntegers.add(listPathCon.get(mLongPressPos).nPathID);
                }
                // Camera deletion is carried out by the dialog; its outcome comes back as dlgType
                // 4.
                mDeleteFile.startDeleteDlg(pathToDelete, mIntegers, PriviewImageActvity.this);
            } else
            {
                isRefresh = true;
                if (mLongPressPos == -1)
                {
                    // On failure the selection mode is left and a failure toast shown;
                    // mLongPressPos is already -1 on this path.
                    if (!mFilelistManager.deleteSelectFile(mFilebrowserType))
                    {
                        UndoOperate();
                        ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.delete_finish_failed);
                        return;
                    }
                } else
                {
                    String strPath = listPathCon.get(mLongPressPos).strPath;
                    File file = new File(strPath);
                    // A file that no longer exists still counts as deleted; only a failed delete
                    // call stops here with a toast.
                    if (file.exists())
                    {
                        if (!file.delete())
                        {
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                            ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.delete_finish_failed);
                            mLongPressPos = -1;
                            return;
                        }
                    }
                    // Replaces the last four characters with ".THM", e.g. "/d/CLIP0001.MP4" gives
                    // "/d/CLIP0001.THM"; the result of deleting that companion file is not
                    // checked.
                    String strThmPath = strPath.substring(0, strPath.length() - 4);
                    strThmPath += ".THM";
                    File fileThm = new File(strThmPath);
                    fileThm.delete();
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    // The cached bitmap is freed before the entry is removed, while mLongPressPos
                    // still indexes the right entry.
                    listPathCon.remove(mLongPressPos);
                }
                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.deletefile_success);
            }
        }
        // Every path through this method leaves mLongPressPos at -1.
        mLongPressPos = -1;
    }

    private void processDeleteFresh(Bundle bundle)
    {
        // 刷新删除DV列表
        ArrayList<Integer> mIntegers = FileUtils.getInstance().getIntArray();

        // The IDs come from the FileUtils singleton; each one is removed from the camera list.
        for (int i = 0; i < mIntegers.size(); i++)
        {
            Log.d(TAG, mIntegers.get(i) + "");
            mFilelistManager.deleteDVFileList(mIntegers.get(i));
        }

        // An empty ID list counts as failure.
        if (mIntegers.size() > 0)
        {
            ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.deletefile_success);
        } else
        {
            ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.delete_finish_failed);
        }
        isRefresh = true;
        mImgAdapter.setClearShow(false);
    }

    private void processPopupForWin(Bundle bundle)
    {
        // Answers from the long-press popup; each case reads the entry at mLongPressPos.
        switch (bundle.getInt("oprateType"))
        {
            case 2:
                // As in doOperate, the Wi-Fi receiver is stopped before another app takes over.
                stopLislenWifi();
                ArrayList<String> pathToShare = new ArrayList<String>();
                pathToShare.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(PriviewImageActvity.this, pathToShare, shareType);
                mLongPressPos = -1;
                break;
            case 1:
                // 长按位置保留给删除确认后使用
                mDeleteFile.confirmDeletefile(PriviewImageActvity.this);
                break;
            case 3:
                ArrayList<String> pathToDownload = new ArrayList<String>();
                pathToDownload.add(listPathCon.get(mLongPressPos).strPath);
                mDownloadFile.downloadExceptionDlg(pathToDownload, mGetLocalPath.getStrSSID(), PriviewImageActvity.this);
                mLongPressPos = -1;
                break;
            case 4:
                // Opens the file information dialog for the long-pressed path.
                HiFileInfo.fileInfoDialog(PriviewImageActvity.this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;
            case 5:
                pushToDmr(listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;
            // For 0, 6 and other values nothing happens and mLongPressPos is left unchanged.
            case 0:
            case 6:
            default:
                break;
        }
    }

    /**
     * 推送到上次上屏的DMR (with none remembered, the first one found), off the UI thread: a camera
     * file by its http address, a phone file by its path.
     */
    private void pushToDmr(final String path)
    {
        // The toast appears at once; the device lookup and push run on a new thread, and only
        // failure is reported back.
        ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.push_waiting);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                IDmcManager dmc = DlnaManager.getInstance().getDmcManager();
                List<IRemoteDmrDevice> dmrs = dmc.getRemoteDmrDeviceList();
                // A stored ID of 0 means no device has been pushed to yet.
                int last = GlobalVariables.getLastPushDMR();
                // A non-zero ID is looked up directly; otherwise the first device in the list is
                // used, or null when the list is empty.
                IRemoteDevice dmr = last != 0 ? dmc.getDeviceById(last) : dmrs.isEmpty() ? null : dmrs.get(0);
                MediaInfo media = new MediaInfo();
                media.setUrl(path);
                // Same case-sensitive ".JPG" check as startImageDetail: anything else is sent as
                // video.
                media.setMediaInfoType(path.endsWith(".JPG") ? EMediaInfoType.IMAGE : EMediaInfoType.VIDEO);
                // A null device or one that is not a renderer fails the instanceof test, leading
                // to the failure toast; a successful push stores the device's ID for the next
                // push.
                if (dmr instanceof IRemoteDmrDevice && ((IRemoteDmrDevice) dmr).getTransportController().push(media))
                {
                    GlobalVariables.setLastPushDMR(dmr.getDeviceId());
                    return;
                }
                // Toasts must be shown on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastManager.displayToast(PriviewImageActvity.this, AppResource.IdRes.operation_failed);
                    }
                });
            }
        }).start();
    }

    private void processDownloadOption(Bundle bundle)
    {
        // The chosen option is passed to the download dialog together with the current SSID.
        int downloadOpt = bundle.getInt("Option");
        mDownloadFile.downloadFileDialg(PriviewImageActvity.this, mGetLocalPath.getStrSSID(), downloadOpt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Activities that return without data or extras are ignored.
        if (data == null)
        {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null)
        {
            return;
        }
        // The extra names which screen or dialog answered, and its number picks the handler;
        // unknown values are ignored.
        int dlgType = bundle.getInt("dlgType");
        switch (dlgType)
        {
            case 1:
                processPopupForWin(bundle);
                break;
            case 2:
                processSwitchImage(bundle);
                break;
            case 3:
                processDeleteConfirm(bundle);
                break;
            case 4:
                processDeleteFresh(bundle);
                break;
            case 5:
                processDownloadOption(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        // Frees the visible bitmaps before the adapter is released.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);

        mImgAdapter.release();
        super.onDestroy();
    }

    private void showMenu()
    {
        // The file information row is only for single entries, so it is hidden in this menu.
        lineFileInfo.setVisibility(View.GONE);
        // Waits in 100 ms steps on the UI thread for as long as the popup reports zero width.
        while (preViewWindow.getWidth() == 0)
        {
            Log.d(TAG, "showMenu");

            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e2)
            {
                e2.printStackTrace();
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Offsets are in dp: at density 2.0 the menu is shifted 148 px left and 26 px down from
        // the menu icon.
        preViewWindow.showAsDropDown(ivModeMenu, -(int) (dm.density * 74), (int) (dm.density * 13));

    }

    private void startImageDetail(String strFileName, int frushtag, View v)
    {
        // A null path does nothing.
        if (strFileName == null)
            return;

        Intent intent;
        Log.e("onItemClick", "startImageDetail=" + strFileName + ".."+frushtag);

        // The visible bitmaps are freed before leaving, since another screen takes over.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        // The suffix checks are case-sensitive. ".JPG" goes to the image viewer, names ending in
        // "MP4" go to the system player, and everything else goes to
        // VideoControlActivity.
        if (strFileName.endsWith(".JPG"))
        {
            intent = new Intent(PriviewImageActvity.this, SwitchImageActivity.class);
            intent.putExtra("CurIndex", frushtag);
            intent.putExtra("PathNum", listPathCon.size());
            // The viewer gets the whole list of paths, through the FileUtils singleton rather than
            // the intent, plus the tapped index; processSwitchImage clears that list afterwards.
            intent.putExtra("ShareType", 1);
            ArrayList<String> pathToBrowse = new ArrayList<String>();
            for (int i = 0; i < listPathCon.size(); i++)
            {
                pathToBrowse.add(listPathCon.get(i).strPath);
            }
            intent.putExtra("wifiSSID", mGetLocalPath.getStrSSID());
            FileUtils.getInstance().setPathList(pathToBrowse);
            startActivityForResult(intent, 0);
            mImgAdapter.setClearShowNotFresh(true);
        }
        else if (strFileName.endsWith("MP4"))
        {
            // 交给系统播放器
            File file = new File(strFileName);
            // The system player is chosen by whichever app handles video/mp4 for the data URI.
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            // A camera file is opened by its http address, a phone file through a file URI.
            Uri uri = strFileName.startsWith("http") ? Uri.parse(strFileName) : Uri.fromFile(file);
            intent1.setDataAndType(uri, "video/mp4");
            startActivity(intent1);
        } else
        {
            ArrayList<String> pathToBrowse;
            // The list from the manager is used for the player, and the start index is the tapped
            // path's place in it, or -1 if it is not found.
            pathToBrowse = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, 2);
            intent = new Intent(PriviewImageActvity.this, VideoControlActivity.class);
            intent.putExtra("start", pathToBrowse.indexOf(strFileName));
            intent.putStringArrayListExtra("list", pathToBrowse);
            // NEW_TASK starts the player in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            mImgAdapter.setClearShowNotFresh(false);
        }
    }

    @Override
    protected void onResume()
    {
        Log.e("PriviewImageActvity", "onResume");
        super.onResume();
        // On the photo segment onResume does nothing, not even leave selection mode, so a return
        // from the viewer keeps the shown photo list.
        if (shareType == 1)
            return;

        // The phone video list is reloaded on every resume; camera videos are only loaded when no
        // list exists yet.
        if (listPathCon == null || mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
        {
            if (listPathCon != null)
                listPathCon.clear();
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
            {
                Log.e("PriviewImageActvity", "onResume FILEBROESER_TYPE_PHONE");
                listPathCon = mFilelistManager.getPhoneVideoUrl();
            } else
            {
                mFilelistManager.getDVImageUrl(false);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
                Log.e("PriviewImageActvity", "onResume FILEBROESER_TYPE_DV "+listPathCon.size());
            }
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
        }

        // Any selection mode is left whenever the video segment resumes.
        UndoOperate();
    }

    @Override
    protected void onStart()
    {
        // Registered here and released in onStop, so broadcasts only arrive while the screen is
        // visible.
        starListenWifi();
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        mSdcardReceiver = new SdcardReceiver();
        // Camera event broadcasts are handled by SdcardReceiver.
        IntentFilter intentFilter = new IntentFilter("com.gku.yutupro.MESSAGE_ACTION");
        registerReceiver(mSdcardReceiver, intentFilter);

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Mirrors onStart: both receivers are removed and list loading and thumbnail tasks stop.
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();
        if (mSdcardReceiver != null)
        {
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
        super.onStop();
    }

    private void stopLislenWifi()
    {
        // The null check lets this run twice (after a share and again in onStop) without
        // unregistering the same receiver again.
        if (mWifiDisReceiver != null)
        {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    private void starListenWifi()
    {
        // 镜头文件需要监听wifi断开链接和重连
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
        {
            // Only one receiver is created; a second call while it is registered does nothing.
            if (mWifiDisReceiver == null)
            {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                mWifiDisReceiver.setOnWifilistener(new setNetworkListener()
                {
                    @Override
                    public void onWifiStateChanged(DetailedState detailedState)
                    {
                        Log.d(TAG, "detailedState" + detailedState);
                        switch (detailedState)
                        {
                            case CONNECTED:
                                // A connect with no remembered disconnect is ignored; a reconnect
                                // to a different SSID reloads the list, while the same SSID
                                // changes nothing.
                                if (mStrSSID == null)
                                {
                                    return;
                                }
                                if (mStrSSID.equals(mGetLocalPath.getStrSSID()))
                                {

                                } else
                                {
                                    mFilelistManager.refresh(FRSH_WIFI);
                                }
                                break;
                            case DISCONNECTED:
                                // The SSID is saved before mGetLocalPath forgets it, so the
                                // reconnect can compare against it.
                                mStrSSID = mGetLocalPath.getStrSSID();
                                Log.d(TAG, "mStrSSID:" + mStrSSID);
                                mGetLocalPath.setClearSSID();
                            default:
                                break;
                        }
                    }
                });
                // Listens to network state changes and to the camera's keep-alive broadcast.
                IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction("com.gku.yutupro.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, intentFilter);
            }
        }
    }

    /**
     * Turns camera event broadcasts into list refreshes; registered only between onStart and
     * onStop.
     */
    class SdcardReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The camera's events come as the "data" text, parsed as on the other screens.
            Message syncMsg = SyncMessageManager.parseSyncMessage(intent.getStringExtra("data"));
            // A missing or unparsable message, or one whose what is not 0, gives event -1, which
            // matches no case.
            int event = (syncMsg != null && syncMsg.what == 0) ? ((SyncStateMessage) syncMsg.obj).event : -1;
            Log.d(TAG, "event:" + event);
            // For camera files, events 5, 6 and 16 free the visible bitmaps and reload the list;
            // mEvent is stored even for phone files.
            switch (event)
            {
                case 5:
                case 6:
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                    {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(FRSH_DV);
                    }
                    mEvent = event;
                    break;
                case 16:
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                    {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(FRSH_DV);
                    }
                    mEvent = event;
                    break;
                default:
                    break;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(TAG, "onKeyDown");
        // Back in a selection mode only leaves that mode and consumes the key; in browse mode the
        // tasks and bitmaps are released before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (operType != 0)
            {
                UndoOperate();
                return true;
            } else
            {
                mImgAdapter.cancelAllTasks();
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches the grid does not consume still reach the pull-to-refresh header, but only for
        // camera files in browse mode.
        if (mFilebrowserType != HiDefine.FILEBROESER_TYPE_DV || operType != 0)
        {
        } else
        {
            refreshHeadView.onTouch(event);
        }

        return super.onTouchEvent(event);
    }

}
