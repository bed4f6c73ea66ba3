/*
 * Plain data holder for the upload id and chunk size returned by chunk init.
 */
package com.chat.base.net.entity;

public class ChunkUploadInitResult {
    public String upload_id;
    public long chunk_size;
}
