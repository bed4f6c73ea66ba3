package com.chat;

import com.chat.host.AppStart;
import com.chat.server.ApiServer;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
}
