/*
 * Collects pending share and unshare requests as directory entries, each covering either a whole
 * directory or named files within it. addPathInUpdateList uses ShareFileBuilder to route a path to
 * the directory or file handler; directory adds drop earlier same-operation entries beneath them,
 * while file adds merge into, cancel within, or create a partial entry for the parent.
 * copyAndClear hands the batch off and empties this list.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import com.huawei.android.multiscreen.dlna.sdk.dms.ShareOperationFlagEnum;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;

import java.util.ArrayList;
import java.util.List;

public class OperationList {

    private final List<DlnaDmsShareDir> updateOpsList = new ArrayList<DlnaDmsShareDir>();

    private ShareFileBuilder shareFileBuilder = new ShareFileBuilder();

    private synchronized void removeOps(final List<DlnaDmsShareDir> updateList, final DlnaDmsShareDir addDir) {
        for (int i = 0; i < updateList.size(); i++) {
            // The '/' appended below keeps siblings apart: for an added /a/b, entries /a/b and
            // /a/b/c match but /a/bc does not.
            DlnaDmsShareDir updateDir = updateList.get(i);

            // Drop entries with the same operation at or below the added directory
            if ((updateDir.getPath() + '/').startsWith(addDir.getPath() + '/')
                    && (updateDir.getOperateFlag() == addDir.getOperateFlag())) {
                // Stepping i back after removal re-checks the element that shifted into this
                // index.
                updateList.remove(i);
                i--;
            }
        }
    }

    public synchronized void addDirInUpdateList(final DlnaDmsShareDir addDir, final ShareOperationFlagEnum operateFlag) {
        if (null == addDir) {
            return;
        }

        addDir.setAllOrPartFlag(ShareStateEnum.ALL_SHARE_FLAG.getValue());
        addDir.setOperateFlag(operateFlag.getValue());
        removeOps(updateOpsList, addDir);
        updateOpsList.add(addDir);
    }

    public synchronized void addFileInUpdateList(final DlnaDmsShareFile addFile,
                                                 final ShareOperationFlagEnum operateFlag) {
        if (null == addFile) {
            return;
        }

        String parentPath = addFile.getParentPath();
        if (null == parentPath) {
            return;
        }

        boolean isHasProced = false;
        // Checks every entry whose path equals the file's parent: an absent name under the same
        // operation is added, and a present name under the opposite operation is removed,
        // cancelling the earlier request.
        for (DlnaDmsShareDir updateOpsItem : updateOpsList) {
            if (updateOpsItem.getPath().equals(parentPath)) {
                if (!updateOpsItem.getMapShareFiles().containsKey(addFile.getFileName())
                        && (updateOpsItem.getOperateFlag() == operateFlag.getValue())) {
                    updateOpsItem.getMapShareFiles().put(addFile.getFileName(), addFile);
                    isHasProced = true;
                } else if (updateOpsItem.getMapShareFiles().containsKey(addFile.getFileName())
                        && (updateOpsItem.getOperateFlag() != operateFlag.getValue())) {
                    updateOpsItem.getMapShareFiles().remove(addFile.getFileName());
                    isHasProced = true;
                }
            }
        }

        // Reached when no matching parent entry changed, including when the name is already
        // present with the same operation, so a new partial entry for the parent is appended.
        if (!isHasProced) {
            DlnaDmsShareDir dlnaDmsShareDir = new DlnaDmsShareDir(parentPath);
            dlnaDmsShareDir.setAllOrPartFlag(ShareStateEnum.PART_SHARE_FLAG.getValue());
            dlnaDmsShareDir.setOperateFlag(operateFlag.getValue());
            dlnaDmsShareDir.getMapShareFiles().put(addFile.getFileName(), addFile);
            updateOpsList.add(dlnaDmsShareDir);
        }
    }

    public synchronized void addPathInUpdateList(final String path, final ShareOperationFlagEnum operationFlag) {
        DlnaDmsShareFile shareFile = shareFileBuilder.buildShareFile(path);
        // Paths that do not exist are built as plain files by ShareFileBuilder and so take the
        // file route.
        if (shareFile.isDirectory()) {
            addDirInUpdateList((DlnaDmsShareDir) shareFile, operationFlag);
        } else {
            addFileInUpdateList(shareFile, operationFlag);
        }
    }

    public synchronized void clear() {
        getUpdateOpsList().clear();
    }

    public synchronized OperationList copyAndClear() {
        OperationList result = new OperationList();
        // The new list holds the same entry objects; only this list is emptied.
        result.getUpdateOpsList().addAll(getUpdateOpsList());
        getUpdateOpsList().clear();
        return result;
    }

    public List<DlnaDmsShareDir> getUpdateOpsList() {
        return updateOpsList;
    }

    public int size() {
        return updateOpsList.size();
    }

    public synchronized DlnaDmsShareDir[] toArray() {
        // Builds each directory's share files before copying the entries into an array.
        for (DlnaDmsShareDir dlnaDmsShareDir : getUpdateOpsList()) {
            dlnaDmsShareDir.buildShareFiles();
        }
        return getUpdateOpsList().toArray(new DlnaDmsShareDir[updateOpsList.size()]);
    }

}
