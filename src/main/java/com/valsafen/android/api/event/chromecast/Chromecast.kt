package com.valsafen.android.api.event.chromecast

import android.os.Handler
import android.os.Looper
import com.valsafen.android.api.event.EventListener
import stubs.cast.CastDevice

/**
 * The player's cast: starts and ends a session on the receiver, sends it the media, and hands the
 * receiver's state changes and errors to the listeners on the main thread.
 */
class Chromecast(private val device: CastDevice = CastDevice.discover()) {
    private val main = Handler(Looper.getMainLooper())
    private val stateListeners = ArrayList<EventListener<CastStateChangeEvent>>()
    private val errorListeners = ArrayList<EventListener<CastErrorEvent>>()
    var state = CastState.UNAVAILABLE
        private set

    init {
        device.setListener(object : CastDevice.Listener {
            override fun onStateChanged(state: String) {
                main.post {
                    this@Chromecast.state = CastState.valueOf(state)
                    stateListeners.toList().forEach { it.handleEvent(CastStateChangeEvent(this@Chromecast.state)) }
                }
            }

            override fun onError(code: String, message: String) {
                main.post { errorListeners.toList().forEach { it.handleEvent(CastErrorEvent(CastError(code, message))) } }
            }
        })
    }

    fun addStateChangeListener(listener: EventListener<CastStateChangeEvent>) = stateListeners.add(listener)

    fun addErrorListener(listener: EventListener<CastErrorEvent>) = errorListeners.add(listener)

    /** Starts a session and plays the address on the receiver once it is connected. */
    fun start(url: String) {
        device.startSession()
        device.load(url)
    }

    fun stop() = device.endSession()

    /** Ends the session, drops the listeners and lets the device's thread go. */
    fun release() {
        stop()
        device.shutdown()
        stateListeners.clear()
        errorListeners.clear()
    }
}
