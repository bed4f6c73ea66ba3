// Stand-in for the IM SDK's channel-members manager: members kept in memory per channel, keyed by uid.
package com.xinbida.wukongim.manager;

import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelMembersManager {
    /** channel key -> (memberUID -> member), in insertion order. */
    private final Map<String, Map<String, WKChannelMember>> members = new HashMap<>();

    /** The stored member, or null. */
    public synchronized WKChannelMember getMember(String channelID, byte channelType, String uid) {
        return channel(channelID, channelType).get(uid);
    }

    /** A new list of the channel's members (empty when none). */
    public synchronized List<WKChannelMember> getMembers(String channelID, byte channelType) {
        return new ArrayList<>(channel(channelID, channelType).values());
    }

    /** Inserts or replaces each member by channel + memberUID. */
    public synchronized void save(List<WKChannelMember> list) {
        for (WKChannelMember member : list) channel(member.channelID, member.channelType).put(member.memberUID, member);
    }

    private Map<String, WKChannelMember> channel(String channelID, byte channelType) {
        return members.computeIfAbsent(ChannelManager.key(channelID, channelType), k -> new LinkedHashMap<>());
    }
}
