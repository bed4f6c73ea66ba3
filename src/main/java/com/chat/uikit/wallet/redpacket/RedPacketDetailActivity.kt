/*
 * Shows the detail screen for one red packet: the sender, the remark, how many shares and how much
 * money have been claimed, a luck-king banner, and the claims sorted by amount. onCreate reads the
 * packet number, sender uid and remark from the extras that intent() puts in. It fills in
 * placeholder texts, and loadDetail then fetches the packet through WalletModel and passes the
 * JSON to bindDetail on the UI thread. bindDetail turns each claim into a ClaimItem named through
 * resolveDisplayName and collects the uids still named only by their uid or by nothing.
 * fillMissingNames fetches those users and patches the same list the ClaimAdapter reads, so their
 * names appear after the first draw.
 */
package com.chat.uikit.wallet.redpacket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.chat.base.config.WKConfig
import com.chat.base.utils.WKToastUtils
import com.chat.uikit.R
import com.chat.uikit.chat.RedPacketLuckKingHelper
import com.chat.uikit.user.service.UserModel
import com.chat.uikit.wallet.service.WalletModel
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannelType
import java.util.Locale

class RedPacketDetailActivity : AppCompatActivity() {

    /**
     * Comes from the intent and defaults to empty; loadDetail shows a toast and closes the screen
     * when it is empty.
     */
    private var packetNo = ""
    private var fromUid = ""
    private lateinit var senderTv: TextView
    private lateinit var remarkTv: TextView
    private lateinit var summaryTv: TextView
    private lateinit var claimRv: RecyclerView
    private lateinit var loadingPb: ProgressBar
    private lateinit var luckKingBanner: LinearLayout
    private lateinit var luckKingNameTv: TextView
    private lateinit var luckKingAmountTv: TextView

    /**
     * This is a data class so that fillMissingNames can swap in a renamed row with copy() and keep
     * the other fields.
     */
    data class ClaimItem(val uid: String, val name: String, val amount: Double, val isSelf: Boolean, val isLuckKing: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_red_packet_detail)
        packetNo = intent.getStringExtra(EXTRA_PACKET_NO).orEmpty()
        fromUid = intent.getStringExtra(EXTRA_FROM_UID).orEmpty()
        val remark = intent.getStringExtra(EXTRA_REMARK).orEmpty()

