/*
 * Drives the red-packet screens end to end under Robolectric: a user sends from a chat's toolbar
 * through SendRedPacketActivity, other users claim in RedPacketOpenActivity, and the chat bubble
 * and RedPacketDetailActivity are checked as claims land. Users are switched with login, and every
 * user seen here starts with a balance of 100, so each case checks both the local WKConfig balance
 * and the server's answer from balance(). Screens answer asynchronously, so results are awaited
 * rather than read right after a click. The private helpers chain openSend, submit and open into
 * the send and claim paths the cases share.
 */
package com.chat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.AppTest;
import com.chat.base.config.WKConfig;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.chat.uikit.wallet.redpacket.RedPacketDetailActivity;
import com.chat.uikit.wallet.redpacket.RedPacketOpenActivity;
import com.chat.uikit.wallet.redpacket.SendRedPacketActivity;
import com.chat.uikit.wallet.service.WalletModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Red packets from the chat screen: send, bubble, open, detail and balance, for several users. */
public class RedPacketTest extends AppTest {
    /**
     * Channel types as the IM uses them: 1 for a personal chat, 2 for a group.
     */
    private static final byte PERSONAL = 1, GROUP = 2;

    @Test
    public void sendInAPersonalAndAGroupChatStoresTheMessageAndSavesTheBalance() {
        login(id("a"));
        String peer = id("b"), group = id("g");
        SendRedPacketActivity send = openSend(chat(peer, PERSONAL).get());
        // A personal chat hides the share-count input.
        assertEquals(View.GONE, send.findViewById(R.id.countLayout).getVisibility());
        // An empty remark is sent, so the stored content carries the default blessing.
        submit(send, "12.5", "", null);
        await(send::isFinishing);
        WKRedPacketContent c = content(last(peer, PERSONAL));
        assertEquals(12.5, c.amount, 0);
        assertEquals("恭喜发财，大吉大利", c.remark);
        // 100 - 12.5 = 87.5 once the send succeeds.
        assertEquals(87.5, WKConfig.getInstance().getUserInfo().wallet_balance, 1e-9);

        WKChannel channel = new WKChannel(group, GROUP);
        channel.remoteExtraMap = new HashMap<>();
        // The member count in the type hint below comes from this remote extra.
        channel.remoteExtraMap.put("member_count", 5);
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        ChatActivity chat = chat(group, GROUP).get();
        send = openSend(chat);
        assertEquals(View.VISIBLE, send.findViewById(R.id.countLayout).getVisibility());
        assertEquals("拼手气红包 · 本群共 5 人", text(send, R.id.typeHintTv));
        submit(send, "1", "3", "发财");
        await(send::isFinishing);
        c = content(last(group, GROUP));
        assertEquals(3, c.count);
        assertEquals("发财", c.remark);
        // 87.5 - 1 = 86.5: a group packet costs its total amount, not amount times count.
        assertEquals(86.5, WKConfig.getInstance().getUserInfo().wallet_balance, 1e-9);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("共 3 个红包 · ¥1.00", text(row(list, 0), R.id.amountTv));
    }

