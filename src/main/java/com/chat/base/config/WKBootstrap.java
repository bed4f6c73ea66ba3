/*
 * Chooses the API base address at startup and keeps it current. refreshAsync runs resolveApi on a
 * background thread, where fetchBox reads the first usable JSON config from BOX_URLS. Its "api"
 * entries are normalized into a candidate list, the saved address is moved to the front and
 * FALLBACK_API is appended, and ping picks the first candidate that answers. The winner is stored
 * under SP_API and, if it differs from the previous value, pushed into WKApiConfig and Retrofit by
 * applyNow, while currentOrFallback reads that same saved value for immediate use.
 */
package com.chat.base.config;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动引导：从“命令盒”拉最新可用 API → ping 验活 → 应用 → 持久化。
 * 改命令盒 lv.json 即可换域，客户端无需人工操作。
 * 引导失败时沿用上次保存的 API 或兜底主站。
 */
public final class WKBootstrap {

    private static final String TAG = "WKBootstrap";
    private static final String SP_API = "lv_bootstrap_api";      // 上次应用的 baseURL
    private static final String SP_VERSION = "lv_bootstrap_version";

    // lv.json 的冗余拉取地址，依次尝试
    public static final String[] BOX_URLS = {
            "https://storage.service.example/config/lv.json",
            "https://mirror.service.example/clients/lv.json",
            "https://backup.example/lv.json",
    };
    /** 兜底主站 */
    public static final String FALLBACK_API = "https://api.service.example";

    private WKBootstrap() {
    }

    /** 当前应使用的 API：上次引导成功的地址优先，否则兜底主站。 */
    public static String currentOrFallback() {
        // The saved value is returned as stored; refreshAsync only ever saves addresses that came
        // out of resolveApi, which are already normalized.
        String saved = WKSharedPreferencesUtil.getInstance().getSP(SP_API);
        return TextUtils.isEmpty(saved) ? FALLBACK_API : saved;
    }

    /** 立即把 WKApiConfig.baseURL 与 Retrofit 切到 api（规范化后）。 */
    public static void applyNow(String api) {
        String a = normalizeApi(api);
        // An address that fails normalization, such as plain http or null, switches to
        // FALLBACK_API instead of keeping the old baseURL; Retrofit is then rebuilt so later
        // requests use the new base.
        WKApiConfig.initBaseURL(a == null ? FALLBACK_API : a);
        RetrofitUtils.getInstance().resetRetrofit();
    }

    /**
     * 后台异步刷新：拉命令盒 → 依次 ping 候选 → 首个可用即持久化并应用。
     * 全程容错，异常只记录日志。
     */
    public static void refreshAsync() {
        new Thread(() -> {
            try {
                String selected = resolveApi();
                if (TextUtils.isEmpty(selected)) return;
                String prev = WKSharedPreferencesUtil.getInstance().getSP(SP_API);
                // The selection is saved even when unchanged, so currentOrFallback and the next
                // resolveApi both start from it.
                WKSharedPreferencesUtil.getInstance().putSP(SP_API, selected);
                // 地址变了才切换；相同则无需重建 Retrofit（避免无谓抖动）
                if (!selected.equals(prev)) {
                    applyNow(selected);
                    Log.i(TAG, "api switched to " + selected);
                }
            } catch (Exception e) {
                Log.w(TAG, "bootstrap failed", e);
            }
        }, "lv-bootstrap").start();
    }

    /** 解析命令盒候选并返回首个 ping 通的 API（规范化），无可用返回 null。 */
    static String resolveApi() {
        JSONObject box = fetchBox();
        List<String> candidates = new ArrayList<>();
        if (box != null) {
            JSONArray apis = box.getJSONArray("api");
            if (apis != null) {
                for (int i = 0; i < apis.size(); i++) {
                    String a = normalizeApi(apis.getString(i));
                    if (a != null) candidates.add(a);
                }
            }
            // getIntValue yields 0 when the field is missing, so an absent or non-positive version
            // leaves the stored one untouched.
            int version = box.getIntValue("version");
            if (version > 0) {
                WKSharedPreferencesUtil.getInstance().putInt(SP_VERSION, version);
            }
        }
        // 兜底主站不在候选中时追加到末尾，保证命令盒全挂也有地址可试
        if (!candidates.contains(FALLBACK_API)) candidates.add(FALLBACK_API);
        // 当前已用地址优先尝试，减少无谓切换
        String cur = normalizeApi(WKSharedPreferencesUtil.getInstance().getSP(SP_API));
        // Example: candidates [B, C, FALLBACK] with saved C become [C, B, FALLBACK]; a saved
        // address that is not in the list is still inserted first.
        if (cur != null) {
            candidates.remove(cur);
            candidates.add(0, cur);
        }
        // Pings run one after another, each bounded by a 3 s connect and a 3 s read timeout, so
        // dead candidates add seconds each; the synchronous OkHttp calls are why this runs off the
        // main thread.
        for (String a : candidates) {
            if (ping(a)) return a;
        }
        return null;
    }

    /** 拉命令盒 JSON；任一地址成功即返回，全败返回 null。短超时防冻结。 */
    private static JSONObject fetchBox() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
        for (String url : BOX_URLS) {
            Request req = new Request.Builder().url(url)
                    .header("Cache-Control", "no-cache").get().build();
            try (Response resp = client.newCall(req).execute()) {
                if (!resp.isSuccessful() || resp.body() == null) continue;
                JSONObject j = JSON.parseObject(resp.body().string());
                // A body that parses but has no "api" array counts as a failure and the next URL
                // is tried; parse errors land in the catch below.
                if (j != null && j.getJSONArray("api") != null) return j;
            } catch (Exception ignore) {
                // 该 URL 失败，换下一个冗余源
            }
        }
        return null;
    }

    /** 请求 api + "/v1/ping" 探活，成功返回 true。 */
    private static boolean ping(String api) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        Request req = new Request.Builder().url(api + "/v1/ping").get().build();
        try (Response resp = client.newCall(req).execute()) {
            // Any 2xx status counts as alive; connection errors and timeouts return false.
            return resp.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 规范化 API 地址：trim、去尾部 /、去尾部 /v1、必须 https。
     * 返回 null 表示非法（如明文 http 或过短）。纯函数。
     */
    static String normalizeApi(String api) {
        if (TextUtils.isEmpty(api)) return null;
        String a = api.trim();
        while (a.endsWith("/")) a = a.substring(0, a.length() - 1);
        if (a.endsWith("/v1")) a = a.substring(0, a.length() - 3);
        // 只接受 https
        if (!a.startsWith("https://") || a.length() < 12) return null;
        return a;
    }
}
