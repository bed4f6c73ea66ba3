package com.chat.base.endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块间的服务注册表：按 sid 分组，组内以注册者 key 区分（同 key 替换）。
 */
public class EndpointManager {
    private final Map<String, LinkedHashMap<String, EndpointHandler>> handlers = new HashMap<>();

    private EndpointManager() {
    }

    private static class Holder {
        static final EndpointManager INSTANCE = new EndpointManager();
    }

    public static EndpointManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void setMethod(String key, String sid, EndpointHandler handler) {
        if (key == null || sid == null || handler == null) return;
        LinkedHashMap<String, EndpointHandler> group = handlers.get(sid);
        if (group == null) {
            group = new LinkedHashMap<>();
            handlers.put(sid, group);
        }
        // 重新注册排到最后
        group.remove(key);
        group.put(key, handler);
    }

    /** 移除 key 在所有 sid 下的注册 */
    public synchronized void remove(String key) {
        if (key == null) return;
        for (LinkedHashMap<String, EndpointHandler> group : handlers.values()) {
            group.remove(key);
        }
    }

    /** 按注册顺序调用 sid 下的每个处理者，返回非空结果；从不为 null */
    public List<Object> invokes(String sid, Object param) {
        List<EndpointHandler> list;
        synchronized (this) {
            LinkedHashMap<String, EndpointHandler> group = sid == null ? null : handlers.get(sid);
            list = group == null ? new ArrayList<>() : new ArrayList<>(group.values());
        }
        List<Object> results = new ArrayList<>();
        for (EndpointHandler h : list) {
            Object r = h.invoke(param);
            if (r != null) results.add(r);
        }
        return results;
    }
}
