package com.valsafen.android.api.event.chromecast

/** What the receiver reported: a code and a message. */
class CastError(val code: String, val message: String) {
    override fun toString() = "$code: $message"
}

/** The receiver or the session failed. */
class CastErrorEvent(val error: CastError)
