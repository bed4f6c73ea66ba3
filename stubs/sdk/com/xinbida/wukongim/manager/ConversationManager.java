// Stand-in for the IM SDK's conversation manager: one conversation per channel, kept in memory.
package com.xinbida.wukongim.manager;

import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationManager {
    private final Map<String, WKConversationMsg> conversations = new ConcurrentHashMap<>();

    /** The channel's conversation, or null. */
    public WKConversationMsg getWithChannel(String channelID, byte channelType) {
        return conversations.get(ChannelManager.key(channelID, channelType));
    }

    /** Removes the channel's conversation (name as in the SDK). */
    public void deleteWitchChannel(String channelID, byte channelType) {
        conversations.remove(ChannelManager.key(channelID, channelType));
    }

    /** Called by MsgManager when a message is stored: the channel has a conversation from then on. */
    void onMsgStored(WKMsg msg) {
        conversations.computeIfAbsent(ChannelManager.key(msg.channelID, msg.channelType), k -> {
            WKConversationMsg c = new WKConversationMsg();
            c.channelID = msg.channelID;
            c.channelType = msg.channelType;
            return c;
        });
    }
}
