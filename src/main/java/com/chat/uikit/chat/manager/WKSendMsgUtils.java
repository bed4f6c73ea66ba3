/*
 * Sends IM messages, with an upload step for videos that exist only locally. Such a message is
 * stored first so it shows in the chat. Then the cover, when it needs uploading, and the video
 * file are uploaded in turn under a progress tag built from clientMsgNO. The message is sent only
 * after the video URL is written back. A failure at either stage sets status 2 on the stored
 * message and nothing is sent.
 */
package com.chat.uikit.chat.manager;

import android.text.TextUtils;

import com.chat.base.net.ud.WKUploader;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.manager.MsgManager;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

/**
 * 发送消息：带本地文件的视频先上传（封面、视频），成功后再发出；其他内容直接发送。
 */
public class WKSendMsgUtils {
    private static final WKSendMsgUtils INSTANCE = new WKSendMsgUtils();

    private WKSendMsgUtils() {
    }

    public static WKSendMsgUtils getInstance() {
        return INSTANCE;
    }

    /** 视频消息上传进度在 WKProgressManager 中的 tag */
    public static String videoUploadTag(String clientMsgNO) {
        return "video_upload_" + clientMsgNO;
    }

    public void sendMessage(WKMsg msg) {
        if (msg.baseContentMsgModel instanceof WKVideoContent) {
            WKVideoContent video = (WKVideoContent) msg.baseContentMsgModel;
            // Only a video with no url yet and a local path is uploaded; one that already has a
            // url, or has neither, goes straight to the IM send.
            if (TextUtils.isEmpty(video.url) && !TextUtils.isEmpty(video.localPath)) {
                uploadVideo(msg, video);
                return;
            }
        }
        WKIM.getInstance().getMsgManager().sendMessage(msg);
    }

    private void uploadVideo(WKMsg msg, WKVideoContent video) {
        MsgManager msgManager = WKIM.getInstance().getMsgManager();
        // 先入库（status 0），聊天里显示上传进度
        msgManager.saveMsg(msg);
        String tag = videoUploadTag(msg.clientMsgNO);
        // Defined first so it can run directly or from the cover upload's success; the video gets
        // start 10 and end 100 on the shared tag, after the cover's 0 to 10.
        Runnable uploadVideoFile = () -> upload(msg, video.localPath, tag, 10, 100, true, new WKUploader.IUploadBack() {
            @Override
            public void onSuccess(String url) {
                video.url = url;
                // The url is written into the stored content before sending, so the sent message
                // carries it.
                msgManager.updateContentAndRefresh(msg.clientMsgNO, video, false);
                msgManager.sendMessage(msg);
            }

            @Override
            public void onError() {
                msgManager.updateMsgStatus(msg.clientMsgNO, 2);
            }
        });
        // Skips the cover step when there is no local cover or the cover already has a url; an
        // empty coverLocalPath goes straight to the video upload.
        if (TextUtils.isEmpty(video.coverLocalPath) || !TextUtils.isEmpty(video.cover)) {
            uploadVideoFile.run();
            return;
        }
        upload(msg, video.coverLocalPath, tag, 0, 10, false, new WKUploader.IUploadBack() {
            @Override
            public void onSuccess(String url) {
                video.cover = url;
                uploadVideoFile.run();
            }

            @Override
            public void onError() {
                msgManager.updateMsgStatus(msg.clientMsgNO, 2);
            }
        });
    }

    private void upload(WKMsg msg, String localPath, String tag, int start, int end, boolean handleSuccess,
                        WKUploader.IUploadBack back) {
        WKUploader.getInstance().getUploadFileUrl(msg.channelID, msg.channelType, localPath, (plan, path) ->
                WKUploader.getInstance().uploadWithPlan(plan, localPath, tag, start, end, handleSuccess, back));
    }
}
