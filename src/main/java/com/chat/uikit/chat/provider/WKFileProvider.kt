package com.chat.uikit.chat.provider

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConstants
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.utils.WKFileUtils
import com.chat.base.utils.WKToastUtils
import com.chat.base.views.BubbleLayout
import com.chat.uikit.R
import com.chat.uikit.chat.msgmodel.WKFileContent
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 文件消息：点击下载到本地并用系统应用打开（APK 只提示）
 */
class WKFileProvider : WKChatBaseProvider() {

    private val io = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getChatViewItem(
        parentView: ViewGroup,
        from: WKChatIteMsgFromType
    ): View {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_file, parentView, false)
    }

    override fun setData(
        adapterPosition: Int,
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val contentLayout = parentView.findViewById<LinearLayout>(R.id.contentLayout)
        val bubble = parentView.findViewById<BubbleLayout>(R.id.fileBubble)
        val nameTv = parentView.findViewById<TextView>(R.id.fileNameTv)
        val sizeTv = parentView.findViewById<TextView>(R.id.fileSizeTv)
        val iconIv = parentView.findViewById<ImageView>(R.id.fileIconIv)
        contentLayout.gravity =
            if (from == WKChatIteMsgFromType.RECEIVED) Gravity.START else Gravity.END
        val model = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as? WKFileContent
        nameTv.text = model?.name?.takeIf { it.isNotEmpty() } ?: "文件"
        sizeTv.text = formatSize(model?.size ?: 0)
        iconIv.setImageResource(R.drawable.ic_func_file)
        bubble.setAll(
            getMsgBgType(
                uiChatMsgItemEntity.previousMsg,
                uiChatMsgItemEntity.wkMsg,
                uiChatMsgItemEntity.nextMsg
            ), from, 8
        )
        val onClick = View.OnClickListener { openFile(model) }
        bubble.setOnClickListener(onClick)
        parentView.setOnClickListener(onClick)
    }

    private fun openFile(model: WKFileContent?) {
        if (model == null) return
        val displayName = model.name ?: "file"
        mainHandler.post { WKToastUtils.getInstance().showToastNormal("正在准备文件…") }
        // The single-thread executor runs lookups and downloads one at a time, off the main
        // thread. The result is handed back through mainHandler for the UI work.
        io.execute {
            val file = resolveLocalFile(model)
            mainHandler.post {
                if (file == null || !file.exists() || file.length() <= 0) {
                    WKToastUtils.getInstance().showToastNormal("文件下载失败或已损坏")
                    return@post
                }
                // The APK check uses the display name and runs after the download, so the file is
                // still saved but never opened.
                if (isApk(displayName)) {
                    WKToastUtils.getInstance().showToastNormal("不支持在应用内安装 APK")
                    return@post
                }
                openLocalFile(file, displayName)
            }
        }
    }

    private fun openLocalFile(file: File, displayName: String) {
        try {
            val mime = WKFileUtils.getInstance().getMimeTypeForName(displayName)
            // The authority must match the FileProvider registered by the app. A file outside its
            // configured paths throws, which lands in the catch below.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileProvider",
                file
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                // NEW_TASK lets the start work from a non-Activity context. The read grant lets
                // the chosen app read the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "打开文件")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (_: Exception) {
            WKToastUtils.getInstance().showToastNormal("无法打开该文件，请安装对应应用")
        }
    }

    /** 优先本地缓存，否则下载到聊天文件下载目录 */
    private fun resolveLocalFile(model: WKFileContent): File? {
        val name = model.name?.takeIf { it.isNotEmpty() } ?: "file"
        val fileUtils = WKFileUtils.getInstance()

        model.localPath?.takeIf { it.isNotEmpty() }?.let { lp ->
            val local = File(lp)
            // A cached path is reused only when its size matches the message size.
            if (local.exists() && matchesSize(local, model.size)) return local
        }

        fileUtils.createFileDir(WKConstants.chatDownloadFileDir)
        val target = File(WKConstants.chatDownloadFileDir, localFileName(name))
        if (target.exists() && matchesSize(target, model.size)) return target

        val url = WKApiConfig.getShowUrl(model.url)
        if (url.isNullOrEmpty()) return null
        if (!fileUtils.downloadUrlToFile(url, target.absolutePath)) return null
        return if (target.exists()) target else null
    }

    private fun localFileName(name: String): String {
        // Only the last path segment is kept, with backslashes treated as separators, so
        // "a\\b.pdf" becomes "b.pdf". Empty, "." and ".." fall back to "file", so the target
        // always stays inside the download directory.
        val base = File(name.replace('\\', '/')).name
        return if (base.isEmpty() || base == "." || base == "..") "file" else base
    }

    private fun matchesSize(file: File, expected: Long): Boolean {
        // A size of zero or less means the size is unknown, so any non-empty file counts as a
        // match.
        if (expected <= 0) return file.length() > 0
        return file.length() == expected
    }

    private fun isApk(name: String): Boolean =
        name.lowercase(Locale.getDefault()).endsWith(".apk")

    private fun formatSize(bytes: Long): String {
        if (bytes <= 0) return ""
        // Example: 1536 bytes gives "1.5 KB", and 3145728 bytes gives "3.0 MB". Zero or less gives
        // an empty label.
        val kb = bytes / 1024.0
        if (kb < 1024) return String.format(Locale.getDefault(), "%.1f KB", kb)
        return String.format(Locale.getDefault(), "%.1f MB", kb / 1024.0)
    }

    override val itemViewType: Int
        get() = 8
}
