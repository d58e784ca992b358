/*
 * Filesystem helpers that classify a path as a share directory or a share file and list a
 * directory's immediate entries.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareFileBuilder {

    public DlnaDmsShareFile buildShareFile(final String path) {
        DlnaDmsShareFile dlnaDmsShareFile = null;
        // A path that does not exist, or exists but is not a directory, becomes a plain
        // DlnaDmsShareFile; only an existing directory becomes a DlnaDmsShareDir.
        if (!exists(path)) {
            dlnaDmsShareFile = new DlnaDmsShareFile(path);
        } else if (isDirectory(path)) {
            dlnaDmsShareFile = new DlnaDmsShareDir(path);
        } else {
            dlnaDmsShareFile = new DlnaDmsShareFile(path);
        }
        return dlnaDmsShareFile;
    }

    public boolean exists(final String path) {
        return new File(path).exists();
    }

    public List<String> getAllFilePathsInDir(final String path) {
        File file = new File(path);
        File[] tempList = file.listFiles();
        List<String> resultList = new ArrayList<String>();

        // listFiles returns null for a non-directory or an I/O error, so both cases, like an empty
        // directory, yield an empty list; subdirectories are listed but not descended into.
        if ((null == tempList) || (tempList.length <= 0)) {
            return resultList;
        }

        for (File tempfile : tempList) {
            resultList.add(tempfile.getAbsolutePath());
        }
        return resultList;
    }

    public boolean isDirectory(final String path) {
        return new File(path).isDirectory();
    }
}
