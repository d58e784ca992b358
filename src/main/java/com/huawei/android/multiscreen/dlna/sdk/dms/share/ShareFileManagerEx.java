/*
 * Keeps the set of shared paths, saves it as XML and sends changes to the native stack as queued
 * add or remove operations. With no transaction open, a single change is committed at once. During
 * a transaction, changes go into a working copy, and their queued operations wait until
 * endTransaction copies the set back and commits. Every public method that changes state is
 * synchronized on the one instance.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dms.IShareFileFilter;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareOperationFlagEnum;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * The share list of the local media server: the shared paths, kept in
 * {@value #SHARE_XML_NAME} and handed to the stack as operations (OperationList). Changes made
 * between startTransaction and endTransaction are applied together at endTransaction.
 */
public class ShareFileManagerEx extends XMLManager
{
    private static final String TAG = "ShareFileManagerEx";

    public static final String SHARE_XML_NAME = "dlna_share_file_configuration.xml";

    private static final ShareFileManagerEx INSTANCE = new ShareFileManagerEx();

    private final Set<String> sharePaths = new LinkedHashSet<String>();

    private Set<String> transaction;

    private final OperationList operations = new OperationList();

    private final IShareFileFilter mShareFileFilterDefault = new IShareFileFilter()
    {
        /** A path can be shared unless it is empty or hidden (a name starting with "."). */
        @Override
        public boolean isValidSharePath(String path)
        {
            // For example "/sdcard/.thumbs/a.jpg" is rejected, while "/sdcard/a.b/c.jpg" passes
            // because the dot must follow a slash.
            return !TextUtils.isEmpty(path) && !path.contains("/.");
        }
    };

    private IShareFileFilter mShareFileFilterClient;

    private ShareFileManagerEx()
    {
        mSAXHandler = new ShareSAXHandler();
    }

    public static ShareFileManagerEx getInstance()
    {
        INSTANCE.mContext = DlnaManager.getInstance().getContext();
        return INSTANCE;
    }

    public IShareFileFilter getmShareFileFilterDefault()
    {
        return mShareFileFilterDefault;
    }

    public synchronized void setmShareFileFilterClient(IShareFileFilter filter)
    {
        mShareFileFilterClient = filter;
    }

    /** Valid: the default and the client filter accept it, and the file exists. */
    public synchronized boolean isSharePathValid(String path)
    {
        // The default filter runs first, so a null or empty path is refused before new File(path),
        // which would throw on null; the disk check comes last.
        return mShareFileFilterDefault.isValidSharePath(path)
                && (mShareFileFilterClient == null || mShareFileFilterClient.isValidSharePath(path))
                && new File(path).exists();
    }

    private Set<String> current()
    {
        // Adds and removes go to the working copy while a transaction is open, and otherwise
        // straight to sharePaths.
        return transaction != null ? transaction : sharePaths;
    }

    public synchronized boolean addPath(String path)
    {
        // An invalid path, or one already in the set, returns false and queues nothing.
        if (!isSharePathValid(path) || !current().add(path))
        {
            return false;
        }
        operations.addPathInUpdateList(path, ShareOperationFlagEnum.ADD_SHARE_FLAG);
        // Inside a transaction this returns true without saving or sending; otherwise the result
        // is that of commit.
        return transaction != null || commit();
    }

    public synchronized boolean removePath(String path)
    {
        if (path == null || !current().remove(path))
        {
            return false;
        }
        operations.addPathInUpdateList(path, ShareOperationFlagEnum.REMOVE_SHARE_FLAG);
        return transaction != null || commit();
    }

    /** ALL: the path or a folder above it is shared; PART: something below it is; else NO. */
    public synchronized ShareStateEnum getFileShareState(String path)
    {
        ShareStateEnum state = ShareStateEnum.NO_SHARE_FLAG;
        // Reads sharePaths, not an open transaction's copy, so uncommitted changes do not show.
        // With "/sdcard/Music" shared, "/sdcard/Music/a.mp3" gives ALL and "/sdcard" gives PART.
        // "/sdcard/Musical" gives NO, because a slash is added before matching.
        for (String p : sharePaths)
        {
            if (path.equals(p) || path.startsWith(p + "/"))
            {
                return ShareStateEnum.ALL_SHARE_FLAG;
            }
            if (p.startsWith(path + "/"))
            {
                state = ShareStateEnum.PART_SHARE_FLAG;
            }
        }
        return state;
    }

    public synchronized boolean cleanShareState()
    {
        // The copy that copyAndClear returns is not used; then a removal is queued for every
        // shared path.
        operations.copyAndClear();
        for (String p : new ArrayList<String>(sharePaths))
        {
            operations.addPathInUpdateList(p, ShareOperationFlagEnum.REMOVE_SHARE_FLAG);
        }
        sharePaths.clear();
        // Also drops an open transaction, so a later endTransaction returns false.
        transaction = null;
        return commit();
    }

    /** Reloads the saved list and hands it to the stack. */
    public synchronized void updateShareFileFromXML()
    {
        if (readXMLFile(SHARE_XML_NAME))
        {
            sharePaths.clear();
            // The file's paths replace the set, and an add is queued for each one, so the stack
            // gets the whole list.
            sharePaths.addAll(((ShareSAXHandler) mSAXHandler).getPaths());
            for (String p : sharePaths)
            {
                operations.addPathInUpdateList(p, ShareOperationFlagEnum.ADD_SHARE_FLAG);
            }
            // Sent without rewriting the file, and the stack's result is not checked.
            DlnaUniswitch.getInstance().dlnaApiDmsUpdateShareFiles(operations.copyAndClear().toArray());
        }
    }

    public synchronized void startTransaction()
    {
        // Works on a copy, so changes stay out of sharePaths until endTransaction.
        transaction = new LinkedHashSet<String>(sharePaths);
    }

    public synchronized boolean endTransaction()
    {
        if (transaction == null)
        {
            return false;
        }
        // The working copy must be in sharePaths before commit, because commit writes sharePaths
        // to the file.
        sharePaths.clear();
        sharePaths.addAll(transaction);
        transaction = null;
        return commit();
    }

    /** Saves the list and hands the pending operations to the stack. */
    private boolean commit()
    {
        writeXMLFile(SHARE_XML_NAME, toXml(sharePaths));
        return DlnaUniswitch.getInstance().dlnaApiDmsUpdateShareFiles(operations.copyAndClear().toArray()) == 0;
    }

    private static String toXml(Set<String> paths)
    {
        XmlSerializer s = Xml.newSerializer();
        StringWriter w = new StringWriter();
        try
        {
            s.setOutput(w);
            s.startDocument("UTF-8", true);
            s.startTag("", "fileShare");
            for (String p : paths)
            {
                // Writes one filePath element with a path attribute per entry, the form
                // ShareSAXHandler reads back; on IOException the text written so far is returned.
                s.startTag("", "filePath").attribute("", "path", p).endTag("", "filePath");
            }
            s.endTag("", "fileShare");
            s.endDocument();
        }
        catch (java.io.IOException e)
        {
            DebugLog.e(TAG, "toXml", e);
        }
        return w.toString();
    }
}
