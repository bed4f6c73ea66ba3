// Stand-in for Tencent TRTC's cloud (com.tencent.trtc.TRTCCloud): no media. It records what the app
// asks (room, preview, audio, mute, encoder, remote views, audio route), answers enterRoom/exitRoom
// on the main thread, and keeps a static room registry so a run can make a remote user enter, leave
// or turn video on (remoteUserEnter / remoteUserLeave / remoteUserVideo).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class TRTCCloud {
    /** roomId -> the cloud in that room. */
    private static final Map<Integer, TRTCCloud> ROOMS = new ConcurrentHashMap<>();
    private static TRTCCloud sInstance;

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile TRTCCloudListener listener;

    private volatile TRTCCloudDef.TRTCParams enteredParams;
    private volatile int appScene;
    private volatile boolean inRoom;
    private volatile int roomId;
    private volatile boolean localPreviewStarted;
    private volatile boolean frontCamera = true;
    private volatile TXCloudVideoView localView;
    private volatile boolean localAudioStarted;
    private volatile boolean localAudioMuted;
    private volatile boolean localVideoMuted;
    private volatile TRTCCloudDef.TRTCVideoEncParam videoEncoderParam;

    protected TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCloud();
        return sInstance;
    }

    /** Drops the shared instance; it leaves its room without callbacks. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.leaveRoom();
            sInstance.listener = null;
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        videoEncoderParam = param;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreviewStarted = true;
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localPreviewStarted = false;
        localView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void startLocalAudio(int quality) {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        if (userId != null) remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        if (userId != null) remoteViews.remove(userId);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * Valid params (sdkAppId > 0, non-empty userSig) join the room and post onEnterRoom(elapsed ms);
     * otherwise onError(-1, ...) and onEnterRoom(-1) are posted.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        leaveRoom();
        enteredParams = params;
        appScene = scene;
        final long start = SystemClock.elapsedRealtime();
        if (params != null && params.sdkAppId > 0 && !TextUtils.isEmpty(params.userSig)) {
            roomId = params.roomId;
            inRoom = true;
            ROOMS.put(roomId, this);
            post(() -> {
                TRTCCloudListener l = listener;
                if (l != null) l.onEnterRoom(Math.max(1L, SystemClock.elapsedRealtime() - start));
            });
        } else {
            post(() -> {
                TRTCCloudListener l = listener;
                if (l == null) return;
                l.onError(-1, "invalid params", null);
                l.onEnterRoom(-1);
            });
        }
    }

    public void exitRoom() {
        leaveRoom();
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) l.onExitRoom(0);
        });
    }

    private void leaveRoom() {
        if (inRoom) ROOMS.remove(roomId, this);
        inRoom = false;
    }

    // ---- what the app asked (for runs and checks) ----

    public TRTCCloudDef.TRTCParams getEnteredParams() {
        return enteredParams;
    }

    public int getAppScene() {
        return appScene;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public boolean isLocalPreviewStarted() {
        return localPreviewStarted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public TXCloudVideoView getLocalView() {
        return localView;
    }

    public boolean isLocalAudioStarted() {
        return localAudioStarted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() {
        return videoEncoderParam;
    }

    /** userId -> view passed to startRemoteView (a copy). */
    public Map<String, TXCloudVideoView> getRemoteViews() {
        synchronized (remoteViews) {
            return new LinkedHashMap<>(remoteViews);
        }
    }

    // ---- drivers: the remote side of a room ----

    public static void remoteUserEnter(int roomId, String userId) {
        deliver(roomId, l -> l.onRemoteUserEnterRoom(userId));
    }

    public static void remoteUserLeave(int roomId, String userId, int reason) {
        deliver(roomId, l -> l.onRemoteUserLeaveRoom(userId, reason));
    }

    public static void remoteUserVideo(int roomId, String userId, boolean available) {
        deliver(roomId, l -> l.onUserVideoAvailable(userId, available));
    }

    /** Calls the listener of the cloud in the room on the main thread; no-op when there is none. */
    private static void deliver(int roomId, Consumer<TRTCCloudListener> call) {
        Runnable r = () -> {
            TRTCCloud cloud = ROOMS.get(roomId);
            TRTCCloudListener l = cloud == null ? null : cloud.listener;
            if (l != null) call.accept(l);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
