package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 接受通话信令气泡（9998） */
class WKRtcAcceptProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_ACCEPT)
