/*
 * Lets modules publish callbacks under a shared sid and lets other code call all of them at once.
 * Each registration is keyed by its owner's key. Registering the same key again replaces the
 * handler but keeps its original order, and remove(key) withdraws that owner from every sid.
 */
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
    private final Map<String, Map<String, EndpointHandler>> handlers = new HashMap<>();

    private EndpointManager() {
    }

    private static class Holder {
        static final EndpointManager INSTANCE = new EndpointManager();
    }

    public static EndpointManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setMethod(String key, String sid, EndpointHandler handler) {
        // A group is created on the first registration for a sid and stays in the map even after
        // it empties.
        handlers.computeIfAbsent(sid, s -> new LinkedHashMap<>()).put(key, handler);
    }

    /** 移除 key 在所有 sid 下的注册 */
    public void remove(String key) {
        for (Map<String, EndpointHandler> group : handlers.values()) {
            group.remove(key);
        }
    }

    /** 按注册顺序调用 sid 下的每个处理者（处理者可在调用中注销），返回非空结果 */
    public List<Object> invokes(String sid, Object param) {
        List<Object> results = new ArrayList<>();
        Map<String, EndpointHandler> group = handlers.get(sid);
        if (group == null) return results;
        // The loop runs over a copy, so a handler can register or remove entries during the call
        // without disturbing it. An unknown sid returns an empty list.
        for (EndpointHandler h : new ArrayList<>(group.values())) {
            Object r = h.invoke(param);
            if (r != null) results.add(r);
        }
        return results;
    }
}
