/*
 * Robolectric tests of voice and video calls through the call activity and the TrtcCallSession
 * singleton. TRTCCloud here records entered room parameters and device state. Its static helpers
 * make a remote user enter, publish video or leave. Signals go out as messages, and each test
 * checks them as the last message in the personal channel with the peer. The fake server keeps
 * each call's joined and ended flags, which tests await after a call ends. The @After hook ends
 * any call still open, because the same session object spans all tests.
 */
package com.chat.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.AppTest;
import com.chat.server.CallApi;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.rtc.TrtcCallActivity;
import com.chat.uikit.rtc.TrtcCallSession;
import com.chat.uikit.rtc.WKRtcSignalContent;
import com.chat.uikit.rtc.service.RtcModel;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Voice and video calls: call screen, session, mini window and signals. */
public class CallTest extends AppTest {
    /**
     * The single session instance shared by every test, and by the app code under test.
     */
    private final TrtcCallSession session = TrtcCallSession.get();

    @Before
    public void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void endLeftoverCall() {
        // A failed test can leave a call open; ending it here makes the next test start with the
        // session idle.
        if (session.isInCall()) session.endCall(false, 0);
    }

    @Test
    public void outgoingVoiceCallConnectsAndHangupSendsItsDurationShownInChat() throws Exception {
        String peer = peer();
        ActivityController<ChatActivity> chat = chat(peer);
        TrtcCallActivity call = startCallFrom(chat, "语音通话");
        String callId = session.getCallId();
        WKMsg invite = last(peer);
        assertEquals(WKRtcSignalContent.TYPE_INVITE, invite.type);
        assertEquals(callId, ((WKRtcSignalContent) invite.baseContentMsgModel).callId);
        TRTCCloud cloud = TRTCCloud.sharedInstance(call);
        // The room is entered with the signature CallApi derives from the current user and this
        // call's id.
        assertEquals(CallApi.userSig("me", callId), cloud.getEnteredParams().userSig);
        assertEquals("等待对方接听...", text(call, R.id.statusTv));

        // A remote user entering the room switches the screen from waiting to in-call.
        TRTCCloud.remoteUserEnter(session.getRoomId(), peer);
        assertEquals("通话中", text(call, R.id.statusTv));
        // A real second passes and the looper advances a second, so the duration timer has ticked
        // past 00:00.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals("00:00", text(call, R.id.durationTv));
        call.findViewById(R.id.hangupTv).performClick();
        assertTrue(call.isFinishing());
        assertFalse(session.isInCall());
        WKRtcSignalContent hangup = (WKRtcSignalContent) last(peer).baseContentMsgModel;
        assertEquals(WKRtcSignalContent.TYPE_HANGUP, hangup.type);
        int d = hangup.duration;
        await(() -> server.call(callId).ended);
        RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        // Only one row is expected, even though an invite and a hangup were both sent.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row formats the hangup's duration as mm:ss, e.g. d = 75 gives 01:15.
        assertEquals(String.format(Locale.US, "通话时长 %02d:%02d", d / 60, d % 60), text(row(list, 0), R.id.contentTv));
    }

