package com.chat.uikit.chat.provider

/** 通话结果信令气泡（9989） */
class WKRtcResultProvider : WKRtcSignalProvider(9989)
