// Stand-in for the IM SDK's conversation entity (com.xinbida.wukongim.entity.WKConversationMsg).
package com.xinbida.wukongim.entity;

public class WKConversationMsg {
    public String channelID;
    public byte channelType;
}
