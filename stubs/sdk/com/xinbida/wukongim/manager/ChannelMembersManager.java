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
    private final Map<String, LinkedHashMap<String, WKChannelMember>> members = new HashMap<>();

    public ChannelMembersManager() {
    }

    /** The stored member, or null. */
    public synchronized WKChannelMember getMember(String channelID, byte channelType, String uid) {
        if (channelID == null || uid == null) return null;
        Map<String, WKChannelMember> m = members.get(ChannelManager.key(channelID, channelType));
        return m == null ? null : m.get(uid);
    }

    /** A new list of the channel's members (empty when none). */
    public synchronized List<WKChannelMember> getMembers(String channelID, byte channelType) {
        if (channelID == null) return new ArrayList<>();
        Map<String, WKChannelMember> m = members.get(ChannelManager.key(channelID, channelType));
        return m == null ? new ArrayList<>() : new ArrayList<>(m.values());
    }

    /** Inserts or replaces each member by channel + memberUID. */
    public synchronized void save(List<WKChannelMember> list) {
        if (list == null) return;
        for (WKChannelMember member : list) {
            if (member == null || member.channelID == null || member.memberUID == null) continue;
            String key = ChannelManager.key(member.channelID, member.channelType);
            LinkedHashMap<String, WKChannelMember> m = members.get(key);
            if (m == null) {
                m = new LinkedHashMap<>();
                members.put(key, m);
            }
            m.put(member.memberUID, member);
        }
    }

    public synchronized void delete(String channelID, byte channelType, List<String> uids) {
        if (channelID == null || uids == null) return;
        Map<String, WKChannelMember> m = members.get(ChannelManager.key(channelID, channelType));
        if (m == null) return;
        for (String uid : uids) {
            if (uid != null) m.remove(uid);
        }
    }
}
