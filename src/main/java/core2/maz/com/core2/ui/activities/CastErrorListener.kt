/*
 * Logs every Chromecast error that ValsaFen reports, at debug level and under the same tag as
 * the state listener.
 */
package core2.maz.com.core2.ui.activities

import android.util.Log
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.CastErrorEvent

internal object CastErrorListener : EventListener<CastErrorEvent> {
    override fun handleEvent(event: CastErrorEvent) {
        Log.d("TheoChromeCast:- ", event.error.toString())
    }
}