        senderTv = findViewById(R.id.senderTv)
        remarkTv = findViewById(R.id.remarkTv)
        summaryTv = findViewById(R.id.summaryTv)
        claimRv = findViewById(R.id.claimRv)
        loadingPb = findViewById(R.id.loadingPb)
        luckKingBanner = findViewById(R.id.luckKingBanner)
        luckKingNameTv = findViewById(R.id.luckKingNameTv)
        luckKingAmountTv = findViewById(R.id.luckKingAmountTv)
        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }

        /**
         * Provisional sender text from the local channel data, shown while loading; bindDetail
         * overwrites it once the API's from_name is known.
         */
        senderTv.text = getString(R.string.red_packet_sender_format, resolveName(fromUid))
        remarkTv.text = remark.ifEmpty { getString(R.string.red_packet_remark_hint) }
        claimRv.layoutManager = LinearLayoutManager(this)
        loadDetail()
    }

    private fun loadDetail() {
        // The return is needed because finish() does not stop this method, and the request below
        // would still be sent.
        if (packetNo.isEmpty()) {
            WKToastUtils.getInstance().showToastNormal("红包数据异常")
            finish()
            return
        }
        loadingPb.visibility = View.VISIBLE
        // The result is shown only when code is 200 and data is non-null; any other outcome shows
        // msg as a toast and leaves the placeholders in place.
        WalletModel.getInstance().getRedPacket(packetNo) { code, msg, data ->
            runOnUiThread {
                loadingPb.visibility = View.GONE
                if (code == 200 && data != null) {
                    // The luck-king cache is filled before binding, so the helper holds this
                    // packet's data even if binding throws.
                    RedPacketLuckKingHelper.cacheFromDetail(packetNo, data)
                    bindDetail(data)
                } else {
                    WKToastUtils.getInstance().showToastNormal(msg)
                }
            }
        }
    }

    private fun bindDetail(data: JSONObject) {
        // A non-positive total_count falls back to count. For example, total_count 0, count 5 and
        // remain_count 2 give openedCount 3 and totalCount 5.
        val totalCount = data.getIntValue("total_count").let { if (it > 0) it else data.getIntValue("count") }
        val remainCount = data.getIntValue("remain_count")
        // This is clamped so that a remain_count larger than the total shows 0 opened instead of a
        // negative number.
        val openedCount = (totalCount - remainCount).coerceAtLeast(0)
        val totalAmount = data.getDoubleValue("total_amount").let { if (it > 0) it else data.getDoubleValue("amount") }
        val remainAmount = data.getDoubleValue("remain_amount")
        // Same fallback and clamp for money: total_amount 10.0 with remain_amount 3.5 gives
        // openedAmount 6.5.
        val openedAmount = (totalAmount - remainAmount).coerceAtLeast(0.0)
        summaryTv.text = getString(
            R.string.red_packet_claim_summary,
            openedCount, totalCount, openedAmount, totalAmount
        )

        val luckKing = RedPacketLuckKingHelper.parse(data)
        val luckKingUid = luckKing?.uid.orEmpty()
        val luckKingApiName = data.getString("luck_king_name").orEmpty()
        val claims = data.getJSONArray("claims") ?: JSONArray()
        val selfUid = WKConfig.getInstance().uid
        val claimList = ArrayList<ClaimItem>()
        val unresolvedUids = ArrayList<String>()
        for (i in 0 until claims.size) {
            val claim = claims.getJSONObject(i) ?: continue
            val uid = claim.getString("uid").orEmpty()
            val amount = claim.getDoubleValue("amount")
            // The name is chosen in order from name, then nickname, then luck_king_name, and the
            // last is used only on the luck king's own row; otherwise it stays empty.
            val apiName = claim.getString("name").orEmpty().ifBlank {
                claim.getString("nickname").orEmpty()
            }.ifBlank {
                if (uid == luckKingUid) luckKingApiName else ""
            }
            val displayName = resolveDisplayName(uid, apiName)
            // Names that fell back to the uid (or nothing) are fetched later
            if (uid.isNotEmpty() && (displayName == uid || displayName.isEmpty())) {
                unresolvedUids.add(uid)
            }
            claimList.add(
                ClaimItem(
                    uid = uid,
                    name = displayName,
                    amount = amount,
                    isSelf = uid == selfUid,
                    isLuckKing = uid.isNotEmpty() && uid == luckKingUid
                )
            )
        }
        // sortByDescending is stable, so claims with equal amounts keep the order the API sent
        // them in.
        if (claimList.size > 1) {
            claimList.sortByDescending { it.amount }
        }

        val senderName = data.getString("from_name").orEmpty()
        var senderDisplay = resolveDisplayName(fromUid, senderName)
        if (senderDisplay.isEmpty()) senderDisplay = resolveName(fromUid)
        senderTv.text = getString(R.string.red_packet_sender_format, senderDisplay)

        if (luckKing != null) {
            luckKingBanner.visibility = View.VISIBLE
            luckKingNameTv.text = resolveDisplayName(luckKing.uid, luckKingApiName)
            // Formats with two decimals in the device locale, so the decimal separator can differ
            // between locales.
            luckKingAmountTv.text = String.format(Locale.getDefault(), "¥%.2f", luckKing.amount)
        } else {
            luckKingBanner.visibility = View.GONE
        }

        // The adapter keeps a reference to claimList itself, so the in-place replacements made by
        // fillMissingNames show up after notifyDataSetChanged.
        val adapter = ClaimAdapter(claimList)
        claimRv.adapter = adapter
        fillMissingNames(unresolvedUids, claimList, adapter, luckKingUid, luckKingApiName)
    }

    // Looks up user info for claimers without a usable name and refreshes the list
    private fun fillMissingNames(
        uids: List<String>,
        items: ArrayList<ClaimItem>,
        adapter: ClaimAdapter,
        luckKingUid: String,
        luckKingApiName: String
    ) {
        // Duplicate uids are requested only once; the row loop below then updates every row with
        // that uid.
        val pending = uids.distinct().filter { it.isNotEmpty() }
        if (pending.isEmpty()) return
        // Only group chats pass their channel id along
        val channelId = if (intent.getIntExtra(EXTRA_CHANNEL_TYPE, 0) == WKChannelType.GROUP.toInt()) {
            intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        } else ""
        for (uid in pending) {
            // One request is sent per uid, with no ordering between their callbacks, so each
            // callback only touches rows that match its own uid.
            UserModel.getInstance().getUserInfo(uid, channelId) { _, _, wkUser ->
                val nick = wkUser?.name.orEmpty()
                // The user's remark wins over their name; if both are empty, the callback does
                // nothing.
                val fetchedName = wkUser?.remark?.takeIf { it.isNotEmpty() } ?: nick
                if (fetchedName.isEmpty()) return@getUserInfo
                // The callback may run off the main thread, so the list and views are changed only
                // inside runOnUiThread.
                runOnUiThread {
                    var changed = false
                    for (idx in items.indices) {
                        if (items[idx].uid != uid) continue
                        // Only rows still showing the uid or nothing are replaced, so a real name
                        // from the API is never overwritten.
                        if (items[idx].name == uid || items[idx].name.isEmpty()) {
                            items[idx] = items[idx].copy(name = resolveDisplayName(uid, fetchedName))
                            changed = true
                        }
                    }
                    // The banner is visible only when bindDetail found a luck king, so no text is
                    // set on a hidden banner.
                    if (uid == luckKingUid && luckKingBanner.visibility == View.VISIBLE) {
                        // The API's luck-king name still takes precedence; the fetched name is
                        // used only when it is blank.
                        luckKingNameTv.text = resolveDisplayName(uid, luckKingApiName.ifBlank { fetchedName })
                    }
                    // The list is redrawn only when at least one row changed.
                    if (changed) adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Prefers the channel remark, then channel name, then the API name, finally the uid
    private fun resolveName(uid: String, apiName: String = ""): String {
        // An empty uid returns apiName as it was given, without trimming.
        if (uid.isEmpty()) return apiName
        val channel = WKIM.getInstance().channelManager.getChannel(uid, WKChannelType.PERSONAL)
        return channel?.channelRemark?.takeIf { !TextUtils.isEmpty(it) }
            ?: channel?.channelName?.takeIf { !TextUtils.isEmpty(it) }
            ?: apiName.trim().takeIf { it.isNotEmpty() && it != uid }
            ?: uid
    }

    private fun resolveDisplayName(uid: String, apiName: String = ""): String {
        if (uid.isEmpty()) return apiName
        // The current user gets a fixed label before any channel lookup, so their own remark or
        // name is never shown.
        if (uid == WKConfig.getInstance().uid) return "我"
        return resolveName(uid, apiName)
    }

    private class ClaimAdapter(private val items: List<ClaimItem>) :
        RecyclerView.Adapter<ClaimAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_red_packet_claim, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // Converts dp values to pixels; at density 3.0, 14 dp becomes 42 px.
            val density = holder.itemView.resources.displayMetrics.density
            holder.nameTv.text = item.name
            holder.amountTv.text = String.format(Locale.getDefault(), "¥%.2f", item.amount)

            // Both branches set background, padding, margins, badges, sizes and colors, because
            // recycled holders would otherwise keep the luck-king styling on ordinary rows.
            if (item.isLuckKing) {
                holder.rowRoot.setBackgroundResource(R.drawable.bg_red_packet_luck_king_row)
                holder.rowRoot.setPadding(
                    (14 * density).toInt(),
                    (14 * density).toInt(),
                    (14 * density).toInt(),
                    (14 * density).toInt()
                )
                (holder.rowRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    leftMargin = (12 * density).toInt()
                    rightMargin = (12 * density).toInt()
                    topMargin = (6 * density).toInt()
                    bottomMargin = (6 * density).toInt()
                }
                holder.crownTv.visibility = View.VISIBLE
                holder.luckKingBadgeTv.visibility = View.VISIBLE
                holder.nameTv.setTextColor(0xFF8B4513.toInt())
                holder.nameTv.textSize = 17f
                holder.amountTv.setTextColor(0xFFE65100.toInt())
                holder.amountTv.textSize = 20f
            } else {
                holder.rowRoot.background = null
                holder.rowRoot.setPadding(
                    (16 * density).toInt(),
                    (12 * density).toInt(),
                    (16 * density).toInt(),
                    (12 * density).toInt()
                )
                (holder.rowRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    leftMargin = 0
                    rightMargin = 0
                    topMargin = 0
                    bottomMargin = 0
                }
                holder.crownTv.visibility = View.GONE
                holder.luckKingBadgeTv.visibility = View.GONE
                holder.nameTv.textSize = 16f
                holder.amountTv.textSize = 16f
                // The current user's row gets a different name color from other ordinary rows.
                holder.nameTv.setTextColor(
                    if (item.isSelf) 0xFFE74C3C.toInt() else 0xFF333333.toInt()
                )
                holder.amountTv.setTextColor(0xFFE74C3C.toInt())
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * The item layout must contain all five ids, or findViewById fails while the holder is
         * being built.
         */
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val rowRoot: LinearLayout = view.findViewById(R.id.rowRoot)
            val crownTv: TextView = view.findViewById(R.id.crownTv)
            val luckKingBadgeTv: TextView = view.findViewById(R.id.luckKingBadgeTv)
            val nameTv: TextView = view.findViewById(R.id.nameTv)
            val amountTv: TextView = view.findViewById(R.id.amountTv)
        }
    }

    companion object {
        const val EXTRA_PACKET_NO = "packet_no"
        const val EXTRA_FROM_UID = "from_uid"
        const val EXTRA_REMARK = "remark"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_TYPE = "channel_type"

        /**
         * Builds the launch intent with every extra this screen reads; fillMissingNames uses
         * channelType to decide whether channelId is passed on.
         */
        fun intent(
            context: Context,
            packetNo: String,
            fromUid: String,
            remark: String,
            channelId: String,
            channelType: Int
        ): Intent {
            return Intent(context, RedPacketDetailActivity::class.java).apply {
                putExtra(EXTRA_PACKET_NO, packetNo)
                putExtra(EXTRA_FROM_UID, fromUid)
                putExtra(EXTRA_REMARK, remark)
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_CHANNEL_TYPE, channelType)
            }
        }
    }
}
