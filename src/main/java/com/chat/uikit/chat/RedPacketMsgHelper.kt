/*
 * Turns raw message content into a red-packet model through progressively looser attempts, then
 * overlays per-user state kept in shared preferences keyed by packet number. ensureModel and
 * decode both feed applyLocalState, which changes a model only once its packet has been marked
 * claimed. markClaimed and markExhausted write that state, then updateLocalClaimed reloads the
 * stored message, re-runs ensureModel, re-encodes the content and asks the message manager to
 * refresh it.
 */
package com.chat.uikit.chat

import android.text.TextUtils
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKMsg
import org.json.JSONObject

/**
 * 把红包消息解析为 [WKRedPacketContent]，
 * 并在本地记录已领状态，刷新消息卡片。
 */
object RedPacketMsgHelper {

    private fun claimedKey(packetNo: String) = "rp_claimed_$packetNo"
    private fun amountKey(packetNo: String) = "rp_amount_$packetNo"
    private fun statusKey(packetNo: String) = "rp_status_$packetNo"

    /**
     * Normalizes a message in place. A model that already exists only gets local state and the
     * red-packet type. Otherwise a decoded model replaces it, and a message already typed as a red
     * packet that cannot be decoded still gets a placeholder model.
     */
    @JvmStatic
    fun ensureModel(msg: WKMsg?) {
        if (msg == null) return
        val model = msg.baseContentMsgModel
        if (model is WKRedPacketContent) {
            applyLocalState(model)
            if (msg.type != WKRedPacketContent.TYPE) msg.type = WKRedPacketContent.TYPE
            return
        }
        decode(msg.content, msg.type)?.let {
            applyLocalState(it)
            msg.baseContentMsgModel = it
            msg.type = WKRedPacketContent.TYPE
            return
        }
        if (msg.type == WKRedPacketContent.TYPE) {
            msg.baseContentMsgModel = fallbackContent()
        }
    }

    /**
     * Tries three paths in order: the SDK's content parser, a manual JSON decode, then a
     * placeholder. Empty raw yields the placeholder only when msgType is the red-packet type.
     */
    @JvmStatic
    fun decode(raw: String?, msgType: Int): WKRedPacketContent? {
        if (TextUtils.isEmpty(raw)) {
            return if (msgType == WKRedPacketContent.TYPE) fallbackContent() else null
        }
        try {
            val parsed = WKIM.getInstance().msgManager.getMsgContentModel(raw)
            if (parsed is WKRedPacketContent) {
                applyLocalState(parsed)
                return parsed
            }
        } catch (_: Exception) {
        }
        try {
            // The empty check above makes the non-null assertion hold here.
            val json = JSONObject(raw!!)
            val type = json.optInt("type", msgType)
            // Rejects only when the JSON type, the message type and the key sniff all fail to
            // suggest a red packet, so JSON without a type field falls back to msgType.
            if (type != WKRedPacketContent.TYPE &&
                msgType != WKRedPacketContent.TYPE &&
                !looksLikeRedPacket(raw)
            ) {
                return null
            }
            return WKRedPacketContent().also {
                it.decodeMsg(json)
                it.type = WKRedPacketContent.TYPE
                applyLocalState(it)
            }
        } catch (_: Exception) {
            // Malformed JSON still yields the placeholder when the type or the key sniff matches.
            if (msgType == WKRedPacketContent.TYPE || looksLikeRedPacket(raw)) {
                return fallbackContent()
            }
        }
        return null
    }

    @JvmStatic
    fun looksLikeRedPacket(raw: String?): Boolean {
        if (raw.isNullOrEmpty()) return false
        // This is a plain substring test, so any text that mentions one of these keys counts.
        return raw.contains("packet_no") ||
            raw.contains("packetNo") ||
            raw.contains("\"amount\"")
    }

    @JvmStatic
    fun isClaimed(packetNo: String?): Boolean {
        if (packetNo.isNullOrEmpty()) return false
        return "1" == WKSharedPreferencesUtil.getInstance()
            .getSPWithUID(claimedKey(packetNo))
    }

    @JvmStatic
    fun getGrabbedAmount(packetNo: String?): Double {
        if (packetNo.isNullOrEmpty()) return 0.0
        val raw = WKSharedPreferencesUtil.getInstance().getSPWithUID(amountKey(packetNo))
        // A missing or non-numeric stored value gives 0.0.
        return raw.toDoubleOrNull() ?: 0.0
    }

    @JvmStatic
    fun getCachedStatus(packetNo: String?): Int {
        // -1 marks an unknown packet; applyLocalState ignores negative cached values.
        if (packetNo.isNullOrEmpty()) return -1
        return WKSharedPreferencesUtil.getInstance().getIntWithUID(statusKey(packetNo))
    }

    @JvmStatic
    fun applyLocalState(content: WKRedPacketContent?) {
        if (content == null || content.packetNo.isNullOrEmpty()) return
        // Unclaimed packets keep their decoded status, even after markExhausted stored status 1,
        // because that method never sets the claimed flag.
        if (!isClaimed(content.packetNo)) return
        content.myClaimed = 1
        val cached = getCachedStatus(content.packetNo)
        if (cached >= 0) content.status = cached
    }

    @JvmStatic
    fun markExhausted(packetNo: String?, clientMsgNO: String?) {
        if (packetNo.isNullOrEmpty()) return
        // Only the status is stored here, so isClaimed stays false for this packet.
        WKSharedPreferencesUtil.getInstance().putIntWithUID(statusKey(packetNo), 1)
        updateLocalClaimed(clientMsgNO, 1)
    }

    @JvmStatic
    fun markClaimed(packetNo: String?, grabbedAmount: Double, status: Int, clientMsgNO: String?) {
        if (packetNo.isNullOrEmpty()) return
        val sp = WKSharedPreferencesUtil.getInstance()
        sp.putSPWithUID(claimedKey(packetNo), "1")
        sp.putSPWithUID(amountKey(packetNo), grabbedAmount.toString())
        sp.putIntWithUID(statusKey(packetNo), status)
        updateLocalClaimed(clientMsgNO, status)
    }

    private fun fallbackContent(): WKRedPacketContent {
        return WKRedPacketContent().apply {
            remark = "恭喜发财，大吉大利"
            amount = 0.0
            count = 1
        }
    }

    @JvmStatic
    fun updateLocalClaimed(clientMsgNO: String?, status: Int) {
        if (clientMsgNO.isNullOrEmpty()) return
        // If no message has this number, nothing is updated or refreshed.
        val msg = WKIM.getInstance().msgManager.getWithClientMsgNO(clientMsgNO) ?: return
        ensureModel(msg)
        val content = msg.baseContentMsgModel as? WKRedPacketContent ?: return
        // Status 1 is set directly, because applyLocalState skips packets that are not marked
        // claimed.
        if (status == 1) content.status = 1
        applyLocalState(content)
        persistAndRefresh(msg, content)
    }

    private fun persistAndRefresh(msg: WKMsg, content: WKRedPacketContent) {
        msg.baseContentMsgModel = content
        try {
            // If encoding throws, the old content string is kept while the model is replaced.
            msg.content = content.encodeMsg().toString()
        } catch (_: Exception) {
        }
        WKIM.getInstance().msgManager.updateContentAndRefresh(
            msg.clientMsgNO,
            content,
            true
        )
    }
}
