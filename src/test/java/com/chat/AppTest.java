package com.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.host.AppStart;
import com.chat.server.ApiServer;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the app tests: the Application is up (Robolectric creates it from the manifest), the API
 * server stand-in runs on loopback and the app points at it. The IM stand-in keeps its store for the
 * whole run, so tests use fresh channel ids ({@link #id}).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; answers from background threads arrive there. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void login(String uid) {
        AppStart.login(server, uid);
    }

    protected static String id(String prefix) {
        return prefix + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Delivers a message to this device the way the IM server would. */
    protected static WKMsg deliver(String channelId, byte channelType, String fromUid, WKMessageContent content) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = channelType;
        msg.fromUID = fromUid;
        msg.type = content.type;
        try {
            JSONObject json = content.encodeMsg();
            json.put("type", content.type);
            msg.content = json.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
        ShadowLooper.idleMainLooper();
        return msg;
    }

    /** Opens the chat screen of a channel, as the app does. */
    protected static ActivityController<ChatActivity> chat(String channelId, int channelType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channel_id", channelId).putExtra("channel_type", channelType);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** The last message of a channel in the IM stand-in. */
    protected static WKMsg last(String channelId, byte channelType) {
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithChannel(channelId, channelType);
        return msgs.get(msgs.size() - 1);
    }

    /** Lets pending main-thread work run, lays the list out and gives the row at the position. */
    protected static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
