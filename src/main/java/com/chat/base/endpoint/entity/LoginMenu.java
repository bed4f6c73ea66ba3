/*
 * A plain holder for one IMenuClick callback, set by the constructor and publicly reassignable.
 */
package com.chat.base.endpoint.entity;

/**
 * 登录成功后要执行的菜单（sid "login_menus" 的返回值）。
 */
public class LoginMenu {
    public IMenuClick iMenuClick;

    public LoginMenu(IMenuClick iMenuClick) {
        this.iMenuClick = iMenuClick;
    }

    public interface IMenuClick {
        void onClick();
    }
}