    @Test
    public void incomingVideoCallAcceptedThenEndedByThePeersHangup() {
        String peer = peer();
        TrtcCallActivity call = incoming(peer, 1);
        String callId = session.getCallId();
        int room = session.getRoomId();
        assertEquals("邀请你视频通话", text(call, R.id.statusTv));
        call.findViewById(R.id.acceptTv).performClick();
        // Accepting sends an accept signal and marks the call joined on the server. The cloud then
        // enters the room id from the invite, signed with the current user's signature.
        await(() -> last(peer).type == WKRtcSignalContent.TYPE_ACCEPT);
        assertTrue(server.call(callId).joined);
        TRTCCloud cloud = TRTCCloud.sharedInstance(call);
        await(cloud::isInRoom);
        assertEquals(room, cloud.getEnteredParams().roomId);
        assertEquals(CallApi.userSig("me", callId), cloud.getEnteredParams().userSig);

        TRTCCloud.remoteUserEnter(room, peer);
        TRTCCloud.remoteUserVideo(room, peer, true);
        // Remote video from the peer is rendered into the screen's remoteVideoView.
        assertSame(call.findViewById(R.id.remoteVideoView), cloud.getRemoteViews().get(peer));
        // A hangup carrying another call id must be ignored, leaving the call connected; only the
        // matching id ends it.
        deliver(peer, WKChannelType.PERSONAL, peer, signal(new WKRtcSignalContent.Hangup(), "other", room, peer, "me"));
        assertTrue(session.isConnected());
        deliver(peer, WKChannelType.PERSONAL, peer, signal(new WKRtcSignalContent.Hangup(), callId, room, peer, "me"));
        assertTrue(call.isFinishing());
        assertFalse(session.isInCall());
        assertFalse(cloud.isInRoom());
    }

    @Test
    public void refusingAnIncomingCallTellsTheCallerOnItsSide() {
        String peer = peer();
        TrtcCallActivity call = incoming(peer, 1);
        String callId = session.getCallId();
        call.findViewById(R.id.refuseTv).performClick();
        assertTrue(call.isFinishing());
        WKMsg refuse = last(peer);
        WKRtcSignalContent signal = (WKRtcSignalContent) refuse.baseContentMsgModel;
        assertEquals(WKRtcSignalContent.TYPE_REFUSE, refuse.type);
        assertEquals(callId, signal.callId);
        // The refuse signal carries the invite's call type, 1 here.
        assertEquals(1, signal.callType);
        assertEquals(peer, refuse.fromUID); // my ending signal of the peer's call stands on the initiator's side
        await(() -> server.call(callId).ended);
    }

    @Test
    public void controlsReachTheCloudAndTheRemoteLeavingEndsTheCall() {
        String peer = peer();
        TrtcCallActivity call = startCallFrom(chat(peer), "视频通话");
        TRTCCloud cloud = TRTCCloud.sharedInstance(call);
        // Starting this call turns on both the local camera preview and the local audio.
        assertTrue(cloud.localPreview && cloud.localAudio);
        call.findViewById(R.id.muteTv).performClick();
        call.findViewById(R.id.cameraTv).performClick();
        call.findViewById(R.id.speakerTv).performClick();
        assertTrue(cloud.audioMuted && cloud.videoMuted);
        // One press of the speaker control is expected to route audio to the earpiece.
        assertEquals(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece, cloud.getDeviceManager().audioRoute);
        TRTCCloud.remoteUserEnter(session.getRoomId(), peer);
        TRTCCloud.remoteUserLeave(session.getRoomId(), peer, 0);
        // The remote leave is expected to act only after the main looper runs its posted work.
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
        assertFalse(session.isInCall());
        assertFalse(cloud.isInRoom());
    }

    @Test
    public void callerHangingUpBeforeTheAnswerSendsCancel() {
        String peer = peer();
        TrtcCallActivity call = startCallFrom(chat(peer), "视频通话");
        String callId = session.getCallId();
        call.findViewById(R.id.hangupTv).performClick();
        assertTrue(call.isFinishing());
        WKMsg cancel = last(peer);
        assertEquals(WKRtcSignalContent.TYPE_CANCEL, cancel.type);
        // Hanging up before the peer answers sends a cancel rather than a hangup, shown with the
        // call type and a cancelled label.
        assertEquals("视频通话 已取消", cancel.baseContentMsgModel.getDisplayContent());
        await(() -> server.call(callId).ended);
    }

