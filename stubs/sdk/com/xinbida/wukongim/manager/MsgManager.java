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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MsgManager {
    private final Map<Integer, Class<? extends WKMessageContent>> contentClasses = new ConcurrentHashMap<>();
    private final Map<String, WKMsg> messages = new ConcurrentHashMap<>();
    private final AtomicLong clientSeq = new AtomicLong();
    private final Map<String, INewMsgListener> newMsgListeners = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, IRefreshMsg> refreshListeners = Collections.synchronizedMap(new LinkedHashMap<>());

    public MsgManager() {
    }

    public void registerContentMsg(int type, Class<? extends WKMessageContent> cls) {
        if (cls != null) contentClasses.put(type, cls);
    }

    /** Decodes content JSON through the class registered for its "type"; null when unknown or bad. */
    public WKMessageContent getMsgContentModel(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject obj = new JSONObject(json);
            return decode(obj.optInt("type", 0), obj);
        } catch (JSONException e) {
            return null;
        }
    }

    private WKMessageContent decode(int type, JSONObject json) {
        Class<? extends WKMessageContent> cls = contentClasses.get(type);
        if (cls == null) return null;
        try {
            WKMessageContent model = cls.getDeclaredConstructor().newInstance();
            WKMessageContent decoded = model.decodeMsg(json);
            if (decoded == null) decoded = model;
            decoded.type = type;
            return decoded;
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds a message from the content for the channel and sends it. */
    public void sendMessage(WKMessageContent content, String channelID, byte channelType) {
        if (content == null) return;
        WKMsg msg = new WKMsg();
        msg.channelID = channelID;
        msg.channelType = channelType;
        msg.fromUID = WKIM.getInstance().getUid();
        msg.type = content.type;
        msg.baseContentMsgModel = content;
        msg.content = contentJson(content);
        sendMessage(msg);
    }

    /** Saves the message when it is not stored yet, then marks it sent (status 1). */
    public void sendMessage(WKMsg msg) {
        if (msg == null) return;
        fillContent(msg);
        if (TextUtils.isEmpty(msg.clientMsgNO) || !messages.containsKey(msg.clientMsgNO)) {
            saveMsg(msg);
        } else {
            messages.put(msg.clientMsgNO, msg);
        }
        msg.status = 1;
        notifyRefresh(msg);
    }

    /** Stores an outgoing message with status 0 (sending) and tells the new-message listeners. */
    public void saveMsg(WKMsg msg) {
        if (msg == null) return;
        fillContent(msg);
        assignLocalFields(msg);
        if (TextUtils.isEmpty(msg.fromUID)) msg.fromUID = WKIM.getInstance().getUid();
        msg.status = 0;
        messages.put(msg.clientMsgNO, msg);
        WKIM.getInstance().getConversationManager().onMsgStored(msg, false);
        notifyNewMsg(msg);
    }

    /** A message delivered by the IM server: decoded, stored as sent, counted unread. */
    public void receiveMsg(WKMsg msg) {
        if (msg == null) return;
        if (msg.baseContentMsgModel == null && !TextUtils.isEmpty(msg.content)) {
            try {
                JSONObject json = new JSONObject(msg.content);
                if (msg.type == 0) msg.type = json.optInt("type", 0);
                msg.baseContentMsgModel = decode(msg.type, json);
            } catch (JSONException ignored) {
            }
        }
        fillContent(msg);
        assignLocalFields(msg);
        msg.status = 1;
        messages.put(msg.clientMsgNO, msg);
        WKIM.getInstance().getConversationManager().onMsgStored(msg, true);
        notifyNewMsg(msg);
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
        if (channelID == null) return list;
        for (WKMsg msg : messages.values()) {
            if (msg.channelType == channelType && channelID.equals(msg.channelID)) list.add(msg);
        }
        list.sort((a, b) -> Long.compare(a.clientSeq, b.clientSeq));
        return list;
    }

    /** The stored message, or null. */
    public WKMsg getWithClientMsgNO(String clientMsgNO) {
        if (TextUtils.isEmpty(clientMsgNO)) return null;
        return messages.get(clientMsgNO);
    }

    /** Replaces the stored message's content (model and JSON); refreshes the UI when asked. */
    public void updateContentAndRefresh(String clientMsgNO, WKMessageContent content, boolean refreshUI) {
        WKMsg msg = getWithClientMsgNO(clientMsgNO);
        if (msg == null || content == null) return;
        msg.baseContentMsgModel = content;
        msg.content = contentJson(content);
        if (refreshUI) notifyRefresh(msg);
    }

    public void clearWithChannel(String channelID, byte channelType) {
        if (channelID == null) return;
        messages.values().removeIf(m -> m.channelType == channelType && channelID.equals(m.channelID));
    }

    public void addOnNewMsgListener(String key, INewMsgListener listener) {
        if (key != null && listener != null) newMsgListeners.put(key, listener);
    }

    public void removeNewMsgListener(String key) {
        if (key != null) newMsgListeners.remove(key);
    }

    public void addOnRefreshMsgListener(String key, IRefreshMsg listener) {
        if (key != null && listener != null) refreshListeners.put(key, listener);
    }

    public void removeRefreshMsgListener(String key) {
        if (key != null) refreshListeners.remove(key);
    }

    /** Content JSON of the model with "type" put in. */
    private static String contentJson(WKMessageContent content) {
        JSONObject json = content.encodeMsg();
        if (json == null) json = new JSONObject();
        try {
            json.put("type", content.type);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** Fills type and content JSON from the decoded model when they are missing. */
    private static void fillContent(WKMsg msg) {
        if (msg.baseContentMsgModel == null) return;
        if (msg.type == 0) msg.type = msg.baseContentMsgModel.type;
        if (TextUtils.isEmpty(msg.content)) msg.content = contentJson(msg.baseContentMsgModel);
    }

    private void assignLocalFields(WKMsg msg) {
        if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString().replace("-", "");
        if (msg.clientSeq <= 0) msg.clientSeq = clientSeq.incrementAndGet();
        else clientSeq.accumulateAndGet(msg.clientSeq, Math::max);
        if (msg.timestamp <= 0) msg.timestamp = System.currentTimeMillis() / 1000L;
    }

    private void notifyNewMsg(WKMsg msg) {
        onMain(() -> {
            List<INewMsgListener> list;
            synchronized (newMsgListeners) {
                list = new ArrayList<>(newMsgListeners.values());
            }
            for (INewMsgListener l : list) {
                List<WKMsg> msgs = new ArrayList<>();
                msgs.add(msg);
                l.newMsg(msgs);
            }
        });
    }

    private void notifyRefresh(WKMsg msg) {
        onMain(() -> {
            List<IRefreshMsg> list;
            synchronized (refreshListeners) {
                list = new ArrayList<>(refreshListeners.values());
            }
            for (IRefreshMsg l : list) l.onRefresh(msg);
        });
    }

    private static void onMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) r.run();
        else new Handler(main).post(r);
    }
}
