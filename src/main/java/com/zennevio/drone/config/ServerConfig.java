package com.zennevio.drone.config;

/**
 * 服务器配置（原 config / net 两处 ServerConfig 合为一处）
 */
public class ServerConfig {
    public static String baseUrl = "http://127.0.0.1:7091";
    public static int region = 0;

    public static int getRegion() {
        return region;
    }
}
