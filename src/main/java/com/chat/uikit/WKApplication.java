/*
 * Sets up the process at start: config context, lifecycle tracking, media directories, API
 * bootstrap, IM message types and endpoint hooks. Last, it connects IM when a uid is already
 * saved. Call signalling arrives as ordinary IM messages. A new-message listener passes each one
 * to onRtcSignal, which opens the incoming-call screen for invites and ends the current call for
 * closing signals. Login screens reach connectIM through the login_menus endpoint registered here.
 */
package com.chat.uikit;

import android.app.Application;
import android.text.TextUtils;

import com.chat.base.config.WKBootstrap;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKConstants;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.msg.IConversationContext;
import com.chat.base.utils.ActManagerUtils;
import com.chat.uikit.chat.MediaSaveHelper;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.chat.uikit.rtc.TrtcCallActivity;
import com.chat.uikit.rtc.TrtcCallSession;
import com.chat.uikit.rtc.WKRtcSignalContent;
import com.chat.uikit.rtc.service.RtcModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.manager.MsgManager;
import com.xinbida.wukongim.msgmodel.WKImageContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

/**
 * 应用入口：基础配置、API 地址引导、IM 消息类型注册与来电信令监听。
 */
public class WKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later WKConfig reads, such as uid and token in connectIM, have a
        // context.
        WKConfig.getInstance().setContext(this);
        WKUIKitApplication.getInstance().init(this);
        registerActivityLifecycleCallbacks(ActManagerUtils.getInstance());
        WKConstants.videoDir = getFilesDir().getAbsolutePath() + "/video/";
        WKConstants.chatDownloadFileDir = getFilesDir().getAbsolutePath() + "/chatDownloadFile/";
        // The bootstrap is applied synchronously before the registrations and connectIM below;
        // refreshAsync only starts after that.
        WKBootstrap.applyNow(WKBootstrap.currentOrFallback());
        WKBootstrap.refreshAsync();

        // Each registration maps a message type number to the content class IM builds for it. Type
        // 2 also equals WKImageProvider's itemViewType, so image messages parse into
        // WKImageContent and get that bubble.
        MsgManager msgManager = WKIM.getInstance().getMsgManager();
        msgManager.registerContentMsg(WKRedPacketContent.TYPE, WKRedPacketContent.class);
        msgManager.registerContentMsg(8, WKFileContent.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_INVITE, WKRtcSignalContent.Invite.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_ACCEPT, WKRtcSignalContent.Accept.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_REFUSE, WKRtcSignalContent.Refuse.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_MISSED, WKRtcSignalContent.Missed.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_CANCEL, WKRtcSignalContent.Cancel.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_HANGUP, WKRtcSignalContent.Hangup.class);
        msgManager.registerContentMsg(WKRtcSignalContent.TYPE_RESULT, WKRtcSignalContent.Result.class);
        msgManager.registerContentMsg(5, WKVideoContent.class);
        msgManager.registerContentMsg(2, WKImageContent.class);
        // Every message of each new batch is handed on; non-signal content is dropped inside
        // onRtcSignal.
        msgManager.addOnNewMsgListener("wk_rtc_signal", msgs -> {
            for (WKMsg msg : msgs) onRtcSignal(msg);
        });

        // 登录成功后（第三方登录或账号登录）以新的身份连接 IM
        EndpointManager.getInstance().setMethod("wk_im_connect", "login_menus", param -> new LoginMenu(this::connectIM));
        // 聊天气泡长按“保存到相册”
        EndpointManager.getInstance().setMethod("wk_save_media", "chat_save_media", param -> {
            // The caller must pass an Object[] with the WKMsg first and the IConversationContext
            // second; any other shape throws here.
            Object[] args = (Object[]) param;
            MediaSaveHelper.INSTANCE.saveFromChat((WKMsg) args[0], (IConversationContext) args[1]);
            return null;
        });
        // Connects at start-up only if a uid remains from an earlier login; otherwise the first
        // connection comes from the login_menus hook.
        connectIM();
    }

    private void connectIM() {
        String uid = WKConfig.getInstance().getUid();
        // An empty uid skips init, so nothing connects before a login has saved one.
        if (!TextUtils.isEmpty(uid)) WKIM.getInstance().init(uid, WKConfig.getInstance().getToken());
    }

    /** 来电邀请打开通话页（被叫）；结束类信令结束当前通话。 */
    private void onRtcSignal(WKMsg msg) {
        // This listener sees all content types, so anything that is not a call signal returns
        // here.
        if (!(msg.baseContentMsgModel instanceof WKRtcSignalContent)) return;
        String myUid = WKConfig.getInstance().getUid();
        WKRtcSignalContent signal = (WKRtcSignalContent) msg.baseContentMsgModel;
        // 自己发出的信令：结束类信令归到发起方一侧；取消与挂断在服务端结束通话，其余不处理
        if (TextUtils.equals(msg.fromUID, myUid)) {
            WKRtcSignalContent.normalizeMsgFromUid(msg);
            if (signal.type == WKRtcSignalContent.TYPE_HANGUP || signal.type == WKRtcSignalContent.TYPE_CANCEL) {
                RtcModel.getInstance().endCall(signal.callId);
            }
            return;
        }
        if (signal.type == WKRtcSignalContent.TYPE_INVITE) {
            // An invite is acted on only when it names this user as callee and no call is running;
            // an invite arriving during a call is dropped without any reply.
            if (TextUtils.equals(signal.toUid, myUid) && !TrtcCallSession.get().isInCall()) {
                TrtcCallActivity.start(this, msg.fromUID, signal.callType, false, signal.callId, signal.roomId);
            }
            return;
        }
        // Reached only for non-invite signals from other users; accept and result signals pass
        // through with no action.
        WKRtcSignalContent.normalizeMsgFromUid(msg);
        if (signal.type == WKRtcSignalContent.TYPE_HANGUP || signal.type == WKRtcSignalContent.TYPE_CANCEL
                || signal.type == WKRtcSignalContent.TYPE_REFUSE || signal.type == WKRtcSignalContent.TYPE_MISSED) {
            TrtcCallSession.get().handlePeerHangup(signal.callId);
        }
    }
}
