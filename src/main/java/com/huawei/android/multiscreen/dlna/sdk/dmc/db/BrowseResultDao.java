/*
 * Builds and runs parameterized SQLite statements that store DLNA browse results in per-media
 * tables (Folder, Video, Audio, Image, Tuner), each scoped by a device_id column. The SQL builders
 * return a two-row String[][]: the first row holds only the SQL text (or an IN-list fragment), the
 * second holds the bind values in placeholder order. getTableType maps a UPnP class string to one
 * of the five table constants, and getTableName and getColumnName turn that constant and a
 * metadata key into names for the SQL. The delete and insert methods then pass statements to
 * SqliteDao, pairing each statement with the parameter array at the same list index. One eagerly
 * created instance is shared through getIntance.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAConst;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAXMLConst;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;

import java.util.ArrayList;
import java.util.List;

/**DMC浏览结果数据库操作
 */
public class BrowseResultDao {

    /*查询文件夹时对应的数据库表*/
    public static final int FOLDER = 1;

    /*查询视频时对应的数据库表*/
    public static final int VIDEO = 2;

    /*查询音频时对应的数据库表*/
    public static final int AUDIO = 3;

    /*查询图片时对应的数据库表*/
    public static final int IMAGE = 4;

    /*查询直播源时对应的数据库表*/
    public static final int TUNER = 5;

    /**
     * Log tag shared by every method. Each method also builds its own method-name prefix for the
     * message text.
     */
    private static final String TAG = "BrowseResultDao";

    /**
     * Created when the class loads, so getIntance never returns null and needs no locking.
     */
    private static BrowseResultDao instance = new BrowseResultDao();

    /**单例
     */
    private BrowseResultDao() {}

    /**获取数据库列名
     * @param metaName key
     * @param dataType  数据库表类型
     * @return 数据库列名
     */
    private String getColumnName(String metaName, int dataType) {
        // Local prefix naming the method in log messages. Some methods use a different method name
        // here than their own.
        String tag = "BrowseResultDao.getColumnName ";
        try {
            // A null or empty key yields null, which the SQL builders treat as "skip this pair".
            if (TextUtils.isEmpty(metaName)) {
                return null;
            }

            // Each table type has its own DLNAConst map from metadata key to column name. A key
            // absent from that map, or an unknown dataType, yields null.
            switch (dataType) {
                case FOLDER:
                    return DLNAConst.FOLDER_MAP.get(metaName);
                case VIDEO:
                    return DLNAConst.VIDEO_MAP.get(metaName);
                case AUDIO:
                    return DLNAConst.AUDIO_MAP.get(metaName);
                case IMAGE:
                    return DLNAConst.IMAGE_MAP.get(metaName);
                case TUNER:           //电视直播源频道
                    return DLNAConst.TUNER_MAP.get(metaName);
                default:
                    return null;
            }

        } catch (Exception e) {
            // Any lookup failure is logged and reported as null, the same as an unknown key.
            DebugLog.e(TAG, tag + "exception ", e);
        }
        return null;
    }

    /**获取单例
     * @return BrowseResultDao
     */
    public static BrowseResultDao getIntance() {
        // Returns the instance created at class load.
        return instance;
    }

    /**获取从XML节点解析的List<String> 转成的删除本地数据的sql
     * @param id 数据库ID
     * @param idList item_id列表
     * @return sql
     */
    private String[][] getSqlFromLastDelList(int id, List<String> idList) {
        // Builds the IN-list placeholders, one "?" per item id. For three ids the text is "( ?,?,?
        // )". idList must be non-empty; deleteDeviceDataFromLastDel checks this before calling.
        StringBuffer sb = new StringBuffer();
        sb.append("( ");
        for (int i = 0; i < idList.size(); i++) {
            // The last element closes the parenthesis and ends the loop, so there is no trailing
            // comma.
            if (i == (idList.size() - 1)) {
                sb.append("? )");
                break;
            } else {
                sb.append("?,");
            }
        }
        // The device id comes first because the caller's SQL has "device_id=?" before the IN list.
        // For id 7 and ["a","b"] the values are ["7","a","b"].
        List<String> values = new ArrayList<String>();
        values.add(String.valueOf(id));
        values.addAll(idList);
        String[] strs = new String[values.size()];
        strs = values.toArray(strs);
        // Row 0 holds the placeholder text alone, and row 1 holds the bind values.
        return new String[][] {{sb.toString()}, strs};
    }

