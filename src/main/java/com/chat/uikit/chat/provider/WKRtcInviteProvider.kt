package com.chat.uikit.chat.provider

/** 呼叫通话信令气泡（9996） */
class WKRtcInviteProvider : WKRtcSignalProvider(9996)
