/*
 * Full-screen call page that drives the shared TrtcCallSession: it reads call parameters from the
 * intent, wires buttons to session actions and server requests, and mirrors session state in its
 * views. onCreate takes one of three paths: reattach when the intent's call id matches the
 * session, close when another call is active, or begin a new session as caller or callee. Both
 * start paths get credentials from RtcModel, send an IM signal to the peer and then join the TRTC
 * room. The session reports back through the UiHost methods, and a main-looper handler ticks the
 * duration once connected until the page is destroyed.
 */
package com.chat.uikit.rtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKConfig;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.WKPermissions;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.rtc.service.RtcModel;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

/**
 * 语音 / 视频通话全屏页：{@link TrtcCallSession} 的 UI 宿主。
 * 主叫：建立通话 → 发送邀请信令 → 进房；被叫：接听（取凭证、发接听信令、进房）或拒绝。
 * 为会话当前通话打开时（如从小窗恢复）直接挂接到该通话。
 */
public class TrtcCallActivity extends AppCompatActivity implements TrtcCallSession.UiHost {

    /**
     * Extra keys written by start and read back in onCreate.
     */
    private static final String EXTRA_PEER_UID = "peer_uid";
    private static final String EXTRA_CALL_TYPE = "call_type";
    private static final String EXTRA_IS_CALLER = "is_caller";
    private static final String EXTRA_CALL_ID = "call_id";
    private static final String EXTRA_ROOM_ID = "room_id";

