/*
 * Declares a store of favorite paths: add, remove, clear and list them, look up share states, and
 * run a transaction that is started, then ended or cancelled.
 */
package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

public interface IMyFavoriteManager
{
    boolean addPath(String path);
    void cancelTransaction();
    void clear();
    boolean endTransaction();
    java.util.List<String> getFavorite();
    com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum getFileShareState(String path);
    com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum getTransactionFileShareState(String path);
    boolean removePath(String path);
    void startTransaction();
}
