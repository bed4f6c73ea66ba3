// Stand-in for the IM SDK's message-refresh listener (com.xinbida.wukongim.interfaces.IRefreshMsg).
package com.xinbida.wukongim.interfaces;

import com.xinbida.wukongim.entity.WKMsg;

public interface IRefreshMsg {
    /** Called on the main thread when a stored message changed (status, content). */
    void onRefresh(WKMsg msg);
}
