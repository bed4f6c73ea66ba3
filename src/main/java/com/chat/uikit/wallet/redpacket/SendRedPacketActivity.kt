/*
 * Collects an amount, a packet count and a remark for a red packet in one chat channel, checks
 * them, and asks WalletModel.sendRedPacket to create the packet. onCreate reads the channel from
 * the launch extras and sets up the form differently for personal and group channels. submit
 * validates the input and sends the request. Its callback runs on the UI thread, where it stores
 * the returned wallet balance and passes a WKRedPacketContent to sendImMessage. sendImMessage
 * posts that content into the same channel. Launch the screen through the companion's intent so
 * both extras are set.
 */
package com.chat.uikit.wallet.redpacket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chat.base.config.WKConfig
import com.chat.base.utils.SoftKeyboardUtils
import com.chat.base.utils.WKToastUtils
import com.chat.uikit.R
import com.chat.uikit.chat.manager.WKSendMsgUtils
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.chat.uikit.wallet.service.WalletModel
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKChannelType
import com.xinbida.wukongim.entity.WKMsg

class SendRedPacketActivity : AppCompatActivity() {

    private var channelId: String = ""
    /**
     * The default of 1 is the same fallback used when the launch intent has no channel type.
     */
    private var channelType: Int = 1
    /**
     * Decides whether the count field is shown and checked, and whether the count is taken from
     * the user or fixed at 1.
     */
    private var isGroup: Boolean = false

    private lateinit var amountEt: EditText
    private lateinit var countEt: EditText
    private lateinit var remarkEt: EditText
    private lateinit var countLayout: LinearLayout
    private lateinit var sendBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_send_red_packet)

        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID) ?: ""
        channelType = intent.getIntExtra(EXTRA_CHANNEL_TYPE, 1)
        // Anything but a personal chat is treated as a group
        isGroup = channelType != WKChannelType.PERSONAL.toInt()

        amountEt = findViewById(R.id.amountEt)
        countEt = findViewById(R.id.countEt)
        remarkEt = findViewById(R.id.remarkEt)
        countLayout = findViewById(R.id.countLayout)
        sendBtn = findViewById(R.id.sendBtn)

        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }

        val typeHint = findViewById<TextView>(R.id.typeHintTv)
        if (isGroup) {
            countLayout.visibility = View.VISIBLE
            // The member count is always read from the cached group channel. A missing or
            // non-Int "member_count" shows as 0.
            val channel = WKIM.getInstance().channelManager.getChannel(channelId, WKChannelType.GROUP)
            val remoteExtra = channel?.remoteExtraMap
            val memberCount = if (remoteExtra != null && remoteExtra.containsKey("member_count")) {
                val mc = remoteExtra["member_count"]
                if (mc is Int) mc else 0
            } else 0
            typeHint.text = getString(R.string.red_packet_group_type, memberCount)
        } else {
            typeHint.text = getString(R.string.red_packet_personal_type)
        }

        // The remark starts as the hint text, and submit falls back to that same string if the
        // remark is cleared.
        remarkEt.setText(getString(R.string.red_packet_remark_hint))

        sendBtn.setOnClickListener { submit() }

        // Posting waits until the field is attached and laid out, so the keyboard request has a
        // view to focus.
        amountEt.post {
            SoftKeyboardUtils.getInstance().showSoftKeyBoard(this, amountEt)
        }
    }

    private fun submit() {
        // Blank or malformed text gives null, which is rejected here together with zero and
        // negative amounts.
        val amount = amountEt.text?.toString()?.trim()?.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            WKToastUtils.getInstance().showToastNormal("金额必须大于0")
            return
        }

        // Personal chats always send a single packet.
        var count = 1
        if (isGroup) {
            // A missing or non-numeric count becomes 0, which then fails the 1 to 100 range check.
            count = countEt.text?.toString()?.trim()?.toIntOrNull() ?: 0
            if (count < 1 || count > 100) {
                WKToastUtils.getInstance().showToastNormal("红包个数需在1~100之间")
                return
            }
            // The amount is rounded to cents so that each packet holds at least one cent. For
            // example, 0.05 with 6 packets gives 5 < 6 and is rejected, while 0.06 with 6 packets
            // passes.
            if (Math.round(amount * 100) < count) {
                WKToastUtils.getInstance().showToastNormal("金额不足，每份至少0.01元")
                return
            }
        }

        var remark = remarkEt.text?.toString()?.trim() ?: ""
        if (TextUtils.isEmpty(remark)) {
            remark = getString(R.string.red_packet_remark_hint)
        }

        // The button stays disabled until the callback runs, which blocks a second submit. The
        // callback re-enables it on both success and failure.
        sendBtn.isEnabled = false
        // The count and remark are copied into vals so the callback uses exactly the values that
        // were submitted.
        val finalCount = count
        val finalRemark = remark
        WalletModel.getInstance().sendRedPacket(channelId, channelType, amount, finalCount, finalRemark) { code, msg, data ->
            runOnUiThread {
                sendBtn.isEnabled = true
                // Success needs both code 200 and a data object. Any other result shows the
                // server's message and leaves the form open.
                if (code == 200 && data != null) {
                    val content = WKRedPacketContent()
                    content.amount = data.getDoubleValue("amount")
                    content.remark = data.getString("remark")
                    if (TextUtils.isEmpty(content.remark)) {
                        content.remark = finalRemark
                    }
                    content.packetNo = data.getString("packet_no")
                    // Without a packet number no chat message is sent, and the activity stays
                    // open.
                    if (TextUtils.isEmpty(content.packetNo)) {
                        WKToastUtils.getInstance().showToastNormal("红包数据异常")
                        return@runOnUiThread
                    }
                    content.status = 0
                    content.myClaimed = 0
                    // When total_count is zero or less, the count that was submitted is used
                    // instead.
                    content.count = data.getIntValue("total_count")
                    if (content.count <= 0) {
                        content.count = finalCount
                    }
                    val userInfo = WKConfig.getInstance().userInfo
                    // The cached user info takes the balance reported by the server and is saved
                    // before the message goes out.
                    userInfo.wallet_balance = data.getDoubleValue("balance")
                    WKConfig.getInstance().saveUserInfo(userInfo)
                    sendImMessage(content)
                    WKToastUtils.getInstance().showToastNormal("红包已发送")
                    finish()
                } else {
                    WKToastUtils.getInstance().showToastNormal(msg)
                }
            }
        }
    }

    /**
     * Wraps the content in a WKMsg for this activity's channel. It uses the cached channel info if
     * there is any, and otherwise a bare WKChannel built from the id and type.
     */
    private fun sendImMessage(content: WKRedPacketContent) {
        val msg = WKMsg()
        msg.channelID = channelId
        msg.channelType = channelType.toByte()
        // Red packet message content type
        msg.type = WKRedPacketContent.TYPE
        msg.baseContentMsgModel = content
        val channel = WKIM.getInstance().channelManager.getChannel(channelId, channelType.toByte())
        msg.setChannelInfo(channel ?: WKChannel(channelId, channelType.toByte()))
        WKSendMsgUtils.getInstance().sendMessage(msg)
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_TYPE = "channel_type"

        @JvmStatic
        fun intent(context: Context, channelId: String, channelType: Int): Intent {
            return Intent(context, SendRedPacketActivity::class.java).apply {
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_CHANNEL_TYPE, channelType)
            }
        }
    }
}
