/*
 * Holds one public, mutable static color that any code may read or reassign.
 */
package com.chat.base.ui;

/**
 * 主题色。
 */
public class Theme {
    /** 强调色（进度环、搜索高亮） */
    public static int colorAccount = 0xFF4B7BEC;

    private Theme() {
    }
}
