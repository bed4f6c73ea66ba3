package com.chat.uikit.chat.provider

/** 挂断通话信令气泡（9999） */
class WKRtcHangupProvider : WKRtcSignalProvider(9999)
