/*
 * Shows the screen for opening one red packet, using the packet fields passed in the launch
 * intent. On start it decides what to show in this order: the local claimed cache, then the
 * server's packet detail, then the intent extras if that request fails. The result is the claimed
 * amount, an exhausted message, or an open button. Tapping the button calls the wallet open API,
 * saves the returned balance and the claim locally, and animates the result in. The `opened` and
 * `opening` flags stop duplicate requests and keep the result from being drawn twice.
 */
package com.chat.uikit.wallet.redpacket

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.base.utils.WKToastUtils
import com.chat.uikit.R
import com.chat.uikit.chat.RedPacketLuckKingHelper
import com.chat.uikit.chat.RedPacketMsgHelper
import com.chat.uikit.wallet.service.WalletModel
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKChannelType

import java.util.Locale

/**
 * 红包开启页
 */
class RedPacketOpenActivity : AppCompatActivity() {

    /**
     * These keys are shared by intent() and the reads in onCreate and fallbackByIntent, so
     * renaming a key on one side only makes that value fall back to its default.
     */
    companion object {
        const val EXTRA_PACKET_NO = "packet_no"
        const val EXTRA_REMARK = "remark"
        const val EXTRA_COUNT = "count"
        const val EXTRA_FROM_UID = "from_uid"
        const val EXTRA_MY_CLAIMED = "my_claimed"
        const val EXTRA_STATUS = "status"
        const val EXTRA_CLIENT_MSG_NO = "client_msg_no"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_TYPE = "channel_type"

        /**
         * EXTRA_MY_CLAIMED and EXTRA_STATUS are read only in fallbackByIntent, which runs when the
         * server lookup fails.
         */
        fun intent(
            context: Context,
            packetNo: String,
            remark: String,
            count: Int,
            fromUid: String,
            myClaimed: Int,
            status: Int,
            clientMsgNO: String,
            channelId: String,
            channelType: Int
        ): Intent {
            return Intent(context, RedPacketOpenActivity::class.java).apply {
                putExtra(EXTRA_PACKET_NO, packetNo)
                putExtra(EXTRA_REMARK, remark)
                putExtra(EXTRA_COUNT, count)
                putExtra(EXTRA_FROM_UID, fromUid)
                putExtra(EXTRA_MY_CLAIMED, myClaimed)
                putExtra(EXTRA_STATUS, status)
                putExtra(EXTRA_CLIENT_MSG_NO, clientMsgNO)
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_CHANNEL_TYPE, channelType)
            }
        }
    }

    private var packetNo: String = ""
    private var remark: String = ""
    /**
     * The default of 1 counts as a single packet; the detail button and the luck-king row appear
     * only when count is above 1.
     */
    private var count: Int = 1
    private var fromUid: String = ""
    private var clientMsgNO: String = ""
    private var channelId: String = ""
    /**
     * channelId and channelType are only passed on to the detail screen.
     */
    private var channelType: Int = 1

    /**
     * Becomes true once a grabbed or exhausted result is shown; after that startOpen returns early
     * and showGrabbed does nothing.
     */
    private var opened = false
    /**
     * True while an open request is in flight, so repeated taps send no second request.
     */
    private var opening = false

    private lateinit var openBtn: TextView
    private lateinit var resultLayout: View
    private lateinit var grabbedAmountTv: TextView
    private lateinit var detailBtn: TextView
    private lateinit var loadingPb: ProgressBar
    private lateinit var envelopeLayout: FrameLayout
    private lateinit var luckKingResultLayout: View
    private lateinit var luckKingResultNameTv: TextView
    private lateinit var luckKingResultAmountTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_red_packet_open)
        // The fade-out in finish() pairs with this fade-in.
        overridePendingTransition(R.anim.red_packet_fade_in, 0)

        // Missing string extras become empty; an empty packetNo closes the screen in
        // syncStateFromServer.
        packetNo = intent.getStringExtra(EXTRA_PACKET_NO) ?: ""
        remark = intent.getStringExtra(EXTRA_REMARK) ?: ""
        count = intent.getIntExtra(EXTRA_COUNT, 1)
        fromUid = intent.getStringExtra(EXTRA_FROM_UID) ?: ""
        clientMsgNO = intent.getStringExtra(EXTRA_CLIENT_MSG_NO) ?: ""
        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID) ?: ""
        channelType = intent.getIntExtra(EXTRA_CHANNEL_TYPE, 1)

        openBtn = findViewById(R.id.openBtn)
        resultLayout = findViewById(R.id.resultLayout)
        grabbedAmountTv = findViewById(R.id.grabbedAmountTv)
        detailBtn = findViewById(R.id.detailBtn)
        loadingPb = findViewById(R.id.loadingPb)
        envelopeLayout = findViewById(R.id.envelopeLayout)
        luckKingResultLayout = findViewById(R.id.luckKingResultLayout)
        luckKingResultNameTv = findViewById(R.id.luckKingResultNameTv)
        luckKingResultAmountTv = findViewById(R.id.luckKingResultAmountTv)

        val remarkTv = findViewById<TextView>(R.id.remarkTv)
        // An empty remark shows the hint text instead.
        remarkTv.text = remark.ifEmpty { getString(R.string.red_packet_remark_hint) }

        val senderTv = findViewById<TextView>(R.id.senderTv)
        senderTv.text = getString(
            R.string.red_packet_sender_format,
            resolveName(fromUid)
        )

        findViewById<ImageView>(R.id.closeIv).setOnClickListener { finish() }
        findViewById<View>(R.id.rootLayout).setOnClickListener { finish() }
        // The empty listener makes the envelope consume its own clicks, so tapping the card does
        // not reach rootLayout and close the screen.
        envelopeLayout.setOnClickListener { }

        // The detail listener is attached only here; later code only toggles the button's
        // visibility.
        if (count > 1) {
            detailBtn.visibility = View.VISIBLE
            detailBtn.setOnClickListener { openDetail() }
        }

        // This must run after the findViewById calls because it changes loadingPb and openBtn.
        syncStateFromServer()
    }

    private fun syncStateFromServer() {
        if (packetNo.isEmpty()) {
            WKToastUtils.getInstance().showToastNormal("红包数据异常")
            finish()
            return
        }

        // A locally cached claim skips the network request and shows the stored amount without
        // animation.
        if (RedPacketMsgHelper.isClaimed(packetNo)) {
            showGrabbed(RedPacketMsgHelper.getGrabbedAmount(packetNo), false)
            return
        }

        loadingPb.visibility = View.VISIBLE
        // INVISIBLE keeps the button's space in the layout while loading, so the envelope does not
        // shift.
        openBtn.visibility = View.INVISIBLE

        WalletModel.getInstance().getRedPacket(packetNo) { code, _, data ->
            runOnUiThread {
                loadingPb.visibility = View.GONE
                if (code != 200 || data == null) {
                    // The button is shown before the fallback, which may hide it again through
                    // showGrabbed or showExhausted, or attach startOpen to it.
                    openBtn.visibility = View.VISIBLE
                    fallbackByIntent()
                    return@runOnUiThread
                }

                val myUid = WKConfig.getInstance().uid
                // If the current uid is among the claimants, the user has already claimed, so the
                // claim is cached and shown. For example, claims [{uid:"a", amount:1.5}] with
                // myUid "a" shows ¥1.50.
                val claims: JSONArray = data.getJSONArray("claims") ?: JSONArray()
                for (i in 0 until claims.size) {
                    val item: JSONObject = claims.getJSONObject(i) ?: continue
                    if (item.getString("uid") == myUid) {
                        val amount = item.getDoubleValue("amount")
                        RedPacketMsgHelper.markClaimed(packetNo, amount, data.getIntValue("status"), clientMsgNO)
                        showGrabbed(amount, false)
                        return@runOnUiThread
                    }
                }

                // Reached only when the current user is not among the claimants.
                val status = data.getIntValue("status")
                // status 1: the packet has been fully claimed
                if (status == 1) {
                    updateLocalStatus(clientMsgNO, status)
                    RedPacketLuckKingHelper.cacheFromDetail(packetNo, data)
                    showExhausted()
                    // maybeShowLuckKing does nothing when count is 1 or less.
                    maybeShowLuckKing(data)
                } else {
                    openBtn.visibility = View.VISIBLE
                    // The open action is attached only while the packet is still claimable.
                    openBtn.setOnClickListener { startOpen() }
                }
            }
        }
    }

    /**
     * These extras were captured at launch and may be out of date. A claim takes precedence over
     * the exhausted status. If the cached amount is not positive, showGrabbed shows the
     * already-opened text instead of a figure.
     */
    private fun fallbackByIntent() {
        val status = intent.getIntExtra(EXTRA_STATUS, 0)
        val myClaimed = intent.getIntExtra(EXTRA_MY_CLAIMED, 0)
        when {
            myClaimed == 1 || RedPacketMsgHelper.isClaimed(packetNo) -> {
                showGrabbed(RedPacketMsgHelper.getGrabbedAmount(packetNo), false)
            }
            status == 1 -> showExhausted()
            else -> {
                // The button was already made visible in the failure branch of
                // syncStateFromServer.
                openBtn.setOnClickListener { startOpen() }
            }
        }
    }

    private fun startOpen() {
        // Ignores the tap while a request is running, after a result is shown, or when there is no
        // packet number.
        if (opening || opened || packetNo.isEmpty()) {
            return
        }
        // Checking the cache again at tap time shows a claim recorded since the sync, without
        // sending an open request.
        if (RedPacketMsgHelper.isClaimed(packetNo)) {
            showGrabbed(RedPacketMsgHelper.getGrabbedAmount(packetNo), false)
            return
        }

        opening = true
        openBtn.isEnabled = false
        // The rotation acts as the busy indicator; it is cleared on failure or by showGrabbed.
        openBtn.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.red_packet_open_rotate)
        )
        loadingPb.visibility = View.VISIBLE

        WalletModel.getInstance().openRedPacket(packetNo) { code, msg, data ->
            runOnUiThread {
                loadingPb.visibility = View.GONE
                opening = false
                if (code == 200 && data != null) {
                    // Prefers grabbed_amount; when it is zero or missing, getDoubleValue returns 0
                    // and amount is used. For example, grabbed_amount 0 with amount 3.2 shows
                    // ¥3.20.
                    val grabbed = data.getDoubleValue("grabbed_amount").let {
                        if (it > 0) it else data.getDoubleValue("amount")
                    }
                    val user: UserInfoEntity = WKConfig.getInstance().userInfo
                    // The balance from the response overwrites the stored user's wallet balance
                    // and is saved.
                    user.wallet_balance = data.getDoubleValue("balance")
                    WKConfig.getInstance().saveUserInfo(user)
                    RedPacketMsgHelper.markClaimed(packetNo, grabbed, data.getIntValue("status"), clientMsgNO)
                    // When this claim empties a multi-person packet, the detail is fetched again
                    // to find the luck king. The reply is asynchronous and usually arrives after
                    // showGrabbed below.
                    if (data.getIntValue("status") == 1 && count > 1) {
                        WalletModel.getInstance().getRedPacket(packetNo) { detCode, _, detail ->
                            runOnUiThread {
                                if (detCode == 200 && detail != null) {
                                    RedPacketLuckKingHelper.cacheFromDetail(packetNo, detail)
                                    RedPacketMsgHelper.updateLocalClaimed(clientMsgNO, 1)
                                    maybeShowLuckKing(detail)
                                }
                            }
                        }
                    }
                    // Runs straight away, without waiting for the detail request above.
                    showGrabbed(grabbed, true)
                } else {
                    // On failure the button is restored so the user can retry; opening was already
                    // reset above.
                    openBtn.clearAnimation()
                    openBtn.isEnabled = true
                    WKToastUtils.getInstance().showToastNormal(msg)
                }
            }
        }
    }

    /**
     * Only the first call has any effect, whichever path makes it.
     */
    private fun showGrabbed(amount: Double, playAnimation: Boolean) {
        if (opened) {
            return
        }
        opened = true
        openBtn.clearAnimation()
        // With the animation, the button stays until its fade-out ends.
        if (!playAnimation) openBtn.visibility = View.GONE
        resultLayout.visibility = View.VISIBLE
        // An amount of zero or less shows the already-opened text in a smaller font instead of a
        // figure.
        if (amount > 0) {
            grabbedAmountTv.text = String.format(Locale.getDefault(), "¥%.2f", amount)
            grabbedAmountTv.textSize = 48f
        } else {
            grabbedAmountTv.text = getString(R.string.red_packet_already_opened)
            grabbedAmountTv.textSize = 18f
        }
        if (playAnimation) {
            resultLayout.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.red_packet_scale_in)
            )
            // Fades and shrinks the button over 250 ms and hides it when the animation ends. Its
            // alpha and scale are not restored afterwards.
            openBtn.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        openBtn.visibility = View.GONE
                    }
                })
                .start()
        }
        if (count > 1) {
            detailBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Does not check opened, but sets it, so a later startOpen or showGrabbed call returns early.
     */
    private fun showExhausted() {
        opened = true
        openBtn.visibility = View.GONE
        resultLayout.visibility = View.VISIBLE
        grabbedAmountTv.text = getString(R.string.red_packet_exhausted)
        grabbedAmountTv.textSize = 16f
        if (count > 1) {
            detailBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Writes only when there is a message number and the status is 1.
     */
    private fun updateLocalStatus(clientMsgNO: String, status: Int) {
        if (clientMsgNO.isNotEmpty() && status == 1) {
            RedPacketMsgHelper.updateLocalClaimed(clientMsgNO, status)
        }
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish() so the exit uses the fade-out.
        overridePendingTransition(0, R.anim.red_packet_fade_out)
    }

    private fun openDetail() {
        startActivity(
            RedPacketDetailActivity.intent(
                this,
                packetNo,
                fromUid,
                remark,
                channelId,
                channelType
            )
        )
    }

    private fun maybeShowLuckKing(data: JSONObject?) {
        if (count <= 1) {
            return
        }
        // If parse returns null, the luck-king row stays hidden.
        val luckKing = RedPacketLuckKingHelper.parse(data) ?: return
        luckKingResultLayout.visibility = View.VISIBLE
        // The luck_king_name from the API is used only when no contact remark or channel name is
        // found.
        luckKingResultNameTv.text = resolveName(
            luckKing.uid,
            data?.getString("luck_king_name") ?: ""
        )
        luckKingResultAmountTv.text = String.format(Locale.getDefault(), "¥%.2f", luckKing.amount)
    }

    // Prefers the contact remark, then the channel name, then the API-supplied name, then the uid
    private fun resolveName(uid: String, apiName: String = ""): String {
        // An empty uid returns apiName as given, untrimmed and possibly empty.
        if (uid.isEmpty()) {
            return apiName
        }
        // The current user is shown with a fixed self label instead of a looked-up name.
        if (uid == WKConfig.getInstance().uid) {
            return "我"
        }
        // Looks up the uid as a personal channel.
        val channel: WKChannel? = WKIM.getInstance().channelManager.getChannel(uid, WKChannelType.PERSONAL)
        val channelRemark = channel?.channelRemark?.takeIf { it.isNotEmpty() }
        val channelName = channel?.channelName?.takeIf { it.isNotEmpty() }
        // An API name that is blank or equal to the uid is dropped, so the uid fallback applies.
        // For example, " bob " becomes "bob".
        val trimmedApiName = apiName.trim().takeIf { it.isNotEmpty() && it != uid }
        return channelRemark ?: channelName ?: trimmedApiName ?: uid
    }
}
