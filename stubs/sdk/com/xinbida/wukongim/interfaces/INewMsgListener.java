// Stand-in for the IM SDK's new-message listener (com.xinbida.wukongim.interfaces.INewMsgListener).
package com.xinbida.wukongim.interfaces;

import com.xinbida.wukongim.entity.WKMsg;

import java.util.List;

public interface INewMsgListener {
    /** Called on the main thread with messages just saved or received. */
    void newMsg(List<WKMsg> msgs);
}
