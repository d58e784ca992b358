/*
 * Media server device that manages which filesystem paths are shared, delegating the bookkeeping
 * to the ShareFileManagerEx instance from getInstance. Single-path calls reject null or empty
 * paths before reaching the manager, while the batch updates wrap their adds and removes between
 * startTransaction and endTransaction and report whatever endTransaction returns. Enabling or
 * disabling sharing goes through the DlnaUniswitch bridge and reloads the manager's state from its
 * XML only on success.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.BaseDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.ShareFileManagerEx;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

import java.util.List;

public class DmsDevice extends BaseDevice implements IDmsDevice {

    private ShareFileManagerEx shareFileManager = ShareFileManagerEx.getInstance();

    /**
     * Captured once when the device is built, so isSupportShareFile keeps using this reference
     * even if the manager later hands out a different default filter.
     */
    private IShareFileFilter mShareFileFilterDefault = shareFileManager.getmShareFileFilterDefault();

    @Override
    public boolean addShareFilePath(String path) {
        if ((null == path) || (path.equals(""))) {
            return false;
        }

        return shareFileManager.addPath(path);
    }

    @Override
    public boolean cleanShareStorage() {
        return shareFileManager.cleanShareState();
    }

    @Override
    public ShareStateEnum getFileShareState(String path) {
        if ((null == path) || (path.equals(""))) {
            return ShareStateEnum.NO_SHARE_FLAG;
        }

        return shareFileManager.getFileShareState(path);
    }

    @Override
    public boolean isSupportShareFile(String path) {

        return mShareFileFilterDefault.isValidSharePath(path);
    }

    @Override
    public boolean isValidShareFile(String path) {
        return shareFileManager.isSharePathValid(path);
    }

    @Override
    public boolean removeShareFilePath(String path) {
        if ((null == path) || (path.equals(""))) {
            return false;
        }

        return shareFileManager.removePath(path);
    }

    @Override
    public boolean setShareEnable(boolean enable) {
        boolean result = false;
        // The reload from XML runs only when the bridge returns 0; on any other return this method
        // changes nothing in the manager and returns false.
        int ret = DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(enable);
        if (ret == 0) {
            shareFileManager.updateShareFileFromXML();
            result = true;
        }
        return result;
    }

    @Override
    public void setShareFileFilterClient(IShareFileFilter shareFileFilter) {
        shareFileManager.setmShareFileFilterClient(shareFileFilter);
    }

    @Override
    public boolean updateShareFilesPath(List<ShareFileObject> files) {

        boolean result = false;
        if (null == files) {
            return result;
        }

        shareFileManager.startTransaction();
        for (ShareFileObject shareFileObject : files) {
            // Null entries and entries with an empty path are skipped; entries whose flag is
            // neither ADD nor REMOVE fall through both branches and are ignored.
            if ((null == shareFileObject) || (shareFileObject.getPath().equals(""))) {
                continue;
            }

            if (shareFileObject.getShareOperationFlag() == ShareOperationFlagEnum.ADD_SHARE_FLAG) {
                shareFileManager.addPath(shareFileObject.getPath());
            } else if (shareFileObject.getShareOperationFlag() == ShareOperationFlagEnum.REMOVE_SHARE_FLAG) {
                shareFileManager.removePath(shareFileObject.getPath());
            }
        }
        result = shareFileManager.endTransaction();
        return result;
    }

    @Override
    public boolean updateShareFilesPath(List<String> files, ShareOperationFlagEnum flag) {
        boolean result = false;
        // A null or empty list returns false without opening a transaction; a flag other than ADD
        // or REMOVE still opens and ends an empty transaction.
        if ((null == files) || (files.size() == 0)) {
            return result;
        }

        shareFileManager.startTransaction();
        if (flag == ShareOperationFlagEnum.ADD_SHARE_FLAG) {
            for (String filePath : files) {
                shareFileManager.addPath(filePath);
            }
        } else if (flag == ShareOperationFlagEnum.REMOVE_SHARE_FLAG) {
            for (String filePath : files) {
                shareFileManager.removePath(filePath);
            }
        }
        result = shareFileManager.endTransaction();

        return result;
    }

}
