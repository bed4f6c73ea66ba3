/*
 * Builds highlighted search text by colouring each case-insensitive occurrence of a key.
 */
package com.chat.base.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具。
 */
public class StringUtils {
    private StringUtils() {
    }

    /** 把 text 中每处（忽略大小写）匹配 key 的文字标为 color；text 为 null 时按 "" 处理 */
    public static SpannableString findSearch(int color, String text, String key) {
        String t = text == null ? "" : text;
        SpannableString span = new SpannableString(t);
        // Returns the plain span when the key or text is empty. With an empty key, len would be 0
        // and the loop would never advance.
        if (TextUtils.isEmpty(key) || t.isEmpty()) return span;
        int len = key.length();
        int i = 0;
        while (i + len <= t.length()) {
            if (t.regionMatches(true, i, key, 0, len)) {
                span.setSpan(new ForegroundColorSpan(color), i, i + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // After a match, the scan jumps past it, so matches never overlap. For example,
                // key "aa" in "aaaa" colours 0..2 and 2..4, never 1..3.
                i += len;
            } else {
                i++;
            }
        }
        return span;
    }
}
