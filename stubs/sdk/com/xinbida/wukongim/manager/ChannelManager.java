// Stand-in for the IM SDK's channel manager: channels kept in memory, keyed by channel id + type.
package com.xinbida.wukongim.manager;

import com.xinbida.wukongim.entity.WKChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {
    private final Map<String, WKChannel> channels = new ConcurrentHashMap<>();

    static String key(String channelID, byte channelType) {
        return channelType + ":" + channelID;
    }

    /** The stored channel, or null. */
    public WKChannel getChannel(String channelID, byte channelType) {
        return channels.get(key(channelID, channelType));
    }

    /** Inserts or replaces the channel with the same id and type. */
    public void saveOrUpdateChannel(WKChannel channel) {
        channels.put(key(channel.channelID, channel.channelType), channel);
    }
}
