package com.chat.uikit.chat.provider

/** 接受通话信令气泡（9998） */
class WKRtcAcceptProvider : WKRtcSignalProvider(9998)
