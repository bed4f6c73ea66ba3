/*
 * Multi-type adapter for chat messages. Each provider registers one itemViewType, and each item's
 * type is its message type, so a message is drawn by the provider whose itemViewType equals
 * msg.type. The types set keeps those values so ChatActivity can leave out messages no provider
 * draws.
 */
package com.chat.uikit.chat

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.uikit.chat.provider.WKFileProvider
import com.chat.uikit.chat.provider.WKImageProvider
import com.chat.uikit.chat.provider.WKRedPacketProvider
import com.chat.uikit.chat.provider.WKRtcAcceptProvider
import com.chat.uikit.chat.provider.WKRtcCancelProvider
import com.chat.uikit.chat.provider.WKRtcHangupProvider
import com.chat.uikit.chat.provider.WKRtcInviteProvider
import com.chat.uikit.chat.provider.WKRtcMissedProvider
import com.chat.uikit.chat.provider.WKRtcRefuseProvider
import com.chat.uikit.chat.provider.WKRtcResultProvider
import com.chat.uikit.chat.provider.WKVideoProvider

/** 聊天消息列表：按消息类型交给对应的气泡 provider */
class ChatAdapter : BaseProviderMultiAdapter<WKUIChatMsgItemEntity>() {
    private val providers = listOf(
        WKRedPacketProvider(), WKVideoProvider(), WKFileProvider(), WKImageProvider(),
        WKRtcAcceptProvider(), WKRtcCancelProvider(), WKRtcHangupProvider(), WKRtcInviteProvider(),
        WKRtcMissedProvider(), WKRtcRefuseProvider(), WKRtcResultProvider()
    )
    /**
     * Built once from the same list that is registered, so canShow stays in step with the
     * providers.
     */
    private val types = providers.map { it.itemViewType }.toSet()

    init {
        providers.forEach { addItemProvider(it) }
    }

    /** 有气泡可显示的消息类型 */
    fun canShow(type: Int): Boolean = type in types

    /**
     * Returns the raw message type, which must equal some provider's itemViewType; ChatActivity
     * keeps other types out through canShow.
     */
    override fun getItemType(data: List<WKUIChatMsgItemEntity>, position: Int): Int = data[position].wkMsg.type
}
