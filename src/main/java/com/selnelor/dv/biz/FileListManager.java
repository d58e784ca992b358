/*
 * Keeps two lists of file entries: one for files on the DV device, and one for files in the local
 * "download" folder under G.localDataPath. The device list is filled on background threads through
 * G.dv. The first call takes a page of at most 200 of the newest files, and getAllFileList then
 * pages through older ones, appending newest first. Results go to the Handler as message 7, or as
 * the refresh state with a Boolean telling whether the list was dropped. The bSelect flags on
 * entries drive selection, batch deletion and save/restore, and nPathID lets entries be found by
 * binary search. Static helpers empty cache folders two levels deep.
 */
package com.selnelor.dv.biz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;

public class FileListManager
{
    private static final String TAG = "FileListManager";
    
    /**
     * Filters for getImageUrl(int, list, int). FILE_ALL equals FILE_IMAGE | FILE_VIDEO
     * numerically, but the switch matches each value as its own case.
     */
    public static final int FILE_IMAGE = 0x01;
    public static final int FILE_VIDEO = 0x02;
    public static final int FILE_ALL  = 0x03;
    
    /**
     * Each G.dv.getFileList call asks for at most this many positions counted back from the
     * newest: with 450 files the first page is 251..450.
     */
    private static final int PAGE_FILE_COUNT = 200;

    /**
     * Source of nPathID for device entries. It is only ever incremented, so ids rise along
     * mstrDVListFile in the order entries are added, which splitHalfSort depends on.
     */
    private int mDVPathID;

    /**
     * Files of the first DV page that the photo or video filter did not keep.
     */
    private int mDVSkipped;

    /**
     * Device entries, newest first. Paging threads append under HiDefine.mFileListLock, while
     * other methods here read and remove without that lock.
     */
    private ArrayList<HiDefine.PathConnection> mstrDVListFile = new ArrayList<HiDefine.PathConnection>();

    /**
     * Holds the same entry objects as the first page of mstrDVListFile, so bSelect changes show in
     * both. Only getDVImageUrl adds to it; paging does not.
     */
    public ArrayList<HiDefine.PathConnection> mstrDVListFileForUI = new ArrayList<HiDefine.PathConnection>();

    /**
     * -1 means the device count is unknown and must be queried. Otherwise it holds the device
     * count, less one for each delete made through deleteDVFileList.
     */
    public int mFileCount = -1;

    /**
     * Listing of the local download folder, rebuilt by each local getter; nPathID is the index in
     * listing order.
     */
    private ArrayList<HiDefine.PathConnection> mstrPhotoListFile = new ArrayList<HiDefine.PathConnection>();

    /**
     * Device-relative name handed from getFileInfo to its worker thread.
     */
    private String strFilePath = null;

    /**
     * Caller's map, filled in by G.dv.getFileInfo on the worker thread.
     */
    private Map<String, String> mapFileInfo = null;

    /**
     * Marks that a device load has begun since the lists were emptied. It is saved and restored
     * with the instance state.
     */
    private boolean bGetAllFileList = false;

    /**
     * True whenever no paging thread is running. Setting it true asks a running paging loop to
     * stop after its current page.
     */
    private boolean bStopRunning = true;

    /**
     * Paging thread started by getAllFileList; exit and clearFileList join it.
     */
    private Thread mGetFilelist = null;

    /**
     * Message code that getLastFile uses for its result, set by refresh.
     */
    private int mFreshState = -1;

    /**
     * Called before an entry leaves a list, with the position it had, so the UI can drop the
     * matching bitmap.
     */
    public interface FileListManagerListener
    {
        /**
         * 删除图片
         * 
         * @param nPosition 待删除的图片位置
         */
        public void onRemoveBitmap(int nPosition);

        /**
         * 删除所有图片
         */
        public void onRemoveAllBitmap();
    }

    private FileListManagerListener mFilelistManagerListen;

    /**
     * Receives all loading results. If it is null, getImageUrl and getDVImageUrl post nothing and
     * never start paging past the first page.
     */
    private Handler mHandler;

    /**
     * With no arguments it accepts every name. With suffixes it accepts a name whose lowercased
     * form ends with any of them, so the suffixes must be lowercase to match.
     */
    static class fileFilter implements FilenameFilter
    {

        public fileFilter()
        {
            bGetDir = true;
        }

        public fileFilter(String[] type)
        {
            mtype = type;

        }

        private String[] mtype;

        private boolean bGetDir = false;

