package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 通话结果信令气泡（9989） */
class WKRtcResultProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_RESULT)
