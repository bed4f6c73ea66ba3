// Stand-in for the IM SDK's channel member entity (com.xinbida.wukongim.entity.WKChannelMember).
package com.xinbida.wukongim.entity;

public class WKChannelMember {
    public String channelID;
    public byte channelType;
    public String memberUID;
    public String memberName;
    public String memberRemark;
    public String memberAvatar;
    public String remark;
    /** 1 = 群主, 2 = 管理员, 其他 = 普通成员 */
    public int role;
}
