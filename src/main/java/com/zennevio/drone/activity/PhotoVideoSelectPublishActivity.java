/*
 * Shows a grid of photos or videos of one kind, chosen by the media_type extra, and lets the user
 * preview the items or send the picked one to ReleaseActivity. onCreate binds the views, reads the
 * type, sets the title and calls loadMedia. loadMedia shows a progress dialog and runs one loader
 * on an executor thread. Each loader fills albumModel from a directory or from MediaStore and
 * posts 300 (data ready) or 400 (nothing listed) to handler, which dismisses the dialog and builds
 * the grid or hides rl_bottom on the main thread. The picked item arrives as a MediaEvent through
 * EventBus and is stored in three fields that the click handlers read.
 */
package com.zennevio.drone.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.adapter.MediaGridAdapter;
import com.zennevio.drone.activity.BaseFragmentActivity;
import com.zennevio.drone.bean.AlbumModel;
import com.zennevio.drone.bean.MediaEvent;
import com.zennevio.drone.bean.MediaModel;
import com.zennevio.drone.manager.ActivityManager;
import com.zennevio.drone.manager.ExecutorManager;
import com.zennevio.drone.utils.ActivityTracker;
import com.zennevio.drone.utils.DateUtils;
import com.zennevio.drone.utils.FileTimeComparator;
import com.zennevio.drone.utils.FileUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.StorageInitializer;
import com.zennevio.drone.utils.ToastUtils;
import com.selnelor.dv.biz.G;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lxw.dtl.util.DynamicLayoutInflater;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoVideoSelectPublishActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.image_left)
    ImageView imageViewLeft;
    @Bind(R.id.image_right)
    ImageView imageViewRight;
    @Bind(R.id.text_center)
    TextView text_center;
    @Bind(R.id.id_gridView)
    GridView mGirdView;
    @Bind(R.id.txt_preview)
    TextView txt_preview;
    @Bind(R.id.txt_use)
    TextView txt_use;
    @Bind(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    /**
     * Set only from MediaEvent.type; passed as the "type" extra to ReleaseActivity and
     * PreviewActivity.
     */
    private String publishType;
    /**
     * Path of the item from the latest MediaEvent. It is null until an event arrives, and while it
     * is empty the publish buttons show the select prompt instead of starting ReleaseActivity.
     */
    private String selectedPath;
    /**
     * Grid index from the latest MediaEvent, sent to PreviewActivity as "position"; it is 0 until
     * an event arrives.
     */
    private int selectedPosition;

    /**
     * Created in loadMedia only when external storage is mounted, otherwise null. The handler
     * cases can still dereference it safely because loaders only run after it is created.
     */
    private ProgressDialog loadingDialog;
    /**
     * Becomes true when a directory scan sees an .mp4 name. While it is false, the record
     * directory scan deletes AppConfig.VIDEO_DIR.
     */
    public boolean hasMp4 = false;

    /**
     * Reused buffer for the preview click, cleared and refilled with every album path in grid
     * order each time.
     */
    List<String> selectedPaths = new ArrayList<>();
    /**
     * Read from media_type in onCreate. 1 loads .jpg from AppConfig.PHOTO_DIR, 2 loads .mp4 from
     * AppConfig.VIDEO_DIR, 4 loads mp4 rows from MediaStore, 5 loads .jpg and 6 loads .mp4 from
     * the download folder under G.localDataPath. For any other value no title is set and no loader
     * runs, so the dialog stays up until onDestroy.
     */
    private int mediaType = -1;

    /**
     * Created in loadMedia and filled on the executor thread by one loader, then read on the main
     * thread after message 300. It stays null when storage is not mounted, which refreshGrid
     * checks.
     */
    private AlbumModel albumModel;
    /**
     * Set only when the album has items; onResume calls notifyDataSetChanged on it so the grid
     * redraws when the user comes back.
     */
    private MediaGridAdapter gridAdapter;

    /**
     * Sets 5 dp of padding and spacing on the grid, wires the four clickable views to onClick and
     * picks the title from mediaType. It needs the bound fields and mediaType, which onCreate sets
     * before calling it.
     */
    private void initViews() {
        //边距
        int dp = DynamicLayoutInflater.dpToPx(5);
        mGirdView.setPadding(dp, dp, dp, dp);
        mGirdView.setHorizontalSpacing(dp);
        mGirdView.setVerticalSpacing(dp);

        imageViewLeft.setOnClickListener(this);
        imageViewRight.setOnClickListener(this);
        if (mediaType == 1) {
            text_center.setText(getString(R.string.fly_photo));
        } else if (mediaType == 2) {
            text_center.setText(getString(R.string.fly_video));
        } else if (mediaType == 4) {
            text_center.setText(getString(R.string.local_video));
        } else if (mediaType == 5) {
            text_center.setText(getString(R.string.camera_photo));
        } else if (mediaType == 6) {
            text_center.setText(getString(R.string.camera_video));
        }

        txt_preview.setOnClickListener(this);
        txt_use.setOnClickListener(this);
    }

    /**
     * Without mounted external storage it returns before showing the dialog or creating
     * albumModel, so the grid stays empty and rl_bottom stays visible.
     */
    private void loadMedia() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        // The dialog is dismissed on message 300 or 400, or in onDestroy.
        loadingDialog = ProgressDialog.show(this, null, ToastUtils.getString(R.string.str_loading));
        // The model exists before the worker starts, so every loader adds to a non-null list.
        albumModel = new AlbumModel();

        // Loaders read the file system and the content resolver off the main thread and report
        // only through handler messages, because views may only be changed on the main thread.
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mediaType == 1) {
                    loadPhotosFromAppDir();
                } else if (mediaType == 2) {
                    loadVideosFromRecordDir();
                } else if (mediaType == 4) {
                    loadVideosFromMediaStore();
                } else if (mediaType == 5) {
                    loadPhotosFromDownloadDir();
                }  else if (mediaType == 6) {
                    loadVideosFromDownloadDir();
                }
            }
        });
    }

    /**
     * Lists AppConfig.PHOTO_DIR, deletes entries ending in .temp, sorts the listing with
     * FileTimeComparator and adds each .jpg with its formatted last-modified time. Deleted .temp
     * files stay in the array read before the deletion, but the .jpg filter skips them. Example:
     * a.jpg and b.temp means b.temp is deleted, only a.jpg is added, and 300 is sent.
     */
    private void loadPhotosFromAppDir() {
        albumModel.setVideo(false);
        List<File> files = new ArrayList<>();
        String path = AppConfig.PHOTO_DIR;
        File parent = new File(path);

        //依顺序删除,temp文件
        File[] listFiles = parent.listFiles();
        if (null != listFiles && listFiles.length > 0) {
            for (int j = 0; j < listFiles.length; j++) {
                String fileName = listFiles[j].getName();
                // Names are trimmed and lower-cased first, so "X.TEMP" also matches.
                if (fileName.trim().toLowerCase().endsWith(".temp")) {
                    FileUtils.deleteFile(path + "/" + fileName);
                }
            }
        }

        // A missing directory gives null and an empty one gives a zero-length array; both end with
        // 400. A directory holding only .temp files passes this check, ends with 300 and an empty
        // album, and refreshGrid then hides rl_bottom.
        if (null == listFiles || listFiles.length == 0) {
            handler.sendEmptyMessage(400);
            return;
        }

        //依顺序添加
        for (File f : listFiles) {
            files.add(f);
        }

        //按时间排
        Collections.sort(files, new FileTimeComparator());
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().trim().toLowerCase().endsWith(".jpg")) {
                String imgPath = files.get(i).getAbsolutePath();

                String time = DateUtils.formatDate(files.get(i).lastModified());
                MediaModel item = new MediaModel();
                item.setPath(imgPath);
                item.setTime(time);
                albumModel.getData().add(item);
            }
        }
        handler.sendEmptyMessage(300);
    }


    /**
     * Queries MediaStore for video/mp4 rows, newest added first. It keeps a row only when its DATA
     * path ends with ".mp4" and the file still exists, and it labels each item with its formatted
     * DURATION instead of a date.
     */
    private void loadVideosFromMediaStore() {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.MIME_TYPE + "=? ",
                new String[]{"video/mp4"},
                MediaStore.Video.Media.DATE_ADDED + " desc");
        albumModel.setVideo(true);
        while (cursor.moveToNext()) {
            //获取视频的路径
            String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            //获取视频的时长
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            // This endsWith check has no lower-casing, so a path ending in ".MP4" is not added.
            // The exists check drops rows whose file is gone from disk.
            if (videoPath.endsWith(".mp4") && new File(videoPath).exists()) {
                MediaModel item = new MediaModel();
                item.setPath(videoPath);
                item.setTime(DateUtils.formatDuration(duration));
                albumModel.getData().add(item);
            }
        }
        cursor.close();
        handler.sendEmptyMessage(300);
    }


    /**
     * Lists AppConfig.VIDEO_DIR, deletes .temp entries and notes whether any .mp4 name is present.
     * If none is, it deletes the whole directory. It then lists again, keeps regular files, sorts
     * them and adds each .mp4 before sending 300.
     */
    private void loadVideosFromRecordDir() {
        albumModel.setVideo(true);
        List<File> files = new ArrayList<>();
        File parent = new File(AppConfig.VIDEO_DIR);
        File[] listFiles = parent.listFiles();

        if (null != listFiles && listFiles.length > 0) {
            for (int j = 0; j < listFiles.length; j++) {
                String fileName = listFiles[j].getName();
                if (fileName.trim().toLowerCase().endsWith(".temp")) {
                    FileUtils.deleteFile(AppConfig.VIDEO_DIR + "/" + fileName);
                }
                if (fileName.trim().toLowerCase().endsWith(".mp4")) {
                    hasMp4 = true;
                }
            }
        }

        // Example: a directory holding only clip.temp loses clip.temp, hasMp4 stays false and the
        // directory is removed, so the listing below returns null and 400 is sent.
        if (!hasMp4) {
            File del = new File(AppConfig.VIDEO_DIR);
            FileUtils.deleteDirectory(del);
        }
        // Listing again picks up the deletions above; the first array would still hold removed
        // entries.
        listFiles = parent.listFiles();
        if (null == listFiles || listFiles.length == 0) {
            handler.sendEmptyMessage(400);
            return;
        }

        if (listFiles != null && listFiles.length > 0) {
            handler.sendEmptyMessage(500);
        }

        for (File f : listFiles) {
            // Subdirectories are left out before sorting.
            if (f.isFile()) {
                files.add(f);
            }
        }

        //按时间排
        Collections.sort(files, new FileTimeComparator());
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().trim().toLowerCase().endsWith(".mp4")) {
                files.get(i).lastModified();
                String path = files.get(i).getAbsolutePath();
                // The label comes from DateUtils.getVideoTime on the path, not from the file's
                // modified time.
                String time = DateUtils.getVideoTime(path);
                MediaModel item = new MediaModel();
                item.setPath(path);
                item.setTime(time);
                albumModel.getData().add(item);
            }
        }
        handler.sendEmptyMessage(300);
    }

    /**
     * Same steps as loadVideosFromRecordDir, but lists "download" under G.localDataPath and deletes
     * no directory. When that is null it sends 400 and returns.
     */
    private void loadVideosFromDownloadDir(){
        albumModel.setVideo(true);
        List<File> files = new ArrayList<>();
        File externalFilesDir = G.localDataPath;
        // G.localDataPath is read once into a local, so the null check and the path built below
        // see the same value.
        if(externalFilesDir == null){
            handler.sendEmptyMessage(400);
            return;
        }
        String downloadPath = externalFilesDir.getAbsolutePath() + "/download";
        File parent = new File(downloadPath);
        File[] listFiles = parent.listFiles();

        if (null != listFiles && listFiles.length > 0) {
            for (int j = 0; j < listFiles.length; j++) {
                String fileName = listFiles[j].getName();
                if (fileName.trim().toLowerCase().endsWith(".temp")) {
                    FileUtils.deleteFile(downloadPath + "/" + fileName);
                }
                if (fileName.trim().toLowerCase().endsWith(".mp4")) {
                    hasMp4 = true;
                }
            }
        }

        // Listing again reflects the .temp deletions; a folder that held only .temp files ends
        // with 400 here.
        listFiles = parent.listFiles();
        if (null == listFiles || listFiles.length == 0) {
            handler.sendEmptyMessage(400);
            return;
        }

        if (listFiles != null && listFiles.length > 0) {
            handler.sendEmptyMessage(500);
        }

        for (File f : listFiles) {
            if (f.isFile()) {
                files.add(f);
            }
        }

        //按时间排
        Collections.sort(files, new FileTimeComparator());
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().trim().toLowerCase().endsWith(".mp4")) {
                files.get(i).lastModified();
                String path = files.get(i).getAbsolutePath();
                String time = DateUtils.getVideoTime(path);
                MediaModel item = new MediaModel();
                item.setPath(path);
                item.setTime(time);
                albumModel.getData().add(item);
            }
        }
        handler.sendEmptyMessage(300);
    }


    /**
     * Like loadPhotosFromAppDir, but for "download" under G.localDataPath and without the .temp
     * cleanup. Sends 400 and returns when G.localDataPath is null.
     */
    private void loadPhotosFromDownloadDir() {
        albumModel.setVideo(false);
        List<File> files = new ArrayList<>();
        File externalFilesDir = G.localDataPath;
        if(externalFilesDir == null){
            handler.sendEmptyMessage(400);
            return;
        }
        String downloadPath = externalFilesDir.getAbsolutePath() + "/download";
        File parent = new File(downloadPath);
        File[] listFiles = parent.listFiles();
        // A listing with entries but no .jpg still passes, ends with 300 and an empty album, and
        // leads refreshGrid to hide rl_bottom.
        if (null == listFiles || listFiles.length == 0) {
            handler.sendEmptyMessage(400);
            return;
        }
        for (File f : listFiles) {
            files.add(f);
        }
        Collections.sort(files, new FileTimeComparator());

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().trim().toLowerCase().endsWith(".jpg")) {
                String imgPath = files.get(i).getAbsolutePath();

                String time = DateUtils.formatDate(files.get(i).lastModified());
                MediaModel item = new MediaModel();
                item.setPath(imgPath);
                item.setTime(time);
                albumModel.getData().add(item);
            }
        }
        handler.sendEmptyMessage(300);
    }

    //刷新数据
    private void refreshGrid() {
        // Runs on the main thread for message 300. It builds a new adapter over albumModel each
        // time; an empty album gets no adapter and rl_bottom is hidden instead.
        if (albumModel == null) {
            return;
        }
        if (albumModel.getData().size() > 0) {
            gridAdapter = new MediaGridAdapter(getApplicationContext(), albumModel, R.layout.item_grid);
            mGirdView.setAdapter(gridAdapter);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Main-thread receiver for loader results. 300 dismisses the dialog and fills the grid, 400
     * dismisses it and hides rl_bottom, and any other code matches no case. onDestroy removes the
     * messages still queued at that moment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 300:
                    loadingDialog.dismiss();
                    refreshGrid();
                    break;
                case 400:
                    loadingDialog.dismiss();
                    rl_bottom.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Called from onDestroy. It drops the grid's drawing cache and asks the runtime for a garbage
     * collection, which the VM is free to put off.
     */
    private void releaseGridCache() {
        if (mGirdView != null) {
            mGirdView.destroyDrawingCache();
        }
        Runtime.getRuntime().gc();
    }

    /**
     * image_left closes the screen. image_right and txt_use publish the picked item. txt_preview
     * opens all photos in PreviewActivity, or plays the picked video, depending on mediaType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:
                finish();
                break;
            case R.id.image_right:
            case R.id.txt_use:
                // Storage is initialised before the network check, so it runs even when the click
                // then stops; with no network the click returns without any message.
                StorageInitializer.init(MyApplication.getInstance());
                if (!NetworkUtils.isNetworkAvailable()) {
                    return;
                }
                if (TextUtils.isEmpty(selectedPath)) {
                    // Photo types 1 and 5 get the image prompt; the others get the video prompt.
                    ToastUtils.show((mediaType == 1 || mediaType == 5) ? R.string.str_please_select_image : R.string.please_select_video);
                    return;
                }
                // ReleaseActivity gets the path and the type from the same latest MediaEvent.
                startActivity(new Intent(this, ReleaseActivity.class).putExtra("path", selectedPath).putExtra("type", publishType));
                break;
            case R.id.txt_preview:
                // Any exception while building the preview is caught and ignored, so the screen
                // simply stays as it is.
                try {
                    selectedPaths.clear();
                    for (MediaModel model : albumModel.getData()) {
                        selectedPaths.add(model.getPath());
                    }
                    if (mediaType == 1) {
                        // Photo types pass every album path, the count and selectedPosition, so
                        // the preview can page through all items. Example: 3 photos with position
                        // 1 picked gives sum 3, a 3-path array and position 1.
                        startActivity(new Intent(this, PreviewActivity.class).putExtra("sum", albumModel.getData().size())
                                .putExtra("array", selectedPaths.toArray(new String[albumModel.getData().size()]))
                                .putExtra("type", publishType)
                                .putExtra("position", selectedPosition));
                    } else if (mediaType == 2) {
                        // Video types pass only selectedPath to the player.
                        ZOPlayVideoActivity.start(PhotoVideoSelectPublishActivity.this, selectedPath, "");
                    } else if (mediaType == 4) {
                        //使用外部选择的本地视频
                        ZOPlayVideoActivity.start(PhotoVideoSelectPublishActivity.this, selectedPath, "");
                    } else if (mediaType == 5) {
                        startActivity(new Intent(this, PreviewActivity.class).putExtra("sum", albumModel.getData().size())
                                .putExtra("array", selectedPaths.toArray(new String[albumModel.getData().size()]))
                                .putExtra("type", publishType)
                                .putExtra("position", selectedPosition));
                    }  else if (mediaType == 6) {
                        ZOPlayVideoActivity.start(PhotoVideoSelectPublishActivity.this, selectedPath, "");
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * The order matters. bind must precede initViews, which uses the fields. Registering with
     * EventBus lets MediaEvents reach this activity. mediaType is read before initViews and
     * loadMedia branch on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_to_publish);
        ButterKnife.bind(this);
        ActivityManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // A missing extra defaults to 1, the AppConfig.PHOTO_DIR photo listing.
        mediaType = intent.getIntExtra("media_type", 1);
        initViews();
        loadMedia();
    }

    /**
     * Unregisters from EventBus, drops queued handler messages, closes the dialog if it is still
     * showing (as when no loader ran) and releases the grid cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        releaseGridCache();
    }


    /**
     * EventBus calls this for each MediaEvent posted while the activity is registered. Each event
     * overwrites all three selection fields, so only the latest pick counts.
     */
    @Subscribe
    public void onEventMainThread(MediaEvent selectedEvent) {
        publishType = selectedEvent.type;
        selectedPath = selectedEvent.path;
        selectedPosition = selectedEvent.position;
    }

    /**
     * Storage init and tracking run again on every resume, not only the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StorageInitializer.init(MyApplication.getInstance());
        ActivityTracker.track(this);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

}
