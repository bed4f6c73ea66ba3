/*
 * Keeps one process-wide call's state together with its TRTC media link, and reports progress to a
 * UI host that it holds only weakly. begin() records the peer, call and room and clears any
 * earlier state. joinTrtc() then creates the shared TRTCCloud, installs a listener, starts local
 * media and enters the room. Listener callbacks stamp the connect time and notify the host.
 * endCall, handlePeerHangup and abandonIncoming tear down through cleanupTrtc and resetFields, and
 * endCall may first send a WKRtcSignalContent to the peer. Mute, camera and speaker flags live
 * here, so applyVideoBind and joinTrtc can apply them again to newly bound views.
 */
package com.chat.uikit.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chat.base.config.WKConfig;
import com.chat.base.utils.WKToastUtils;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * App 级单例：进程内唯一一路通话状态 + 已建立的 TRTC 媒体链路。
 * <p>
 * 视频 View 以弱引用持有，每次 bind 时重新 startLocalPreview / startRemoteView。
 */
public final class TrtcCallSession {

    /**
     * Created eagerly; get() always returns this same instance.
     */
    private static final TrtcCallSession INSTANCE = new TrtcCallSession();

    /**
     * Callbacks from the session to the screen showing the call; the host is held through a
     * WeakReference, so a destroyed host is simply skipped.
     */
    public interface UiHost {
        void onCallConnected();
        void onStatus(String text);
        void finishBySession();
    }

    /**
     * Listener callbacks for peer leave and hangup are posted here, so UI status, toasts and
     * endCall run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static TrtcCallSession get() {
        return INSTANCE;
    }

    /**
     * Null whenever no media link exists; set in joinTrtc and cleared in cleanupTrtc, and most
     * media methods return early while it is null.
     */
    private TRTCCloud trtcCloud;
    private WeakReference<TXCloudVideoView> localViewRef;
    private WeakReference<TXCloudVideoView> remoteViewRef;
    private WeakReference<UiHost> uiRef;

    /**
     * The call counts as live only while inCall is true and ending is false; ending blocks
     * re-entry into endCall during teardown.
     */
    private boolean inCall;
    private boolean isCaller;
    private boolean muted;
    private boolean camOff;
    private boolean speakerOn = true;
    private boolean frontCamera = true;
    private boolean minimized;
    private boolean ending;

    /**
     * Stays 0 until the remote user enters the room; isConnected, both durations and
     * localEndSignal all depend on it.
     */
    private long connectedAtMs;
    private long localEnterRoomMs;
    private long remoteEnterRoomMs;

    private String peerUid = "";
    private String callId = "";
    private int roomId;
    private int callType;
    /**
     * apiInitiatorUid is the value passed to begin; initiatorUid is recomputed on each first room
     * entry, and remoteUserId is the TRTC id used for startRemoteView.
     */
    private String apiInitiatorUid = "";
    private String initiatorUid = "";
    private String remoteUserId = "";

    private TrtcCallSession() {
    }

    /**
     * Replaces any earlier host, and null clears it; begin wipes this through resetFields, so
     * attach after begin.
     */
    public void attachUi(UiHost host) {
        uiRef = host == null ? null : new WeakReference<>(host);
    }

    /**
     * Clears only if this host is still the attached one, so a late detach from an old screen
     * keeps a newer host.
     */
    public void detachUi(UiHost host) {
        if (ui() == host) uiRef = null;
    }

    /**
     * Ignored while a live call exists; otherwise resetFields drops the previous call's views and
     * UI host before the new ids are stored, and null strings become "".
     */
    public void begin(String peerUid, int callType, boolean caller, String callId,
                      int roomId, String initiatorUidFromApi) {
        if (inCall && !ending) return;
        resetFields();
        inCall = true;
        this.peerUid = peerUid == null ? "" : peerUid;
        this.callType = callType;
        isCaller = caller;
        this.callId = callId == null ? "" : callId;
        this.roomId = roomId;
        apiInitiatorUid = initiatorUidFromApi == null ? "" : initiatorUidFromApi;
        initiatorUid = apiInitiatorUid;
        speakerOn = true;
        frontCamera = true;
    }

    /**
     * Overwrites only with a non-empty id or a positive room, e.g. updateIds("", 5) keeps callId
     * and sets roomId to 5.
     */
    public void updateIds(String callId, int roomId) {
        if (!TextUtils.isEmpty(callId)) this.callId = callId;
        if (roomId > 0) this.roomId = roomId;
    }

    public boolean isInCall() {
        return inCall && !ending;
    }

    public boolean isMinimized() {
        return minimized && isInCall();
    }

    public boolean isConnected() {
        return isInCall() && connectedAtMs > 0;
    }

