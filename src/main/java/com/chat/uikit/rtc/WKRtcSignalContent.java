/*
 * Message content for call signalling and call records sent through WuKongIM, where the message
 * type picks the kind of event and its display text. encodeMsg writes flat snake_case JSON.
 * decodeMsg reads a nested "payload" or the top level and accepts snake_case or camelCase keys,
 * falling back key by key through firstStr and firstInt. Parcel writing and reading share one
 * field order, and fixed-type subclasses let senders build each kind directly. normalizeMsgFromUid
 * attributes end-of-call records to the call's initiator.
 */
package com.chat.uikit.rtc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chat.base.config.WKConfig;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话信令 / 通话结果消息内容。
 */
public class WKRtcSignalContent extends WKMessageContent {

    /** 拨号消息 */
    public static final int TYPE_INVITE = 9996;
    /** 接听 */
    public static final int TYPE_ACCEPT = 9998;
    /** 拒绝 */
    public static final int TYPE_REFUSE = 9997;
    /** 未接听 */
    public static final int TYPE_MISSED = 9995;
    /** 主叫取消 */
    public static final int TYPE_CANCEL = 9992;
    /** 通话中挂断 */
    public static final int TYPE_HANGUP = 9999;
    /** 通话结果（时长 / 已取消） */
    public static final int TYPE_RESULT = 9989;

    /**
     * Defaults are empty strings and 0, so an encoded message never carries a null field.
     */
    public String callId = "";
    public int roomId;
    public String fromUid = "";
    public String toUid = "";
    /** 发起方 uid（主叫） */
    public String initiatorUid = "";
    public int callType;
    /** 通话时长（秒），用于 TYPE_HANGUP / TYPE_RESULT */
    public int duration;

    /**
     * type is the inherited message-type field that getDisplayContent switches on.
     */
    public WKRtcSignalContent(int type) {
        this.type = type;
    }

    /**
     * The default type is TYPE_INVITE.
     */
    public WKRtcSignalContent() {
        this(TYPE_INVITE);
    }

    /**
     * Only CANCEL, MISSED, REFUSE, HANGUP and RESULT messages are touched; fromUID becomes the
     * initiator when one is found and is a participant in the call.
     */
    public static void normalizeMsgFromUid(WKMsg msg) {
        if (msg == null) return;
        int t = msg.type;
        if (t != TYPE_CANCEL && t != TYPE_MISSED && t != TYPE_REFUSE
                && t != TYPE_HANGUP && t != TYPE_RESULT) {
            return;
        }
        String initiator = resolveInitiatorUid(msg);
        if (!TextUtils.isEmpty(initiator) && isCallParticipant(msg, initiator)) {
            msg.fromUID = initiator;
        }
    }

    /**
     * A participant is the sender, the current user, or the channel id of a personal chat.
     */
    private static boolean isCallParticipant(WKMsg msg, String uid) {
        if (TextUtils.equals(uid, msg.fromUID)) return true;
        if (TextUtils.equals(uid, WKConfig.getInstance().getUid())) return true;
        return msg.channelType == WKChannelType.PERSONAL && TextUtils.equals(uid, msg.channelID);
    }

    /**
     * The decoded model is checked first, then the raw content JSON, e.g.
     * {"payload":{"initiatorUid":"u1"}} gives "u1"; when a payload exists the top level is not
     * searched, and unparsable content gives "".
     */
    public static String resolveInitiatorUid(WKMsg msg) {
        if (msg == null) return "";
        if (msg.baseContentMsgModel instanceof WKRtcSignalContent) {
            String u = ((WKRtcSignalContent) msg.baseContentMsgModel).initiatorUid;
            if (!TextUtils.isEmpty(u)) return u;
        }
        if (!TextUtils.isEmpty(msg.content)) {
            try {
                JSONObject json = new JSONObject(msg.content);
                JSONObject payload = json.optJSONObject("payload");
                JSONObject src = payload != null ? payload : json;
                String u = firstStr(src, null, "initiator_uid", "initiatorUid");
                if (!TextUtils.isEmpty(u)) return u;
            } catch (JSONException ignored) {
            }
        }
        return "";
    }

    @Override
    public JSONObject encodeMsg() {
        // All seven fields are written at the top level under snake_case keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("call_id", callId);
            jsonObject.put("room_id", roomId);
            jsonObject.put("from_uid", fromUid);
            jsonObject.put("to_uid", toUid);
            jsonObject.put("initiator_uid", initiatorUid);
            jsonObject.put("call_type", callType);
            jsonObject.put("duration", duration);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // 字段可能位于 payload 内，也可能在外层。
        JSONObject inner = null;
        // When a payload object exists it is searched first for each field, with the outer object
        // as the fallback.
        if (jsonObject != null && jsonObject.optJSONObject("payload") != null) {
            inner = jsonObject.optJSONObject("payload");
        }
        JSONObject src = inner != null ? inner : jsonObject;
        if (src == null) return this;
        callId = firstStr(src, jsonObject, "call_id", "callId");
        roomId = firstInt(src, jsonObject, "room_id", "roomId");
        fromUid = firstStr(src, jsonObject, "from_uid", "fromUid");
        toUid = firstStr(src, jsonObject, "to_uid", "toUid");
        initiatorUid = firstStr(src, jsonObject, "initiator_uid", "initiatorUid");
        callType = firstInt(src, jsonObject, "call_type", "callType");
        // Duration is read only under its snake_case key.
        duration = firstInt(src, jsonObject, "duration");
        return this;
    }

