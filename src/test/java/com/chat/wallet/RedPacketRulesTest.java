/*
 * Checks the red-packet rules without starting any screen: how RedPacketMsgHelper turns content
 * JSON into a WKRedPacketContent, how claimed and run-out marks are kept per logged-in user and
 * applied to contents, and how RedPacketLuckKingHelper picks and caches a luck king. The state
 * checks switch users with login so that one user's marks must stay hidden from the next.
 */
package com.chat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.chat.AppTest;
import com.chat.uikit.chat.RedPacketLuckKingHelper;
import com.chat.uikit.chat.RedPacketLuckKingHelper.Info;
import com.chat.uikit.chat.RedPacketMsgHelper;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;

/** The rules the red-packet jobs rest on: content decoding, local claimed state, the luck king. */
public class RedPacketRulesTest extends AppTest {

    @Test
    public void decodingReadsBothKeySpellingsFallsBackAndTakesRedPacketsByTypeOrKey() {
        // The camelCase packetNo and total_count are read, the passed type 2001 makes it a red
        // packet, and a missing remark gives an empty string.
        WKRedPacketContent c = RedPacketMsgHelper.decode("{\"packetNo\":\"p1\",\"total_count\":4,\"myClaimed\":1}", 2001);
        assertEquals("p1", c.packetNo);
        assertEquals(4, c.count);
        assertEquals(1, c.myClaimed);
        assertEquals("", c.remark);
        // With both spellings present the snake_case value wins (p2, my_claimed 0), a count of 0
        // is read as 1, and the JSON type 2001 overrides the passed type 1.
        c = RedPacketMsgHelper.decode("{\"type\":2001,\"packet_no\":\"p2\",\"packetNo\":\"p3\",\"count\":0,\"my_claimed\":0,\"myClaimed\":1}", 1);
        assertEquals("p2", c.packetNo);
        assertEquals(1, c.count);
        assertEquals(0, c.myClaimed);
        // Neither the type nor a red-packet key marks this as a packet, so decode gives null.
        assertNull(RedPacketMsgHelper.decode("{\"type\":1,\"text\":\"hi\"}", 1));
        // Unparsable content with a red-packet type still decodes, with the default blessing as
        // its remark.
        assertEquals("恭喜发财，大吉大利", RedPacketMsgHelper.decode("not json", 2001).remark);
        WKMsg msg = new WKMsg();
        msg.type = 1;
        msg.content = "{\"amount\":3}";
        // The amount key alone is enough for ensureModel to retype the message to 2001 and attach
        // the decoded model.
        RedPacketMsgHelper.ensureModel(msg);
        assertEquals(2001, msg.type);
        assertEquals(3, ((WKRedPacketContent) msg.baseContentMsgModel).amount, 0);
    }

    @Test
    public void claimedStateIsPerUserAndAnExhaustedMarkAloneIsNotApplied() {
        String p = id("p");
        login(id("a"));
        WKMsg msg = new WKMsg();
        msg.channelID = id("g");
        msg.channelType = 2;
        WKRedPacketContent c = new WKRedPacketContent();
        c.packetNo = p;
        c.count = 3;
        msg.baseContentMsgModel = c;
        WKIM.getInstance().getMsgManager().saveMsg(msg);
        // The saved message's content gets status 1 but keeps myClaimed 0.
        RedPacketMsgHelper.markExhausted(p, msg.clientMsgNO); // run out by others: not claimed by me
        WKRedPacketContent stored = (WKRedPacketContent) WKIM.getInstance().getMsgManager().getWithClientMsgNO(msg.clientMsgNO).baseContentMsgModel;
        assertEquals(1, stored.status);
        assertEquals(0, stored.myClaimed);
        c = new WKRedPacketContent();
        c.packetNo = p;
        // A fresh content for the same packet takes nothing from the run-out mark alone, so both
        // values stay 0.
        RedPacketMsgHelper.applyLocalState(c);
        assertEquals(0, c.status + c.myClaimed);
        RedPacketMsgHelper.markClaimed(p, 1.23, 1, null);
        assertEquals(1.23, RedPacketMsgHelper.getGrabbedAmount(p), 0);
        // After markClaimed, the local state sets status and myClaimed so that together they make
        // 2.
        RedPacketMsgHelper.applyLocalState(c);
        assertEquals(2, c.status + c.myClaimed);
        login(id("b"));
        // The claim was recorded for user a only.
        assertFalse(RedPacketMsgHelper.isClaimed(p));
    }

    @Test
    public void luckKingPrefersTheServerFieldsThenTheLargestClaimAndIsCachedPerPacket() {
        RedPacketLuckKingHelper h = RedPacketLuckKingHelper.INSTANCE;
        String king = "\"luck_king_uid\":\"x\",\"luck_king_amount\":0.5}";
        // Status 0 gives no king even though the server named one.
        assertNull(h.parse(JSON.parseObject("{\"status\":0,\"total_count\":3," + king)));
        // A one-share packet gets no king either.
        assertNull(h.parse(JSON.parseObject("{\"status\":1,\"count\":1," + king)));
        assertEquals(new Info("x", 0.5), h.parse(JSON.parseObject("{\"status\":1,\"total_count\":3," + king)));
        // u1 and u2 tie at 0.4 and u2 is taken, so the later of equal largest claims wins.
        Info best = h.parse(JSON.parseObject("{\"status\":1,\"count\":3,\"claims\":"
                + "[{\"uid\":\"u1\",\"amount\":0.4},{\"uid\":\"u2\",\"amount\":0.4},{\"uid\":\"u3\",\"amount\":0.2}]}"));
        assertEquals(new Info("u2", 0.4), best);

        String p = id("p");
        login(id("a"));
        h.cache(p, best);
        // A null does not overwrite the cached king.
        h.cache(p, null);
        assertEquals(best, h.getCached(p));
        login(id("b"));
        assertNull(h.getCached(p));
        // The first ask for a packet is true and the second is false.
        assertTrue(h.shouldFetchDetail(p));
        assertFalse(h.shouldFetchDetail(p));
    }
}
