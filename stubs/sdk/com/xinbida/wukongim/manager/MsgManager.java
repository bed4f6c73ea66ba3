// Stand-in for the IM SDK's message manager: messages kept in memory, content decoded through the
// classes registered per type, new/refresh listeners called on the main thread. "Sending" marks the
// message sent; receiveMsg is how the IM server's delivery reaches the device.
package com.xinbida.wukongim.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.interfaces.INewMsgListener;
import com.xinbida.wukongim.interfaces.IRefreshMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MsgManager {
    private final Map<Integer, Class<? extends WKMessageContent>> contentClasses = new ConcurrentHashMap<>();
    private final Map<String, WKMsg> messages = new ConcurrentHashMap<>();
    private final AtomicLong clientSeq = new AtomicLong();
    private final Map<String, INewMsgListener> newMsgListeners = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, IRefreshMsg> refreshListeners = Collections.synchronizedMap(new LinkedHashMap<>());

    public void registerContentMsg(int type, Class<? extends WKMessageContent> cls) {
        contentClasses.put(type, cls);
    }

    /** Decodes content JSON through the class registered for its "type"; null when unknown or bad. */
    public WKMessageContent getMsgContentModel(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject obj = new JSONObject(json);
            Class<? extends WKMessageContent> cls = contentClasses.get(obj.optInt("type"));
            return cls == null ? null : cls.getDeclaredConstructor().newInstance().decodeMsg(obj);
        } catch (JSONException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a message from the content for the channel and sends it. */
    public void sendMessage(WKMessageContent content, String channelID, byte channelType) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelID;
        msg.channelType = channelType;
        msg.baseContentMsgModel = content;
        sendMessage(msg);
    }

    /** Saves the message when it is not stored yet, then marks it sent (status 1). */
    public void sendMessage(WKMsg msg) {
        if (getWithClientMsgNO(msg.clientMsgNO) == null) saveMsg(msg);
        else messages.put(msg.clientMsgNO, msg);
        msg.status = 1;
        notifyRefresh(msg);
    }

    /** Stores an outgoing message with status 0 (sending) and tells the new-message listeners. */
    public void saveMsg(WKMsg msg) {
        if (TextUtils.isEmpty(msg.fromUID)) msg.fromUID = WKIM.getInstance().getUid();
        store(msg, 0);
    }

    /** A message delivered by the IM server: decoded and stored as sent. */
    public void receiveMsg(WKMsg msg) {
        if (msg.baseContentMsgModel == null) msg.baseContentMsgModel = getMsgContentModel(msg.content);
        store(msg, 1);
    }

    public void updateMsgStatus(String clientMsgNO, int status) {
        WKMsg msg = getWithClientMsgNO(clientMsgNO);
        if (msg == null) return;
        msg.status = status;
        notifyRefresh(msg);
    }

    /** The channel's messages in clientSeq order (a new list). */
    public List<WKMsg> getWithChannel(String channelID, byte channelType) {
        List<WKMsg> list = new ArrayList<>();
        for (WKMsg msg : messages.values()) {
            if (msg.channelType == channelType && Objects.equals(msg.channelID, channelID)) list.add(msg);
        }
        list.sort((a, b) -> Long.compare(a.clientSeq, b.clientSeq));
        return list;
    }

    /** The stored message, or null. */
    public WKMsg getWithClientMsgNO(String clientMsgNO) {
        return TextUtils.isEmpty(clientMsgNO) ? null : messages.get(clientMsgNO);
    }

    /** Replaces the stored message's content (model and JSON); refreshes the UI when asked. */
    public void updateContentAndRefresh(String clientMsgNO, WKMessageContent content, boolean refreshUI) {
        WKMsg msg = getWithClientMsgNO(clientMsgNO);
        if (msg == null) return;
        msg.baseContentMsgModel = content;
        msg.content = contentJson(content);
        if (refreshUI) notifyRefresh(msg);
    }

    public void clearWithChannel(String channelID, byte channelType) {
        messages.values().removeIf(m -> m.channelType == channelType && Objects.equals(m.channelID, channelID));
    }

    public void addOnNewMsgListener(String key, INewMsgListener listener) {
        newMsgListeners.put(key, listener);
    }

    public void removeNewMsgListener(String key) {
        newMsgListeners.remove(key);
    }

    public void addOnRefreshMsgListener(String key, IRefreshMsg listener) {
        refreshListeners.put(key, listener);
    }

    public void removeRefreshMsgListener(String key) {
        refreshListeners.remove(key);
    }

    /** Fills in what the device assigns (content JSON, type, number, order, time), stores and announces it. */
    private void store(WKMsg msg, int status) {
        WKMessageContent model = msg.baseContentMsgModel;
        if (model != null && msg.type == 0) msg.type = model.type;
        if (model != null && TextUtils.isEmpty(msg.content)) msg.content = contentJson(model);
        if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString().replace("-", "");
        if (msg.clientSeq <= 0) msg.clientSeq = clientSeq.incrementAndGet();
        else clientSeq.accumulateAndGet(msg.clientSeq, Math::max);
        if (msg.timestamp <= 0) msg.timestamp = System.currentTimeMillis() / 1000L;
        msg.status = status;
        messages.put(msg.clientMsgNO, msg);
        WKIM.getInstance().getConversationManager().onMsgStored(msg);
        List<WKMsg> msgs = Collections.singletonList(msg);
        onMain(() -> {
            for (INewMsgListener l : snapshot(newMsgListeners)) l.newMsg(msgs);
        });
    }

    private void notifyRefresh(WKMsg msg) {
        onMain(() -> {
            for (IRefreshMsg l : snapshot(refreshListeners)) l.onRefresh(msg);
        });
    }

    private static <T> List<T> snapshot(Map<String, T> listeners) {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    /** Content JSON of the model with "type" put in. */
    private static String contentJson(WKMessageContent content) {
        JSONObject json = content.encodeMsg();
        try {
            json.put("type", content.type);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private static void onMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) r.run();
        else new Handler(main).post(r);
    }
}
