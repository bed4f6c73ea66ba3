/*
 * Turns media references of any shape into API-relative preview paths and request URLs, and
 * decides which URLs should carry the token header. normalizeMediaPath and rewriteRemoteUrl call
 * each other: a full OSS or API preview URL is cut down to its path, and that path is then
 * normalized. toRequestUrl puts the API base URL in front of the result. resolveDownloadUrlAsync
 * then probes that URL on a background thread for a redirect to OSS and posts the answer to the
 * main thread. Host checks compare against the host parsed from the API base URL at the time of
 * each call.
 */
package com.chat.base.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConfig
import com.chat.base.net.OkHttpUtils
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.Response
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 媒体（图片/视频/音频）共用的路径 / 重定向工具。
 */
object WKMediaUrlHelper {

    /**
     * One worker thread, so redirect probes run one at a time in the order they were submitted.
     */
    private val resolveExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Lets probe results reach callers on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 把任意输入（绝对路径 / 相对路径 / 已经带域名的 API URL）规范化为
     * `file/preview/...` 形式的 API 相对路径（头像路径保持 `users/...` / `groups/...`）。
     *
     * 本方法不做 HTTP 重定向探测，仅做 URL 规范化与重写。
     */
    @JvmStatic
    fun normalizeMediaPath(pathOrUrl: String?): String {
        if (pathOrUrl.isNullOrBlank()) return ""
        var path = pathOrUrl.trim()
        // Decoding twice unwraps a value that was percent-encoded twice, e.g. %252F becomes %2F
        // and then /. A failed decode leaves the path as it was.
        repeat(2) {
            if (path.contains('%')) {
                try {
                    path = URLDecoder.decode(path, StandardCharsets.UTF_8.name())
                } catch (e: Exception) {
                }
            }
        }
        if (path.startsWith("http", ignoreCase = true)) {
            // A URL with no known OSS or preview marker stays whole and goes through the slash
            // cleanup below.
            rewriteRemoteUrl(path)?.let { path = it }
        }
        path = path.replace('\\', '/')
        // Collapses runs of slashes, which also turns the scheme's // in an unrewritten URL into a
        // single /.
        while (path.contains("//")) path = path.replace("//", "/")
        path = path.trimStart('/')

        val lower = path.lowercase(Locale.ROOT)
        // Avatar paths keep their users/ or groups/ root: file/preview/users/u1/avatar returns
        // users/u1/avatar.
        if (lower.startsWith("file/preview/users/") && lower.endsWith("/avatar")) {
            return path.substring("file/preview/".length)
        }
        if (lower.startsWith("file/preview/groups/") && lower.endsWith("/avatar")) {
            return path.substring("file/preview/".length)
        }
        if (lower.startsWith("users/") && lower.endsWith("/avatar")) return path
        if (lower.startsWith("groups/") && lower.endsWith("/avatar")) return path
        // The prefix is stripped here and added back below, so the result carries it exactly once.
        if (path.startsWith("file/preview/", ignoreCase = true)) {
            path = path.substring("file/preview/".length)
        }
        if (path.startsWith("chat/", ignoreCase = true)) {
            return "file/preview/$path"
        }
        // A leading numeric segment goes under chat: 12/a.jpg becomes file/preview/chat/12/a.jpg,
        // while chat/12/a.jpg only gains file/preview/.
        if (path.matches(Regex("^\\d+/.*"))) {
            return "file/preview/chat/$path"
        }
        return "file/preview/$path"
    }

    @JvmStatic
    fun toRequestUrl(pathOrUrl: String?): String {
        if (pathOrUrl.isNullOrEmpty()) return ""
        if (pathOrUrl.startsWith("http", ignoreCase = true)) {
            // An OSS or preview URL is re-pointed at the API base URL; any other absolute URL is
            // returned unchanged.
            rewriteRemoteUrl(pathOrUrl)?.let { return WKApiConfig.baseUrl + it }
            return pathOrUrl
        }
        return WKApiConfig.baseUrl + normalizeMediaPath(pathOrUrl)
    }

    /** 便捷封装，请求地址为空时返回 null */
    @JvmStatic
    fun resolveFinalUrl(pathOrUrl: String?): String? = toRequestUrl(pathOrUrl).ifEmpty { null }

    /**
     * 异步探测预览接口最终下载地址（重定向到 OSS）。
     * 成功 → 回调 OSS 最终 URL；失败/非 OSS → 回调 requestUrl。
     */
    @JvmStatic
    fun resolveDownloadUrlAsync(pathOrUrl: String?, callback: (String?) -> Unit) {
        val requestUrl = toRequestUrl(pathOrUrl)
        if (requestUrl.isEmpty()) {
            callback(null)
            return
        }
        // An absolute OSS URL needs no probe and is handed back on the calling thread; the empty
        // case above also calls back synchronously.
        if (pathOrUrl?.startsWith("http", ignoreCase = true) == true && isOssExternalUrl(pathOrUrl)) {
            callback(pathOrUrl)
            return
        }
        resolveExecutor.execute {
            val resolved = probeRedirectUrl(requestUrl)
            // A failed probe, an empty body or a non-OSS target all fall back to the API URL.
            val result = if (resolved.isNullOrEmpty() || !isOssExternalUrl(resolved)) requestUrl else resolved
            mainHandler.post { callback(result) }
        }
    }

