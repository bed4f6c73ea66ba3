// Stand-in for the IM SDK's video content (com.xinbida.wukongim.msgmodel.WKVideoContent), type 5.
package com.xinbida.wukongim.msgmodel;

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
}
