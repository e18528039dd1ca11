package com.valsafen.android.api.event.chromecast

/** The cast session's state: a receiver is there, a session is starting, or one is running. */
enum class CastState { UNAVAILABLE, AVAILABLE, CONNECTING, CONNECTED }

/** The cast session went into a new state. */
class CastStateChangeEvent(val state: CastState)
