/*
 * Plain field holder for an OS package's checksum, version, download link, file name, size, force
 * flag and notes.
 */
package com.zennevio.drone.bean;

/**
 * 服务器上某款飞机最新 OS 升级包的信息（以 JSON 存在本地）
 */
public class DobbyOSVersionInfo {
    public String md5;
    public long systemVersion;
    public String downLoadUrl;
    public String fileName;
    public int fileSize;
    public int force;
    public String records;
}
