// Stand-in for the app's API server: files. Upload plan, legacy multipart upload, chunked upload,
// direct PUT, and previews (the stored bytes, or a redirect to an "external OSS-like" host,
// http://localhost:PORT/oss/..., for files stored "outside", which this server also serves).
package com.chat.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.chat.server.ApiServer.fail;
import static com.chat.server.ApiServer.json;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FileApi {
    /** Run/test switches: offer the direct PUT in plans; steps that answer 500 ("direct", "chunk", "form"); chunk size. */
    public boolean direct = true;
    public final Set<String> failing = new HashSet<>();
    public long chunkSize = 8L << 20;

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final ApiServer s;
    private final Map<String, byte[]> files = new HashMap<>();   // storage path ("chat/1/c/1.mp4") -> bytes
    private final Set<String> outside = new HashSet<>();         // kept on the OSS-like host
    private final Map<String, Upload> uploads = new HashMap<>();
    private int seq;

    private static class Upload {
        String path;
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    FileApi(ApiServer s) {
        this.s = s;
        s.route("GET", "file/upload", r -> {
            r.user();
            String path = r.query("type") + r.query("path"), api = s.baseUrl() + "/v1/file/";
            return json("url", api + "upload/form/" + path, "storage_path", path, "preview_path", "file/preview/" + path,
                    "content_type", Optional.ofNullable(URLConnection.guessContentTypeFromName(path)).orElse("application/octet-stream"),
                    "chunk_size", chunkSize, "direct_url", direct ? api + "put/" + path : null);
        });
        s.route("POST", "file/upload/init", r -> {
            r.user();
            Upload u = new Upload();
            u.path = r.body.getString("type") + r.body.getString("path");
            u.size = r.body.getLongValue("size");
            String id = "up" + (++seq);
            uploads.put(id, u);
            return json("upload_id", id, "chunk_size", chunkSize);
        });
        s.route("POST", "file/upload/complete", r -> {
            r.user();
            Upload u = uploads.remove(r.body.getString("upload_id"));
            if (u == null) throw fail(400, "上传不存在");
            if (u.data.size() != u.size) throw fail(400, "文件不完整");
            files.put(u.path, u.data.toByteArray());
            return json("path", "file/preview/" + u.path);
        });
    }

    /** Stores a file as an upload would; outside = kept on the OSS-like host (previews redirect there). */
    public void put(String storagePath, byte[] data, boolean outside) {
        synchronized (s) {
            files.put(storagePath, data);
            if (outside) this.outside.add(storagePath);
        }
    }

    /** The routes that carry bytes (ApiServer's router speaks JSON only). */
    void attach(HttpServer http) {
        for (String p : new String[]{"/v1/file/preview/", "/v1/file/upload/form/", "/v1/file/upload/chunk", "/v1/file/put/", "/oss/"})
            http.createContext(p, this::serve);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes(), out;
        String ctx = ex.getHttpContext().getPath(), path = ex.getRequestURI().getPath().substring(ctx.length());
        int code = 200;
        synchronized (s) {
            try {
                if (ctx.endsWith("preview/") || ctx.equals("/oss/")) {
                    out = files.get(path);
                    if (out == null) throw fail(404, "文件不存在");
                    if (ctx.endsWith("preview/") && outside.contains(path)) {
                        ex.getResponseHeaders().set("Location", s.baseUrl().replace("127.0.0.1", "localhost") + "/oss/" + path);
                        ex.sendResponseHeaders(302, -1);
                        ex.close();
                        return;
                    }
                } else {
                    String step = ctx.contains("chunk") ? "chunk" : ctx.contains("form") ? "form" : "direct";
                    if (failing.contains(step)) throw fail(500, step + " 失败");
                    Map<String, byte[]> parts = step.equals("direct") ? Map.of("file", in) : parts(ex, in);
                    if (step.equals("chunk")) {
                        Upload u = uploads.get(new String(parts.getOrDefault("upload_id", new byte[0]), UTF_8));
                        if (u == null) throw fail(400, "上传不存在");
                        u.data.write(parts.get("file"));
                        out = JSON.toJSONBytes(json("received", u.data.size(), "size", u.size));
                    } else {
                        if (parts.get("file") == null) throw fail(400, "缺少文件");
                        files.put(path, parts.get("file"));
                        out = JSON.toJSONBytes(json("path", "file/preview/" + path));
                    }
                }
            } catch (ApiServer.ApiError e) {
                code = e.code;
                out = JSON.toJSONBytes(json("msg", e.getMessage()));
            }
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Part name -> bytes of a multipart/form-data body, split on its boundary. */
    private static Map<String, byte[]> parts(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(part);
            if (head > 0 && m.find() && m.start() < head) parts.put(m.group(1), part.substring(head + 4).getBytes(ISO_8859_1));
        }
        return parts;
    }
}
