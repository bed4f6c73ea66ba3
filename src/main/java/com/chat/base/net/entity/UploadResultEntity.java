/*
 * Reply of UploadService.upload, filled from JSON by the fastjson converter.
 */
package com.chat.base.net.entity;

/**
 * 上传结果：文件的预览路径。
 */
public class UploadResultEntity {
    public String path;
}
