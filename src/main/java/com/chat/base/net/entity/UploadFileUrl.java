/*
 * Fields keep the server's snake_case names so fastjson can fill them directly.
 */
package com.chat.base.net.entity;

/**
 * 服务端返回的上传计划。
 */
public class UploadFileUrl {
    public String url;
    public String direct_url;
    public long chunk_size;
    public String content_type;
    public String preview_path;
    public String storage_path;
}
