/*
 * Draws image bubbles. The box is scaled so its longer side is at most 200dp, keeping the image's
 * ratio. The image loads from the local file while it exists and otherwise from the server URL.
 * The bubble gets the shared long-press handling.
 */
package com.chat.uikit.chat.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chat.base.config.WKApiConfig
import com.chat.base.glide.GlideUtils
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.ui.components.FilterImageView
import com.chat.base.utils.AndroidUtilities
import com.chat.uikit.R
import com.xinbida.wukongim.msgmodel.WKImageContent
import java.io.File

/** 图片气泡（type=2）：显示图片，长按可保存到相册 */
class WKImageProvider : WKChatBaseProvider() {

    override val itemViewType: Int
        get() = 2

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_img, parentView, false)
    }

    override fun setData(adapterPosition: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val content = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as? WKImageContent ?: return
        val imageLayout = parentView.findViewById<FrameLayout>(R.id.imageLayout)
        val imageView = parentView.findViewById<FilterImageView>(R.id.imageView)
        // 最长边 200dp，按原图比例
        val max = AndroidUtilities.dp(200f)
        // Zero or negative dimensions fall back to max, so an image of unknown size draws as a
        // max-by-max square.
        var w = if (content.width > 0) content.width else max
        var h = if (content.height > 0) content.height else max
        if (w > max || h > max) {
            // Integer math on the longer side. With max 400 px, 1200×800 becomes 400×266 and
            // 600×1200 becomes 200×400. Images already within max keep their size and are not
            // enlarged.
            if (w >= h) { h = h * max / w; w = max } else { w = w * max / h; h = max }
        }
        // The frame and the image view get the same size.
        listOf(imageLayout, imageView).forEach { it.layoutParams = it.layoutParams.apply { width = w; height = h } }
        val local = content.localPath
        val url = if (!local.isNullOrEmpty() && File(local).exists()) local else WKApiConfig.getShowUrl(content.url)
        // Nothing is loaded when the resolved URL is empty.
        if (url.isNotEmpty()) GlideUtils.getInstance().showImg(context, url, w, h, imageView)
        addLongClick(imageLayout, uiChatMsgItemEntity)
    }
}
