package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 取消通话信令气泡（9992） */
class WKRtcCancelProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_CANCEL)
