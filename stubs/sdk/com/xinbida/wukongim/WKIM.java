// Stand-in for the IM SDK's entry point (com.xinbida.wukongim.WKIM): an in-memory IM on the device.
package com.xinbida.wukongim;

import com.xinbida.wukongim.manager.ChannelManager;
import com.xinbida.wukongim.manager.ChannelMembersManager;
import com.xinbida.wukongim.manager.ConversationManager;
import com.xinbida.wukongim.manager.MsgManager;

public class WKIM {
    private static final WKIM INSTANCE = new WKIM();

    private final MsgManager msgManager = new MsgManager();
    private final ChannelManager channelManager = new ChannelManager();
    private final ChannelMembersManager channelMembersManager = new ChannelMembersManager();
    private final ConversationManager conversationManager = new ConversationManager();

    private volatile String uid = "";

    private WKIM() {
    }

    public static WKIM getInstance() {
        return INSTANCE;
    }

    /** 登录后设置当前用户（本地替身不连接服务器）。 */
    public void init(String uid, String token) {
        // The token is ignored; the IM SDK's own init keeps both uid and token for connecting.
        this.uid = uid == null ? "" : uid;
    }

    public String getUid() {
        return uid;
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ChannelMembersManager getChannelMembersManager() {
        return channelMembersManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
}
