/*
 * Shared base for chat message cells in a multi-type adapter, where every cell uses one base
 * layout and convert fills it in a fixed order. It decides sent or received by comparing the
 * sender with the saved user id. It builds the subclass bubble only when the cell is new or its
 * direction changed, then aligns it to that side. After that it calls setData, then the background
 * and listener hooks, then the time and status row. Subclasses supply the bubble view and its
 * data; getMsgBgType and addLongClick are helpers they can call.
 */
package com.chat.base.msgitem

import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.R
import com.chat.base.config.WKConfig
import com.chat.base.databinding.WkMsgStatusLayoutBinding
import com.chat.base.endpoint.EndpointManager
import com.chat.base.msg.IConversationContext
import com.xinbida.wukongim.entity.WKMsg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 聊天气泡 provider 基类。单元格 wk_chat_item_base：chatContentLayout 放子类的气泡，下方是时间/状态行。
 * 子类可覆盖 itemViewType 属性，或覆盖 getItemViewType() 函数（两种写法都支持）。
 */
abstract class WKChatBaseProvider : BaseItemProvider<WKUIChatMsgItemEntity>() {

    /**
     * Returns null by default. A subclass that overrides neither this nor itemViewType fails with
     * an error when the adapter asks for its type.
     */
    open fun getItemViewType(): Int? = null

    override val itemViewType: Int
        get() = getItemViewType() ?: error("${javaClass.name}: no item view type")

    /** 以属性方式读取 adapter（与 getAdapter() 相同） */
    val adapter: BaseProviderMultiAdapter<WKUIChatMsgItemEntity>?
        @JvmName("adapterOrNull") get() = getAdapter()

    override val layoutId: Int
        get() = R.layout.wk_chat_item_base

    /**
     * Called only when the content container is empty or holds a bubble for the other direction.
     * The returned view is added to that container.
     */
    abstract fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View

    /**
     * Called on every bind, after the bubble for the current direction is in place.
     */
    abstract fun setData(
        adapterPosition: Int,
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    )

    override fun convert(helper: BaseViewHolder, item: WKUIChatMsgItemEntity) {
        val from = if (item.wkMsg.fromUID == WKConfig.getInstance().uid) WKChatIteMsgFromType.SEND
        else WKChatIteMsgFromType.RECEIVED
        val container = helper.getView<FrameLayout>(R.id.chatContentLayout)
        // 气泡按方向创建一次；复用的单元格换了方向时重建
        if (container.childCount == 0 || container.tag != from) {
            container.removeAllViews()
            container.addView(getChatViewItem(container, from))
            // The tag records the direction, so the next bind can compare against it instead of
            // rebuilding.
            container.tag = from
        }
        alignBySide(container, from)
        // Read from the holder at bind time and passed to both setData and resetCellListener.
        val position = helper.bindingAdapterPosition
        setData(position, helper.itemView, item, from)
        resetCellBackground(helper.itemView, item, from)
        resetCellListener(position, helper.itemView, item, from)
        setMsgTimeAndStatus(item, helper.itemView, from)
    }

    /** 与前后消息是否同一发送者决定气泡形状 */
    fun getMsgBgType(previousMsg: WKMsg?, currentMsg: WKMsg, nextMsg: WKMsg?): WKMsgBgType {
        // A null neighbour counts as a different sender. For example, previous and current from A
        // with next from B gives BOTTOM, and the first item in a list can only be TOP or SINGLE.
        val samePrevious = previousMsg != null && previousMsg.fromUID == currentMsg.fromUID
        val sameNext = nextMsg != null && nextMsg.fromUID == currentMsg.fromUID
        return when {
            samePrevious && sameNext -> WKMsgBgType.CENTER
            samePrevious -> WKMsgBgType.BOTTOM
            sameNext -> WKMsgBgType.TOP
            else -> WKMsgBgType.SINGLE
        }
    }

    /**
     * A no-op hook. Both it and resetCellListener run after setData on every bind, so overrides
     * see the bubble already filled.
     */
    open fun resetCellBackground(
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
    }

