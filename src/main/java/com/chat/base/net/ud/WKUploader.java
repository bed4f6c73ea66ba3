/*
 * Uploads a local file by one of three routes chosen from an upload plan. A set direct_url means a
 * direct PUT. A file larger than the chunk size goes through init, chunk and complete calls.
 * Otherwise a single multipart request is sent. When the direct or chunked route fails, the code
 * falls back to multipart if the plan has a url. Every outcome ends in finishSuccess or
 * notifyUploadFail, which update WKProgressManager for the tag and call IUploadBack.
 * getUploadFileUrl builds the server path and fetches the plan that uploadWithPlan consumes. One
 * shared instance comes from getInstance().
 */
package com.chat.base.net.ud;

import android.text.TextUtils;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKApiConfig;
import com.chat.base.net.ApiService;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.ChunkUploadInitResult;
import com.chat.base.net.entity.ChunkUploadProgressResult;
import com.chat.base.net.entity.UploadFileUrl;
import com.chat.base.net.entity.UploadResultEntity;
import com.chat.base.utils.WKTimeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class WKUploader extends WKBaseModel {
    /**
     * 8 MiB. It is used when the plan or the init reply gives no positive chunk size, and as the
     * size above which a file is chunked.
     */
    private static final long DEFAULT_CHUNK_SIZE = 8 * 1024 * 1024;

    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance() call, under
     * class-initialization locking.
     */
    private static class UploadBinder {
        static final WKUploader upload = new WKUploader();
    }

    private WKUploader() {
    }

    public static WKUploader getInstance() {
        return UploadBinder.upload;
    }

    /**
     * The path doubles as the progress tag, and the full 0..100 range is used.
     */
    public void upload(String uploadURL, String path, IUploadBack iUploadBack) {
        upload(uploadURL, path, path, iUploadBack);
    }

    public void upload(String uploadURL, String path, Object tag, IUploadBack iUploadBack) {
        upload(uploadURL, path, tag, 0, 100, iUploadBack);

    }

    /**
     * handleSuccessProgress defaults to true, so success is reported through
     * WKProgressManager.notifyUploadSuccess.
     */
    public void upload(String uploadURL, String path, Object tag, int startProgress, int endProgress, IUploadBack iUploadBack) {
        upload(uploadURL, path, tag, startProgress, endProgress, true, iUploadBack);
    }

    public void upload(String uploadURL, String path, Object tag, int startProgress, int endProgress,
                       boolean handleSuccessProgress, IUploadBack iUploadBack) {
        // The bare URL is wrapped in a fresh plan so that every entry point shares
        // uploadWithPlan's routing.
        UploadFileUrl urlEntity = new UploadFileUrl();
        urlEntity.url = uploadURL;
        uploadWithPlan(urlEntity, path, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
    }

    public void uploadWithPlan(UploadFileUrl planEntity, String path, Object tag, int startProgress,
                               int endProgress, boolean handleSuccessProgress, IUploadBack iUploadBack) {
        // Bad input is reported through the same failure path as network errors, so the tag's
        // progress is also marked failed.
        if (planEntity == null || TextUtils.isEmpty(path)) {
            notifyUploadFail(tag, iUploadBack, "invalid upload plan");
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            notifyUploadFail(tag, iUploadBack, "file not found");
            return;
        }
        // Direct PUT of the original file body when the server returns direct_url;
        // on failure it falls back to chunked or legacy upload.
        if (!TextUtils.isEmpty(planEntity.direct_url)) {
            tryDirectUpload(planEntity, file, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
            return;
        }
        // A file exactly the chunk size goes to multipart: with the 8 MiB default, 8388608 bytes
        // goes legacy and 8388609 goes chunked. The plan's chunk_size only picks the route; the
        // chunk length actually sent comes from the init reply.
        long chunkSize = planEntity.chunk_size > 0 ? planEntity.chunk_size : DEFAULT_CHUNK_SIZE;
        if (file.length() > chunkSize) {
            uploadChunked(planEntity, path, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
        } else {
            uploadLegacy(planEntity.url, path, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
        }
    }

    /**
     * Direct PUT of the whole file to the plan's direct_url. On success the plan's
     * preview path is used, or the legacy multipart upload runs if there is none.
     * On failure it falls back to chunked upload for large files, otherwise to the
     * legacy multipart upload.
     */
    private void tryDirectUpload(final UploadFileUrl plan, final File file, final Object tag,
                                 final int startProgress, final int endProgress,
                                 final boolean handleSuccessProgress, final IUploadBack iUploadBack) {
        // The plan's content type is used when present; otherwise the type is guessed from the
        // file extension.
        String contentType = !TextUtils.isEmpty(plan.content_type)
                ? plan.content_type : guessContentType(file.getName());
        WKDirectUploadClient.putFile(plan.direct_url, contentType, file, tag, startProgress,
                endProgress, new WKDirectUploadClient.Callback() {
            @Override
            public void onSuccess() {
                // After a successful PUT, the result path is preview_path. If it is missing but a
                // url exists, the same file is sent again by multipart to get a path from that
                // reply.
                if (!TextUtils.isEmpty(plan.preview_path)) {
                    finishSuccess(tag, plan.preview_path, endProgress, handleSuccessProgress, iUploadBack);
                } else if (!TextUtils.isEmpty(plan.url)) {
                    uploadLegacy(plan.url, file.getAbsolutePath(), tag, startProgress, endProgress,
                            handleSuccessProgress, iUploadBack);
                } else {
                    notifyUploadFail(tag, iUploadBack, "preview path empty");
                }
            }

            @Override
            public void onError(String message) {
                // Progress for the tag is reset before the fallback route starts reporting into
                // the same range.
                WKProgressManager.resetProgress(tag);
                // This uses the same threshold as uploadWithPlan, so the fallback takes the route
                // the plan would have taken without direct_url.
                long progressChunkSize = plan.chunk_size > 0 ? plan.chunk_size : DEFAULT_CHUNK_SIZE;
                if (file.length() > progressChunkSize) {
                    uploadChunked(plan, file.getAbsolutePath(), tag, startProgress, endProgress,
                            handleSuccessProgress, iUploadBack);
                } else if (!TextUtils.isEmpty(plan.url)) {
                    uploadLegacy(plan.url, file.getAbsolutePath(), tag, startProgress, endProgress,
                            handleSuccessProgress, iUploadBack);
                } else {
                    notifyUploadFail(tag, iUploadBack, message);
                }
            }
        });
    }

    private void uploadLegacy(String uploadURL, String path, Object tag, int startProgress,
                              int endProgress, boolean handleSuccessProgress, IUploadBack iUploadBack) {
        // This method is reached from several fallbacks, and an empty URL ends the upload as
        // failed.
        if (TextUtils.isEmpty(uploadURL)) {
            notifyUploadFail(tag, iUploadBack, "upload url empty");
            return;
        }
        MediaType mediaType = MediaType.parse("multipart/form-data");
        File file = new File(path);
        // The whole file becomes the part body under form field "file", wrapped in FileRequestBody
        // together with the tag and progress range.
        RequestBody requestBody = RequestBody.create(file, mediaType);
        FileRequestBody fileRequestBody = new FileRequestBody(requestBody, tag, startProgress, endProgress);
        MultipartBody.Part fileInfo = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        request(createService(UploadService.class).upload(uploadURL, fileInfo), new IRequestResultListener<UploadResultEntity>() {
            @Override
            public void onSuccess(UploadResultEntity result) {
                // A null result reaches finishSuccess as a null path and is reported as a failure.
                String previewPath = result != null ? result.path : null;
                finishSuccess(tag, previewPath, endProgress, handleSuccessProgress, iUploadBack);
            }

            @Override
            public void onFail(int code, String msg) {
                notifyUploadFail(tag, iUploadBack, msg);
            }
        });
    }

    private void uploadChunked(UploadFileUrl planEntity, String path, Object tag, int startProgress,
                               int endProgress, boolean handleSuccessProgress, IUploadBack iUploadBack) {
        File file = new File(path);
        String relativePath;
        // A bad storage_path falls back to multipart when the plan has a url, as later chunked
        // errors do.
        try {
            // The path is resolved before any network work, so a bad storage_path never opens a
            // chunk session.
            relativePath = extractRelativePath(planEntity);
        } catch (IOException e) {
            if (!TextUtils.isEmpty(planEntity.url)) {
                uploadLegacy(planEntity.url, path, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
            } else {
                notifyUploadFail(tag, iUploadBack, e.getMessage());
            }
            return;
        }
        String contentType = !TextUtils.isEmpty(planEntity.content_type)
                ? planEntity.content_type
                : guessContentType(file.getName());

        // runChunkedUpload blocks on each call, so it runs on the io scheduler. Its single path or
        // its error is delivered on the main thread.
        Observable.fromCallable(() -> runChunkedUpload(planEntity, file, relativePath, contentType, tag, startProgress, endProgress))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        finishSuccess(tag, s, endProgress, handleSuccessProgress, iUploadBack);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from init, a chunk, complete or reading the file lands
                        // here. If a url exists, the whole file is retried by multipart.
                        if (!TextUtils.isEmpty(planEntity.url)) {
                            uploadLegacy(planEntity.url, path, tag, startProgress, endProgress, handleSuccessProgress, iUploadBack);
                        } else {
                            notifyUploadFail(tag, iUploadBack, e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private String runChunkedUpload(UploadFileUrl planEntity, File file, String relativePath,
                                    String contentType, Object tag, int startProgress, int endProgress)
            throws Exception {
        ChunkUploadService service = createService(ChunkUploadService.class);
        // The init, chunk and complete endpoints all share this prefix.
        String baseUploadURL = WKApiConfig.baseUrl + "file/upload/";

        JSONObject initBody = new JSONObject();
        initBody.put("type", "chat");
        initBody.put("path", relativePath);
        initBody.put("size", file.length());
        initBody.put("content_type", contentType);

        RequestBody initRequestBody = RequestBody.create(initBody.toString(),
                MediaType.parse("application/json"));
        // blockingFirst waits on the io thread. A network or HTTP error surfaces as an exception,
        // which ends in the subscriber's onError.
        ChunkUploadInitResult initResult = service.init(baseUploadURL + "init", initRequestBody).blockingFirst();
        if (initResult == null || TextUtils.isEmpty(initResult.upload_id)) {
            throw new IOException("chunk init failed");
        }

        // The server's chunk size governs the split, even when it differs from the plan's.
        long chunkSize = initResult.chunk_size > 0 ? initResult.chunk_size : DEFAULT_CHUNK_SIZE;
        long fileSize = file.length();
        long offset = 0;
        byte[] buffer = new byte[8192];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Each pass sends bytes [offset, current). For example, a 20 MiB file with 8 MiB
            // chunks goes out as 8, 8 and 4 MiB.
            while (offset < fileSize) {
                long current = Math.min(offset + chunkSize, fileSize);
                long thisChunkSize = current - offset;
                // The whole chunk is held in memory before it is sent, so memory use grows with
                // the chunk size.
                ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream((int) thisChunkSize);
                long read = 0;
                while (read < thisChunkSize) {
                    // Reads are capped at what is left of this chunk, so the next chunk starts
                    // exactly where this one ended.
                    int n = inputStream.read(buffer, 0, (int) Math.min(buffer.length, thisChunkSize - read));
                    if (n <= 0) {
                        break;
                    }
                    chunkBuffer.write(buffer, 0, n);
                    read += n;
                }

                // Chunks are sent one at a time in file order, each tagged with the same
                // upload_id.
                RequestBody uploadIdBody = RequestBody.create(initResult.upload_id, MediaType.parse("text/plain"));
                MultipartBody.Part chunkPart = MultipartBody.Part.createFormData(
                        "file",
                        "chunk.bin",
                        RequestBody.create(chunkBuffer.toByteArray(), MediaType.parse("application/octet-stream"))
                );
                ChunkUploadProgressResult progressResult = service.chunk(baseUploadURL + "chunk", uploadIdBody, chunkPart).blockingFirst();
                // Progress follows the server's received/size rather than the local offset. For
                // example, 16 of 20 MiB in range 0..100 gives 80.
                if (progressResult != null && progressResult.size > 0) {
                    int progress = startProgress + (int) ((progressResult.received * 100f) / progressResult.size)
                            * Math.max(0, endProgress - startProgress) / 100;
                    // As in the direct upload, progress is held below endProgress, leaving the end
                    // value to finishSuccess.
                    if (progress >= endProgress) {
                        progress = endProgress - 1;
                    }
                    int finalProgress = progress;
                    AndroidSchedulers.mainThread().scheduleDirect(() -> WKProgressManager.seekProgress(tag, finalProgress));
                }
                offset = current;
            }
        }

        // complete is called only after the loop has sent every chunk, and its path becomes the
        // upload result.
        JSONObject completeBody = new JSONObject();
        completeBody.put("upload_id", initResult.upload_id);
        RequestBody completeRequestBody = RequestBody.create(completeBody.toString(),
                MediaType.parse("application/json"));
        UploadResultEntity completeResult = service.complete(baseUploadURL + "complete", completeRequestBody).blockingFirst();
        // An empty path counts as failure, which sends the file to the multipart fallback.
        if (completeResult == null || TextUtils.isEmpty(completeResult.path)) {
            throw new IOException("chunk complete failed");
        }
        return completeResult.path;
    }

    /**
     * Turns storage_path into the path sent to chunk init. A "chat/" prefix is dropped, so
     * "chat/2/a/1.jpg" becomes "/2/a/1.jpg"; otherwise the first segment is dropped, so "b/x/y"
     * becomes "/x/y". A value with no slash or nothing after it, such as "abc" or "abc/", throws.
     */
    private String extractRelativePath(UploadFileUrl planEntity) throws IOException {
        if (!TextUtils.isEmpty(planEntity.storage_path)) {
            String storagePath = planEntity.storage_path.trim();
            if (storagePath.startsWith("chat/")) {
                return "/" + storagePath.substring(5);
            }
            int index = storagePath.indexOf('/');
            if (index >= 0 && index + 1 < storagePath.length()) {
                return "/" + storagePath.substring(index + 1);
            }
        }
        throw new IOException("invalid upload path");
    }

    private void finishSuccess(Object tag, String path, int endProgress, boolean handleSuccessProgress,
                               IUploadBack iUploadBack) {
        // A path containing "/file/upload" without "file/preview" is rejected like an empty one.
        // So "/file/upload/x" fails, while "file/preview/chat/1/a.jpg" passes.
        if (TextUtils.isEmpty(path) || (path.contains("/file/upload") && !path.contains("file/preview"))) {
            notifyUploadFail(tag, iUploadBack, "upload path empty");
            return;
        }
        // With handleSuccessProgress, the manager is told of completion and given the path.
        // Otherwise only the bar moves to endProgress, and an endProgress of 0 leaves it
        // untouched.
        if (handleSuccessProgress) {
            WKProgressManager.notifyUploadSuccess(tag, path);
        } else if (endProgress > 0) {
            WKProgressManager.seekProgress(tag, endProgress);
        }
        if (iUploadBack != null) {
            iUploadBack.onSuccess(path);
        }
    }

    private void notifyUploadFail(Object tag, IUploadBack iUploadBack, String msg) {
        // An empty message is replaced with "upload failed" for the progress manager, while the
        // callback gets the no-argument onError instead.
        WKProgressManager.notifyFail(tag, TextUtils.isEmpty(msg) ? "upload failed" : msg);
        if (iUploadBack != null) {
            if (TextUtils.isEmpty(msg)) {
                iUploadBack.onError();
            } else {
                iUploadBack.onError(msg);
            }
        }
    }

    /**
     * 获取上传文件地址
     *
     * @param type      上传类型
     * @param localPath 本地地址
     */
    public void getUploadFileUrl(String channelID, byte type, String localPath, IGetUploadFileUrl iGetUploadFileUrl) {
        File file = new File(localPath);
        String name = file.getName();
        // Takes everything after the last dot. A name with no dot yields the whole name, because
        // lastIndexOf returns -1.
        String suffix = name.substring(name.lastIndexOf(".") + 1);
        // 目录规则: /{type}/{channelID}/{时间戳}.{后缀}
        String uploadPath = "/" + type + "/" + channelID + "/" + WKTimeUtils.getInstance().getCurrentMills() + "." + suffix;
        String requestPath;
        try {
            // Encoding turns the slashes into %2F so the path travels as one query value. For
            // example, type 1, channel "c" and file "a.jpg" give "/1/c/{millis}.jpg" before
            // encoding.
            requestPath = URLEncoder.encode(uploadPath, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            requestPath = uploadPath;
        }
        request(createService(ApiService.class)
                .getUploadFileUrl(WKApiConfig.baseUrl + "file/upload?type=chat&path=" + requestPath)
                .timeout(20, TimeUnit.SECONDS), new IRequestResultListener<UploadFileUrl>() {
            @Override
            public void onSuccess(UploadFileUrl uploadFileUrl) {
                // When the server gives no preview_path, one is derived from the requested path,
                // e.g. "file/preview/chat/1/c/{millis}.jpg". A null reply is passed on unchanged.
                if (uploadFileUrl != null && TextUtils.isEmpty(uploadFileUrl.preview_path)) {
                    uploadFileUrl.preview_path = "file/preview/chat" + uploadPath;
                }
                iGetUploadFileUrl.onResult(uploadFileUrl, uploadPath);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure still calls back, with a null plan and the path that was requested.
                iGetUploadFileUrl.onResult(null, uploadPath);
            }
        });
    }

    /**
     * Implementers must provide onError(). onError(String) defaults to it, so the message is
     * dropped unless that method is overridden.
     */
    public interface IUploadBack {
        void onSuccess(String url);

        default void onError(String msg) {
            onError();
        }

        void onError();
    }

    public interface IGetUploadFileUrl {
        void onResult(UploadFileUrl url, String path);
    }

    /**
     * Matches the extension case-insensitively. Any other extension, or a null name, yields
     * application/octet-stream.
     */
    private static String guessContentType(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".aac")) return "audio/aac";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }
}
