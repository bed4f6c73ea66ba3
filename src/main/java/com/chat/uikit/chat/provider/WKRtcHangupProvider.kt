package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 挂断通话信令气泡（9999） */
class WKRtcHangupProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_HANGUP)
