package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 未接来电信令气泡（9995） */
class WKRtcMissedProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_MISSED)
