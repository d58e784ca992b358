/*
 * Builds square grid cells in code and fills each one from a list of PathConnection entries:
 * thumbnail, video length, play mark, and the selection tick and mask. getView serves thumbnails
 * from an in-memory LRU cache. On a miss, startTask submits a load to a two-thread pool. The
 * result is posted back to the main thread, cached, and shown only if the cell's tag still names
 * that path. The cache, the length map, the pending-task map and the generation counter are all
 * touched only under HiDefine.mBmpAbsLock. cancelAllTasks bumps the generation so late results are
 * dropped, and release also shuts the pool so later startTask calls do nothing.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.biz.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Cells of the file browser grid. Each cell holds the picture (id 3), the video length (id 1), the
 * play mark (id 5), the selection mask (id 4) and the selection tick (id 2); the screen toggles
 * 2 and 4. Thumbnails are loaded off the UI thread: a camera file's .THM is fetched into
 * cache/<SSID>/ (GetLocalPath.getImagePath), a phone file uses the .THM saved beside it, or the
 * picture or a frame of the video itself.
 */
public class ImageAdapter extends BaseAdapter
{
    private static final String TAG = "ImageAdapter";
    /**
     * decode keeps halving a picture only while both sides stay at least this many pixels after
     * the halving.
     */
    private static final int THUMB_SIZE = 240;

    private final Context mContext;
    private final int mGridId;
    private ArrayList<PathConnection> mFileList;
    private final GetLocalPath mGetLocalPath;
    /**
     * Worker results are posted here, so caches and views are updated on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Two named daemon workers: at most two thumbnails load at once and later requests queue
     * behind them.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "ImageAdapter");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Pending loads by path. While a path is here it is not submitted again; the entry goes when
     * its result lands or when cancelAllTasks clears the map.
     */
    private final Map<String, Future<?>> mTasks = new HashMap<String, Future<?>>();
    /**
     * Video length by path as returned by GetLocalPath.getFileAttr, 0 for pictures; a length is
     * shown only when it is above 0.
     */
    private final Map<String, Integer> mDurations = new HashMap<String, Integer>();
    private final LruCache<String, Bitmap> mBitmaps;
    /** Bumped whenever all tasks are cancelled; results of older tasks are dropped. */
    private int mTaskGeneration = 0;

    /** While true, cells are drawn without their thumbnails (during a drag or a list switch). */
    private boolean bClearShow = false;

