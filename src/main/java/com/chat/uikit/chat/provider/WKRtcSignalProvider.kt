/*
 * One provider class serves every call-signal message type. Each instance is built with a type and
 * reports it as its itemViewType, so the list needs one instance per signal type. The text comes
 * from the content's displayContent, and the bubble shape from the previous, current and next
 * messages.
 */
package com.chat.uikit.chat.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.views.BubbleLayout
import com.chat.uikit.R
import com.chat.uikit.rtc.WKRtcSignalContent

/** 通话信令气泡：图标 + 信令描述（如“通话时长 01:15”“语音通话 已取消”） */
open class WKRtcSignalProvider(private val msgType: Int) : WKChatBaseProvider() {

    override val itemViewType: Int
        get() = msgType

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_rtc_call, parentView, false)
    }

    override fun setData(adapterPosition: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val content = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as? WKRtcSignalContent
        // Content that is not a WKRtcSignalContent leaves the text empty instead of throwing.
        parentView.findViewById<TextView>(R.id.contentTv).text = content?.displayContent ?: ""
        // previousMsg and nextMsg are set by ChatActivity.linkNeighbours, so shapes reflect
        // neighbours only after it has run.
        parentView.findViewById<BubbleLayout>(R.id.bubbleLayout).setAll(
            getMsgBgType(uiChatMsgItemEntity.previousMsg, uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg),
            from, msgType
        )
    }
}
