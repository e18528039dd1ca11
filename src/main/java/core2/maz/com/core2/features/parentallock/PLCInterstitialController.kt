package core2.maz.com.core2.features.parentallock

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.createPlayerIntent

/**
 * The play button of the screens: plays an item in the player screen, behind the parental lock.
 * While a parental PIN is set, each play asks for it and only the right PIN plays; locked
 * (unpurchased) content never plays.
 */
class PLCInterstitialController(private val activity: Activity?) {

    fun onPlayButtonClick(menu: Menu?, data: Map<String, Any?>? = null) {
        val activity = activity ?: return
        if (menu == null) return
        if (PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem(menu.identifier) ?: menu)) {
            AppUtils.showToast(activity.getString(R.string.cta_unlock, menu.title))
            return
        }
        val pin = PersistentManager.getParentalLockPin()
        if (pin.isNullOrEmpty()) {
            play(menu, data)
            return
        }
        val input = EditText(activity).apply {
            id = R.id.parentalPin
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.parental_lock_title)
            .setView(input)
            .setPositiveButton(R.string.parental_lock_unlock) { _, _ ->
                if (input.text.toString() == pin) play(menu, data)
                else AppUtils.showToast(activity.getString(R.string.parental_lock_wrong_pin))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun play(menu: Menu, data: Map<String, Any?>?) {
        activity?.startActivity(createPlayerIntent(activity, menu, data))
    }
}
