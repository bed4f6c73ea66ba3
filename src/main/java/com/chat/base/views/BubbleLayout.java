/*
 * Sets a message bubble's background from its direction and its place in a run of messages. CENTER
 * and BOTTOM mean the bubble continues from a previous message, and CENTER and TOP mean it
 * continues into a next one. The joined corners on the sender's side shrink from 10dp to 4dp.
 */
package com.chat.base.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKMsgBgType;

/**
 * 消息气泡：发出绿色、收到白色；同一发送者的连续消息在发送方一侧用小圆角相连。
 */
public class BubbleLayout extends LinearLayout {

    private static final int SEND_COLOR = Color.parseColor("#95EC69");
    private static final int RECEIVED_COLOR = Color.WHITE;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAll(WKMsgBgType bgType, WKChatIteMsgFromType from, int msgType) {
        if (msgType == 2001) {
            // 红包卡片自带背景
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        float big = dp(10);
        float small = dp(4);
        boolean joinTop = bgType == WKMsgBgType.CENTER || bgType == WKMsgBgType.BOTTOM;
        boolean joinBottom = bgType == WKMsgBgType.CENTER || bgType == WKMsgBgType.TOP;
        boolean send = from == WKChatIteMsgFromType.SEND;
        // For example, a received CENTER bubble gets 4dp top-left and bottom-left corners with
        // 10dp on the right. A sent TOP bubble gets only a 4dp bottom-right corner.
        float topLeft = big, topRight = big, bottomRight = big, bottomLeft = big;
        if (send) {
            if (joinTop) topRight = small;
            if (joinBottom) bottomRight = small;
        } else {
            if (joinTop) topLeft = small;
            if (joinBottom) bottomLeft = small;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(send ? SEND_COLOR : RECEIVED_COLOR);
        // setCornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each value appears twice.
        bg.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        setBackground(bg);
    }

    private float dp(float value) {
        // Not rounded, unlike AndroidUtilities.dp, and uses this view's resources.
        return value * getResources().getDisplayMetrics().density;
    }
}