    /**获取表名
     * @param dataType 数据库表类型
     * @return 表名
     */
    private String getTableName(int dataType) {
        // Only these five literal names can reach the concatenated SQL. Any other type gives null,
        // which callers reject with TextUtils.isEmpty.
        String tableName = null;
        switch (dataType) {
            case FOLDER:
                tableName = "Folder";
                break;
            case VIDEO:
                tableName = "Video";
                break;
            case AUDIO:
                tableName = "Audio";
                break;
            case IMAGE:
                tableName = "Image";
                break;
            case TUNER:
                tableName = "Tuner";
                break;
            default:
                break;
        }
        return tableName;
    }

    /**获取数据库表类型
     * @param upnpClass 类型
     * @return 数据库表类型： IMAGE、VIDEO等
     */
    public static int getTableType(String upnpClass) {
        // A null class skips all checks and returns -1.
        if (upnpClass != null) {

            //判断是否为电视直播源频道，电视直播源频道存在视频类型下
            int size = DLNAXMLConst.TUNER_CLASS.size();
            for (int i = 0; i < size; i++) {
                if (upnpClass.trim().equals(DLNAXMLConst.TUNER_CLASS.get(i))) {
                    return TUNER;
                }
            }
            if (upnpClass.trim().startsWith("object.item.videoItem.videoBroadcast")) {
                return TUNER;
            }

            //判断是否为视频类型
            size = DLNAXMLConst.VIDEO_CLASS.size();
            for (int i = 0; i < size; i++) {
                if (upnpClass.trim().equals(DLNAXMLConst.VIDEO_CLASS.get(i))) {
                    return VIDEO;
                }
            }
            // Any other video subclass not already matched as a tuner ends here. For example,
            // "object.item.videoItem.movie" gives VIDEO unless it is listed in TUNER_CLASS.
            if (upnpClass.trim().startsWith("object.item.videoItem")) {
                return VIDEO;
            }

            //判断是否为音频类型
            size = DLNAXMLConst.AUDIO_CLASS.size();
            for (int i = 0; i < size; i++) {
                if (upnpClass.trim().equals(DLNAXMLConst.AUDIO_CLASS.get(i))) {
                    return AUDIO;
                }
            }
            if (upnpClass.trim().startsWith("object.item.audioItem")) {
                return AUDIO;
            }

            //判断是否为图片类型
            size = DLNAXMLConst.IMAGE_CLASS.size();
            for (int i = 0; i < size; i++) {
                if (upnpClass.trim().equals(DLNAXMLConst.IMAGE_CLASS.get(i))) {
                    return IMAGE;
                }
            }
            if (upnpClass.trim().startsWith("object.item.imageItem")) {
                return IMAGE;
            }

            //判断是否为文件夹类型
            size = DLNAXMLConst.FOLDER_CLASS.size();
            for (int i = 0; i < size; i++) {
                if (upnpClass.trim().equals(DLNAXMLConst.FOLDER_CLASS.get(i))) {
                    return FOLDER;
                }
            }
            // Any container class falls back to FOLDER. A class matching no list or prefix, such
            // as "object.item.textItem", gives -1.
            if (upnpClass.trim().startsWith("object.container")) {
                return FOLDER;
            }
        }
        // -1 matches none of the table constants, so getTableName returns null for it and the SQL
        // builders return null.
        return -1;
    }