    @Test
    public void minimisedCallFloatsOverAnotherActivityAndATapRestoresIt() {
        String peer = peer();
        ActivityController<ChatActivity> chat = chat(peer);
        TrtcCallActivity call = startCallFrom(chat, "语音通话");
        call.findViewById(R.id.minimizeTv).performClick();
        assertFalse(call.isFinishing()); // not connected yet
        TRTCCloud.remoteUserEnter(session.getRoomId(), peer);
        call.findViewById(R.id.minimizeTv).performClick();
        // Once connected, minimising finishes the activity and leaves the session minimised, not
        // ended.
        assertTrue(call.isFinishing());
        assertTrue(session.isMinimized());

        ViewGroup content = chat.get().findViewById(android.R.id.content);
        int before = content.getChildCount();
        chat.resume();
        // Resuming another activity is expected to add the mini window as one extra child of its
        // content view.
        assertEquals(before + 1, content.getChildCount());
        View mini = content.getChildAt(before);
        long t = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart must be taken as a tap, which starts the
        // restore intent.
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        Intent restore = shadowOf(chat.get()).getNextStartedActivity();
        TrtcCallActivity back = Robolectric.buildActivity(TrtcCallActivity.class, restore).setup().get();
        assertFalse(back.isFinishing());
        assertFalse(session.isMinimized());
        // Restoring the call detaches the mini window.
        assertNull(mini.getParent());
        assertEquals("通话中", text(back, R.id.statusTv));

        String callId = session.getCallId(); // minimised again and hung up with the mini window's red button
        back.findViewById(R.id.minimizeTv).performClick();
        // Pausing and resuming reattaches the mini window at the same index; its last child is the
        // hang-up button.
        chat.pause().resume();
        ViewGroup again = (ViewGroup) content.getChildAt(before);
        again.getChildAt(again.getChildCount() - 1).performClick();
        assertFalse(session.isInCall());
        assertEquals(WKRtcSignalContent.TYPE_HANGUP, last(peer).type);
        await(() -> server.call(callId).ended);
    }

    @Test
    public void signalContentDecodesDisplaysAndNormalises() {
        login("me");
        // Payload fields are expected to win over outer ones: call_id "c1" over callId "outer",
        // and the string "75" over "-5". That gives the 01:15 duration text.
        WKRtcSignalContent s = (WKRtcSignalContent) WKIM.getInstance().getMsgManager().getMsgContentModel(
                "{\"type\":9999,\"callId\":\"outer\",\"duration\":\"-5\",\"payload\":{\"call_id\":\"c1\",\"callType\":1,\"duration\":\"75\"}}");
        assertEquals("c1", s.callId);
        assertEquals(1, s.callType);
        assertEquals("通话时长 01:15", s.getDisplayContent());
        // A zero duration turns the display into the cancelled text for callType 1.
        s.duration = 0;
        assertEquals("视频通话 已取消", s.getDisplayContent());
        assertEquals("语音通话 已拒绝", new WKRtcSignalContent.Refuse().getDisplayContent());
        // Result signals are hidden in chat, while cancel signals are shown.
        assertTrue(WKRtcSignalContent.hideInChat(WKRtcSignalContent.TYPE_RESULT));
        assertFalse(WKRtcSignalContent.hideInChat(WKRtcSignalContent.TYPE_CANCEL));

        String peer = peer();
        // A hangup from the peer whose initiator is me gets fromUID "me". With another initiator
        // it stays the peer, and an accept is never rewritten.
        assertEquals("me", normalised(new WKRtcSignalContent.Hangup(), peer, "me"));
        assertEquals(peer, normalised(new WKRtcSignalContent.Hangup(), peer, "stranger"));
        assertEquals(peer, normalised(new WKRtcSignalContent.Accept(), peer, "me"));
    }

