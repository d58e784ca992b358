/*
 * Starts uploads of local files or remote media items to a DMS through native DlnaUniswitch calls,
 * and also cancels transfers and deletes or moves server objects. Each upload builds DIDL-Lite
 * metadata for the target container and starts the transfer. It then records the key
 * "deviceId+transferId" in mTransferInProgress and polls progress, passing each update to the
 * registered listeners. The poller runs on the calling thread, so an upload method returns its
 * transfer id only after polling ends. onTransferComplete removes the key, and the poller stops at
 * its next check once the key is gone.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DlnaUploadTransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNACreateObjectInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAImportExportResourceInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMoveObjectInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文件上传管理类
 */
public class DmcUploadManager implements IDmcUploadManager {

    private static final String TAG = "DmcUploadManager";

    private static final long TRANSFER_PROGRESS_IMPORT_RESOURCE = 500;

    /**
     * Upper bound in milliseconds for the random pause between progress queries: Math.random()
     * times this value, cast to long, gives 0 to 499 ms.
     */
    private static final long TRANSFER_PROGRESS_INQUIRE_DELAY = 500;

    /**
     * Copy-on-write list, so the poller's for-each loop walks a snapshot, and listeners may be
     * added or removed from another thread or inside a notification without a
     * ConcurrentModificationException.
     */
    private List<UploadTransferProgressListener> transferProgressListenerList = new CopyOnWriteArrayList<UploadTransferProgressListener>();

    /**
     * Status strings the native progress query reports; they are compared with equals and mapped
     * to ETransferProgressInfo values.
     */
    private static final String TRANSFER_STATUS_COMPLETED = "COMPLETED";
    private static final String TRANSFER_STATUS_IN_PROGRESS = "IN_PROGRESS";
    private static final String TRANSFER_STATUS_ERROR = "ERROR";
    private static final String TRANSFER_STATUS_STOPPED = "STOPPED";
    private static final String TRANSFER_STATUS_INVALID = "INVALID";

    /**
     * Transfers still being watched, keyed "deviceId+transferId", e.g. device 3 and transfer 17
     * give "3+17". Only the presence of a key matters; the value put is always true. Every access
     * synchronizes on the map itself, because the poller and onTransferComplete may run on
     * different threads.
     */
    private Map<String, Boolean> mTransferInProgress = new HashMap<String, Boolean>();

    /**
     * Polls one transfer and notifies listeners. It stops when the key leaves mTransferInProgress,
     * the length reaches the total, a query returns null or a non-zero result, or the status has
     * been other than IN_PROGRESS more than five times.
     */
    public class ProgressInquireAndNotifyRunnalbe implements Runnable {

        private int transferId;

        private int deviceId;

        /**
         * Set once the transfer's key is found missing from mTransferInProgress; it is never
         * reset.
         */
        private boolean isTransferComplete = false;

        public ProgressInquireAndNotifyRunnalbe(int deviceId, int transferId) {
            this.transferId = transferId;
            this.deviceId = deviceId;
        }