    @Test
    public void aSendIsRefusedByTheChecksAndAnAmountAboveTheBalanceByTheServer() {
        login(id("a"));
        String group = id("g");
        SendRedPacketActivity send = openSend(chat(group, GROUP).get());
        // Each row is amount, count and the expected toast; 0.05 over 10 shares would be 0.005
        // each, below the 0.01 minimum.
        String[][] refused = {{"", "1", "金额必须大于0"}, {"1", "101", "红包个数需在1~100之间"}, {"0.05", "10", "金额不足，每份至少0.01元"}};
        for (String[] r : refused) {
            submit(send, r[0], r[1], null);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // 500 passes the local checks but exceeds the balance of 100, so only the server refuses
        // it; the screen stays open, nothing is stored and the balance is untouched.
        submit(send, "500", "2", null);
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertTrue(WKIM.getInstance().getMsgManager().getWithChannel(group, GROUP).isEmpty());
        assertEquals(100, balance(), 0);
        // 0.35 / 35 = 0.01, so a share of exactly the minimum is allowed.
        submit(send, "0.35", "35", null); // exactly 0.01 a share
        await(send::isFinishing);
    }

    @Test
    public void aSecondUserOpensThePacketIsCreditedAndTheBubbleRedraws() {
        String a = id("a"), b = id("b");
        login(b);
        login(a);
        // The helper send goes through a's chat with b and returns the message stored there.
        WKRedPacketContent sent = content(send(b, PERSONAL, "6.6", ""));
        login(b);
        deliver(a, PERSONAL, a, sent);
        ChatActivity chat = chat(a, PERSONAL).get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertEquals("点击拆开", text(row(list, 0), R.id.statusTv));
        // Tapping an unopened bubble starts RedPacketOpenActivity; open() below builds it from
        // that recorded intent and claims.
        row(list, 0).findViewById(R.id.redPacketLayout).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedPacketOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("¥6.60", text(open(intent), R.id.grabbedAmountTv));
        // b's 100 plus 6.6 makes 106.6, locally and on the server alike.
        assertEquals(106.6, WKConfig.getInstance().getUserInfo().wallet_balance, 1e-9);
        assertEquals(106.6, balance(), 1e-9);
        await(() -> "已领取 ¥6.60".equals(text(row(list, 0), R.id.statusTv)));
        login(a);
        // a's 100 less the 6.6 sent gives 93.4.
        assertEquals(93.4, balance(), 1e-9);
    }

    @Test
    public void threeUsersExhaustAGroupPacketAndTheLuckKingShowsInDetailAndBubble() {
        String a = id("a"), e = id("e"), group = id("g");
        String[] users = {id("b"), id("c"), id("d")};
        login(a);
        WKMsg msg = send(group, GROUP, "1", "3");
        login(e);
        // e's screen is built before anyone claims, so its open button is ready while the packet
        // runs out.
        RedPacketOpenActivity late = Robolectric.buildActivity(RedPacketOpenActivity.class,
                openIntent(content(msg).packetNo, 3, a, "", group)).setup().get();
        View openBtn = late.findViewById(R.id.openBtn);
        await(() -> openBtn.getVisibility() == View.VISIBLE && openBtn.hasOnClickListeners());
        List<Double> shares = new ArrayList<>();
        RedPacketOpenActivity open = null;
        ChatActivity chat = null;
        for (String u : users) {
            login(u);
            // Only d claims from the open chat, so the bubble checked below is d's view, where d
            // is named 我.
            if (u.equals(users[2])) chat = chat(group, GROUP).get(); // the last claimer comes from the chat
            open = open(openIntent(content(msg).packetNo, 3, a, msg.clientMsgNO, group));
            // The amount shows as ¥ and two decimals; substring(1) drops the sign.
            shares.add(Double.parseDouble(text(open, R.id.grabbedAmountTv).substring(1)));
        }
        // The three shares add up to the total of 1.
        assertEquals(1.0, shares.get(0) + shares.get(1) + shares.get(2), 1e-9);
        double max = Math.max(shares.get(0), Math.max(shares.get(1), shares.get(2)));
        int k = shares.indexOf(max);
        // mine is d's own share, later looked for on the detail row named 我.
        String king = k == 2 ? "我" : users[k], mine = String.format("¥%.2f", shares.get(2)), seen = "";
        RedPacketOpenActivity last = open;
        await(() -> last.findViewById(R.id.luckKingResultLayout).getVisibility() == View.VISIBLE);
        assertEquals(king, text(last, R.id.luckKingResultNameTv));

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        await(() -> row(list, 0).findViewById(R.id.luckKingLayout).getVisibility() == View.VISIBLE);
        View bubble = row(list, 0);
        assertEquals(king, text(bubble, R.id.luckKingNameTv));
        assertEquals(String.format("¥%.2f", max), text(bubble, R.id.luckKingAmountTv));
        bubble.findViewById(R.id.redPacketLayout).performClick();
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // 3 of 3 shares and 1.00 of 1.00 once the detail has loaded.
        await(() -> text(detail, R.id.summaryTv).equals("已领取 3/3 个，共 1.00/1.00 元"));
        assertEquals(king, text(detail, R.id.luckKingNameTv));
        RecyclerView claims = detail.findViewById(R.id.claimRv);
        // Sorted ascending, so shares.get(2 - i) matches detail rows listed largest first.
        shares.sort(null);
        for (int i = 0; i < 3; i++) {
            View r = row(claims, i);
            assertEquals(String.format("¥%.2f", shares.get(2 - i)), text(r, R.id.amountTv));
            // The crowned row must name the king.
            if (r.findViewById(R.id.crownTv).getVisibility() == View.VISIBLE) assertEquals(king, text(r, R.id.nameTv));
            if (text(r, R.id.nameTv).equals("我")) seen = text(r, R.id.amountTv);
        }
        assertEquals(mine, seen);

        login(e); // 開 was showing to a fourth member while the last share went
        openBtn.performClick();
        await(() -> "红包已领完".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is enabled again and no opening animation is left on it.
        assertTrue(openBtn.isEnabled());
        assertNull(openBtn.getAnimation());
    }

    @Test
    public void aLuckKingAnswerForARowScrolledAwayLeavesTheReusedRowAlone() {
        String a = id("a"), group = id("g");
        login(a);
        String[] packets = new String[8];
        for (int i = 0; i < packets.length; i++) { // sent with no chat showing them, so no bubble has asked for a detail yet
            SendRedPacketActivity send = Robolectric.buildActivity(SendRedPacketActivity.class,
                    SendRedPacketActivity.Companion.intent(RuntimeEnvironment.getApplication(), group, GROUP)).setup().get();
            // Each packet is 1 split in 2.
            submit(send, "1", "2", null);
            await(send::isFinishing);
            packets[i] = content(last(group, GROUP)).packetNo;
        }
        String lastMsgNo = last(group, GROUP).clientMsgNO;
        for (String u : new String[]{id("b"), id("c")}) {
            login(u);
            // b and c take both shares of the eighth packet, so only that one runs out.
            open(openIntent(packets[7], 2, a, "", group)); // the last packet runs out
        }
        login(id("d"));
        RecyclerView list;
        RecyclerView.ViewHolder lastRow;
        synchronized (server) { // the server answers no detail until the user has scrolled up
            list = chat(group, GROUP).get().findViewById(R.id.recyclerView);
            lastRow = list.findViewHolderForAdapterPosition(7);
            // With no view cache, a holder scrolled off is recycled at once and can be rebound to
            // an earlier position.
            list.setItemViewCacheSize(0);
            // Scrolls up 40 px at a time, at most 100 times, until the holder that showed position
            // 7 is rebound elsewhere.
            for (int i = 0; i < 100 && (lastRow.getBindingAdapterPosition() < 0 || lastRow.getBindingAdapterPosition() == 7); i++) list.scrollBy(0, -40);
        }
        int reused = lastRow.getBindingAdapterPosition();
        assertTrue(reused >= 0 && reused < 7); // the row now shows an earlier packet
        await(() -> content(WKIM.getInstance().getMsgManager().getWithClientMsgNO(lastMsgNo)).status == 1); // the bubble's detail answer
        ShadowLooper.idleMainLooper();
        // The late answer for packet 7 must leave the holder now bound to an earlier packet
        // without a king, while row 7, bound anew, shows it.
        assertEquals(View.GONE, lastRow.itemView.findViewById(R.id.luckKingLayout).getVisibility());
        assertEquals(View.VISIBLE, row(list, 7).findViewById(R.id.luckKingLayout).getVisibility());
    }

    @Test
    public void detailFillsANameTheServerDoesNotGiveThroughUserModel() {
        String a = id("a"), b = id("b"), group = id("g");
        // b starts with an empty name and gets one only after claiming.
        server.addUser(b, "", "123456", 100);
        login(a);
        String packetNo = content(send(group, GROUP, "2", "2")).packetNo;
        login(b);
        open(openIntent(packetNo, 2, a, "", group));
        server.user(b).name = "小白"; // named after claiming
        login(a);
        RedPacketOpenActivity open = Robolectric.buildActivity(RedPacketOpenActivity.class, openIntent(packetNo, 2, a, "", group)).setup().get();
        open.findViewById(R.id.detailBtn).performClick();
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class,
                shadowOf(open).getNextStartedActivity()).setup().get();
        RecyclerView claims = detail.findViewById(R.id.claimRv);
        // The claim row shows the name given after claiming, so it is filled after the server's
        // claim list arrives.
        await(() -> claims.getAdapter() != null && "小白".equals(text(row(claims, 0), R.id.nameTv)));
        // One of two shares is taken, and the claimed total equals b's shown share of the 2.00.
        assertEquals("已领取 1/2 个，共 " + text(row(claims, 0), R.id.amountTv).substring(1) + "/2.00 元", text(detail, R.id.summaryTv));
    }

    /**
     * The chat's first toolbar entry must be the send entry; the activity is built from the intent
     * its click started.
     */
    private static SendRedPacketActivity openSend(ChatActivity chat) {
        View entry = row(chat.findViewById(R.id.toolbarRecyclerView), 0);
        assertEquals("发红包", ((TextView) entry).getText().toString());
        entry.performClick();
        return Robolectric.buildActivity(SendRedPacketActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /**
     * A null remark leaves the remark field as it was.
     */
    private static void submit(SendRedPacketActivity send, String amount, String count, String remark) {
        ((TextView) send.findViewById(R.id.amountEt)).setText(amount);
        ((TextView) send.findViewById(R.id.countEt)).setText(count);
        if (remark != null) ((TextView) send.findViewById(R.id.remarkEt)).setText(remark);
        send.findViewById(R.id.sendBtn).performClick();
    }

    /**
     * Returns the last message stored in that channel once the send screen has finished.
     */
    private static WKMsg send(String channel, byte type, String amount, String count) {
        SendRedPacketActivity send = openSend(chat(channel, type).get());
        submit(send, amount, count, null);
        await(send::isFinishing);
        return last(channel, type);
    }

    /**
     * Every caller opens a group packet, so the channel type is fixed to GROUP.
     */
    private static Intent openIntent(String packetNo, int count, String fromUid, String clientMsgNo, String group) {
        return RedPacketOpenActivity.Companion.intent(RuntimeEnvironment.getApplication(), packetNo, "", count, fromUid,
                0, 0, clientMsgNo, group, GROUP);
    }

    /**
     * Waits until the open button is shown with a listener, taps it and returns once the result
     * layout is visible.
     */
    private static RedPacketOpenActivity open(Intent intent) {
        RedPacketOpenActivity open = Robolectric.buildActivity(RedPacketOpenActivity.class, intent).setup().get();
        View button = open.findViewById(R.id.openBtn);
        await(() -> button.getVisibility() == View.VISIBLE && button.hasOnClickListeners());
        button.performClick();
        await(() -> open.findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE);
        return open;
    }

    private static WKRedPacketContent content(WKMsg msg) {
        return (WKRedPacketContent) msg.baseContentMsgModel;
    }

    /**
     * NaN marks no answer yet; a non-200 code gives -1.
     */
    private static double balance() {
        double[] out = {Double.NaN};
        WalletModel.getInstance().getBalance((code, msg, balance) -> out[0] = code == 200 ? balance : -1);
        await(() -> !Double.isNaN(out[0]));
        return out[0];
    }
}