        @Override
        public boolean accept(File dir, String filename)
        {

            // Directory-listing mode, used by clearCache to get every child.
            if (bGetDir)
            {
                return true;
            }

            // Only the file name is lowercased; the suffixes are compared as given.
            for (int i = 0; i < mtype.length; i++)
            {
                if (filename.toLowerCase().endsWith(mtype[i]))
                {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Deletes the entries of localDataPath/path two levels deep. A plain child file is deleted.
     * For a child directory, its direct entries are deleted, then the directory itself. Returns
     * the bytes counted, or -1 if there is no data path or the folder cannot be listed. A
     * grandchild that is a non-empty directory fails to delete and is only logged.
     */
    private static int clearCache(String path)
    {

        File listpath = G.localDataPath;
        if (listpath == null)
        {
            return -1;
        }
        String FileCache = listpath.getAbsolutePath() + "/" + path;
        listpath = new File(FileCache);
        // An empty suffix matches every name, because every string ends with "".
        String[] mTypes = { "" };

        // File.list returns null when the path is not a directory or cannot be read.
        String[] fileList = listpath.list(new fileFilter());
        if (null == fileList)
        {
            return -1;
        }
        int size = 0;

        for (int i = 0; i < fileList.length; i++)
        {
            File subpath = new File(FileCache + "/" + fileList[i]);
            String[] subfileList = subpath.list(new fileFilter(mTypes));
            // A plain file cannot be listed, so a null result marks a file rather than a
            // directory.
            if (null == subfileList)
            {
                // 如果是文件名，则无法获取子目录
                if (subpath.exists())
                {
                    if (!subpath.delete())
                    {
                        Log.d(TAG, subpath.getAbsolutePath() + " delete failed");
                    }
                }
                continue;
            }
            for (int j = 0; j < subfileList.length; j++)
            {
                File file = new File(FileCache + "/" + fileList[i] + "/" + subfileList[j]);

                if (file.exists())
                {
                    // The length is read before the delete, since a file that no longer exists
                    // reports 0.
                    size += file.length();
                    if (!file.delete())
                    {
                        Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }
                }
            }
            // The directory can only be deleted once its entries are gone; a leftover entry makes
            // this fail and log.
            if (subpath.exists())
            {
                if (!subpath.delete())
                {
                    Log.d(TAG, subpath.getAbsolutePath() + " delete failed");
                }
            }
        }

        return size;
    }

    /**
     * Empties localDataPath/cache and returns the byte total, or -1 from clearCache.
     */
    public static int clearDownloadCache()
    {
        return clearCache("cache");
    }

    public FileListManager()
    {

    }

    /**
     * Stops and joins the paging thread first, so that no append lands in the list after it is
     * cleared. It then resets all device-list state. The listener is used without a null check, so
     * setFileListManagerListen must come before refresh. mstrDVListFileForUI and mDVPathID are
     * left as they are.
     */
    private void clearFileList()
    {
        // Set before join so the paging loop leaves after its current page instead of running to
        // the end.
        bStopRunning = true;
        try
        {

            if (mGetFilelist != null)
            {
                mGetFilelist.join();
            }
        }
        catch (InterruptedException e)
        {

            e.printStackTrace();
        }
        mGetFilelist = null;

        bStopRunning = true;
        // Runs before the list is cleared, while the UI still matches it.
        mFilelistManagerListen.onRemoveAllBitmap();
        synchronized (HiDefine.mFileListLock)
        {
            mstrDVListFile.clear();
        }
        // -1 makes the next load query the device count again.
        mFileCount = -1;
        bGetAllFileList = false;
        mDVSkipped = 0;

    }

    /**
     * Loads the older device files on a new thread, one page at a time, going backwards from the
     * oldest position not yet requested. Unlike the first page, entries added here pass no type or
     * length filter. Does nothing unless the count is known and positive.
     */
    private void getAllFileList()
    {
        if (mFileCount > 0)
        {
            mGetFilelist = new Thread()
            {

                public void run()
                {
                    int nStart = 0;
                    int nFileCount = 0;
                    // Positions still to fetch are those not held and not filtered out of the
                    // first page. With 450 files, 120 kept and 80 skipped, this gives 250.
                    int nFileCountTmp = mFileCount - mstrDVListFile.size() - mDVSkipped;
                    if (nFileCountTmp <= 0)
                    {
                        return;
                    }

                    ArrayList<String> mlist = new ArrayList<String>();
                    // Any value above 1 makes the loop run at least once.
                    nStart = 2;
                    String DownloadPath = G.dv.getDownloadPath();
                    String strFileName = null;
                    boolean bDownloadBigVideo = G.dv.isDownloadBigVideo();
                    
                    // Marks paging as running, which getRemainderFileList checks before starting
                    // another.
                    bStopRunning = false;
                    
                    while (nStart > 1)
                    {
                        // Continuing the example: 250 gives positions 51..250 (200 files), and
                        // then 50 gives -149, clamped to 1, so 1..50. When nStart reaches 1 the
                        // loop ends.
                        nStart = nFileCountTmp - PAGE_FILE_COUNT + 1;
                        if (nStart < 1)
                        {
                            nStart = 1;
                        }

                        nFileCount = G.dv.getFileList(nStart, nFileCountTmp, mlist);
                        // On failure paging stops; the entries already appended are kept.
                        if (nFileCount == -1)
                        {
                            Log.d(TAG, "getAllFileList:getFileList is failed");
                            break;
                        }
                        // Walks the page from its last name to its first, so entries are appended
                        // in reverse of the order returned.
                        for (int index = nFileCount - 1; index >= 0; index--)
                        {
                            strFileName = mlist.get(index);
                            
                            if (!bDownloadBigVideo && mlist.get(index).endsWith(".MP4"))
                            {
                                // Replaces the last four characters, so "A.MP4" becomes "A.LRV", as on the first page.
                                strFileName = mlist.get(index).substring(0, mlist.get(index).length() - ".LRV".length()) + ".LRV";
                            }
                            HiDefine.PathConnection temp = new HiDefine.PathConnection();
                            temp.strPath = DownloadPath + strFileName;
                            // Ids are taken on this thread while other threads can read the list.
                            temp.nPathID = mDVPathID++;

                            synchronized (HiDefine.mFileListLock)
                            {
                                mstrDVListFile.add(temp);
                            }
                        }

                        // mlist is reused for the next page and would otherwise carry old names
                        // into it.
                        mlist.clear();
                        nFileCountTmp -= nFileCount;

                        // Checked only after a whole page, so a stop request waits for at most one
                        // getFileList call.
                        if (bStopRunning)
                        {
                            break;
                        }
                    }
                    
                    // Set back on every exit from the loop, including failure and stop.
                    bStopRunning = true;
                }
            };
            mGetFilelist.start();

        }

    }

    /**
     * Reads strFilePath, which getFileInfo sets just before starting this thread.
     */
    private void getFileInfoThread(Map<String, String> mapFileInfo)
    {
        Log.d(TAG, strFilePath);
        G.dv.getFileInfo(strFilePath, mapFileInfo);
    }

    /**
     * On a new thread, checks whether the cached device list still matches the device. Message obj
     * is true when the list was cleared and must be reloaded, or false when it was kept and paging
     * resumed. mHandler is used without a null check, so setHandler must come first.
     */
    private void getLastFile()
    {
        new Thread()
        {
            public void run()
            {
                int fileCount = G.dv.getFileCount();
                Message message = mHandler.obtainMessage();
                message.what = mFreshState;

                // A negative count is a failed query; the cached list is dropped.
                if (fileCount < 0)
                {
                    clearFileList();
                    message.obj = true;
                    mHandler.sendMessage(message);
                    return;
                }

                // Any change in count, for example after files were taken or deleted elsewhere,
                // drops the cached list.
                if (mFileCount != fileCount)
                {
                    message.obj = true;
                    clearFileList();
                    mHandler.sendMessage(message);
                    return;
                }

                ArrayList<String> mFileList = new ArrayList<String>();
                if (mFileCount > 0)
                {
                    // Asking for the range n..n fetches only the newest file.
                    G.dv.getFileList(mFileCount, mFileCount, mFileList);
                    // Without a newest file to compare, the list is rebuilt.
                    if (mFileList.size() != 1 || mstrDVListFile.size() <= 0)
                    {
                        message.obj = true;
                        clearFileList();
                        mHandler.sendMessage(message);
                        return;
                    }

                    // Cutting "MP4" leaves "A.", so the check matches the ".LRV" name stored for
                    // "A.MP4".
                    if (!G.dv.isDownloadBigVideo() && mFileList.get(0).endsWith(".MP4") && mstrDVListFile.get(0).strPath.contains(mFileList.get(0).substring(0, mFileList.get(0).length() - 3)))
                    {
                        // 最新文件的缩小版本已在列表中
                        message.obj = false;
                        // Entry 0 holds the newest file, because every page is appended from its
                        // newest name down.
                        getRemainderFileList();
                    }
                    else
                    {
                        
                        // Stored paths are DownloadPath plus the name, so contains matches the
                        // bare name. "X/A.JPG" contains "A.JPG".
                        if (mstrDVListFile.get(0).strPath.contains(mFileList.get(0)))
                        {
                            message.obj = false;
                            getRemainderFileList();
                        }
                        else
                        {
                            message.obj = true;
                            clearFileList();
                        }
                    }
                }
                else
                {
                    // With zero files there is nothing to compare. The list is kept, and
                    // getRemainderFileList finds nothing to load.
                    message.obj = false;
                    getRemainderFileList();
                }

                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Starts paging only when fewer entries are held than the device count and no paging thread is
     * running.
     */
    private void getRemainderFileList()
    {
        if (mFileCount > mstrDVListFile.size())
        {
            if (bStopRunning)
            {
                getAllFileList();
            }
        }
    }

    /**
     * Returns the list index of the entry whose nPathID equals file_index, or -1 if there is none
     * or the list is empty. It needs distinct, non-negative ids that rise along the list, so an
     * entry's index never exceeds its id. The first guess is index file_index, clamped to the last
     * index, which is an exact hit for local lists where nPathID is the index. Otherwise it
     * binary-searches 0..guess. Example: ids [5,6,9] and file_index 6 give guess 2 (id 9), then
     * the midpoint 1 matches.
     */
    private int splitHalfSort(ArrayList<HiDefine.PathConnection> strFile, int file_index)
    {
        int nPosition = file_index;
        int i;
        int j;
        if (strFile.size() - 1 < nPosition)
        {
            nPosition = strFile.size() - 1;
        }
        if (nPosition < 0)
        {
            return -1;
        }

        // Direct hit, with no search needed.
        if (strFile.get(nPosition).nPathID == file_index)
        {
            return nPosition;
        }
        i = 0;
        j = nPosition;

        Log.d(TAG, (file_index - (strFile.get(nPosition).nPathID - file_index)) + ":" + file_index + ":" + strFile.get(nPosition).nPathID);

        while (i <= j)
        {
            nPosition = (i + j) / 2;

            if (strFile.get(nPosition).nPathID == file_index)
            {
                return nPosition;
            }
            else if (strFile.get(nPosition).nPathID < file_index)
            {
                i = nPosition + 1;
            }
            else
            {
                j = nPosition - 1;
            }
        }

        return -1;
    }

    /**
     * Empties localDataPath/cache/<path>; the byte count from clearCache is discarded.
     */
    public void clearDownloadCache(String path)
    {
        String FileCache = "cache/";
        FileCache += path;
        clearCache(FileCache);
    }

    /**
     * Finds the entry by id and removes it from both device lists at the same position. This
     * relies on the UI list lining up with the start of mstrDVListFile, which holds while both
     * carry the same first-page entries. The listener is told before the removal.
     */
    public void deleteDVFileList(int file_index)
    {
        int nPosition = splitHalfSort(mstrDVListFile, file_index);
        if (nPosition != -1)
        {
            if (mFilelistManagerListen != null)
            {
                mFilelistManagerListen.onRemoveBitmap(nPosition);
            }

            Log.d(TAG, "删除成功:" + mstrDVListFile.get(nPosition).strPath);
            if (mstrDVListFile.size() > nPosition)
            {
                mstrDVListFile.remove(nPosition);
            }

            // The UI list can be shorter, because paging never adds to it.
            if (mstrDVListFileForUI.size() > nPosition)
            {
                mstrDVListFileForUI.remove(nPosition);
            }
            mFileCount--;
        }
    }

    /**
     * Removes the first device entry whose path is exactly str. The UI list and listener are not
     * touched.
     */
    public void deleteDVFileList(String str)
    {
        Log.d(TAG, str);
        for (int index = 0; index < mstrDVListFile.size(); index++)
        {
            if (str.equals(mstrDVListFile.get(index).strPath))
            {
                mstrDVListFile.remove(index);
                mFileCount--;
                break;
            }
        }
    }

    /**
     * Removes a local entry by id; no listener call.
     */
    public void deletePhotoFileList(int file_index)
    {
        int nPosition = splitHalfSort(mstrPhotoListFile, file_index);
        if (nPosition != -1)
        {
            mstrPhotoListFile.remove(nPosition);
        }
    }

    /**
     * Removes the first local entry whose path is exactly str; no listener call.
     */
    public void deletePhotoFileList(String str)
    {
        for (int index = 0; index < mstrPhotoListFile.size(); index++)
        {
            if (str.equals(mstrPhotoListFile.get(index).strPath))
            {
                mstrPhotoListFile.remove(index);
                break;
            }
        }
    }

    /**
     * Walks backwards so removing index i does not shift entries not yet visited. Returns false
     * when a selected phone file could not be deleted; its entry stays in the list.
     */
    public boolean deleteSelectFile(int type)
    {
        boolean bDeleted = true;
        // Device entries are only registered with File.deleteOnExit for their local path. They
        // stay in the list with their flags still set.
        if (type == HiDefine.FILEBROESER_TYPE_DV)
        {
            for (int i = mstrDVListFile.size() - 1; i >= 0; i--)
            {
                if (mstrDVListFile.get(i).bSelect)
                {
                    File file = new File(mstrDVListFile.get(i).strPath);
                    file.deleteOnExit();
                }
            }
        }
        else
        {
            Log.d(TAG, "mstrPhotoListFile.size() = " + mstrPhotoListFile.size());
            for (int i = mstrPhotoListFile.size() - 1; i >= 0; i--)
            {
                if (mstrPhotoListFile.get(i).bSelect)
                {
                    File file = new File(mstrPhotoListFile.get(i).strPath);
                    if (file.exists())
                    {
                        if (!file.delete())
                        {
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                            bDeleted = false;
                            // The entry stays in the list and stays selected, and its thumbnail is
                            // left alone.
                            continue;
                        }
                    }

                    String strTHMPath = null;

                    // Swaps the last four characters for ".THM": "/d/A.JPG" becomes "/d/A.THM",
                    // the thumbnail beside the file.
                    strTHMPath = mstrPhotoListFile.get(i).strPath.substring(0, mstrPhotoListFile.get(i).strPath.length() - ".THM".length()) + ".THM";

                    File thmfile = new File(strTHMPath);
                    if (thmfile.exists())
                    {
                        if (!thmfile.delete())
                        {
                            Log.d(TAG, thmfile.getAbsolutePath() + " delete failed");
                        }
                    }

                    // Called with the index the entry has before removal, since the walk runs
                    // backwards.
                    if (mFilelistManagerListen != null)
                    {
                        mFilelistManagerListen.onRemoveBitmap(i);
                    }
                    mstrPhotoListFile.remove(i);
                }
            }
        }
        return bDeleted;
    }

    /**
     * Asks the paging thread to stop and blocks until it ends, at most one page later.
     */
    public void exit()
    {
        bStopRunning = true;
        try
        {
            if (mGetFilelist != null)
            {
                mGetFilelist.join();
            }
        }
        catch (InterruptedException e)
        {

            e.printStackTrace();
        }
        mGetFilelist = null;

    }

    /**
     * 获取网络缩略图列表
     * 
     * @return 文件列表
     */
    public ArrayList<HiDefine.PathConnection> getDVImageUrl(final boolean bPhoto)
    {
        System.out.println("mFileCount=" + mFileCount);
        // The paging thread must be stopped before the clear, or it could append old entries to
        // the emptied list.
        exit();
        bGetAllFileList = false;
        mDVSkipped = 0;
        mstrDVListFile.clear();
        mstrDVListFileForUI.clear();
        if (mFileCount > 0)
        {
            if (PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount)
            {
                return mstrDVListFile;
            }

            if (bGetAllFileList)
            {
                return mstrDVListFile;
            }
            else
            {
                // Set when a load starts; each call resets it, since the lists were just emptied.
                bGetAllFileList = true;
                Log.d(TAG, "mstrDVListFile.size = " + mstrDVListFile.size());
            }
        }

        new Thread()
        {
            public void run()
            {
                int nStart = 0;
                int nFileCount = 0;
                int nFileCountTmp = 0;
                ArrayList<String> mFileList;
                // The count is fetched once and cached. A zero or failed count posts the empty
                // list and stops.
                if (mFileCount < 0)
                {
                    mFileCount = G.dv.getFileCount();
                    if (mFileCount <= 0)
                    {
                        if (mHandler != null)
                        {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 7;
                            msg.obj = mstrDVListFile;
                            mHandler.sendMessage(msg);
                        }
                        return;
                    }
                }

                nFileCountTmp = mFileCount;
                mFileList = new ArrayList<String>();

                // 450 files give 251; 120 files give -79, clamped to 1.
                nStart = nFileCountTmp - PAGE_FILE_COUNT + 1;
                Log.d(TAG, "nStart:" + nStart);
                if (nStart <= 0)
                {
                    nStart = 1;
                }
                // Nothing is held after the clear, so the range ends at the newest file.
                nFileCountTmp -= mstrDVListFile.size();

                nFileCount = G.dv.getFileList(nStart, nFileCountTmp, mFileList);
                // A failed fetch returns without posting anything.
                if (nFileCount == -1)
                {
                    return;
                }
                Log.d(TAG, "nFileCount:" + nFileCount);
                String DownloadPath = G.dv.getDownloadPath();
                String strFileName = null;
                for (int index = nFileCount - 1; index >= 0; index--)
                {
                    strFileName = mFileList.get(index);

                    // Same MP4-to-LRV name swap as in paging, so "A.MP4" is listed as "A.LRV".
                    if (!G.dv.isDownloadBigVideo() && mFileList.get(index).endsWith(".MP4"))
                    {
                        strFileName = mFileList.get(index).substring(0, mFileList.get(index).length() - ".LRV".length()) + ".LRV";
                    }
                    if (bPhoto)
                    {
                        // Compared in lowercase without the dot, so "A.JPG" passes.
                        if (!strFileName.toLowerCase().endsWith("jpg"))
                        {
                            continue;
                        }

                        HiDefine.PathConnection temp = new HiDefine.PathConnection();
                        temp.strPath = DownloadPath + strFileName;
                        temp.nPathID = mDVPathID++;
                        mstrDVListFile.add(temp);
                        mstrDVListFileForUI.add(temp);
                    }
                    else
                    {
                        if (!strFileName.toLowerCase().endsWith("lrv") && !strFileName.toLowerCase().endsWith("mp4"))
                        {
                            continue;
                        }

                        Log.e("getDVImageUrl", strFileName);

                        HiDefine.PathConnection temp = new HiDefine.PathConnection();
                        temp.strPath = DownloadPath + strFileName;
                        temp.nPathID = mDVPathID++;

                        // The result is split as seconds: 125 gives 2 min 5 s.
                        int nLen = GetLocalPath.getFileAttr(temp.strPath);

                        int nMinutes = nLen / 60;

                        int nSeccond = nLen % 60;

                        // 跳过时长不超过2秒的视频
                        if (nMinutes == 0 && nSeccond <= 2)
                        {
                            continue;
                        }

                        {
                            mstrDVListFile.add(temp);
                            mstrDVListFileForUI.add(temp);
                        }
                    }
                }

                // First-page files the filter dropped: a page of 200 with 120 kept gives 80.
                // getAllFileList subtracts this so those positions are not requested again.
                mDVSkipped = nFileCount - mstrDVListFile.size();

                if (mHandler != null)
                {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 7;
                    msg.obj = mstrDVListFileForUI;
                    mHandler.sendMessage(msg);
                    // Paging starts only after the first page is posted, and only when a handler
                    // is set.
                    if (mFileCount > PAGE_FILE_COUNT)
                    {
                        getAllFileList();
                    }
                }

                mFileList.clear();
            }
        }.start();

        return mstrDVListFile;
    }

    /**
     * Maps a local download path back to the device name and fills fileInfo through
     * G.dv.getFileInfo. The work runs on a thread, but join makes the call block until it ends.
     * Returns at once if Path is null, the download path is unknown, or Path does not contain it.
     */
    public void getFileInfo(String Path, Map<String, String> fileInfo)
    {

        if (Path == null)
        {
            return;
        }

        if (G.dv.getDownloadPath() == null)
        {
            return;
        }

        if (!Path.contains(G.dv.getDownloadPath()))
        {
            return;
        }

        // Drops as many leading characters as the download path has, leaving the device-relative
        // name.
        strFilePath = Path.substring(G.dv.getDownloadPath().length());
        if (strFilePath == null)
        {
            return;
        }

        // A thumbnail or low-resolution name is swapped for its video: "A.LRV" becomes "A.MP4".
        if (strFilePath.endsWith(".THM") || strFilePath.endsWith(".LRV"))
        {
            strFilePath = strFilePath.substring(0, strFilePath.length() - ".MP4".length()) + ".MP4";
        }

        Log.i(TAG, Path);
        // Handed over through a field, because the worker thread reads it there.
        mapFileInfo = fileInfo;
        Thread GetFileInfoThread = new Thread()
        {

            public void run()
            {
                getFileInfoThread(mapFileInfo);
            }
        };
        GetFileInfoThread.start();
        try
        {
            GetFileInfoThread.join();
        }
        catch (InterruptedException e)
        {

            e.printStackTrace();
        }
    }

    /**
     * 获取网络缩略图列表
     * 
     * @return 文件列表
     */
    public ArrayList<HiDefine.PathConnection> getImageUrl(int Type)
    {
        if (Type == HiDefine.FILEBROESER_TYPE_DV)
        {
            if (mFileCount > 0)
            {
                if (PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount)
                {
                    return mstrDVListFile;
                }

                if (bGetAllFileList)
                {
                    return mstrDVListFile;
                }
                else
                {
                    bGetAllFileList = true;
                    Log.d(TAG, "mstrDVListFile.size = " + mstrDVListFile.size());
                }
            }

            new Thread()
            {
                public void run()
                {
                    int nStart = 0;
                    int nFileCount = 0;
                    int nFileCountTmp = 0;
                    ArrayList<String> mFileList;
                    if (mFileCount < 0)
                    {
                        mFileCount = G.dv.getFileCount();
                        if (mFileCount <= 0)
                        {
                            if (mHandler != null)
                            {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 7;
                                msg.obj = mstrDVListFile;
                                mHandler.sendMessage(msg);
                            }
                            return;
                        }

                    }

                    nFileCountTmp = mFileCount;
                    mFileList = new ArrayList<String>();

                    nStart = nFileCountTmp - PAGE_FILE_COUNT + 1;
                    Log.d(TAG, "nStart:" + nStart);
                    if (nStart <= 0)
                    {
                        nStart = 1;
                    }
                    // The range ends below the entries already held: 150 files with 50 held asks
                    // for 1..100.
                    nFileCountTmp -= mstrDVListFile.size();

                    nFileCount = G.dv.getFileList(nStart, nFileCountTmp, mFileList);
                    if (nFileCount == -1)
                    {
                        return;
                    }
                    Log.d(TAG, "nFileCount:" + nFileCount);
                    String DownloadPath = G.dv.getDownloadPath();
                    String strFileName = null;
                    for (int index = nFileCount - 1; index >= 0; index--)
                    {
                        strFileName = mFileList.get(index);
                        
                        if (!G.dv.isDownloadBigVideo() && mFileList.get(index).endsWith(".MP4"))
                        {
                            strFileName = mFileList.get(index).substring(0, mFileList.get(index).length() - ".LRV".length()) + ".LRV";
                        }
                        HiDefine.PathConnection temp = new HiDefine.PathConnection();
                        temp.strPath = DownloadPath + strFileName;
                        temp.nPathID = mDVPathID++;
                        mstrDVListFile.add(temp);
                    }

                    if (mHandler != null)
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 7;
                        msg.obj = mstrDVListFile;
                        mHandler.sendMessage(msg);
                        if (mFileCount > PAGE_FILE_COUNT)
                        {
                            getAllFileList();
                        }
                    }

                    mFileList.clear();
                }
            }.start();
            return mstrDVListFile;
        }
        else
        {
            mstrPhotoListFile.clear();
            // Local entries are rebuilt from scratch on every call.
            File listpath = G.localDataPath;

            if (listpath == null)
            {
                return mstrPhotoListFile;
            }
            String strPath = listpath.getAbsolutePath() + "/download";
            File path = new File(strPath);
            if (!path.exists())
            {
                if (!path.mkdir())
                {
                    Log.d(TAG, path.getAbsolutePath() + " mkdir failed");
                }
            }

            // The filter lowercases names, so "A.MP4" matches too.
            String[] mTypes = { ".mp4", ".jpg", ".lrv" };
            String[] fileList = path.list(new fileFilter(mTypes));

            if (null == fileList)
            {
                return mstrPhotoListFile;
            }

            strPath = path.getAbsolutePath();
            HiDefine.PathConnection temp;
            for (int i = 0; i < fileList.length; i++)
            {
                temp = new HiDefine.PathConnection();
                temp.strPath = strPath + "/" + fileList[i];
                // The id is the index, which lets splitHalfSort hit on its first guess.
                temp.nPathID = i;
                mstrPhotoListFile.add(temp);
            }
            return mstrPhotoListFile;
        }
    }

    /**
     * Builds a path list from pathList by kind. The ".JPG" test is case-sensitive, so a name
     * ending in ".jpg" falls under FILE_VIDEO. An unknown filetype gives an empty list.
     */
    public ArrayList<String> getImageUrl(int Type, ArrayList<HiDefine.PathConnection> pathList, int filetype)
    {

        ArrayList<String> strUrl = new ArrayList<String>();
        for (int i = 0; i < pathList.size(); i++)
        {
            String strPath = pathList.get(i).strPath;
            switch (filetype)
            {
            case FILE_IMAGE:
                if (strPath.endsWith(".JPG"))
                {
                    strUrl.add(pathList.get(i).strPath);
                }
                break;
            case FILE_VIDEO:
                if (!strPath.endsWith(".JPG"))
                {
                    strUrl.add(pathList.get(i).strPath);
                }
                break;
            case FILE_ALL:
                strUrl.add(pathList.get(i).strPath);
                break;
            default:
                break;
            }
        }

        return strUrl;
    }

    /**
     * Returns the live list, so the caller sees later changes, including appends from the paging
     * thread.
     */
    public ArrayList<HiDefine.PathConnection> getPathList(int nFileType)
    {
        if (nFileType == HiDefine.FILEBROESER_TYPE_DV)
        {
            return mstrDVListFile;
        }
        else
        {
            return mstrPhotoListFile;
        }
    }

    /**
     * Replaces the local list with the .jpg files of the download folder, creating the folder if
     * it is missing. Ids are indexes.
     */
    public ArrayList<HiDefine.PathConnection> getPhoneImageUrl()
    {
        mstrPhotoListFile.clear();
        File listpath = G.localDataPath;
        if (listpath == null)
        {
            return mstrPhotoListFile;
        }
        String strPath = listpath.getAbsolutePath() + "/download";
        File path = new File(strPath);
        if (!path.exists())
        {
            if (!path.mkdir())
            {
                Log.d(TAG, path.getAbsolutePath() + " mkdir failed");
            }
        }

        String[] mTypes = { ".jpg" };
        String[] fileList = path.list(new fileFilter(mTypes));
        if (null == fileList)
        {
            return mstrPhotoListFile;
        }
        strPath = path.getAbsolutePath();
        HiDefine.PathConnection temp;
        for (int i = 0; i < fileList.length; i++)
        {
            temp = new HiDefine.PathConnection();
            temp.strPath = strPath + "/" + fileList[i];
            temp.nPathID = i;
            mstrPhotoListFile.add(temp);
        }
        return mstrPhotoListFile;
    }

    /**
     * Replaces the local list with the .lrv and .mp4 files of the download folder. It shares
     * mstrPhotoListFile with getPhoneImageUrl, so the last call wins.
     */
    public ArrayList<HiDefine.PathConnection> getPhoneVideoUrl()
    {
        mstrPhotoListFile.clear();
        File listpath = G.localDataPath;
        if (listpath == null)
        {
            return mstrPhotoListFile;
        }
        String strPath = listpath.getAbsolutePath() + "/download";
        File path = new File(strPath);
        if (!path.exists())
        {
            if (!path.mkdir())
            {
                Log.d(TAG, path.getAbsolutePath() + " mkdir failed");
            }
        }

        String[] mTypes = { ".lrv", ".mp4" };
        String[] fileList = path.list(new fileFilter(mTypes));

        if (null == fileList)
        {
            return mstrPhotoListFile;
        }

        strPath = path.getAbsolutePath();
        HiDefine.PathConnection temp;
        for (int i = 0; i < fileList.length; i++)
        {
            temp = new HiDefine.PathConnection();
            temp.strPath = strPath + "/" + fileList[i];
            temp.nPathID = i;
            mstrPhotoListFile.add(temp);
        }
        return mstrPhotoListFile;
    }

    /**
     * 获取选择状态是true的文件路径
     * 
     * @param filetype 文件类型
     * @param bSelect 选择状态
     * @return 文件列表
     */
    public ArrayList<String> getSelectPath(int filetype, boolean bSelect, ArrayList<Integer> Id, int mItemIndex)
    {
        ArrayList<String> list = new ArrayList<String>();
        int i = 0;

        if (filetype == HiDefine.FILEBROESER_TYPE_DV)
        {
            i = 0;
            while (i < mstrDVListFile.size())
            {
                if (mstrDVListFile.get(i).bSelect)
                {
                    list.add(mstrDVListFile.get(i).strPath);
                    if (Id != null)
                    {
                        Id.add(mstrDVListFile.get(i).nPathID);
                    }
                    mstrDVListFile.get(i).bSelect = bSelect;
                }

                i++;
            }

        }
        else
        {
            i = 0;
            while (i < mstrPhotoListFile.size())
            {
                if (mstrPhotoListFile.get(i).bSelect)
                {
                    list.add(mstrPhotoListFile.get(i).strPath);
                    if (Id != null)
                    {
                        Id.add(mstrPhotoListFile.get(i).nPathID);
                    }
                    mstrPhotoListFile.get(i).bSelect = bSelect;
                }
                i++;
            }
        }
        return list;
    }

    /**
     * Rebuilds both lists from the keys written by onSaveInstanceState. Missing keys read as 0,
     * false or null. Device entries get new ids from mDVPathID, which keeps ids rising. Local ids
     * are indexes. mDVSkipped and the UI list are not restored.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        mFileCount = savedInstanceState.getInt("fileCount");
        int DV_size = savedInstanceState.getInt("DV_size");
        int photo_size = savedInstanceState.getInt("photo_size");
        bGetAllFileList = savedInstanceState.getBoolean("bGetAllFileList");

        int i = 0;
        HiDefine.PathConnection temp;
        for (i = 0; i < DV_size; i++)
        {
            temp = new HiDefine.PathConnection();
            temp.bSelect = savedInstanceState.getBoolean("DVSelect" + i);
            temp.strPath = savedInstanceState.getString("DVListFile" + i);
            temp.nPathID = mDVPathID++;
            mstrDVListFile.add(temp);
        }
        Log.d(TAG, mstrDVListFile.size() + ":");

        for (i = 0; i < photo_size; i++)
        {
            temp = new HiDefine.PathConnection();
            temp.bSelect = savedInstanceState.getBoolean("photoSelect" + i);
            temp.strPath = savedInstanceState.getString("photoListFile" + i);
            temp.nPathID = i;
            mstrPhotoListFile.add(temp);
        }
        Log.d(TAG, mstrPhotoListFile.size() + ":");
    }

    /**
     * Stores each entry's path and flag under keys with the entry's index appended, plus counts so
     * onRestoreInstanceState knows how many to read.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("fileCount", mFileCount);
        outState.putInt("photo_size", mstrPhotoListFile.size());
        outState.putInt("DV_size", mstrDVListFile.size());
        outState.putBoolean("bGetAllFileList", bGetAllFileList);

        int i = 0;
        for (i = 0; i < mstrPhotoListFile.size(); i++)
        {
            outState.putString("photoListFile" + i, mstrPhotoListFile.get(i).strPath);
            outState.putBoolean("photoSelect" + i, mstrPhotoListFile.get(i).bSelect);
        }
        for (i = 0; i < mstrDVListFile.size(); i++)
        {
            outState.putString("DVListFile" + i, mstrDVListFile.get(i).strPath);
            outState.putBoolean("DVSelect" + i, mstrDVListFile.get(i).bSelect);
        }
    }

    /**
     * The state is used as the message code for the result of getLastFile.
     */
    public void refresh(int state)
    {
        mFreshState = state;
        getLastFile();
    }

    public void setFileListManagerListen(FileListManagerListener listen)
    {
        mFilelistManagerListen = listen;
    }

    public void setHandler(Handler handler)
    {
        this.mHandler = handler;
    }

    /**
     * 设置文件选择状态
     */
    public void setSelectStatus(int file_index, boolean bDV, boolean bSelect)
    {
        int nPosition = file_index;
        if (bDV)
        {
            nPosition = splitHalfSort(mstrDVListFile, file_index);
            if (nPosition == -1)
            {
                return;
            }

            mstrDVListFile.get(nPosition).bSelect = bSelect;
        }
        else
        {
            nPosition = splitHalfSort(mstrPhotoListFile, file_index);
            if (nPosition == -1)
            {
                return;
            }
            mstrPhotoListFile.get(nPosition).bSelect = bSelect;
        }
    }

    /**
     * 设置文件选择状态
     */
    public void setSelectStatus(String str, boolean bDV, boolean bSelect)
    {
        if (str == null)
        {
            return;
        }
        if (bDV)
        {
            for (int index = 0; index < mstrDVListFile.size(); index++)
            {
                if (str.equals(mstrDVListFile.get(index).strPath))
                {
                    mstrDVListFile.get(index).bSelect = bSelect;
                    break;
                }
            }
        }
        else
        {
            for (int index = 0; index < mstrPhotoListFile.size(); index++)
            {
                if (str.equals(mstrPhotoListFile.get(index).strPath))
                {
                    mstrPhotoListFile.get(index).bSelect = bSelect;
                    break;
                }
            }
        }
    }

    /**
     * 设置全部选择或取消全部选择
     * 
     * @param filetype 文件类型
     * @param bSelect : true 全选，false 取消全选
     * @return 列表中的文件数
     */
    public int setSelectStatusAll(int filetype, boolean bSelect, int maxItem)
    {
        int i = 0;
        if (filetype == HiDefine.FILEBROESER_TYPE_DV)
        {
            i = 0;
            while (i < mstrDVListFile.size())
            {
                mstrDVListFile.get(i).bSelect = bSelect;
                i++;
            }
            Log.i("Sven", "size ==" + mstrDVListFile.size());
            return mstrDVListFile.size();
        }
        else
        {
            Log.d(TAG, " mstrPhotoListFile.size() = " + mstrPhotoListFile.size());
            while (i < mstrPhotoListFile.size())
            {
                mstrPhotoListFile.get(i).bSelect = bSelect;
                i++;
            }
            return mstrPhotoListFile.size();
        }
    }

}