        /**
         * Compares two decimal strings as long values, e.g. "100" and "200" give true, and "200"
         * and "200" give false. Null or unparsable input throws NumberFormatException and so gives
         * false, which ends polling.
         */
        private boolean isLengthBelowTotal(String length, String total) {
            try {
                return Long.parseLong(length) < Long.parseLong(total);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Copies length and total unchanged and maps the status string to the enum. A status
         * matching none of the five constants means setTransferStatus is not called on the new
         * object.
         */
        private DlnaUploadTransferProgressInfo convertTransportProgressInfo(DLNATransferProgressInfo inProgressInfo) {
            DlnaUploadTransferProgressInfo progressInfo = new DlnaUploadTransferProgressInfo();
            progressInfo.setTransferLength(inProgressInfo.getTransferLength());
            progressInfo.setTransferTotal(inProgressInfo.getTransferTotal());
            String transferStatus = inProgressInfo.getTransferStatus();
            if (transferStatus.equals(TRANSFER_STATUS_COMPLETED)) {
                progressInfo.setTransferStatus(ETransferProgressInfo.COMPLETED);
            } else if (transferStatus.equals(TRANSFER_STATUS_IN_PROGRESS)) {
                progressInfo.setTransferStatus(ETransferProgressInfo.IN_PROGRESS);
            } else if (transferStatus.equals(TRANSFER_STATUS_ERROR)) {
                progressInfo.setTransferStatus(ETransferProgressInfo.ERROR);
            } else if (transferStatus.equals(TRANSFER_STATUS_STOPPED)) {
                progressInfo.setTransferStatus(ETransferProgressInfo.STOPPED);
            } else if (transferStatus.equals(TRANSFER_STATUS_INVALID)) {
                progressInfo.setTransferStatus(ETransferProgressInfo.INVALID);
            }

            return progressInfo;
        }

        @Override
        public void run() {
            // Holds the latest status; it stays null only when the first query returns null, and
            // in that case the removal and logging below are skipped.
            String transferStatus = null;
            // A transfer whose key is already gone, e.g. one removed by onTransferComplete before
            // polling began, is never queried.
            synchronized (mTransferInProgress) {
                if (!mTransferInProgress.containsKey(deviceId + "+" + transferId)) {
                    isTransferComplete = true;
                }
            }
            // Counts polls whose status is not IN_PROGRESS; the count accumulates over the whole
            // loop and is never reset.
            int transferErrCount = 0;
            if (!isTransferComplete) {
                DLNATransferProgressInfo inProgressInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetTransferProgress(
                        deviceId, transferId);
                if (null != inProgressInfo) {
                    // Polling continues while the query returns 0 and the transferred length is
                    // below the total. Both values arrive as decimal strings and are parsed as
                    // long; a value that does not parse ends the loop. The poll that reaches length == total ends the loop before a
                    // notification, so listeners do not receive that last update from here.
                    transferStatus = inProgressInfo.getTransferStatus();
                    // 获取成功，并且传输还在进行，传输的长度小于总的长度
                    while (!isTransferComplete && inProgressInfo.getReturnValue() == 0
                            && isLengthBelowTotal(inProgressInfo.getTransferLength(),
                                    inProgressInfo.getTransferTotal())) {
                        // 发送传输进度通知
                        DlnaUploadTransferProgressInfo progressInfo = convertTransportProgressInfo(inProgressInfo);
                        // Each notification carries a fresh object built from the latest query,
                        // together with the transfer id.
                        for (UploadTransferProgressListener transferProgressListener : transferProgressListenerList) {
                            transferProgressListener.notifyTransferProgress(progressInfo, transferId);
                        }

                        // SystemClock.sleep does not throw InterruptedException, so an interrupt
                        // does not end polling here.
                        SystemClock.sleep((long) (Math.random() * TRANSFER_PROGRESS_INQUIRE_DELAY));

                        inProgressInfo = DlnaUniswitch.getInstance()
                                .dlnaApiDmcGetTransferProgress(deviceId, transferId);
                        // A failed query ends polling; the key is still removed after the loop.
                        if (null == inProgressInfo) {
                            break;
                        }
                        transferStatus = inProgressInfo.getTransferStatus();

                        // Example: a transfer that keeps reporting COMPLETED while its length
                        // stays below the total keeps looping until the sixth such poll, when the
                        // count reaches 6 and polling stops.
                        if (!transferStatus.equals(TRANSFER_STATUS_IN_PROGRESS)) {
                            transferErrCount++;
                            if (transferErrCount > 5) {
                                break;
                            }
                        }

                        // Re-checks the key after each poll, so a removal by onTransferComplete on
                        // another thread stops the loop before the next notification.
                        synchronized (mTransferInProgress) {
                            if (!mTransferInProgress.containsKey(deviceId + "+" + transferId)) {
                                isTransferComplete = true;
                            }
                        }
                    }

                    // Whatever ended polling, the key is removed so the transfer is no longer
                    // tracked.
                    synchronized (mTransferInProgress) {
                        if (mTransferInProgress.containsKey(deviceId + "+" + transferId)) {
                            mTransferInProgress.remove(deviceId + "+" + transferId);
                        }
                    }

                    // Logs only; the final status is not passed to listeners from here.
                    if (transferStatus.equals(TRANSFER_STATUS_COMPLETED)) {
                        DebugLog.w(TAG, "inquire transfer progress status = completed!");
                    } else if (transferStatus.equals(TRANSFER_STATUS_IN_PROGRESS)) {
                        DebugLog.w(TAG, "inquire transfer progress status = in progress!");
                    } else if (transferStatus.equals(TRANSFER_STATUS_ERROR)) {
                        DebugLog.w(TAG, "inquire transfer progress err! status = err!");
                    } else if (transferStatus.equals(TRANSFER_STATUS_STOPPED)
                            || transferStatus.equals(TRANSFER_STATUS_INVALID)) {
                        DebugLog.w(TAG, "inquire transfer progress err! status = stopped!");
                    }
                }
            }
        }

    }

    /**
     * Builds the DIDL-Lite document sent to CreateObject: an item under the given container
     * holding the HTML-encoded title, the media's UPnP class and its size. The MIME type goes into
     * the res protocolInfo attribute. The opening DIDL-Lite element is whatever
     * StringUtil.getDIDLITEHeader returns for the media's metadata, and only the title and the
     * container id are escaped.
     */
    private String createMetaDataOfRemoteFile(DmsMediaInfo mediaInfo, int deviceId, String containerId) {
        String didlHdr = StringUtil.getDIDLITEHeader(mediaInfo.getMetaData());
        String title = mediaInfo.getTitle() != null ? TextUtils.htmlEncode(mediaInfo.getTitle()) : null;
        String upnpClass = mediaInfo.getUpnpClass();
        String size = String.valueOf(mediaInfo.getSize());
        String mime_type = mediaInfo.getMimeType();
        String resource = "";
        String res_size = "size=\"" + size + "\"";

        // The item id and the res content stay empty; the CreateObject result is later parsed for
        // the res importUri.
        String itemID = "";

        StringBuffer sbUploadRemote = new StringBuffer();
        sbUploadRemote.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(didlHdr).append("<item id=\"")
                .append(itemID + "\" parentID=\"").append(TextUtils.htmlEncode(containerId) + "\" restricted=\"0\"><dc:title>")
                .append(title).append("</dc:title>").append("<upnp:class>").append(upnpClass).append("</upnp:class>")
                .append("<res " + res_size + " protocolInfo=\"").append(mime_type + "\">").append(resource)
                .append("</res></item>").append("</DIDL-Lite>");
        return sbUploadRemote.toString();
    }

    /**
     * Builds DIDL-Lite metadata for a file on disk. The title is the file name without its last
     * extension, and the size is File.length(), which is 0 for a missing file. The UPnP class and
     * protocolInfo come from MetaDataUtil, chosen by the extension.
     */
    private String createMetaDataOfLocalFile(String fileName, String containerId) {
        FileNameConvertInfo info = new FileNameConvertInfo();
        File file = new File(fileName);
        String itemID = "";
        String resource = "";
        String upnpclass = null;
        String protocolinfo = null;
        String dctitle = "";
        String size = "";
        String sufix = null;
        if (file != null) {
            String name = file.getName();
            long length = file.length();
            size = length + "";
            if (!TextUtils.isEmpty(name)) {
                // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the
                // whole name is used: "movie.mp4" gives "mp4", but "README" gives "README".
                sufix = name.substring(name.lastIndexOf(".") + 1);
            }
            int dotIndex = name.lastIndexOf('.');
            // Drops only the last extension, e.g. "a.b.mp3" gives "a.b".
            dctitle = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
        }
        // Only a non-empty name reaches the MIME lookup; otherwise the class and protocolInfo
        // remain null.
        if (sufix != null) {
            info = MetaDataUtil.fileNameConvertToMimeType(sufix);
            upnpclass = info.getMimeClass();
            protocolinfo = info.getMimeProtocol();
        }

        StringBuffer sbUploadLocal = new StringBuffer();
        sbUploadLocal
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\""
                        + "http://purl.org/dc/elements/1.1/" + "\" xmlns:upnp=\""
                        + "urn:schemas-upnp-org:metadata-1-0/upnp/" + "\">")
                .append("<item id=\"" + itemID + "\" parentID=\"").append(TextUtils.htmlEncode(containerId) + "\" restricted=\"0\"")
                .append("><dc:title>").append(TextUtils.htmlEncode(dctitle) + "</dc:title>").append("<upnp:class>")
                .append(upnpclass + "</upnp:class>").append("<res size=\"" + size + "\" protocolInfo=\"")
                .append(protocolinfo + "\">").append(resource).append("</res></item>")
                .append("</DIDL-Lite>");
        return sbUploadLocal.toString();
    }