    /**删除辅助屏调用排重删除数据的sql
     * @param data 待删除数据
     * @param tableType 数据库表类型
     * @param deviceID 数据库ID
     * @return sql 返回null代表不合法
     */
    public String[][] createDelDataForLastChangeSql(List<String[]> data, int tableType, int deviceID) {
        String tag = "BrowseResultDao.createDelDataForLastChangeSql ";
        // Empty input produces no statement. A null return means "nothing valid to run".
        if (data == null || data.isEmpty()) {
            return null;
        }
        // An unknown tableType stops the method before any work is done.
        String tableName = getTableName(tableType);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        try {
            String columnName = null;  //列名
            String columnVal = null;   //id

            List<String> idStrs = new ArrayList<String>();   //id
            int dataSize = data.size();
            for (int i = 0; i < dataSize; i++) {
                // Each entry is a [key, value] pair. The key is translated to a column name, and
                // entries with a null or blank column or value are skipped. An entry with fewer
                // than two elements throws, and the catch below turns that into a null result.
                String[] StrArray = data.get(i);
                columnName = getColumnName(StrArray[0], tableType);
                columnVal = StrArray[1];
                if (columnName == null || columnVal == null
                        || columnName.trim().equals("") || columnVal.trim().equals("")) {
                    continue;
                }

                // Returns on the first entry that maps to "item_id", so the parameter array holds
                // the device id and exactly that one item id. If no entry maps to item_id, the method returns null.
                if (columnName.equals("item_id")) {
                    // tableName is always one of the five fixed names, so only the two values are
                    // bound as parameters.
                    String sql = "delete from " + tableName + " where device_id = ? and item_id = ?";
                    idStrs.add(String.valueOf(deviceID));
                    idStrs.add(columnVal);
                    String[] strs = new String[idStrs.size()];
                    strs = idStrs.toArray(strs);
                    return new String[][]{{sql}, strs};
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // A failure while scanning is logged, and the method returns null as if no item_id
            // entry were found.
            DebugLog.e(TAG, tag + "exception ", e);
        }
        return null;
    }

    /**返回本代插入数据的sql
     * @param data 插入数据
     * @param tableType 数据库表类型
     * @param deviceID 数据库ID
     * @return sql 返回null代表不合法
     */
    public String[][] createInsertDataSql(List<String[]> data, int tableType, int deviceID) {
        String tag = "BrowseResultDao.createInsertDataSql ";
        // Same guards as the delete builder: empty data or an unknown table produces no statement.
        if (data == null || data.size() == 0) {
            return null;
        }

        String tableName = getTableName(tableType);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        try {
            String columnName = null;   //列名
            String columnVal = null; //数据
            List<String> columnStrList = new ArrayList<String>();
            StringBuffer columnBuffer = new StringBuffer();
            StringBuffer valBuffer = new StringBuffer();
            // For each usable pair, "column," is appended to the column list and "?," to the value
            // list, and the value is added to the parameters. Unusable pairs add nothing.
            for (int i = 0; i < data.size(); i++) {
                String key = data.get(i)[0];
                columnVal = data.get(i)[1];
                columnName = getColumnName(key, tableType);
                if (columnName == null || columnVal == null
                        || columnName.trim().equals("") || columnVal.trim().equals("")) {
                    //标签有掉报情况，这个不需要处理
                } else {
                    //存在refID的数据不执行插入
                    if (key.trim().equals("refID")) {
                        if (!TextUtils.isEmpty(columnVal)) {
                            return null;
                        }
                    }
                    columnBuffer.append(columnName);
                    valBuffer.append("?");
                    columnStrList.add(columnVal);
                    columnBuffer.append(",");
                    valBuffer.append(",");
                }
                // device_id is appended on the last iteration whether or not the last pair was
                // usable, so it closes the trailing comma left by earlier pairs. If entry one maps
                // to column c1 with value "A" and entry two is skipped, the result is
                // "c1,device_id", "?,?" and ["A","7"] for device 7.
                if (i == (data.size() - 1)) {     //最后追加设备ID列
                    columnBuffer.append("device_id");
                    valBuffer.append("?");
                    columnStrList.add(String.valueOf(deviceID));
                }
            }

            // The last iteration always appends device_id, so both buffers are non-empty here.
            // Even when every pair is skipped, the statement becomes "insert into T (device_id)
            // values(? )".
            if (columnBuffer.length() > 0 && valBuffer.length() > 0) {
                // Gives, for example, "insert into Video (c1,device_id) values(?,? )". The order
                // of the parameters matches the order of the columns.
                String sql = new StringBuffer().append("insert into ")
                        .append(tableName + " (").append(columnBuffer.toString()).append(")").append(" values(")
                        .append(valBuffer.toString()).append(" )").toString();

                String[] strs = new String[columnStrList.size()];
                strs = columnStrList.toArray(strs);
                return new String[][]{{sql}, strs};
            }
        } catch (Exception e) {
            DebugLog.e(TAG, tag + "exception ", e);
        }
        return null;
    }

    /**删除本机查询结果，发现对应的设备
     * @param deviceNetId
     */
    public void deleteDeviceData(int deviceNetId) {
        String tag = "BrowseResultDao.deleteFolder ";
        try {
            List<String> sqls = new ArrayList<String>();
            List<Object[]> values = new ArrayList<Object[]>();
            // One single-element parameter array is shared by all six statements.
            String[] strs = new String[]{String.valueOf(deviceNetId)};

            // The statements and parameter arrays are added in pairs, so index i of each list
            // belongs together. This clears every media table and the Device row for the given id.
            sqls.add("delete from Image where device_id=?");
            values.add(strs);

            sqls.add("delete from Video where device_id=?");
            values.add(strs);

            sqls.add("delete from Audio where device_id=?");
            values.add(strs);

            sqls.add("delete from Tuner where device_id=?");
            values.add(strs);

            sqls.add("delete from Folder where device_id=?");
            values.add(strs);

            sqls.add("delete from Device where device_id=?");
            values.add(strs);

            // The six deletes go as one batch. Failures are only logged, so the caller gets no
            // sign that anything failed.
            SqliteDao.batchExecSQL(sqls, values);
        } catch (Exception e) {
            DebugLog.e(TAG, tag + "exception ", e);
        }

    }

    /**删除本机本DMR存在娱乐数据
     * @param deviceNetID
     * @param type
     * @param itemIDList
     */
    public void deleteDeviceDataFromLastDel(int deviceNetID, EMediaInfoType type, List<String> itemIDList) {
        String tag = "BrowseResultDao.deleteDeviceDataPartial ";
        // A null or empty list is ignored. The IN list and its parameters come from the helper below.
        if (itemIDList == null || itemIDList.isEmpty()) {
            return;
        }
        try {
            List<String> sqls = new ArrayList<String>();
            List<Object[]> values = new ArrayList<Object[]>();
            // The IN-list text and its parameters (device id first) are built once and reused by
            // every statement below.
            String[][] sqlAndValues = getSqlFromLastDelList(deviceNetID, itemIDList);

            // IMAGE_VIDEO deletes from both Video and Image with the same parameters. Any other
            // enum value adds nothing, so an empty batch is passed on.
            switch (type) {
                case IMAGE:
                    // For device 7 and ids ["a","b"], this runs "delete from Image where
                    // device_id=? and item_id in ( ?,? )" with ["7","a","b"].
                    sqls.add("delete from Image where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    break;
                case AUDIO:
                    sqls.add("delete from Audio where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    break;
                case VIDEO:
                    sqls.add("delete from Video where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    break;
                case TUNER:
                    sqls.add("delete from Tuner where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    break;
                case IMAGE_VIDEO:
                    sqls.add("delete from Video where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    sqls.add("delete from Image where device_id=? and item_id in " + sqlAndValues[0][0]);
                    values.add(sqlAndValues[1]);
                    break;
                default:
                    break;
            }

            SqliteDao.batchExecSQL(sqls, values);
            values.clear();
        } catch (Exception e) {
            DebugLog.e(TAG, tag + "exception ", e);
        }
    }

    /**删除本机本DMR存在娱乐数据
     * @param deviceNetId
     */
    public void deleteDeviceDataPartial(int deviceNetId, EMediaInfoType type) {
        String tag = "BrowseResultDao.deleteDeviceDataPartial ";
        try {
            List<String> sqls = new ArrayList<String>();
            List<Object[]> values = new ArrayList<Object[]>();
            String[] strs = new String[]{String.valueOf(deviceNetId)};

            // Same table choice as the item-list delete, but without an item filter, so every row
            // of that device in the chosen table or tables is removed.
            switch (type) {
                case IMAGE:
                    sqls.add("delete from Image where device_id=?");
                    values.add(strs);
                    break;
                case AUDIO:
                    sqls.add("delete from Audio where device_id=?");
                    values.add(strs);
                    break;
                case VIDEO:
                    sqls.add("delete from Video where device_id=?");
                    values.add(strs);
                    break;
                case TUNER:
                    sqls.add("delete from Tuner where device_id=?");
                    values.add(strs);
                    break;
                // Both tables receive the same single-element parameter array.
                case IMAGE_VIDEO:
                    sqls.add("delete from Video where device_id=?");
                    values.add(strs);
                    sqls.add("delete from Image where device_id=?");
                    values.add(strs);
                    break;
                default:
                    break;
            }

            // If the type matched no case, the lists are empty and the batch has nothing to run.
            SqliteDao.batchExecSQL(sqls, values);
            values.clear();
        } catch (Exception e) {
            DebugLog.e(TAG, tag + "exception ", e);
        }
    }

    /**插入文件浏览的结果
     * @param parseResult
     */
    public void insertData(ParseResult parseResult) {

        // A missing result, a missing list, or a mismatch between the number of statements and
        // parameter arrays inserts nothing and gives no error. Statement i is paired with
        // values[i].
        if (parseResult == null) {
            return;
        }
        List<String> sqls = parseResult.getSqls();
        List<Object[]> values = parseResult.getValues();
        if (sqls == null || values == null) {
            return;
        }
        if (sqls.size() != values.size()) {
            return;
        }
        // The whole browse result is handed to SqliteDao in one batch insert call.
        SqliteDao.batchExecInsert(sqls, values);
    }

    /**将查询到的设备信息插入数据库，return devicetable的id
     * @param deviceNetId
     * @param deviceName
     * @param deviceType
     * @param uDN
     * @param deviceProduct
     * @return Device表的ID
     */
    public int insertDevice(int deviceNetId, String deviceName, int deviceType, String uDN, int deviceProduct) {
        String tag = "BrowseResultDao.insertDevice ";
        // Logs the input identifiers before any database work.
        DebugLog.d(TAG, tag + "deviceNetID=" + deviceNetId + ",deviceName=" + deviceName + ",udn=" + uDN);
        // -1 is returned if either delete or the insert throws.
        int deviceID = -1;
        // Existing Folder and Device rows for this net id are deleted first, so rediscovering a
        // device replaces its entry rather than duplicating it. Its Image, Video, Audio and Tuner
        // rows stay untouched here. The row id returned by the insert is narrowed from long to
        // int.
        try {
            //删除表中对应网络id下面的所有的信息
            SqliteDao.delete("delete from Folder where device_id=?", new String[]{String.valueOf(deviceNetId)});

            //删除设备信息
            SqliteDao.delete("delete from Device where device_id=?", new String[]{String.valueOf(deviceNetId)});

            //执行插入操作
            deviceID = Long.valueOf(SqliteDao.insert(
                    "insert into Device (_display_name,device_id,device_type,udn,device_product) values(?,?,?,?,?)",
                    new String[]{deviceName, String.valueOf(deviceNetId), String.valueOf(deviceType), uDN,
                            String.valueOf(deviceProduct)})).intValue();
        } catch (Exception e) {
            // A failed delete or insert is logged and leaves deviceID at -1.
            DebugLog.e(TAG, tag + "exception ", e);
        }
        // Returns the new Device row id, or -1 on failure.
        return deviceID;
    }

}