    /**
     * Minimizing is allowed only after the remote user has entered the room.
     */
    public boolean canMinimize() {
        return isConnected();
    }

    public void setMinimized(boolean v) {
        minimized = v;
    }

    public String getPeerUid() {
        return peerUid;
    }

    public String getCallId() {
        return callId;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getCallType() {
        return callType;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isCamOff() {
        return camOff;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public long getConnectedAtMs() {
        return connectedAtMs;
    }

    /**
     * An empty incoming id never matches, even when the stored callId is empty too.
     */
    public boolean matchesCallId(String incomingCallId) {
        return isInCall() && !TextUtils.isEmpty(incomingCallId)
                && TextUtils.equals(callId, incomingCallId);
    }

    /** 绑定本地 / 远端视频 View 并重新应用渲染。 */
    public void bindVideoViews(TXCloudVideoView local, TXCloudVideoView remote) {
        // Both references are replaced on each call; passing null unbinds that side.
        localViewRef = local == null ? null : new WeakReference<>(local);
        remoteViewRef = remote == null ? null : new WeakReference<>(remote);
        applyVideoBind();
    }

    /** 创建 TRTC 实例、开启本地音视频并进房。 */
    public void joinTrtc(Context context, int sdkAppId, String userId, String userSig, int newRoomId,
                         TXCloudVideoView localView, TXCloudVideoView remoteView) {
        // Returns during teardown or with no context; it does not check inCall.
        if (ending || context == null) return;
        bindVideoViews(localView, remoteView);
        // Uses the application context when one exists, otherwise the given context.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        trtcCloud = TRTCCloud.sharedInstance(app);
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // A non-positive result is not recorded as a local room entry.
                if (result <= 0) return;
                markLocalEnterRoom();
            }

            @Override
            public void onRemoteUserEnterRoom(String uid) {
                // The first remote entry sets connectedAtMs; later entries keep the original
                // timestamp but still notify the host.
                remoteUserId = uid == null ? "" : uid;
                markRemoteEnterRoom();
                markConnected();
                UiHost h = ui();
                if (h != null) h.onCallConnected();
            }

            @Override
            public void onRemoteUserLeaveRoom(String uid, int reason) {
                // The peer has already left, so endCall runs without sending a signal.
                MAIN.post(() -> {
                    UiHost h = ui();
                    if (h != null) h.onStatus("对方已离开");
                    else WKToastUtils.getInstance().showToastNormal("对方已离开");
                    endCall(false, 0);
                });
            }

            @Override
            public void onUserVideoAvailable(String uid, boolean available) {
                // Only video calls (callType 1) render remote video; availability stores the uid
                // and rebinds both views.
                if (callType != 1) return;
                if (available) {
                    remoteUserId = uid == null ? "" : uid;
                    applyVideoBind();
                } else if (trtcCloud != null && uid != null) {
                    trtcCloud.stopRemoteView(uid, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                // Errors are only shown as a toast; the call is not ended.
                WKToastUtils.getInstance().showToastNormal(errMsg);
            }
        });

        // Video calls encode at 640x360 portrait, 15 fps and 550 kbps; preview starts only if a
        // local view is bound, and camOff is applied so a toggle made before joining holds.
        if (callType == 1) {
            TRTCCloudDef.TRTCVideoEncParam enc = new TRTCCloudDef.TRTCVideoEncParam();
            enc.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            enc.videoFps = 15;
            enc.videoBitrate = 550;
            enc.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            trtcCloud.setVideoEncoderParam(enc);
            TXCloudVideoView lv = view(localViewRef);
            if (lv != null) trtcCloud.startLocalPreview(frontCamera, lv);
            trtcCloud.muteLocalVideo(camOff);
        }
        // Local audio starts for both call types, and the stored mute and speaker state are
        // applied before entering the room.
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        trtcCloud.muteLocalAudio(muted);
        applyAudioRoute(app);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = userId;
        params.userSig = userSig;
        params.roomId = newRoomId;
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // The status text differs for caller and callee.
        UiHost h = ui();
        if (h != null) {
            if (isCaller) h.onStatus("等待对方接听...");
            else h.onStatus("等待对方加入...");
        }
    }

    /**
     * Restarts the local preview and, once remoteUserId is known, the remote view; each step
     * catches its own exception so one failure does not skip the rest, and mute flags are applied
     * again at the end.
     */
    public void applyVideoBind() {
        if (trtcCloud == null || callType != 1) return;
        TXCloudVideoView lv = view(localViewRef);
        TXCloudVideoView rv = view(remoteViewRef);
        if (lv != null) {
            try {
                trtcCloud.startLocalPreview(frontCamera, lv);
            } catch (Exception ignored) {
            }
        }
        if (rv != null && !TextUtils.isEmpty(remoteUserId)) {
            try {
                trtcCloud.startRemoteView(remoteUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, rv);
            } catch (Exception ignored) {
            }
        }
        try {
            trtcCloud.muteLocalAudio(muted);
            trtcCloud.muteLocalVideo(camOff);
        } catch (Exception ignored) {
        }
    }

    /**
     * The flag flips even without a media link and is applied later by joinTrtc or applyVideoBind.
     */
    public void toggleMute() {
        muted = !muted;
        if (trtcCloud != null) trtcCloud.muteLocalAudio(muted);
    }

    /** @param context 任意上下文，用于兜底 AudioManager */
    public void toggleSpeaker(Context context) {
        speakerOn = !speakerOn;
        applyAudioRoute(context);
    }

    /**
     * Ignored for audio calls or with no media link; the flag is then left unchanged.
     */
    public void toggleCamera() {
        if (trtcCloud == null || callType != 1) return;
        camOff = !camOff;
        trtcCloud.muteLocalVideo(camOff);
    }

    public void switchCamera() {
        if (trtcCloud == null || callType != 1) return;
        // frontCamera is flipped before switching, so later startLocalPreview calls open the same
        // camera.
        frontCamera = !frontCamera;
        try {
            trtcCloud.switchCamera();
        } catch (Exception ignored) {
        }
    }

    /** 按 {@link #speakerOn} 设置音频路由，TRTC 不可用时回退到 AudioManager。 */
    public void applyAudioRoute(Context context) {
        // On TRTC success it returns; if TRTC is absent or throws, it falls back to AudioManager
        // when a context is given.
        if (trtcCloud != null) {
            try {
                trtcCloud.getDeviceManager().setAudioRoute(
                        speakerOn ? TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone
                                : TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
                return;
            } catch (Exception ignored) {
            }
        }
        if (context == null) return;
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.setSpeakerphoneOn(speakerOn);
    }

    /**
     * Returns 0 if never connected, otherwise at least 1, e.g. 800 ms after connecting gives 1 and
     * 125000 ms gives 125.
     */
    public int connectedDurationSec() {
        return connectedAtMs <= 0 ? 0 : (int) Math.max(1, (System.currentTimeMillis() - connectedAtMs) / 1000L);
    }

    /**
     * Minutes are not wrapped at 60, e.g. 125 s gives "02:05" and 3725 s gives "62:05".
     */
    public String formatDuration() {
        if (connectedAtMs <= 0) return "00:00";
        long sec = Math.max(0, (System.currentTimeMillis() - connectedAtMs) / 1000L);
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** 按是否已接通（connectedAtMs 是否已置位）选择本端结束信令。 */
    public int localEndSignal() {
        // Once connected the end signal is HANGUP; before that a caller cancels and a callee
        // refuses.
        if (connectedAtMs > 0) return WKRtcSignalContent.TYPE_HANGUP;
        return isCaller ? WKRtcSignalContent.TYPE_CANCEL : WKRtcSignalContent.TYPE_REFUSE;
    }

    /**
     * Hangups for other call ids are ignored; the status goes to the host unless the call is
     * minimized, in which case a toast is shown.
     */
    public void handlePeerHangup(String incomingCallId) {
        if (!matchesCallId(incomingCallId)) return;
        MAIN.post(() -> {
            if (!isMinimized()) {
                UiHost h = ui();
                if (h != null) h.onStatus("通话已结束");
            } else {
                WKToastUtils.getInstance().showToastNormal("通话已结束");
            }
            endCall(false, 0);
        });
    }

    /**
     * Sets ending before cleanup; resetFields then clears ending and inCall, leaving the session
     * idle. This sends no signal, dismisses no mini window and does not call finishBySession.
     */
    public void abandonIncoming() {
        ending = true;
        inCall = false;
        minimized = false;
        cleanupTrtc();
        resetFields();
    }

    /**
     * The guard turns repeated calls into no-ops. Duration is read first, because resetFields
     * later zeroes connectedAtMs.
     */
    public void endCall(boolean notifyPeer, int signalType) {
        if (ending || !inCall) return;
        ending = true;
        int duration = connectedDurationSec();
        if (notifyPeer && signalType > 0) {
            // 兜底修正结束信令
            if (connectedAtMs <= 0 && (signalType == WKRtcSignalContent.TYPE_HANGUP
                    || signalType == WKRtcSignalContent.TYPE_RESULT)) {
                signalType = localEndSignal();
            }
            if (connectedAtMs <= 0 && !isCaller) signalType = 0;
            if (signalType > 0) sendSignal(signalType, duration);
        }
        // The host is read before resetFields clears uiRef, so finishBySession still reaches it.
        UiHost h = ui();
        cleanupTrtc();
        TrtcCallMiniWindow.get().dismiss();
        resetFields();
        if (h != null) h.finishBySession();
    }

    /**
     * Media is stopped and the room left before the shared instance is destroyed; separate try
     * blocks let destroy run even if a stop throws, and trtcCloud is set to null afterwards.
     */
    public void cleanupTrtc() {
        if (trtcCloud != null) {
            try {
                trtcCloud.stopLocalAudio();
                trtcCloud.stopLocalPreview();
                trtcCloud.stopAllRemoteView();
                trtcCloud.exitRoom();
            } catch (Exception ignored) {
            }
            try {
                TRTCCloud.destroySharedInstance();
            } catch (Exception ignored) {
            }
            trtcCloud = null;
        }
    }

    /**
     * Keeps the first connect time; later calls change nothing.
     */
    private void markConnected() {
        if (connectedAtMs <= 0) connectedAtMs = System.currentTimeMillis();
    }

    /**
     * Only the first local entry counts; it then recomputes the initiator.
     */
    private void markLocalEnterRoom() {
        if (localEnterRoomMs > 0) return;
        localEnterRoomMs = System.currentTimeMillis();
        updateInitiatorUid();
    }

    private void markRemoteEnterRoom() {
        if (remoteEnterRoomMs > 0) return;
        remoteEnterRoomMs = System.currentTimeMillis();
        updateInitiatorUid();
    }

    /**
     * A caller records its own uid, or apiInitiatorUid if that is empty; a callee records the
     * peer, or apiInitiatorUid if peerUid is empty.
     */
    private void updateInitiatorUid() {
        String myUid = WKConfig.getInstance().getUid();
        if (isCaller) {
            initiatorUid = TextUtils.isEmpty(myUid) ? apiInitiatorUid : myUid;
        } else if (!TextUtils.isEmpty(peerUid)) {
            initiatorUid = peerUid;
        } else {
            initiatorUid = apiInitiatorUid;
        }
    }

    private String getInitiatorUidForRecord() {
        return TextUtils.isEmpty(initiatorUid) ? apiInitiatorUid : initiatorUid;
    }

    /**
     * Skipped without a peer or call id. Known types use their fixed-type subclass and others use
     * the base class; duration is set only for HANGUP and RESULT and is clamped to at least 0. The
     * message is sent to the peer's personal channel.
     */
    private void sendSignal(int type, int duration) {
        if (TextUtils.isEmpty(peerUid) || TextUtils.isEmpty(callId)) return;

        WKRtcSignalContent content;
        if (type == WKRtcSignalContent.TYPE_ACCEPT) content = new WKRtcSignalContent.Accept();
        else if (type == WKRtcSignalContent.TYPE_REFUSE) content = new WKRtcSignalContent.Refuse();
        else if (type == WKRtcSignalContent.TYPE_CANCEL) content = new WKRtcSignalContent.Cancel();
        else if (type == WKRtcSignalContent.TYPE_HANGUP) content = new WKRtcSignalContent.Hangup();
        else if (type == WKRtcSignalContent.TYPE_RESULT) content = new WKRtcSignalContent.Result();
        else content = new WKRtcSignalContent(type);
        content.callId = callId;
        content.roomId = roomId;
        content.fromUid = WKConfig.getInstance().getUid();
        content.toUid = peerUid;
        content.callType = callType;
        content.initiatorUid = getInitiatorUidForRecord();
        if (type == WKRtcSignalContent.TYPE_HANGUP || type == WKRtcSignalContent.TYPE_RESULT) {
            content.duration = Math.max(0, duration);
        }
        WKIM.getInstance().getMsgManager().sendMessage(content, peerUid, WKChannelType.PERSONAL);
    }

    /**
     * Clears the UI host and view references too, not only the call data.
     */
    private void resetFields() {
        inCall = false;
        ending = false;
        minimized = false;
        muted = false;
        camOff = false;
        speakerOn = true;
        frontCamera = true;
        connectedAtMs = 0;
        localEnterRoomMs = 0;
        remoteEnterRoomMs = 0;
        peerUid = "";
        callId = "";
        roomId = 0;
        callType = 0;
        isCaller = false;
        apiInitiatorUid = "";
        initiatorUid = "";
        remoteUserId = "";
        localViewRef = null;
        remoteViewRef = null;
        uiRef = null;
    }

    @Nullable
    private UiHost ui() {
        return uiRef == null ? null : uiRef.get();
    }

    @Nullable
    private static TXCloudVideoView view(WeakReference<TXCloudVideoView> ref) {
        return ref == null ? null : ref.get();
    }
}