    /**
     * Calls run() directly on the calling thread rather than starting a thread, so this returns
     * only when polling ends.
     */
    public void addTransferProgressUpdateTask(int deviceId, int tranferId) {
        Runnable progressUpdateRunnalbe = new ProgressInquireAndNotifyRunnalbe(deviceId, tranferId);
        progressUpdateRunnalbe.run();
    }

    @Override
    public void addUploadTransferProgressListener(UploadTransferProgressListener listener) {
        transferProgressListenerList.add(listener);
    }

    @Override
    public boolean cancelUpload(int deviceId, int transferId) {
        boolean flag = false;

        // Negative ids are rejected without a native call. The result is true only when the native
        // stop returns 0, and the map entry is left in place.
        if (deviceId < 0 || transferId < 0) {
            DebugLog.w(TAG, "cancelUpload err! deviceId or transferId < 0 ");
        } else {
            int nRet = DlnaUniswitch.getInstance().dlnaApiDmcStopTransferResource(deviceId, transferId);
            if (nRet == 0) {
                flag = true;
            }
        }

        return flag;
    }

    @Override
    public boolean deleteDmsFile(int deviceId, String itemId) {
        boolean flag = false;

        // Negative device ids and null or empty item ids are rejected; success means the native
        // destroy call returned 0.
        if (deviceId < 0 || (itemId == null) || itemId.equals("")) {
            DebugLog.w(TAG, "deleteDmsFile err! deviceId or itemId err ");
        } else {
            int nRet = DlnaUniswitch.getInstance().dlnaApiDmcDestroyObject(deviceId, itemId);
            if (nRet == 0) {
                flag = true;
            }
        }

        return flag;
    }

