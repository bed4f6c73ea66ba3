package com.chat.base.config;

/**
 * 目录常量，由 Application 启动时赋值。
 */
public class WKConstants {
    /** 视频缓存根目录，以 "/" 结尾 */
    public static String videoDir;
    /** 聊天文件下载目录（需在 FileProvider 路径内） */
    public static String chatDownloadFileDir;

    private WKConstants() {
    }
}
