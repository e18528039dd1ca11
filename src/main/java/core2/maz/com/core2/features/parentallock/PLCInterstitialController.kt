package core2.maz.com.core2.features.parentallock

import android.app.Activity
import core2.maz.com.core2.data.model.Menu

/** Shell of the parental-lock play controller (issue 7 writes it): the members the downloads screens call. */
class PLCInterstitialController(private val activity: Activity) {
    fun onPlayButtonClick(menu: Menu?) {
    }
}
