/*
 * Finds the red packet claimant with the best luck from a detail JSON object and caches that uid
 * and amount per packet number in per-user shared preferences. cacheFromDetail chains parse into
 * cache, and getCached reads the pair back. shouldFetchDetail keeps an in-memory record so each
 * packet's detail is requested at most once per process.
 */
package com.chat.uikit.chat

import com.alibaba.fastjson.JSONObject
import com.chat.base.config.WKSharedPreferencesUtil

import java.util.Collections

/**
 * 红包手气最佳：优先 status=1 时的手气王字段，其次 claims 最大额；结果按红包号缓存。
 */
object RedPacketLuckKingHelper {

    /**
     * Synchronized so that concurrent calls to shouldFetchDetail cannot both add the same packet.
     * Entries are never removed in this code.
     */
    private val requested = Collections.synchronizedSet(mutableSetOf<String>())

    private fun uidKey(packetNo: String) = "rp_lk_uid_$packetNo"

    private fun amountKey(packetNo: String) = "rp_lk_amount_$packetNo"

    fun parse(data: JSONObject?): Info? {
        data ?: return null
        // total_count is used when positive; otherwise count is used.
        val total = when {
            data.getIntValue("total_count") > 0 -> data.getIntValue("total_count")
            else -> data.getIntValue("count")
        }
        // No result unless status is 1 and the packet has more than one share.
        if (data.getIntValue("status") != 1 || total <= 1) return null

        val apiUid = data.getString("luck_king_uid").orEmpty()
        val apiAmount = data.getDoubleValue("luck_king_amount")
        // The server's fields are used only when both the uid is non-empty and the amount is
        // positive.
        if (apiUid.isNotEmpty() && apiAmount > 0) {
            return Info(apiUid, apiAmount)
        }

        val claims = data.getJSONArray("claims") ?: return null
        var bestUid = ""
        var bestAmount = 0.0
        for (i in 0 until claims.size) {
            val claim = claims.getJSONObject(i) ?: continue
            val amount = claim.getDoubleValue("amount")
            val uid = claim.getString("uid").orEmpty()
            // Claims with an empty uid are skipped, and ">=" makes a later claim win a tie. For
            // example, A 5.0 followed by B 5.0 gives B.
            if (uid.isNotEmpty() && amount >= bestAmount) {
                bestAmount = amount
                bestUid = uid
            }
        }
        if (bestUid.isEmpty() || bestAmount <= 0) return null
        return Info(bestUid, bestAmount)
    }

    fun cache(packetNo: String?, info: Info?) {
        if (packetNo.isNullOrEmpty() || info == null) return
        WKSharedPreferencesUtil.getInstance().putSPWithUID(uidKey(packetNo), info.uid)
        WKSharedPreferencesUtil.getInstance().putSPWithUID(amountKey(packetNo), info.amount.toString())
    }

    fun cacheFromDetail(packetNo: String?, data: JSONObject?) {
        cache(packetNo, parse(data))
    }

    fun getCached(packetNo: String?): Info? {
        if (packetNo.isNullOrEmpty()) return null
        val uid = WKSharedPreferencesUtil.getInstance().getSPWithUID(uidKey(packetNo)).orEmpty()
        if (uid.isEmpty()) return null
        val amount = WKSharedPreferencesUtil.getInstance()
            .getSPWithUID(amountKey(packetNo))
            .toDoubleOrNull() ?: 0.0
        if (amount <= 0) return null
        return Info(uid, amount)
    }

    fun shouldFetchDetail(packetNo: String?): Boolean {
        if (packetNo.isNullOrEmpty()) return false
        // Set.add returns true only on the first call for a packet, so later callers are told not
        // to fetch.
        return requested.add(packetNo)
    }

    data class Info(val uid: String, val amount: Double)
}
