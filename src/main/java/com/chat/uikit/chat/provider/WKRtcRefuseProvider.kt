package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 拒绝通话信令气泡（9997） */
class WKRtcRefuseProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_REFUSE)
