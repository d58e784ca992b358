package com.zennevio.drone.bean;

/**
 * 升级服务器 /Apps/version 的应答：status 1 为有效，data 为最新的升级包
 */
public class UpgradePackageBean {
    private int status;
    public Data data;

    public int getStatus() {
        return status;
    }

    public static class Data {
        public String versionName;
        public long versionCode;
        public String md5;
        /** 升级包下载地址 */
        public String storeurl;
        public String filename;
        public long filesize;
        /** 1 强制升级 */
        public int force;
        /** 更新记录 */
        public String records;
        /** 机型：0 TAKE，4 HESPER，5 MARK，6 MARK 2.4G */
        public int otypeId;
    }
}
