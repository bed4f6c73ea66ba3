package com.chat.uikit.chat.provider

/** 未接来电信令气泡（9995） */
class WKRtcMissedProvider : WKRtcSignalProvider(9995)
