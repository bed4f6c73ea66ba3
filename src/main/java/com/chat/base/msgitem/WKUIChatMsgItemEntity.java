/*
 * The constructor sets only wkMsg; previousMsg and nextMsg stay null until assigned.
 */
package com.chat.base.msgitem;

import com.xinbida.wukongim.entity.WKMsg;

/** 聊天列表的一项：当前消息及其前后消息（决定气泡形状） */
public class WKUIChatMsgItemEntity {
    public WKMsg wkMsg;
    public WKMsg previousMsg;
    public WKMsg nextMsg;

    public WKUIChatMsgItemEntity(WKMsg wkMsg) {
        this.wkMsg = wkMsg;
    }
}