    /**
     * Returns the first non-empty value, trying every key in src before outer. A missing, JSON null
     * or empty value gives "".
     */
    private static String firstStr(JSONObject src, JSONObject outer, String... keys) {
        for (JSONObject root : new JSONObject[]{src, outer}) {
            if (root == null) continue;
            for (String k : keys) {
                String v = root.isNull(k) ? "" : root.optString(k);
                if (v != null && !v.isEmpty()) return v;
            }
        }
        return "";
    }

    /**
     * Returns the first present, non-null key whose value parses; negatives clamp to 0, e.g.
     * "room_id": -3 gives 0, and a value that fails to parse moves on to the next key.
     */
    private static int firstInt(JSONObject src, JSONObject outer, String... keys) {
        for (JSONObject root : new JSONObject[]{src, outer}) {
            if (root == null) continue;
            for (String k : keys) {
                if (root.has(k) && !root.isNull(k)) {
                    int v = root.optInt(k, Integer.MIN_VALUE);
                    if (v != Integer.MIN_VALUE) return Math.max(0, v);
                    try {
                        return Math.max(0, Integer.parseInt(root.optString(k, "0")));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same mm:ss form as the session's timer, e.g. 65 gives "01:05".
     */
    private static String formatDuration(int sec) {
        int s = Math.max(0, sec);
        int m = s / 60;
        int remain = s % 60;
        return String.format(Locale.US, "%02d:%02d", m, remain);
    }

    @Override
    public String getDisplayContent() {
        // callType 1 is shown as video; every other value is shown as voice.
        String media = callType == 1 ? "视频通话" : "语音通话";
        switch (type) {
            case TYPE_ACCEPT:
                return media + " 已接听";
            case TYPE_REFUSE:
                return media + " 已拒绝";
            case TYPE_MISSED:
                return media + " 未接听";
            case TYPE_CANCEL:
                return media + " 已取消";
            case TYPE_HANGUP:
            case TYPE_RESULT:
                // A HANGUP or RESULT with zero duration is shown as cancelled rather than as a
                // length.
                if (duration > 0) {
                    return "通话时长 " + formatDuration(duration);
                }
                return media + " 已取消";
            default:
                return media;
        }
    }

    @Override
    public String getSearchableWord() {
        return getDisplayContent();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor below.
        super.writeToParcel(dest, flags);
        dest.writeString(callId);
        dest.writeInt(roomId);
        dest.writeString(fromUid);
        dest.writeString(toUid);
        dest.writeString(initiatorUid);
        dest.writeInt(callType);
        dest.writeInt(duration);
    }

    protected WKRtcSignalContent(Parcel in) {
        super(in);
        callId = in.readString();
        roomId = in.readInt();
        fromUid = in.readString();
        toUid = in.readString();
        initiatorUid = in.readString();
        callType = in.readInt();
        duration = in.readInt();
    }

    public static final Parcelable.Creator<WKRtcSignalContent> CREATOR = new Parcelable.Creator<WKRtcSignalContent>() {
        @Override
        public WKRtcSignalContent createFromParcel(Parcel in) {
            return new WKRtcSignalContent(in);
        }

        @Override
        public WKRtcSignalContent[] newArray(int size) {
            return new WKRtcSignalContent[size];
        }
    };

    /**
     * True for INVITE, ACCEPT and RESULT only; other types return false.
     */
    public static boolean hideInChat(int type) {
        return type == TYPE_INVITE || type == TYPE_ACCEPT || type == TYPE_RESULT;
    }

    /**
     * Each subclass only fixes the type; sendSignal builds these for the known types.
     */
    public static class Missed extends WKRtcSignalContent {
        public Missed() { super(TYPE_MISSED); }
    }

    public static class Invite extends WKRtcSignalContent {
        public Invite() { super(TYPE_INVITE); }
    }

    public static class Accept extends WKRtcSignalContent {
        public Accept() { super(TYPE_ACCEPT); }
    }

    public static class Refuse extends WKRtcSignalContent {
        public Refuse() { super(TYPE_REFUSE); }
    }

    public static class Cancel extends WKRtcSignalContent {
        public Cancel() { super(TYPE_CANCEL); }
    }

    public static class Hangup extends WKRtcSignalContent {
        public Hangup() { super(TYPE_HANGUP); }
    }

    public static class Result extends WKRtcSignalContent {
        public Result() { super(TYPE_RESULT); }
    }
}
