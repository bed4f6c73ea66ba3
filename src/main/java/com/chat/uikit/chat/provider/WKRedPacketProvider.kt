/*
 * Binds a red-packet chat message to its bubble: it settles the content model, fills amount,
 * remark and a status line, picks the card background, and sets a click that opens either a detail
 * or an open screen. For packets with a count above one, bindLuckKing fills a luck-king bar from a
 * cache or asks the wallet service for the packet detail. The late answer is drawn only if the
 * bar's tag still holds the same packetNo, and then the message's row is rebound so it reads the
 * cache just filled. The remaining overrides change the base provider's bubble shape, long-click
 * and status overlay for this type.
 */
package com.chat.uikit.chat.provider

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chat.base.config.WKConfig
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.utils.WKToastUtils
import com.chat.base.views.BubbleLayout
import com.chat.uikit.R
import com.chat.uikit.chat.RedPacketLuckKingHelper
import com.chat.uikit.chat.RedPacketMsgHelper
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.chat.uikit.wallet.redpacket.RedPacketDetailActivity
import com.chat.uikit.wallet.redpacket.RedPacketOpenActivity
import com.chat.uikit.wallet.service.WalletModel
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannelType
import java.util.Locale

/**
 * 红包气泡（type=2001）
 *
 * 点击：
 * - 拼手气红包 + 已领取或已抢完 → RedPacketDetailActivity
 * - 其他情况 → RedPacketOpenActivity
 */
