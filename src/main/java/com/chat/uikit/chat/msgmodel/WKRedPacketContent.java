/*
 * Models a red packet message of type 2001 that holds the amount, remark, packet number, status,
 * total count and a claimed flag. encodeMsg writes snake_case keys. decodeMsg also accepts
 * camelCase or alternative keys and fills in defaults. The Parcel constructor and writeToParcel
 * must keep one field order. getDisplayContent turns the claimed and status flags into preview
 * text.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public class WKRedPacketContent extends WKMessageContent {
    public double amount;
    public String remark;
    public String packetNo;
    public int status;
    public int count;
    public int myClaimed;

    public WKRedPacketContent() {
        this.type = TYPE;
    }

    public static final int TYPE = 2001;

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", TYPE);
            jsonObject.put("amount", amount);
            jsonObject.put("remark", remark);
            jsonObject.put("packet_no", packetNo);
            jsonObject.put("status", status);
            jsonObject.put("count", count);
            jsonObject.put("my_claimed", myClaimed);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // decodeMsg does not read type from the JSON; it resets it to TYPE so the decoded instance
        // stays a red packet.
        type = TYPE;
        amount = jsonObject.optDouble("amount", 0);
        remark = jsonObject.optString("remark", "");
        if (remark == null) remark = "";
        packetNo = jsonObject.optString("packet_no", "");
        // An empty or missing packet_no falls back to the camelCase packetNo key, so bodies using
        // either naming fill the same field.
        if (TextUtils.isEmpty(packetNo)) packetNo = jsonObject.optString("packetNo", "");
        if (packetNo == null) packetNo = "";
        status = jsonObject.optInt("status", 0);
        // count is read from count first, then total_count, then defaults to 1. A non-positive
        // value such as 0 or -3 is raised to 1, so count is never below 1 after decoding.
        count = jsonObject.optInt("count", jsonObject.optInt("total_count", 1));
        if (count <= 0) count = 1;
        // my_claimed is tried first, then myClaimed, and the value defaults to 0 when both keys
        // are absent.
        myClaimed = jsonObject.optInt("my_claimed", jsonObject.optInt("myClaimed", 0));
        return this;
    }

    protected WKRedPacketContent(Parcel in) {
        super(in);
        // These reads must match writeToParcel's order after the parent's fields: amount, remark,
        // packetNo, status, count, then myClaimed.
        amount = in.readDouble();
        remark = in.readString();
        packetNo = in.readString();
        status = in.readInt();
        count = in.readInt();
        myClaimed = in.readInt();
    }

    public static final Parcelable.Creator<WKRedPacketContent> CREATOR = new Parcelable.Creator<WKRedPacketContent>() {
        @Override
        public WKRedPacketContent createFromParcel(Parcel in) {
            return new WKRedPacketContent(in);
        }

        @Override
        public WKRedPacketContent[] newArray(int size) {
            return new WKRedPacketContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(amount);
        dest.writeString(remark);
        dest.writeString(packetNo);
        dest.writeInt(status);
        dest.writeInt(count);
        dest.writeInt(myClaimed);
    }

    @Override
    public String getDisplayContent() {
        // The claimed check runs first, so with myClaimed 1 and status 1 the claimed label is
        // shown rather than the emptied one. Only the value 1 triggers either label.
        if (myClaimed == 1) return "[红包] 已领取";
        if (status == 1) return "[红包] 已领完";
        return "[红包] 领取";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
