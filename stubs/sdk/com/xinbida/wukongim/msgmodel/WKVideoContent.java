// Stand-in for the IM SDK's video content (com.xinbida.wukongim.msgmodel.WKVideoContent), type 5.
package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WKVideoContent extends WKMediaMessageContent {
    /** Remote cover path or URL. */
    public String cover;
    /** Cover file on the device. */
    public String coverLocalPath;
    public int width;
    public int height;
    /** Duration in seconds. */
    public long second;
    /** File size in bytes. */
    public long size;

    public WKVideoContent() {
        type = 5;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("cover", cover);
            json.put("width", width);
            json.put("height", height);
            json.put("second", second);
            json.put("size", size);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject json) {
        url = json.optString("url");
        cover = json.optString("cover");
        width = json.optInt("width");
        height = json.optInt("height");
        second = json.optLong("second");
        size = json.optLong("size");
        return this;
    }

    @Override
    public String getDisplayContent() {
        return "[视频]";
    }

    protected WKVideoContent(Parcel in) {
        super(in);
        url = in.readString();
        localPath = in.readString();
        cover = in.readString();
        coverLocalPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        second = in.readLong();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeString(cover);
        dest.writeString(coverLocalPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(second);
        dest.writeLong(size);
    }

    public static final Parcelable.Creator<WKVideoContent> CREATOR = new Parcelable.Creator<WKVideoContent>() {
        @Override
        public WKVideoContent createFromParcel(Parcel in) {
            return new WKVideoContent(in);
        }

        @Override
        public WKVideoContent[] newArray(int size) {
            return new WKVideoContent[size];
        }
    };
}
