/*
 * Saves the image or video carried by a chat message into the device album, and reports every
 * outcome it handles with a toast. saveFromChat picks the image or video path. Each path first
 * asks for storage or media permission through withStoragePermission and runs its work only if the
 * permission is granted. Images are taken from an existing local file, or loaded as a bitmap
 * through Glide when the URL is http(s). Videos use an existing non-empty local file, or else
 * resolve a download URL asynchronously, download it into a per-channel directory and hand the
 * result to saveLocalVideo.
 */
package com.chat.uikit.chat

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chat.base.R
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConstants
import com.chat.base.msg.IConversationContext
import com.chat.base.net.ud.WKDownloader
import com.chat.base.net.ud.WKProgressManager
import com.chat.base.utils.ImageUtils
import com.chat.base.utils.WKFileUtils
import com.chat.base.utils.WKMediaUrlHelper
import com.chat.base.utils.WKPermissions
import com.chat.base.utils.WKToastUtils
import com.xinbida.wukongim.entity.WKMsg
import com.xinbida.wukongim.msgmodel.WKImageContent
import com.xinbida.wukongim.msgmodel.WKVideoContent

import java.io.File

/** 保存聊天图片/视频到相册：本地优先，否则网络下载。 */
object MediaSaveHelper {

    fun saveFromChat(msg: WKMsg, conversationContext: IConversationContext) {
        // Returns silently when the chat activity is not a FragmentActivity, because the
        // permission request needs one. Any other message type matches no branch and does nothing.
        val activity = conversationContext.chatActivity as? FragmentActivity ?: return
        when (msg.type) {
            // 图片
            2 -> saveImage(activity, msg)
            // 视频
            5 -> saveVideo(activity, msg)
        }
    }

