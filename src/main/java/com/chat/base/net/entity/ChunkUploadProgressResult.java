/*
 * Plain data holder for the bytes received and total size reported after a chunk.
 */
package com.chat.base.net.entity;

public class ChunkUploadProgressResult {
    public long received;
    public long size;
}
