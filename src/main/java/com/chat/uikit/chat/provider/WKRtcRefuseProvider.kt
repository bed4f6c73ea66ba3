package com.chat.uikit.chat.provider

/** 拒绝通话信令气泡（9997） */
class WKRtcRefuseProvider : WKRtcSignalProvider(9997)