    public ImageAdapter(Context context, int gridId, ArrayList<PathConnection> list)
    {
        mContext = context;
        mGridId = gridId;
        mFileList = list;
        mGetLocalPath = new GetLocalPath(context);
        // An eighth of the heap limit, capped at 32 MiB: a 256 MiB heap gives 32 MiB, a 128 MiB
        // heap gives 16 MiB.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024);
        mBitmaps = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Sized in bytes, so the limit above is a byte budget; a 240x320 ARGB_8888 bitmap
                // counts 307200 bytes.
                return value.getByteCount();
            }
        };
    }

    public void setFileList(ArrayList<PathConnection> list)
    {
        // Does not redraw; the caller must call notifyDataSetChanged for the grid to pick up the
        // new list.
        mFileList = list;
    }

    public void setClearShow(boolean bClear)
    {
        bClearShow = bClear;
        notifyDataSetChanged();
    }

    public void setClearShowNotFresh(boolean bClear)
    {
        // Same flag as setClearShow but without a redraw, for callers that refresh the grid
        // themselves.
        bClearShow = bClear;
    }

    /** The camera's Wi-Fi changed: thumbnails now come from another cache/<SSID>/ folder. */
    public void updateSSID()
    {
        // Tasks are cancelled before the caches are emptied, so a load still running for the old
        // folder fails the generation check and cannot refill the cache.
        mGetLocalPath.setClearSSID();
        cancelAllTasks();
        synchronized (HiDefine.mBmpAbsLock)
        {
            mBitmaps.evictAll();
            mDurations.clear();
        }
    }

    @Override
    public int getCount()
    {
        // A null list shows an empty grid instead of failing.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View cell = convertView;
        if (cell == null)
        {
            // Child views are built once per cell; recycled cells only get their contents and
            // visibility reset below.
            cell = newCell();
        }
        PathConnection path = mFileList.get(position);
        // The tag is what a finished load compares against, so a recycled cell never shows a
        // thumbnail of the file it used to hold.
        cell.setTag(path.strPath);
        // Tick and mask always share one visibility, driven by the entry's selection flag.
        int selectState = path.bSelect ? View.VISIBLE : View.GONE;
        cell.findViewById(HiDefine.SELECT_STATUS_IMG_ID).setVisibility(selectState);
        cell.findViewById(HiDefine.SELECT_MASK_LAYER_ID).setVisibility(selectState);
        boolean bVideo = isVideo(path.strPath);
        cell.findViewById(HiDefine.PLAY_ICON_ID).setVisibility(bVideo ? View.VISIBLE : View.GONE);

        Bitmap bitmap = null;
        Integer duration;
        synchronized (HiDefine.mBmpAbsLock)
        {
            // With clear show on, the cache is not read, so cells draw the grey placeholder; the
            // video length is still shown.
            if (!bClearShow)
            {
                bitmap = mBitmaps.get(path.strPath);
            }
            duration = mDurations.get(path.strPath);
        }
        showCell(cell, bitmap, bVideo, duration);
        // Loads start only on a cache miss and never while clear show is on.
        if (!bClearShow && bitmap == null)
        {
            startTask(cell, position);
        }
        return cell;
    }

    private static boolean isVideo(String path)
    {
        // The path is uppercased before the check, so case in the file name does not matter; every
        // file not ending in the JPG suffix is treated as a video.
        return !path.toUpperCase().endsWith(HiDefine.FILE_SUFIX_JPG);
    }

    private void showCell(View cell, Bitmap bitmap, boolean bVideo, Integer duration)
    {
        ImageView iv = (ImageView) cell.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
        if (bitmap != null)
        {
            iv.setImageBitmap(bitmap);
        } else
        {
            // Dark grey placeholder until the thumbnail arrives, or for good when loading failed.
            iv.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        }
        TextView tv = (TextView) cell.findViewById(HiDefine.VIDEO_TIME_TEXT_ID);
        // A length of 0, for a picture or a video whose length could not be read, hides the label.
        if (bVideo && duration != null && duration > 0)
        {
            tv.setText(Utility.time2String(duration));
            tv.setVisibility(View.VISIBLE);
        } else
        {
            tv.setVisibility(View.GONE);
        }
    }

    private View newCell()
    {
        FrameLayout cell = new FrameLayout(mContext)
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // square cells: as high as the column is wide
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // A 2 dp gap around each cell; at density 3 that is 6 px on every side.
        int pad = (int) (2 * mContext.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);

        // Children are stacked in add order: picture, play mark, length, then the mask over those
        // three, and the tick on top of everything.
        ImageView picture = new ImageView(mContext);
        picture.setId(HiDefine.SHOW_PICTURE_IMG_ID);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView play = new ImageView(mContext);
        play.setId(HiDefine.PLAY_ICON_ID);
        play.setImageResource(android.R.drawable.ic_media_play);
        cell.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView time = new TextView(mContext);
        time.setId(HiDefine.VIDEO_TIME_TEXT_ID);
        time.setTextColor(Color.WHITE);
        time.setBackgroundColor(0x99000000);
        time.setTextSize(11);
        cell.addView(time, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        View mask = new View(mContext);
        mask.setId(HiDefine.SELECT_MASK_LAYER_ID);
        mask.setBackgroundColor(0x661E88E5);
        mask.setVisibility(View.GONE);
        cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView tick = new ImageView(mContext);
        tick.setId(HiDefine.SELECT_STATUS_IMG_ID);
        tick.setImageResource(android.R.drawable.checkbox_on_background);
        tick.setVisibility(View.GONE);
        cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return cell;
    }

    /**
     * Shows the thumbnail and length of the file at pos in cell, loading them on a worker thread
     * when they are not in memory yet.
     */
    public void startTask(final View cell, int pos)
    {
        // Out-of-range positions, a null list or a null cell are ignored quietly, since grid
        // callbacks can arrive after the list changed.
        if (cell == null || mFileList == null || pos < 0 || pos >= mFileList.size())
        {
            return;
        }
        final String path = mFileList.get(pos).strPath;
        if (path == null)
        {
            return;
        }
        // Set here as well, so callers other than getView also get the stale-cell check below.
        cell.setTag(path);
        Bitmap bitmap;
        Integer duration;
        synchronized (HiDefine.mBmpAbsLock)
        {
            bitmap = mBitmaps.get(path);
            duration = mDurations.get(path);
            // At most one pending load per path; a second request returns without submitting.
            if (bitmap == null && mTasks.containsKey(path))
            {
                return;
            }
        }
        if (bitmap != null)
        {
            showCell(cell, bitmap, isVideo(path), duration);
            return;
        }
        synchronized (HiDefine.mBmpAbsLock)
        {
            // After release the pool is shut, so no load is started.
            if (mExecutor.isShutdown())
            {
                return;
            }
            // Captured at submit time, so the result can tell whether cancelAllTasks ran in
            // between.
            final int generation = mTaskGeneration;
            mTasks.put(path, mExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on a worker thread; loadThumbnail returns null on any failure instead
                    // of throwing.
                    final Bitmap bmp = loadThumbnail(path);
                    // Only videos need a length; pictures store 0.
                    final int len = isVideo(path) ? GetLocalPath.getFileAttr(path) : 0;
                    mUiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (HiDefine.mBmpAbsLock)
                            {
                                // Tasks were cancelled since submit: the result is dropped. mTasks
                                // was already cleared by cancelAllTasks, so nothing is left to
                                // remove.
                                if (generation != mTaskGeneration)
                                {
                                    return;
                                }
                                mTasks.remove(path);
                                // A null bitmap is not cached, so the next getView of this file
                                // starts a new load; the length is stored either way.
                                if (bmp != null)
                                {
                                    mBitmaps.put(path, bmp);
                                }
                                mDurations.put(path, len);
                            }
                            // The cell may show another file by now.
                            if (path.equals(cell.getTag()))
                            {
                                showCell(cell, bmp, isVideo(path), len);
                            }
                        }
                    });
                }
            }));
        }
    }

    public void cancelAllTasks()
    {
        synchronized (HiDefine.mBmpAbsLock)
        {
            for (Future<?> task : mTasks.values())
            {
                // cancel(false) stops queued loads from starting but lets running ones finish;
                // their posted results then fail the generation check.
                task.cancel(false);
            }
            mTasks.clear();
            // Makes every result of a task submitted before this point stale.
            mTaskGeneration++;
        }
    }

    /** Drops the thumbnails of count cells from position first. */
    public void clearAllBitmap(int first, int count)
    {
        synchronized (HiDefine.mBmpAbsLock)
        {
            ArrayList<PathConnection> list = mFileList;
            if (list == null)
            {
                return;
            }
            // Starts at max(first, 0) and stops before first + count: first -2 and count 5 visit
            // 0, 1 and 2.
            for (int i = Math.max(first, 0); i < first + count; i++)
            {
                try
                {
                    mBitmaps.remove(list.get(i).strPath);
                } catch (IndexOutOfBoundsException e)
                {
                    // the list is being emptied by the file list manager
                    break;
                }
            }
        }
    }

    /** Drops the thumbnails of deleted files. */
    public void removeBitmap(ArrayList<String> paths)
    {
        if (paths == null)
        {
            return;
        }
        synchronized (HiDefine.mBmpAbsLock)
        {
            for (String path : paths)
            {
                // The length goes too, so a reused file name is measured again.
                mBitmaps.remove(path);
                mDurations.remove(path);
            }
        }
    }

    public void release()
    {
        cancelAllTasks();
        // Interrupts running workers. After this, startTask sees isShutdown and returns, so the
        // adapter cannot load again.
        mExecutor.shutdownNow();
        synchronized (HiDefine.mBmpAbsLock)
        {
            mBitmaps.evictAll();
            mDurations.clear();
        }
    }

    /**
     * "X.LRV", "X.MP4" and "X.JPG" all have the thumbnail "X.THM".
     */
    static String getThumbnailName(String path)
    {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash: in "/DCIM/a.b/c" the last dot comes before the
        // last slash, so the suffix is appended to the whole path.
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + HiDefine.FILE_SUFFIX_THM;
    }

    private Bitmap loadThumbnail(String path)
    {
        String thmPath = getThumbnailName(path);
        try
        {
            // Paths starting with "http" are camera files: the thumbnail is fetched once into the
            // per-SSID cache and decoded from there afterwards.
            if (path.startsWith("http"))
            {
                String cachePath = mGetLocalPath.getImagePath(thmPath);
                if (cachePath == null)
                {
                    return null;
                }
                File cacheFile = new File(cachePath);
                // An existing cache file is reused without fetching again.
                if (!cacheFile.exists() && !fetch(thmPath, cacheFile))
                {
                    return null;
                }
                return decode(cachePath);
            }
            // Phone files try, in order, the thumbnail saved beside them, then the picture itself,
            // then a frame taken from the video.
            if (new File(thmPath).exists())
            {
                return decode(thmPath);
            }
            if (!isVideo(path))
            {
                return decode(path);
            }
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e)
        {
            Log.d(TAG, "thumbnail of " + path + " failed: " + e);
            return null;
        }
    }

    private static Bitmap decode(String file)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);
        int sample = 1;
        // The sample doubles while a further halving keeps both sides at least THUMB_SIZE. For
        // 4000x3000: 2000x1500 passes, then 1000x750, then 500x375; 250x187 fails, so sample stays
        // 8 and the decode is about 500x375.
        while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE)
        {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, opts);
    }

    /** Fetches url into file through a temporary file, so a broken fetch leaves no file. */
    private static boolean fetch(String url, File file) throws IOException
    {
        // The download goes to a ".tmp" file beside the target and is renamed only after the whole
        // body is written.
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
        conn.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
        try
        {
            // Any status other than 200 writes nothing, and loadThumbnail returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return false;
            }
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = new FileOutputStream(tmp);
            try
            {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                {
                    out.write(buf, 0, n);
                }
            } finally
            {
                in.close();
                out.close();
            }
        } finally
        {
            conn.disconnect();
        }
        // A failed rename returns false, so loadThumbnail gives up for now and the next load
        // fetches again.
        return tmp.renameTo(file);
    }
}
