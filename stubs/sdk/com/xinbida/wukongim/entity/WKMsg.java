// Stand-in for the IM SDK's message entity (com.xinbida.wukongim.entity.WKMsg).
package com.xinbida.wukongim.entity;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

public class WKMsg {
    /** Local message id, assigned when the message is saved. */
    public String clientMsgNO;
    /** Local order, assigned when the message is saved. */
    public long clientSeq;
    public String channelID;
    public byte channelType;
    public String fromUID;
    public int type;
    /** Raw content JSON (carries "type"). */
    public String content;
    /** Decoded content. */
    public WKMessageContent baseContentMsgModel;
    /** 0 sending, 1 sent, 2 failed. */
    public int status;
    /** Seconds. */
    public long timestamp;

    private WKChannel channelInfo;

    public void setChannelInfo(WKChannel channelInfo) {
        this.channelInfo = channelInfo;
    }
}
