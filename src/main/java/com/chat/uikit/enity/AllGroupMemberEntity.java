/*
 * Immutable pairing of a group member with its online flag; both values are set once in the
 * constructor and are only read afterwards, never checked.
 */
package com.chat.uikit.enity;

import com.xinbida.wukongim.entity.WKChannelMember;

/**
 * 群成员列表项：成员及其在线状态（1 在线）。
 */
public class AllGroupMemberEntity {
    private final WKChannelMember channelMember;
    private final int onLine;

    public AllGroupMemberEntity(WKChannelMember channelMember, int onLine) {
        this.channelMember = channelMember;
        this.onLine = onLine;
    }

    public WKChannelMember getChannelMember() {
        return channelMember;
    }

    public int getOnLine() {
        return onLine;
    }
}