    public static void start(Context ctx, String peerUid, int callType, boolean isCaller, String callId, int roomId) {
        Intent intent = new Intent(ctx, TrtcCallActivity.class);
        intent.putExtra(EXTRA_PEER_UID, peerUid);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        intent.putExtra(EXTRA_IS_CALLER, isCaller);
        intent.putExtra(EXTRA_CALL_ID, callId);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only then.
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Main-looper handler that drives the duration tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrtcCallSession session = TrtcCallSession.get();
    private String peerUid;
    private int callType;
    private TXCloudVideoView localView, remoteView;
    private TextView statusTv, durationTv, minimizeTv, muteTv, speakerTv, cameraTv;
    private View controlLayout, acceptTv, refuseTv, hangupTv, switchCameraTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trtc_call_layout);
        Intent intent = getIntent();
        peerUid = intent.getStringExtra(EXTRA_PEER_UID);
        callType = intent.getIntExtra(EXTRA_CALL_TYPE, 0);
        // A missing flag makes the page act as caller.
        boolean isCaller = intent.getBooleanExtra(EXTRA_IS_CALLER, true);
        String callId = intent.getStringExtra(EXTRA_CALL_ID);
        int roomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);

        localView = findViewById(R.id.localVideoView);
        remoteView = findViewById(R.id.remoteVideoView);
        statusTv = findViewById(R.id.statusTv);
        durationTv = findViewById(R.id.durationTv);
        minimizeTv = findViewById(R.id.minimizeTv);
        muteTv = findViewById(R.id.muteTv);
        speakerTv = findViewById(R.id.speakerTv);
        cameraTv = findViewById(R.id.cameraTv);
        switchCameraTv = findViewById(R.id.switchCameraTv);
        controlLayout = findViewById(R.id.controlLayout);
        acceptTv = findViewById(R.id.acceptTv);
        refuseTv = findViewById(R.id.refuseTv);
        hangupTv = findViewById(R.id.hangupTv);
        AvatarView avatarView = findViewById(R.id.avatarView);
        avatarView.showAvatar(peerUid, WKChannelType.PERSONAL);
        ((TextView) findViewById(R.id.nameTv)).setText(peerName());
        // Only callType 1 counts as video; any other value hides both video views and both camera
        // buttons.
        boolean video = callType == 1;
        localView.setVisibility(video ? View.VISIBLE : View.GONE);
        remoteView.setVisibility(video ? View.VISIBLE : View.GONE);
        cameraTv.setVisibility(video ? View.VISIBLE : View.GONE);
        switchCameraTv.setVisibility(video ? View.VISIBLE : View.GONE);
        // Listeners are attached before the branch so all three paths have them.
        initListener();

        if (session.matchesCallId(callId)) {
            // 从小窗恢复：挂接到当前通话
            session.setMinimized(false);
            // The mini window is dismissed because the call is shown full-screen again.
            TrtcCallMiniWindow.get().dismiss();
            session.attachUi(this);
            // Points the session's video output at this page's new views.
            session.bindVideoViews(localView, remoteView);
            showIncoming(false);
            // If the call is already connected, the connected UI is applied here instead of
            // waiting for a callback.
            if (session.isConnected()) onCallConnected();
            refreshToggles();
            // Returning skips begin, so the running call is not restarted.
            return;
        }
        // Any other active call blocks a new one; the page shows a toast and closes.
        if (session.isInCall()) {
            WKToastUtils.getInstance().showToastNormal("正在通话中");
            finish();
            return;
        }
        // The last argument is the initiator: empty for the caller, the peer for the callee. begin
        // must precede attachUi and the actions below, which read the session.
        session.begin(peerUid, callType, isCaller, callId, roomId, isCaller ? "" : peerUid);
        session.attachUi(this);
        refreshToggles();
        if (isCaller) {
            showIncoming(false);
            onStatus("正在呼叫...");
            // The caller asks for permissions before creating the call; a denial runs hangup.
            withPermissions(this::call);
        } else {
            showIncoming(true);
            // The callee waits here until accept or refuse is pressed.
            onStatus(video ? "邀请你视频通话" : "邀请你语音通话");
        }
    }

    private void initListener() {
        hangupTv.setOnClickListener(v -> hangup());
        // Refusal tells the server, signals the peer and ends the session locally without waiting
        // for either answer.
        refuseTv.setOnClickListener(v -> {
            RtcModel.getInstance().refuseCall(session.getCallId());
            sendSignal(new WKRtcSignalContent.Refuse(), peerUid);
            session.endCall(true, session.localEndSignal());
        });
        // Accepting is gated by the same permission check as calling.
        acceptTv.setOnClickListener(v -> withPermissions(this::accept));
        muteTv.setOnClickListener(v -> {
            session.toggleMute();
            refreshToggles();
        });
        speakerTv.setOnClickListener(v -> {
            session.toggleSpeaker(this);
            refreshToggles();
        });
        cameraTv.setOnClickListener(v -> {
            session.toggleCamera();
            refreshToggles();
        });
        switchCameraTv.setOnClickListener(v -> session.switchCamera());
        minimizeTv.setOnClickListener(v -> minimize());
    }

    /** 主叫：服务端建立通话 → 邀请信令 → 进房 */
    private void call() {
        RtcModel.getInstance().createCall(peerUid, callType, (code, msg, data) -> {
            // The answer is dropped if the page is closing or the call ended while the request was
            // in flight.
            if (isFinishing() || !session.isInCall()) return;
            if (code != 200 || data == null) {
                WKToastUtils.getInstance().showToastNormal(msg);
                // A failed creation ends the session with false and 0, not the hangup pair of
                // arguments.
                session.endCall(false, 0);
                return;
            }
            // The server's call id and room id replace the intent's before the invite, since
            // sendSignal reads both from the session.
            session.updateIds(data.getString("call_id"), data.getIntValue("room_id"));
            sendSignal(new WKRtcSignalContent.Invite(), data.getString("initiator_uid"));
            join(data);
        });
    }

    /** 被叫接听：取本端凭证 → 接听信令 → 进房 */
    private void accept() {
        showIncoming(false);
        onStatus("连接中...");
        RtcModel.getInstance().joinCall(session.getCallId(), (code, msg, data) -> {
            if (isFinishing() || !session.isInCall()) return;
            if (code != 200 || data == null) {
                WKToastUtils.getInstance().showToastNormal(msg);
                session.endCall(false, 0);
                return;
            }
            // Accept is sent only after the callee's credentials arrive, and before joining the
            // room.
            sendSignal(new WKRtcSignalContent.Accept(), peerUid);
            join(data);
        });
    }

    private void join(JSONObject data) {
        // App id and user sig come from the server answer, the user id is the local uid and the
        // room id comes from the session.
        session.joinTrtc(this, data.getIntValue("sdk_app_id"), WKConfig.getInstance().getUid(),
                data.getString("user_sig"), session.getRoomId(), localView, remoteView);
    }

    private void sendSignal(WKRtcSignalContent content, String initiatorUid) {
        // Every signal carries the session's current ids, so on the caller path it must follow
        // updateIds.
        content.callId = session.getCallId();
        content.roomId = session.getRoomId();
        content.fromUid = WKConfig.getInstance().getUid();
        content.toUid = peerUid;
        // A null initiator is sent as an empty string.
        content.initiatorUid = initiatorUid == null ? "" : initiatorUid;
        content.callType = callType;
        WKIM.getInstance().getMsgManager().sendMessage(content, peerUid, WKChannelType.PERSONAL);
    }

    /** 主叫的取消与接通后的挂断由其结束信令在服务端结束通话（见 WKApplication），未接通的被叫不发信令，在此结束。 */
    private void hangup() {
        String callId = session.getCallId();
        // Only an unconnected callee with a call id ends the call on the server here, for example
        // when pressing back while ringing or denying permissions.
        if (!session.isCaller() && !session.isConnected() && !TextUtils.isEmpty(callId)) {
            RtcModel.getInstance().endCall(callId);
        }
        session.endCall(true, session.localEndSignal());
    }

    private void minimize() {
        // The same check gates the back key, so an unminimizable call falls through to hangup
        // there.
        if (!session.canMinimize()) return;
        session.setMinimized(true);
        TrtcCallMiniWindow.get().show();
        // finish comes last, after the session is marked minimized and the mini window is shown.
        finish();
    }

    private void withPermissions(Runnable then) {
        // Video needs the camera as well as the microphone; voice asks only for the microphone.
        String[] permissions = callType == 1
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        WKPermissions.getInstance().checkPermissions(new WKPermissions.IPermissionResult() {
            @Override
            public void onResult(boolean granted) {
                if (granted) then.run();
                else hangup();
            }

            @Override
            public void clickResult(boolean isCancel) {
            }
        }, this, "通话需要使用麦克风" + (callType == 1 ? "和摄像头" : ""), permissions);
    }

    private void showIncoming(boolean incoming) {
        // true shows accept and refuse and hides hangup and the controls; false reverses all four.
        acceptTv.setVisibility(incoming ? View.VISIBLE : View.GONE);
        refuseTv.setVisibility(incoming ? View.VISIBLE : View.GONE);
        hangupTv.setVisibility(incoming ? View.GONE : View.VISIBLE);
        controlLayout.setVisibility(incoming ? View.GONE : View.VISIBLE);
    }

    private void refreshToggles() {
        muteTv.setSelected(session.isMuted());
        speakerTv.setSelected(session.isSpeakerOn());
        cameraTv.setText(session.isCamOff() ? "开摄像头" : "关摄像头");
    }

    private String peerName() {
        // The displayed name prefers the remark, then the channel name, then the raw uid.
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(peerUid, WKChannelType.PERSONAL);
        if (channel != null && !TextUtils.isEmpty(channel.channelRemark)) return channel.channelRemark;
        if (channel != null && !TextUtils.isEmpty(channel.channelName)) return channel.channelName;
        return peerUid;
    }

    /**
     * Reschedules itself every second, so it runs until removeCallbacks stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            durationTv.setText(session.formatDuration());
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCallConnected() {
        // Posted with runOnUiThread so the views are touched on the main thread whichever thread
        // calls.
        runOnUiThread(() -> {
            onStatus("通话中");
            showIncoming(false);
            minimizeTv.setVisibility(View.VISIBLE);
            durationTv.setVisibility(View.VISIBLE);
            // Removing before posting keeps a single tick chain even if this runs twice.
            handler.removeCallbacks(tick);
            handler.post(tick);
        });
    }

    @Override
    public void onStatus(String text) {
        // Sets the text directly, so callers must already be on the main thread.
        statusTv.setText(text);
    }

    @Override
    public void finishBySession() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // 返回键：已接通则最小化，否则结束本次通话
        if (session.canMinimize()) minimize();
        else hangup();
    }

    @Override
    protected void onDestroy() {
        // The tick is stopped first so the handler no longer updates this page's views after
        // detaching.
        handler.removeCallbacks(tick);
        session.detachUi(this);
        super.onDestroy();
    }
}
