/*
 * Holds one record as public fields (ids, status, token, remark, name and creation time) and has
 * no logic.
 */
package com.chat.uikit.enity;

public class FriendApplyResp {
    public long id;
    public String uid;
    public String to_uid;
    public int status;
    public String token;
    public String remark;
    public String to_name;
    public String created_at;
}