    @Override
    public String moveDmsFile(int deviceId, String srcContainerId, String destContainerId) {
        String newObjId = null;

        if (deviceId < 0 || srcContainerId == null || srcContainerId.equals("") || destContainerId == null
                || destContainerId.equals("")) {
            DebugLog.w(TAG, "deleteDmsFile err! deviceId or itemId or newContainerId err ");
        } else {
            DLNAMoveObjectInfo moveObjInfo = DlnaUniswitch.getInstance().dlnaApiDmcMoveObject(deviceId, srcContainerId,
                    destContainerId);
            // Gives the server's new object id only when a reply exists and its return value is 0;
            // otherwise null is returned.
            if ((null != moveObjInfo) && (moveObjInfo.getReturnValue() == 0)) {
                newObjId = moveObjInfo.getNewObjectID();
            }
        }

        return newObjId;
    }

    /**
     * Takes the transfer id as a string but builds the same key format, e.g. 3 and "17" give
     * "3+17". Because the poller runs on the uploading thread, this must be called from another
     * thread to cut polling short.
     */
    public void onTransferComplete(int deviceId, String transferId) {
        String deviceTransferId = deviceId + "+" + transferId;
        synchronized (mTransferInProgress) {
            if (mTransferInProgress.containsKey(deviceTransferId)) {
                mTransferInProgress.remove(deviceTransferId);
            }
        }
    }

    @Override
    public void removeUploadTransferProgressListener(UploadTransferProgressListener listener) {
        transferProgressListenerList.remove(listener);
    }

