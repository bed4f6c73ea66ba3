/*
 * Models a file message of type 8 that carries a file's url, display name, byte size and local
 * path. encodeMsg and decodeMsg convert it to and from the JSON message body. The Parcel
 * constructor and writeToParcel let it pass between Android components, and they must read and
 * write the fields in the same order.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件消息
 */
public class WKFileContent extends WKMediaMessageContent {

    public WKFileContent() {
        // The three-argument constructor chains to this one, so instances built that way also get
        // type 8.
        this.type = 8;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            // localPath is not written here, so only url, name and size go into the message body;
            // decodeMsg still reads localPath if the JSON has it.
            jsonObject.put("url", url);
            jsonObject.put("name", name);
            jsonObject.put("size", size);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public WKFileContent decodeMsg(JSONObject jsonObject) {
        url = jsonObject.optString("url");
        name = jsonObject.optString("name");
        size = jsonObject.optLong("size");
        localPath = jsonObject.optString("localPath");
        return this;
    }

    protected WKFileContent(Parcel in) {
        super(in);
        // Reads must follow the order writeToParcel writes after the parent's fields: name, size,
        // url, then localPath. Any mismatch would put values into the wrong fields.
        name = in.readString();
        size = in.readLong();
        url = in.readString();
        localPath = in.readString();
    }

    public static final Parcelable.Creator<WKFileContent> CREATOR = new Parcelable.Creator<WKFileContent>() {
        @Override
        public WKFileContent createFromParcel(Parcel in) {
            return new WKFileContent(in);
        }

        @Override
        public WKFileContent[] newArray(int size) {
            return new WKFileContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long size;

    public String name = "";

    public WKFileContent(String localPath, String name, long size) {
        this();
        this.localPath = localPath;
        this.name = name;
        this.size = size;
    }

    @Override
    public String getDisplayContent() {
        return "[文件]";
    }

    @Override
    public String getSearchableWord() {
        // Falls back to the generic file label when name is null, so search gets a non-null word.
        return name == null ? "[文件]" : name;
    }
}
