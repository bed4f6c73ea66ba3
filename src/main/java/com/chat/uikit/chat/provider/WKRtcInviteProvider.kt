package com.chat.uikit.chat.provider

import com.chat.uikit.rtc.WKRtcSignalContent

/** 呼叫通话信令气泡（9996） */
class WKRtcInviteProvider : WKRtcSignalProvider(WKRtcSignalContent.TYPE_INVITE)