    open fun resetCellListener(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
    }

    /** 时间（HH:mm）与发送状态：0 发送中（循环动画），1 已发送（动画末帧），2 失败 */
    open fun setMsgTimeAndStatus(
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        parentView: View,
        fromType: WKChatIteMsgFromType
    ) {
        val statusRoot = parentView.findViewById<View>(R.id.msgStatusLayout)
        // The binding is created again on each call and only looks up views inside
        // msgStatusLayout.
        val binding = WkMsgStatusLayoutBinding.bind(statusRoot)
        statusRoot.visibility = View.VISIBLE
        alignBySide(statusRoot, fromType)
        val msg = uiChatMsgItemEntity.wkMsg
        // timestamp is in seconds, hence the multiplication by 1000. The formatter uses the
        // device's default locale and time zone.
        binding.msgTimeTv.text =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(msg.timestamp * 1000L))
        val statusIV = binding.statusIV
        // Received messages hide the status icon and stop here, but their time still shows.
        if (fromType != WKChatIteMsgFromType.SEND) {
            statusIV.visibility = View.GONE
            return
        }
        statusIV.visibility = View.VISIBLE
        // 换掉旧动画前先停下，免得循环动画一直在后台跑
        statusIV.animatedDrawable?.cancelAnimation()
        // 18 dp in pixels, truncated; at density 2.75 that is 49.
        val size = (18 * parentView.resources.displayMetrics.density).toInt()
        when (msg.status) {
            0 -> {
                statusIV.setAutoRepeat(true)
                statusIV.setAnimation(R.raw.wk_msg_status, size, size)
                statusIV.playAnimation()
            }
            // The failure icon replaces the animation drawable.
            2 -> statusIV.setImageResource(R.drawable.wk_msg_failed)
            else -> {
                // Status 1 and every other value not handled above show the animation's last frame
                // as a still image, with repeat turned off.
                statusIV.setAutoRepeat(false)
                statusIV.setAnimation(R.raw.wk_msg_status, size, size)
                statusIV.animatedDrawable?.let { it.setCurrentFrame(it.framesCount - 1) }
            }
        }
    }

    /** 图片（2）和视频（5）长按：保存到相册，交给 "chat_save_media" 端点处理 */
    fun addLongClick(v: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity) {
        val type = uiChatMsgItemEntity.wkMsg.type
        // Any other message type gets no long-click handler.
        if (type != 2 && type != 5) return
        val listener = View.OnLongClickListener { view ->
            val ctx = view.context
            // If the view's context is not an IConversationContext, returning false leaves the
            // long press unconsumed and no menu appears.
            val conversationContext = ctx as? IConversationContext ?: return@OnLongClickListener false
            AlertDialog.Builder(ctx)
                .setItems(arrayOf(ctx.getString(R.string.wk_save_to_album))) { _, _ ->
                    EndpointManager.getInstance().invokes(
                        "chat_save_media",
                        arrayOf<Any>(uiChatMsgItemEntity.wkMsg, conversationContext)
                    )
                }
                .show()
            // Returning true marks the long press as handled, so no click follows it.
            true
        }
        // 长按落在可点击的子视图（如视频的封面和播放键）上时也弹出菜单
        fun attach(view: View) {
            // v itself always gets the listener, clickable or not. The walk recurses through every
            // nested ViewGroup.
            if (view === v || view.isClickable) view.setOnLongClickListener(listener)
            if (view is ViewGroup) for (i in 0 until view.childCount) attach(view.getChildAt(i))
        }
        attach(v)
    }

    private fun alignBySide(view: View, from: WKChatIteMsgFromType) {
        // Views whose params are not LinearLayout params are left unchanged.
        val lp = view.layoutParams as? LinearLayout.LayoutParams ?: return
        val gravity = if (from == WKChatIteMsgFromType.SEND) Gravity.END else Gravity.START
        // Params are reassigned only when the gravity differs, so rebinding a cell on the same
        // side requests no new layout.
        if (lp.gravity != gravity) {
            lp.gravity = gravity
            view.layoutParams = lp
        }
    }
}