    fun saveImage(activity: FragmentActivity, msg: WKMsg) {
        val content = msg.baseContentMsgModel as? WKImageContent ?: return
        withStoragePermission(activity) {
            // A local file wins only when its path is non-empty and the file still exists;
            // otherwise the remote URL is tried.
            if (!TextUtils.isEmpty(content.localPath)) {
                val file = File(content.localPath)
                if (file.exists()) {
                    saveLocalImage(activity, file.absolutePath)
                    return@withStoragePermission
                }
            }
            var url = when {
                !TextUtils.isEmpty(content.url) -> WKApiConfig.getShowUrl(content.url)
                else -> ""
            }
            // When there is no remote URL, the stale local path is used. It is not http, so it
            // goes to saveLocalImage, where decodeFile fails on the missing file and the error
            // toast is shown.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(content.localPath)) {
                url = content.localPath
            }
            if (TextUtils.isEmpty(url)) {
                WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
                return@withStoragePermission
            }
            // The case-insensitive prefix check also matches https URLs.
            if (url.startsWith("http", ignoreCase = true)) {
                Glide.with(activity).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        ImageUtils.getInstance().saveBitmap(activity, resource, true, null)
                        WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.saved_album))
                    }

                    // Nothing is cleared here because the bitmap is saved inside onResourceReady
                    // and not kept afterwards.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            } else {
                saveLocalImage(activity, url)
            }
        }
    }

    fun saveVideo(activity: FragmentActivity, msg: WKMsg) {
        val content = msg.baseContentMsgModel as? WKVideoContent ?: return
        withStoragePermission(activity) {
            // resolveLocalVideo always returns a non-empty path, even one that does not exist yet.
            // Existence and a non-zero length decide reuse, so an empty file left by an earlier
            // download is not saved.
            val pathLocal = resolveLocalVideo(msg, content)
            if (!TextUtils.isEmpty(pathLocal) && File(pathLocal).exists() && File(pathLocal).length() > 0) {
                saveLocalVideo(activity, pathLocal)
                return@withStoragePermission
            }
            if (TextUtils.isEmpty(content.url)) {
                WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
                return@withStoragePermission
            }
            WKMediaUrlHelper.resolveDownloadUrlAsync(content.url) { resolved ->
                val downloadUrl = resolved ?: WKMediaUrlHelper.toRequestUrl(content.url)
                if (TextUtils.isEmpty(downloadUrl)) {
                    WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
                    return@resolveDownloadUrlAsync
                }
                val dir = WKConstants.videoDir + msg.channelType + "/" + msg.channelID + "/"
                WKFileUtils.getInstance().createFileDir(dir)
                val ext = guessVideoExt(content.url)
                // The "save_" prefix keeps this file apart from the path predicted by
                // resolveLocalVideo. For example, clientMsgNO "abc" and ".mov" give
                // ".../save_abc.mov" rather than ".../abc.mov".
                val savePath = dir + "save_" + msg.clientMsgNO + ext
                WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.loading))
                WKDownloader.getInstance().download(
                    downloadUrl,
                    savePath,
                    object : WKProgressManager.IProgress {
                        override fun onSuccess(tag: Any?, path: String?) {
                            // A null path from the downloader falls back to the requested
                            // savePath, and that file must exist and be non-empty before it is
                            // saved.
                            val finalPath = path ?: savePath
                            if (File(finalPath).exists() && File(finalPath).length() > 0) {
                                saveLocalVideo(activity, finalPath)
                            } else {
                                WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
                            }
                        }

                        override fun onFail(tag: Any?, msg: String?) {
                            WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
                        }

                        // Progress is ignored; only the loading toast shown before the download
                        // signals that work is under way.
                        override fun onProgress(tag: Any?, progress: Int) {}
                    }
                )
            }
        }
    }

    /**
     * Entry point for a video that is already on disk. The permission check runs only for a
     * FragmentActivity; a plain Activity saves directly.
     */
    fun saveLocalVideoFile(activity: Activity, path: String) {
        if (activity is FragmentActivity) {
            withStoragePermission(activity) { saveLocalVideo(activity, path) }
        } else {
            saveLocalVideo(activity, path)
        }
    }

    private fun saveLocalImage(activity: Activity, path: String) {
        // decodeFile returns null for a missing or undecodable file, and that leads to the error
        // toast.
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null) {
            ImageUtils.getInstance().saveBitmap(activity, bitmap, true, null)
            WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.saved_album))
        } else {
            WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
        }
    }

    private fun saveLocalVideo(activity: Activity, path: String) {
        if (WKFileUtils.getInstance().saveVideoToAlbum(activity, path)) {
            WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.saved_album))
        } else {
            WKToastUtils.getInstance().showToastNormal(activity.getString(R.string.download_err))
        }
    }

    /**
     * Returns the existing localPath if there is one; otherwise the expected cache path videoDir +
     * channelType/channelID/clientMsgNO + extension, which may not exist.
     */
    fun resolveLocalVideo(msg: WKMsg, content: WKVideoContent): String {
        if (!TextUtils.isEmpty(content.localPath)) {
            val localFile = File(content.localPath)
            if (localFile.exists()) return localFile.absolutePath
        }
        val ext = guessVideoExt(content.url)
        val dir = WKConstants.videoDir + msg.channelType + "/" + msg.channelID + "/"
        return dir + msg.clientMsgNO + ext
    }

    private fun guessVideoExt(url: String?): String {
        if (!url.isNullOrEmpty()) {
            val questionIdx = url.indexOf('?')
            val base = if (questionIdx >= 0) url.substring(0, questionIdx) else url
            val dotIdx = base.lastIndexOf('.')
            if (dotIdx > base.lastIndexOf('/') && dotIdx < base.length - 1) {
                return base.substring(dotIdx)
            }
        }
        return ".mp4"
    }

    private fun withStoragePermission(activity: FragmentActivity, block: () -> Unit) {
        // On API 33 and above the granular media-read permissions are requested; on older versions
        // WRITE_EXTERNAL_STORAGE is requested.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // The app name is formatted into the rationale template shown with the permission request.
        val reason = String.format(
            activity.getString(com.chat.uikit.R.string.album_permissions_desc),
            activity.getString(com.chat.uikit.R.string.app_name)
        )
        WKPermissions.getInstance().checkPermissions(
            object : WKPermissions.IPermissionResult {
                override fun onResult(result: Boolean) {
                    // The block runs only on a granted result. Denial and the dialog's button
                    // choice do nothing.
                    if (result) block()
                }

                override fun clickResult(isCancel: Boolean) {}
            },
            activity,
            reason,
            *permissions
        )
    }
}
