package core2.maz.com.core2.ui.activities

import android.view.View
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.parentallock.PLCInterstitialController

/** The search screen's host; its results play through the parental lock. */
class SearchActivity : BaseActivity() {
    fun checkParentalLockAndPlayVideo(view: View?, position: Int, data: HashMap<String, Any?>) {
        PLCInterstitialController(this).onPlayButtonClick(data["menu"] as? Menu, data)
    }
}
