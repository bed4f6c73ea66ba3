// Stand-in for the IM SDK's channel entity (com.xinbida.wukongim.entity.WKChannel).
package com.xinbida.wukongim.entity;

import java.util.Map;

public class WKChannel {
    public String channelID;
    public byte channelType;
    public String channelName;
    public String channelRemark;
    public String avatar;
    /** 1 = 全员禁言 */
    public int forbidden;
    /** Server-side extras, e.g. "member_count", "allow_view_history_msg"; may be null. */
    public Map<String, Object> remoteExtraMap;

    public WKChannel() {
    }

    public WKChannel(String channelID, byte channelType) {
        this.channelID = channelID;
        this.channelType = channelType;
    }
}
