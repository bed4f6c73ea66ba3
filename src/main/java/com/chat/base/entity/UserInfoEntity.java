/*
 * WKConfig stores this with fastjson; unset strings stay null and the balance defaults to 0.
 */
package com.chat.base.entity;

/**
 * 登录用户信息（以 JSON 保存）。
 */
public class UserInfoEntity {
    public String uid;
    public String token;
    public String name;
    public String remark;
    public double wallet_balance;
}