    @Test
    public void sessionEndSignalRules() {
        login("me");
        String peer = peer();
        session.begin(peer, 0, true, "c_" + peer, 7, "");
        // As caller before any connection, the local end signal is cancel, and endCall sends
        // cancel even when asked for hangup.
        assertEquals(WKRtcSignalContent.TYPE_CANCEL, session.localEndSignal());
        session.endCall(true, WKRtcSignalContent.TYPE_HANGUP);
        assertEquals(WKRtcSignalContent.TYPE_CANCEL, last(peer).type);

        String other = peer();
        session.begin(other, 0, false, "c_" + other, 8, other);
        // As callee, the local end signal is refuse; after ending, nothing is stored in that
        // peer's channel.
        assertEquals(WKRtcSignalContent.TYPE_REFUSE, session.localEndSignal());
        session.endCall(true, session.localEndSignal());
        assertFalse(session.isInCall());
        assertTrue(WKIM.getInstance().getMsgManager().getWithChannel(other, WKChannelType.PERSONAL).isEmpty());
    }

    private String peer() {
        String peer = id("peer");
        server.addUser(peer, peer, "123456", 100);
        return peer;
    }

    private ActivityController<ChatActivity> chat(String peer) {
        login("me");
        return chat(peer, WKChannelType.PERSONAL);
    }

    /** Clicks the chat's toolbar entry, opens the call screen it starts and waits until it joined the room. */
    private TrtcCallActivity startCallFrom(ActivityController<ChatActivity> chatCtl, String entry) {
        ChatActivity chat = chatCtl.get();
        RecyclerView toolbar = chat.findViewById(R.id.toolbarRecyclerView);
        // The entry is looked for among the first three toolbar items and clicked by its label.
        for (int i = 0; i < 3; i++) {
            TextView tv = (TextView) row(toolbar, i);
            if (entry.equals(tv.getText().toString())) tv.performClick();
        }
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The chat is paused before the call screen is built, as a real activity switch would do.
        chatCtl.pause();
        TrtcCallActivity call = Robolectric.buildActivity(TrtcCallActivity.class, intent).setup().get();
        // The test waits until the room id is assigned and the cloud has entered the room.
        await(() -> session.getRoomId() > 0 && TRTCCloud.sharedInstance(call).isInRoom());
        return call;
    }

    /** The peer calls me: the call is made on the server and its invite delivered as the IM server would. */
    private TrtcCallActivity incoming(String peer, int callType) {
        login("me");
        // The call is created on the server while logged in as the peer, with "me" as the callee;
        // the test then logs back in as me to receive the invite.
        login(peer);
        JSONObject[] created = new JSONObject[1];
        RtcModel.getInstance().createCall("me", callType, (code, msg, data) -> created[0] = data);
        await(() -> created[0] != null);
        login("me");
        WKRtcSignalContent invite = signal(new WKRtcSignalContent.Invite(), created[0].getString("call_id"),
                created[0].getIntValue("room_id"), peer, "me");
        invite.callType = callType;
        deliver(peer, WKChannelType.PERSONAL, peer, invite);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TrtcCallActivity.class, started).setup().get();
    }

    private static WKMsg last(String peer) {
        return last(peer, WKChannelType.PERSONAL);
    }

    private static WKRtcSignalContent signal(WKRtcSignalContent s, String callId, int room, String from, String to) {
        s.callId = callId;
        s.roomId = room;
        s.fromUid = from;
        s.toUid = to;
        // The initiator is set to the sender, so every signal built here counts as started by the
        // sender.
        s.initiatorUid = from;
        return s;
    }

    /** fromUID of a message from the peer in the personal chat with it, after normalising. */
    private static String normalised(WKRtcSignalContent s, String peer, String initiator) {
        // The message is framed as sent by the peer in the personal channel with that peer, before
        // normalising.
        WKMsg msg = new WKMsg();
        msg.channelID = peer;
        msg.channelType = WKChannelType.PERSONAL;
        msg.fromUID = peer;
        msg.type = s.type;
        s.initiatorUid = initiator;
        msg.baseContentMsgModel = s;
        WKRtcSignalContent.normalizeMsgFromUid(msg);
        return msg.fromUID;
    }
}
