/*
 * Logs every Chromecast state change that ValsaFen reports, at debug level and under a shared
 * tag, without acting on it.
 */
package core2.maz.com.core2.ui.activities

import android.util.Log
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.CastStateChangeEvent

internal object CastStateChangeListener : EventListener<CastStateChangeEvent> {
    override fun handleEvent(event: CastStateChangeEvent) {
        Log.d("TheoChromeCast:- ", event.state.toString())
    }
}