    /** 判断 URL 是否需要注入 `token` 鉴权头（同 API Host 才需要，OSS 不需要） */
    @JvmStatic
    fun needsAuthToken(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // Relative paths are resolved against the API host, so they always need the token.
        if (!url.startsWith("http", ignoreCase = true)) return true
        // If the base URL has no parsable host, no absolute URL gets the token.
        val apiHost = apiHost() ?: return false
        val urlHost = parseHost(url) ?: return false
        return urlHost.equals(apiHost, ignoreCase = true)
    }

    /**
     * 判断 URL 是否为阿里云 OSS 等外链（非平台 API Host）。
     */
    @JvmStatic
    fun isOssExternalUrl(url: String?): Boolean {
        if (url.isNullOrEmpty() || !url.startsWith("http", ignoreCase = true)) return false
        val apiHost = apiHost() ?: return false
        val urlHost = parseHost(url) ?: return false
        if (urlHost.equals(apiHost, ignoreCase = true)) return false
        val lower = url.lowercase(Locale.ROOT)
        // Matching is by substring on the whole lowercased URL, so a marker can also match in the
        // path or query.
        return lower.contains("aliyuncs.com") ||
                lower.contains(".oss.") ||
                lower.contains("/oss/")
    }

    /** API Host */
    @JvmStatic
    fun apiHost(): String? = parseHost(WKApiConfig.baseUrl)

    private fun parseHost(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return try {
            // Uri.parse gives a null host for strings without an authority, such as relative
            // paths.
            Uri.parse(url.trim()).host
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 用 GET + Range 头轻探测重定向目标 URL。
     * - 3xx（`Location`）：返回重定向目标
     * - 2xx（响应体非空）：返回原 URL
     */
    private fun probeRedirectUrl(apiUrl: String): String? {
        var response: Response? = null
        return try {
            // Redirects are turned off so that the 3xx response and its Location header arrive
            // here instead of being followed.
            val probeClient = OkHttpUtils.getInstance().okHttpClientForDownload(true)
                .newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
            val builder = Request.Builder()
                .url(apiUrl)
                .get()
                .header("Range", "bytes=0-0")
                .header("User-Agent", "okhttp/LvChat")
                .cacheControl(CacheControl.FORCE_NETWORK)
            appendAuthHeaders(builder)
            response = probeClient.newCall(builder.build()).execute()
            val code = response.code
            val location = response.header("Location")
            if (code in 301..308 && !location.isNullOrEmpty()) {
                return location
            }
            if (code in 200..206 && response.body != null) {
                // A 2xx with an empty body counts as failure, so the caller keeps the API URL.
                if (response.body!!.bytes().isEmpty()) return null
                return apiUrl
            }
            null
        } catch (e: Exception) {
            null
        } finally {
            // Runs after every return in the try block and releases the connection.
            response?.close()
        }
    }

    /** 注入 `token` 鉴权头（token 为空时不注入） */
    @JvmStatic
    fun appendAuthHeaders(builder: Request.Builder) {
        val token = WKConfig.getInstance().token
        if (!token.isNullOrEmpty()) {
            builder.header("token", token)
        }
    }

    /** 从公网 OSS/CDN URL 中提取 `file/preview/...` 相对路径 */
    private fun rewriteRemoteUrl(url: String): String? {
        val lower = url.lowercase(Locale.ROOT)
        // Markers are tried in order, the first hit wins, and the query string is dropped.
        for (marker in listOf(
            ".oss-cn-hongkong.aliyuncs.com/",
            ".aliyuncs.com/",
            ".oss.aliyuncs.com/",
        )) {
            val idx = lower.indexOf(marker)
            if (idx >= 0) {
                val path = url.substring(idx + marker.length).substringBefore('?')
                return normalizeMediaPath(path)
            }
        }
        val idx = lower.indexOf("/oss/")
        if (idx >= 0) {
            val path = url.substring(idx + "/oss/".length).substringBefore('?')
            return normalizeMediaPath(path)
        }
        // Unlike the OSS cases, this one keeps the query string.
        if (lower.contains("/v1/file/preview/")) {
            val start = lower.indexOf("/v1/file/preview/") + "/v1/file/preview/".length
            val path = url.substring(start)
            return normalizeMediaPath(path)
        }
        // Null tells callers the URL is not one to rewrite.
        return null
    }
}