    @Override
    public int uploadLocalFile(int deviceId, String containerId, String filePath) {
        int transferId = -1;

        // -1 is returned for invalid arguments and for any native failure.
        if (deviceId < 0 || containerId == null || filePath == null) {
            DebugLog.w(TAG, "uploadLocalFile err！ devcieId or containerId or filePath error！");
        } else {
            String metaData = createMetaDataOfLocalFile(filePath, containerId);

            DLNAImportExportResourceInfo importExportResourceInfo = DlnaUniswitch.getInstance()
                    .dlnaApiDmcUploadLocalFile(filePath, deviceId, containerId, metaData);
            if (importExportResourceInfo != null) {
                if (importExportResourceInfo.getReturnValue() == 0) {
                    DebugLog.d(TAG, "upload local file success! tranferId = " + importExportResourceInfo.getTransferID());
                    transferId = importExportResourceInfo.getTransferID();
                    // The key must be present before polling starts. The poller treats a missing
                    // key as a finished transfer and would not query at all.
                    synchronized (mTransferInProgress) {
                        mTransferInProgress.put(deviceId + "+" + transferId, true);
                    }
                    // Blocks until polling ends, so the id is returned only afterwards.
                    addTransferProgressUpdateTask(deviceId, transferId);
                }
            }
        }

        return transferId;
    }

    @Override
    public int uploadRemoteFile(int deviceId, String containerId, DmsMediaInfo mediaInfo) {
        int transferId = -1;

        if (deviceId < 0 || containerId == null || mediaInfo == null) {
            DebugLog.w(TAG, "uploadRemoteFile err! deviceid or containerId or filePath error!");
        } else {
            // Uses two native steps. CreateObject registers the item in the container, then
            // ImportResource pulls the media from its URL into the importUri found in the
            // CreateObject result.
            String metaData = createMetaDataOfRemoteFile(mediaInfo, deviceId, containerId);

            DLNACreateObjectInfo createObjectInfo = DlnaUniswitch.getInstance().dlnaApiDmcCreateObject(deviceId,
                    containerId, metaData);
            if (createObjectInfo != null) {
                if (createObjectInfo.getReturnValue() == 0) {
                    DebugLog.d(TAG, "upload RemoteFile createObject success! objectId = "
                            + createObjectInfo.getObjectID());

                    // Null when the result holds no readable res importUri; then no import starts
                    // and -1 is returned.
                    String importUri = getImportExportURI(createObjectInfo.getRescharStr());
                    if (importUri != null) {
                        DLNAImportExportResourceInfo infoImportResource = DlnaUniswitch.getInstance()
                                .dlnaApiDmcImportResource(deviceId, mediaInfo.getUrl(), importUri);
                        if (infoImportResource != null) {
                            if (infoImportResource.getReturnValue() == 0) {
                                DebugLog.d(TAG, "upload RemoteFile ImportResource success! transferId= "
                                        + infoImportResource.getTransferID());

                                transferId = infoImportResource.getTransferID();
                                // Registered and polled exactly as in uploadLocalFile.
                                synchronized (mTransferInProgress) {
                                    mTransferInProgress.put(deviceId + "+" + transferId, true);
                                }
                                addTransferProgressUpdateTask(deviceId, transferId);
                            }
                        }
                    }
                }
            }
        }

        return transferId;
    }

    /**
     * Reads the importUri attribute of the first res element inside the first child of the
     * document root. Example: a root whose item holds dc:title and then res with importUri="X"
     * yields "X". If the root's first child is not an element, such as whitespace text, nothing is
     * found and null is returned.
     */
    private String getImportExportURI(String createObjectMetaData) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE声明及外部实体解析
        factory.setExpandEntityReferences(false);
        try {
            // If the parser does not support this feature, the exception is only printed and
            // parsing continues without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        InputStream in = null;
        String importUri = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            in = new ByteArrayInputStream(createObjectMetaData.getBytes("UTF-8"));
            Document document = builder.parse(in);
            Element docEl = document.getDocumentElement();
            NodeList nodeList = docEl.getChildNodes();
            if (nodeList != null) {
                // Only the first child is examined. A root with no children makes item null, and
                // the resulting NullPointerException is caught below, giving null.
                Node item = nodeList.item(0);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    Node child = item.getFirstChild();
                    while (child != null) {
                        if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("res")) {
                            // 获取importUri
                            NamedNodeMap attrs = child.getAttributes();
                            // A res element without importUri makes getNamedItem return null; the
                            // resulting NullPointerException is caught, and null is returned.
                            importUri = attrs.getNamedItem("importUri").getNodeValue();
                            break;
                        }
                        child = child.getNextSibling();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in encoding, parsing or lookup yields null.
            importUri = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return importUri;
    }
}
