// Stand-in for the app's API server: wallet balance and red packets (split, claim, luck king).
package com.chat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.server.ApiServer.User;

import java.util.*;

import static com.chat.server.ApiServer.fail;
import static com.chat.server.ApiServer.json;
import static com.chat.server.ApiServer.yuan;

class WalletApi {
    static class Packet {
        String no, fromUid, remark;
        long cents;
        final Deque<Long> shares = new ArrayDeque<>();            // not yet claimed
        final Map<String, Long> claims = new LinkedHashMap<>();   // uid -> cents, in claim order
        final Map<String, String> names = new HashMap<>();        // uid -> the claimer's name when claiming
        int total() { return shares.size() + claims.size(); }
        int status() { return shares.isEmpty() ? 1 : 0; }
    }

    private final Map<String, Packet> packets = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    WalletApi(ApiServer s) {
        s.route("GET", "wallet/balance", r -> json("balance", r.user().balance()));
        s.route("POST", "wallet/redpacket/send", r -> {
            User u = r.user();
            JSONObject b = r.body;
            long cents = ApiServer.toCents(b.getDoubleValue("amount"));
            int count = b.getIntValue("count");
            if (cents <= 0) throw fail(400, "金额必须大于0");
            if (count < 1) throw fail(400, "红包个数至少为1");
            if (cents < count) throw fail(400, "每个红包至少0.01元");
            if (cents > u.cents) throw fail(400, "余额不足");
            Packet p = new Packet();
            p.no = "rp" + System.currentTimeMillis() + "_" + (++seq);
            p.fromUid = u.uid;
            p.remark = b.getString("remark") == null ? "" : b.getString("remark");
            p.cents = cents;
            p.shares.addAll(split(cents, count));
            packets.put(p.no, p);
            u.cents -= cents;
            return json("packet_no", p.no, "amount", yuan(cents), "remark", p.remark,
                    "total_count", count, "balance", u.balance());
        });
        s.route("POST", "wallet/redpacket/([^/]+)/open", r -> {
            User u = r.user();
            Packet p = packet(r.path(1));
            if (p.claims.containsKey(u.uid)) throw fail(400, "已领取过");
            if (p.shares.isEmpty()) throw fail(400, "红包已领完");
            long share = p.shares.poll();
            p.claims.put(u.uid, share);
            p.names.put(u.uid, u.name == null ? "" : u.name);
            u.cents += share;
            return json("grabbed_amount", yuan(share), "balance", u.balance(), "status", p.status());
        });
        s.route("GET", "wallet/redpacket/([^/]+)", r -> {
            r.user();
            Packet p = packet(r.path(1));
            long remain = 0;
            for (long c : p.shares) remain += c;
            JSONArray claims = new JSONArray();
            String kingUid = null;
            for (Map.Entry<String, Long> c : p.claims.entrySet()) {
                claims.add(json("uid", c.getKey(), "amount", yuan(c.getValue()), "name", p.names.get(c.getKey())));
                if (kingUid == null || c.getValue() > p.claims.get(kingUid)) kingUid = c.getKey();
            }
            User from = s.user(p.fromUid);
            JSONObject d = json("packet_no", p.no, "amount", yuan(p.cents), "total_amount", yuan(p.cents),
                    "remain_amount", yuan(remain), "count", p.total(), "total_count", p.total(),
                    "remain_count", p.shares.size(), "remark", p.remark, "status", p.status(),
                    "from_name", from == null ? "" : from.name, "claims", claims);
            if (p.status() == 1 && p.total() > 1) {
                d.put("luck_king_uid", kingUid);
                d.put("luck_king_amount", yuan(p.claims.get(kingUid)));
                d.put("luck_king_name", p.names.get(kingUid));
            }
            return d;
        });
    }

    private Packet packet(String no) {
        Packet p = packets.get(no);
        if (p == null) throw fail(404, "红包不存在");
        return p;
    }

    /** count shares of whole cents, each >= 1, summing to cents; random cut points when count > 1. */
    private List<Long> split(long cents, int count) {
        long spare = cents - count;
        long[] cuts = new long[count + 1];
        for (int i = 1; i < count; i++) cuts[i] = (long) (random.nextDouble() * (spare + 1));
        cuts[count] = spare;
        Arrays.sort(cuts, 1, count);
        List<Long> shares = new ArrayList<>();
        for (int i = 0; i < count; i++) shares.add(cuts[i + 1] - cuts[i] + 1);
        return shares;
    }
}
