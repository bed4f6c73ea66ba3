/*
 * A null-safe emptiness check for lists, where null and empty both count as empty.
 */
package com.chat.base.utils;

import java.util.List;

public class WKReader {
    private WKReader() {
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
