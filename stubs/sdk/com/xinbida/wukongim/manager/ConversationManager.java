// Stand-in for the IM SDK's conversation manager: one conversation per channel, kept in memory.
package com.xinbida.wukongim.manager;

import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager {
    private final Map<String, WKConversationMsg> conversations = new HashMap<>();

    public ConversationManager() {
    }

    /** The channel's conversation, or null. */
    public synchronized WKConversationMsg getWithChannel(String channelID, byte channelType) {
        if (channelID == null) return null;
        return conversations.get(ChannelManager.key(channelID, channelType));
    }

    /** All conversations, newest last message first (a new list). */
    public synchronized List<WKConversationMsg> getAll() {
        List<WKConversationMsg> list = new ArrayList<>(conversations.values());
        list.sort((a, b) -> Long.compare(b.lastMsgTimestamp, a.lastMsgTimestamp));
        return list;
    }

    /** Removes the channel's conversation (name as in the SDK). */
    public synchronized void deleteWitchChannel(String channelID, byte channelType) {
        if (channelID == null) return;
        conversations.remove(ChannelManager.key(channelID, channelType));
    }

    /** Called by MsgManager when a message is stored; incoming messages count as unread. */
    synchronized void onMsgStored(WKMsg msg, boolean incoming) {
        if (msg == null || msg.channelID == null) return;
        String key = ChannelManager.key(msg.channelID, msg.channelType);
        WKConversationMsg c = conversations.get(key);
        if (c == null) {
            c = new WKConversationMsg();
            c.channelID = msg.channelID;
            c.channelType = msg.channelType;
            conversations.put(key, c);
        }
        // An older message (e.g. a late delivery) does not replace the last one.
        if (c.lastClientMsgNO == null || msg.timestamp >= c.lastMsgTimestamp) {
            c.lastClientMsgNO = msg.clientMsgNO;
            c.lastMsgTimestamp = msg.timestamp;
        }
        if (incoming) c.unreadCount++;
    }
}
