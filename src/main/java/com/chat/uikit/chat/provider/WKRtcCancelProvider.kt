package com.chat.uikit.chat.provider

/** 取消通话信令气泡（9992） */
class WKRtcCancelProvider : WKRtcSignalProvider(9992)
