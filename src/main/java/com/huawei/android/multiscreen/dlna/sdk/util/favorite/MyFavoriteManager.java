/*
 * Keeps the list of favorite file paths in memory, filled at construction from
 * MyFavoriteXMLManager. Outside a transaction addPath and removePath edit that list directly.
 * Between startTransaction and endTransaction they edit a staging copy instead. endTransaction
 * makes the copy the live list and saves it, and cancelTransaction drops it. clear always empties
 * the live list. Only endTransaction writes to storage, so other edits stay in memory.
 */
package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteManager implements IMyFavoriteManager
{
    private List<String> favoriteFileList = new ArrayList<String>();

    /**
     * Chooses which list addPath and removePath edit. startTransaction sets it, and endTransaction
     * and cancelTransaction clear it.
     */
    private boolean transaction = false;

    private MyFavoriteXMLManager xmlManager = MyFavoriteXMLManager.getInstance();

    private List<String> updateFavoriteFileList = new ArrayList<String>();

    // The favorites saved by endTransaction are read back when the manager is created.
    {
        favoriteFileList.addAll(xmlManager.loadFavoriteList());
    }

    @Override
    public boolean addPath(String filePath)
    {
        // A path already present is not added again and the call returns false, so each list holds
        // each path once.
        if (transaction)
        {
            if (!updateFavoriteFileList.contains(filePath))
            {
                return updateFavoriteFileList.add(filePath);
            }
        }
        else
        {
            if (!favoriteFileList.contains(filePath))
            {
                return favoriteFileList.add(filePath);
            }
        }

        return false;
    }

    @Override
    public void cancelTransaction()
    {
        updateFavoriteFileList.clear();
        transaction = false;
    }

    @Override
    public void clear()
    {
        favoriteFileList.clear();
    }

    @Override
    public boolean endTransaction()
    {
        // The staging list becomes the live one and a fresh list replaces it, so later staging
        // edits cannot reach the saved favorites. Called without startTransaction, this installs
        // and saves whatever the staging list holds.
        favoriteFileList.clear();
        favoriteFileList = updateFavoriteFileList;
        updateFavoriteFileList = new ArrayList<String>();
        transaction = false;
        xmlManager.saveFavoriteList(favoriteFileList);

        return true;
    }

    @Override
    public final List<String> getFavorite()
    {
        // Callers get a copy, so changing it leaves the favorites untouched.
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.addAll(favoriteFileList);

        return favoriteList;
    }

    @Override
    public ShareStateEnum getFileShareState(String path)
    {
        if (favoriteFileList.contains(path))
        {
            return ShareStateEnum.ALL_SHARE_FLAG;
        }
        else
        {
            return ShareStateEnum.NO_SHARE_FLAG;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public ShareStateEnum getTransactionFileShareState(String path)
    {
        // Answers from the staging list, so it shows the state a pending transaction would commit,
        // while getFileShareState still reports the live list.
        if (updateFavoriteFileList.contains(path))
        {
            return ShareStateEnum.ALL_SHARE_FLAG;
        }
        else
        {
            return ShareStateEnum.NO_SHARE_FLAG;
        }
    }

    @Override
    public boolean removePath(String filePath)
    {
        if (transaction)
        {
            if (updateFavoriteFileList.contains(filePath))
            {
                return updateFavoriteFileList.remove(filePath);
            }
        }
        else
        {
            if (favoriteFileList.contains(filePath))
            {
                return favoriteFileList.remove(filePath);
            }
        }

        return false;
    }

    @Override
    public void startTransaction()
    {
        // Seeding the copy with the current favorites lets a transaction start from them; add and
        // remove then change only the copy.
        updateFavoriteFileList.clear();
        updateFavoriteFileList.addAll(favoriteFileList);
        transaction = true;
    }
}