class WKRedPacketProvider : WKChatBaseProvider() {

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        // attachToRoot is false, so the row view comes back unattached and the caller places it.
        return LayoutInflater.from(context).inflate(R.layout.chat_item_red_packet, parentView, false)
    }

    override fun getItemViewType(): Int = WKRedPacketContent.TYPE

    override fun setData(adapterPosition: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        RedPacketMsgHelper.ensureModel(uiChatMsgItemEntity.wkMsg)
        // Content is taken from the stored model if it already has this type, else decoded from
        // the raw content and type, else made empty, so it is never null below.
        val content = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as? WKRedPacketContent
            ?: RedPacketMsgHelper.decode(
                uiChatMsgItemEntity.wkMsg.content,
                uiChatMsgItemEntity.wkMsg.type
            )
            ?: WKRedPacketContent()
        uiChatMsgItemEntity.wkMsg.baseContentMsgModel = content
        // Writing the model and type back means a later bind of the same message takes the first
        // branch above.
        uiChatMsgItemEntity.wkMsg.type = WKRedPacketContent.TYPE
        RedPacketMsgHelper.applyLocalState(content)

        val redPacketLayout = parentView.findViewById<LinearLayout>(R.id.redPacketLayout)
        val amountTv = parentView.findViewById<TextView>(R.id.amountTv)
        val remarkTv = parentView.findViewById<TextView>(R.id.remarkTv)
        val statusTv = parentView.findViewById<TextView>(R.id.statusTv)
        val luckKingLayout = parentView.findViewById<LinearLayout>(R.id.luckKingLayout)
        val luckKingNameTv = parentView.findViewById<TextView>(R.id.luckKingNameTv)
        val luckKingAmountTv = parentView.findViewById<TextView>(R.id.luckKingAmountTv)

        remarkTv.text = if (content.remark.isNullOrEmpty()) "恭喜发财，大吉大利"
        else content.remark

        // Only a count above one counts as a group packet; a count of 0 or 1 uses the
        // single-amount text. For count 5 and amount 10 the text is "共 5 个红包 · ¥10.00".
        val isGroupRedPacket = content.count > 1
        val amountText = if (isGroupRedPacket)
            String.format(Locale.getDefault(), "共 %d 个红包 · ¥%.2f", content.count, content.amount)
        else
            String.format(Locale.getDefault(), "¥%.2f", content.amount)
        amountTv.text = amountText

        // 本地已领取记录兜底
        val isClaimed = content.myClaimed == 1 || RedPacketMsgHelper.isClaimed(content.packetNo)
        // status 1 is the only value treated as exhausted here.
        val isExhausted = content.status == 1
        val isResolved = isClaimed || isExhausted

        // The amount is looked up only for a claimed packet; 0.0 otherwise keeps the first status
        // branch from matching.
        val grabbedAmount = if (isClaimed) RedPacketMsgHelper.getGrabbedAmount(content.packetNo) else 0.0
        // Branch order matters: a claim with a positive amount beats a bare claim, and any claim
        // beats exhaustion. So a user who claimed sees their own result even after the packet runs
        // out.
        statusTv.text = if (isClaimed && grabbedAmount > 0) {
            // 显示实际抢到的金额
            String.format(Locale.getDefault(), "已领取 ¥%.2f", grabbedAmount)
        } else if (isClaimed) {
            context.getString(R.string.red_packet_opened)
        } else if (isExhausted && isGroupRedPacket) {
            // 群聊拼手气红包抢完
            context.getString(R.string.red_packet_view_claims)
        } else if (isExhausted) {
            context.getString(R.string.red_packet_opened)
        } else {
            // 普通状态："点击拆开"
            context.getString(R.string.red_packet_tap)
        }

        // isResolved joins claimed and exhausted, so either one gives the opened card.
        redPacketLayout.setBackgroundResource(if (isResolved) R.drawable.bg_red_packet_card_opened else R.drawable.bg_red_packet_card)

        // The luck-king code finds the row again by clientMsgNO, not by this adapterPosition.
        bindLuckKing(isGroupRedPacket, isExhausted, content.packetNo, uiChatMsgItemEntity.wkMsg.clientMsgNO, luckKingLayout, luckKingNameTv, luckKingAmountTv, adapterPosition)

        // The listener holds the values computed in this bind; a later bind of the same view
        // replaces it.
        redPacketLayout.setOnClickListener {
            val packetNo = content.packetNo
            // With no packetNo, a toast is shown and no screen opens.
            if (packetNo.isNullOrEmpty()) {
                WKToastUtils.getInstance().showToastNormal("红包数据异常")
                return@setOnClickListener
            }

            val fromUid = uiChatMsgItemEntity.wkMsg.fromUID ?: ""
            val channelId = uiChatMsgItemEntity.wkMsg.channelID ?: ""
            val channelType = uiChatMsgItemEntity.wkMsg.channelType.toInt()
            val initialRemark = content.remark ?: ""

            // Only group packets that are claimed or exhausted go straight to the detail screen.
            // Single packets always go to the open screen, even when claimed.
            val intent = when {
                // 群红包 + 已领或已抢完 → 直接打开详情
                isGroupRedPacket && isResolved -> RedPacketDetailActivity.intent(context, packetNo, fromUid, initialRemark, channelId, channelType)
                // 其他 → 走 OpenActivity
                else -> RedPacketOpenActivity.intent(context, packetNo, initialRemark, content.count, fromUid, content.myClaimed, content.status, uiChatMsgItemEntity.wkMsg.clientMsgNO ?: "", channelId, channelType)
            }
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        resetCellBackground(parentView, uiChatMsgItemEntity, from)
    }

    /**
     * 绑定拼手气红包手气王栏
     *
     * @param adapterPosition 传入 setData 的 position 参数；显示后按 clientMsgNo 查该消息当前位置，
     * 再 notifyItemChanged
     */
    private fun bindLuckKing(
        isGroupRedPacket: Boolean,
        isExhausted: Boolean,
        packetNo: String?,
        clientMsgNo: String?,
        luckKingLayout: LinearLayout,
        luckKingNameTv: TextView,
        luckKingAmountTv: TextView,
        adapterPosition: Int
    ) {
        // The bar remembers which packet its row shows, so a late answer can tell that the row
        // was reused.
        luckKingLayout.tag = packetNo
        // The tag is set before this return, so a reused row that now shows a single packet no
        // longer matches an older request.
        if (!isGroupRedPacket || packetNo.isNullOrEmpty()) {
            luckKingLayout.visibility = View.GONE
            return
        }
        // ① 先检查缓存
        val cachedInfo = RedPacketLuckKingHelper.getCached(packetNo)
        // A cached winner is shown only once the packet is exhausted; in that case no request is
        // made.
        if (cachedInfo != null && isExhausted) {
            showLuckKingBar(luckKingLayout, luckKingNameTv, luckKingAmountTv, cachedInfo)
            return
        }
        // ② 既不在领完状态也无缓存 → 隐藏
        if (!isExhausted && cachedInfo == null) {
            // When the packet is exhausted but nothing is cached, visibility is left as it is
            // while the request below runs.
            luckKingLayout.visibility = View.GONE
        }
        // ③ 缓存未命中且暂不允许请求 → 不重复请求
        if (!RedPacketLuckKingHelper.shouldFetchDetail(packetNo) && cachedInfo == null) {
            // The helper's throttle applies only when nothing is cached; a cached packet that is
            // not yet exhausted is always fetched again.
            return
        }
        // ④ 请求 detail 接口
        WalletModel.getInstance().getRedPacket(packetNo) { code, _, data ->
            if (code == 200 && data != null) {
                val status = data.getIntValue("status")
                // detail 返回 status=1(exhausted) → 标记已抢完
                if (status == 1) {
                    // The exhausted mark takes both packetNo and clientMsgNo, so the local state
                    // can be tied to this message.
                    RedPacketMsgHelper.markExhausted(packetNo, clientMsgNo)
                }
                // 写内存缓存
                RedPacketLuckKingHelper.cacheFromDetail(packetNo, data)
                // The detail is cached before parsing, so a null parse still leaves the cache
                // filled.
                val info = RedPacketLuckKingHelper.parse(data) ?: return@getRedPacket
                // 已领完 → 显示手气王
                if (status == 1) {
                    // The bar is updated through post on the view, only while the row still shows
                    // this packet. notifyItemChanged then rebinds the message's current position,
                    // and that rebind hits the cache just filled.
                    luckKingLayout.post {
                        // post runs on the view's thread; the tag check skips drawing when the row
                        // has been reused for another packet.
                        if (luckKingLayout.tag == packetNo) showLuckKingBar(luckKingLayout, luckKingNameTv, luckKingAmountTv, info)
                        // ⑤ 通知 RecyclerView 该 item 需要重绘
                        val position = getAdapter()?.data?.indexOfFirst { it.wkMsg.clientMsgNO == clientMsgNo } ?: -1
                        // indexOfFirst gives -1 when the message is gone or there is no adapter,
                        // and then no rebind happens.
                        if (position >= 0) getAdapter()?.notifyItemChanged(position)
                    }
                }
                // 未领完 → 仅写入缓存
            }
        }
    }

    /** 显示手气王横幅 */
    private fun showLuckKingBar(
        luckKingLayout: LinearLayout,
        luckKingNameTv: TextView,
        luckKingAmountTv: TextView,
        info: RedPacketLuckKingHelper.Info
    ) {
        luckKingLayout.visibility = View.VISIBLE
        luckKingNameTv.text = resolveLuckKingName(info.uid)
        // The amount always shows two decimals under the device locale, for example 3.5 becomes
        // ¥3.50.
        luckKingAmountTv.text = String.format(Locale.getDefault(), "¥%.2f", info.amount)
    }

    /** 手气王名称：uid → 本地 Channel 名称 → 本人显示"我" */
    private fun resolveLuckKingName(uid: String): String {
        // An empty uid gives an empty name, before any channel lookup.
        if (uid.isEmpty()) return ""
        // 本人
        val selfUid = WKConfig.getInstance().uid
        // The current user is shown as "我" instead of a channel name.
        if (uid == selfUid) return "我"
        // 从本地个人频道查名称
        val channel = WKIM.getInstance().channelManager.getChannel(uid, WKChannelType.PERSONAL)
        // Falls back to the raw uid when the channel is missing or its name is empty.
        return channel?.channelName?.takeIf { !TextUtils.isEmpty(it) } ?: uid
    }

    override fun resetCellBackground(parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // super runs first, so the bubble setup below overrides what the base class set.
        super.resetCellBackground(parentView, uiChatMsgItemEntity, from)
        val beforeMsg = uiChatMsgItemEntity.previousMsg
        val currentMsg = uiChatMsgItemEntity.wkMsg
        val afterMsg = uiChatMsgItemEntity.nextMsg
        // The bubble type comes from the previous, current and next messages, so neighbouring
        // messages can change this bubble's shape.
        val bgType = getMsgBgType(beforeMsg, currentMsg, afterMsg)
        val contentLayout = parentView.findViewById<BubbleLayout?>(R.id.contentLayout)
        // findViewById is typed nullable here; the bubble is left alone when the layout has no
        // contentLayout.
        if (contentLayout != null) {
            contentLayout.setAll(bgType, from, WKRedPacketContent.TYPE)
        }
    }

    override fun resetCellListener(position: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        super.resetCellListener(position, parentView, uiChatMsgItemEntity, from)
        val contentLayout = parentView.findViewById<BubbleLayout?>(R.id.contentLayout)
        if (contentLayout != null) {
            // The long-click menu is added to the bubble rather than to the whole row.
            addLongClick(contentLayout, uiChatMsgItemEntity)
        }
    }

    override fun setMsgTimeAndStatus(uiChatMsgItemEntity: WKUIChatMsgItemEntity, parentView: View, fromType: WKChatIteMsgFromType) {
        val statusOverlay = parentView.findViewById<View?>(R.id.msgStatusOverlay)
        // super is not called, so the base time and status display is not applied and the overlay
        // is only hidden.
        statusOverlay?.visibility = View.GONE
    }
}
