// Stand-in for Tencent TRTC's cloud (com.tencent.trtc.TRTCCloud): no media. It records what the app
// asks (room, preview, camera, audio, mute, remote views; the route in TXDeviceManager), answers
// enterRoom on the main thread, and keeps a static room registry so a run can make a remote user
// enter, leave or turn video on (remoteUserEnter / remoteUserLeave / remoteUserVideo).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class TRTCCloud {
    /** roomId -> the cloud in that room. */
    private static final Map<Integer, TRTCCloud> ROOMS = new ConcurrentHashMap<>();
    private static TRTCCloud sInstance;

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = new ConcurrentHashMap<>();
    private volatile TRTCCloudListener listener;
    private volatile TRTCCloudDef.TRTCParams enteredParams;
    private volatile boolean inRoom;
    /** What the app asked, for runs and checks. */
    public volatile boolean localPreview, frontCamera, localAudio, audioMuted, videoMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCloud();
        return sInstance;
    }

    /** Drops the shared instance; it leaves its room without callbacks. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.listener = null;
            sInstance.exitRoom();
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreview = true;
        this.frontCamera = frontCamera;
    }

    public void stopLocalPreview() {
        localPreview = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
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
        exitRoom();
        enteredParams = params;
        long start = SystemClock.elapsedRealtime();
        boolean valid = params.sdkAppId > 0 && !TextUtils.isEmpty(params.userSig);
        if (valid) {
            inRoom = true;
            ROOMS.put(params.roomId, this);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            TRTCCloudListener l = listener;
            if (l == null) return;
            if (!valid) l.onError(-1, "invalid params", null);
            l.onEnterRoom(valid ? Math.max(1L, SystemClock.elapsedRealtime() - start) : -1);
        });
    }

    public void exitRoom() {
        if (inRoom) ROOMS.remove(enteredParams.roomId, this);
        inRoom = false;
    }

    // ---- what the app asked (for runs and checks) ----

    public TRTCCloudDef.TRTCParams getEnteredParams() {
        return enteredParams;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /** userId -> view passed to startRemoteView. */
    public Map<String, TXCloudVideoView> getRemoteViews() {
        return remoteViews;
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
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
