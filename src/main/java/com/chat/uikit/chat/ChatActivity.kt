/*
 * Shows one channel's messages and its feature shortcuts. The list is loaded once from local
 * storage, then kept current by IM new-message and refresh listeners. All of it is filtered
 * through isShown, so only this channel's messages with a bubble provider appear. After every
 * change, linkNeighbours gives each item its previous and next message, which bubble providers use
 * to pick shapes. The listeners and the exit-chat endpoint share listenerKey and are removed
 * together in onDestroy.
 */
package com.chat.uikit.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chat.base.endpoint.EndpointManager
import com.chat.base.msg.IConversationContext
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.uikit.databinding.ActChatLayoutBinding
import com.chat.uikit.group.GroupManageActivity
import com.chat.uikit.rtc.TrtcCallActivity
import com.chat.uikit.rtc.WKRtcSignalContent
import com.chat.uikit.wallet.redpacket.SendRedPacketActivity
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKChannelType
import com.xinbida.wukongim.entity.WKMsg

/**
 * 聊天页：一个频道（extras channel_id / channel_type）的消息与功能入口。
 */
class ChatActivity : AppCompatActivity(), IConversationContext {

    private lateinit var binding: ActChatLayoutBinding
    private val adapter = ChatAdapter()
    private var channelId = ""
    private var channelType: Byte = WKChannelType.PERSONAL
    /**
     * The hash code keeps keys distinct when two pages of the same channel are open, so one page's
     * onDestroy does not remove the other's listeners.
     */
    private val listenerKey get() = "chat_${channelId}_${hashCode()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        // A missing extra falls back to 1; the int is narrowed to Byte to compare with
        // WKChannelType values.
        channelType = intent.getIntExtra(EXTRA_CHANNEL_TYPE, 1).toByte()
        binding = ActChatLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val title = binding.topLayout
        val channel = WKIM.getInstance().channelManager.getChannel(channelId, channelType)
        // Falls back from a non-empty remark to a non-empty name to the raw id; a channel unknown
        // locally is null and ends at the id.
        title.titleTv.text = channel?.channelRemark?.takeIf { it.isNotEmpty() }
            ?: channel?.channelName?.takeIf { it.isNotEmpty() } ?: channelId
        title.backIv.setOnClickListener { finish() }
        // The menu icon starts hidden and is shown only for groups, where it opens group
        // management with the channel id as groupNo.
        if (channelType == WKChannelType.GROUP) {
            title.titleMenuIv.visibility = View.VISIBLE
            title.titleMenuIv.setOnClickListener {
                startActivity(Intent(this, GroupManageActivity::class.java).putExtra("groupNo", channelId))
            }
        }

        val msgManager = WKIM.getInstance().msgManager
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Stored messages of the channel, minus those isShown rejects, wrapped as list items.
        adapter.setList(msgManager.getWithChannel(channelId, channelType).filter(::isShown).map(::WKUIChatMsgItemEntity))
        linkNeighbours()
        scrollToBottom()
        initToolbar()

        msgManager.addOnNewMsgListener(listenerKey) { msgs ->
            val added = msgs.filter { isShown(it) && adapter.data.none { e -> e.wkMsg.clientMsgNO == it.clientMsgNO } }
            if (added.isNotEmpty()) {
                adapter.addData(added.map(::WKUIChatMsgItemEntity))
                // Needed after every append, since the former last item's nextMsg changes from
                // null to the new message.
                linkNeighbours()
                scrollToBottom()
            }
        }
        msgManager.addOnRefreshMsgListener(listenerKey) { msg ->
            val index = adapter.data.indexOfFirst { it.wkMsg.clientMsgNO == msg.clientMsgNO }
            if (index >= 0) {
                adapter.data[index].wkMsg = msg
                adapter.notifyItemChanged(index)
            }
        }
        EndpointManager.getInstance().setMethod(listenerKey, "wk_exit_chat") { param ->
            val ch = param as? WKChannel
            // Closes only for a WKChannel matching both id and type; the endpoint always returns
            // null.
            if (ch != null && ch.channelID == channelId && ch.channelType == channelType) finish()
            null
        }
    }

    /**
     * Rejects other channels, types without a provider in ChatAdapter, and signal types that
     * WKRtcSignalContent.hideInChat marks.
     */
    private fun isShown(msg: WKMsg): Boolean = msg.channelID == channelId && msg.channelType == channelType &&
            adapter.canShow(msg.type) && !WKRtcSignalContent.hideInChat(msg.type)

    private fun linkNeighbours() {
        val data = adapter.data
        // For items a, b, c: a gets previous null and next b, and c gets previous b and next null.
        data.forEachIndexed { i, e ->
            e.previousMsg = data.getOrNull(i - 1)?.wkMsg
            e.nextMsg = data.getOrNull(i + 1)?.wkMsg
        }
    }

    private fun scrollToBottom() {
        if (adapter.data.isNotEmpty()) binding.recyclerView.scrollToPosition(adapter.data.size - 1)
    }

    /** 功能入口：发红包；单聊另有语音、视频通话 */
    private fun initToolbar() {
        val entries = mutableListOf<Pair<String, () -> Unit>>(
            "发红包" to { startActivity(SendRedPacketActivity.intent(this, channelId, channelType.toInt())) }
        )
        if (channelType == WKChannelType.PERSONAL) {
            // Same argument order as the incoming path in WKApplication.onRtcSignal (peer uid,
            // call type, flag, call id, room id). Here voice passes type 0 and video passes 1,
            // with true, an empty call id and room 0; the incoming path passes false and the
            // invite's ids.
            entries += "语音通话" to { TrtcCallActivity.start(this, channelId, 0, true, "", 0) }
            entries += "视频通话" to { TrtcCallActivity.start(this, channelId, 1, true, "", 0) }
        }
        binding.toolbarRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.toolbarRecyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // 12dp in pixels, for example 36 px at density 3.
                val pad = (12 * parent.resources.displayMetrics.density).toInt()
                val tv = TextView(parent.context).apply { setPadding(pad, pad, pad, pad); gravity = Gravity.CENTER }
                return object : RecyclerView.ViewHolder(tv) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = entries[position].first
                // The click reads the entry at the bound position and runs its action.
                holder.itemView.setOnClickListener { entries[position].second() }
            }

            override fun getItemCount() = entries.size
        }
    }

    override fun getChatActivity(): Activity = this

    override fun onDestroy() {
        // Removal uses the same key as the registrations in onCreate; without it those listeners
        // would stay registered after the page closes.
        WKIM.getInstance().msgManager.removeNewMsgListener(listenerKey)
        WKIM.getInstance().msgManager.removeRefreshMsgListener(listenerKey)
        EndpointManager.getInstance().remove(listenerKey)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_TYPE = "channel_type"
    }
}
