package core2.maz.com.core2.utills

import android.view.View
import core2.maz.com.core2.Core2Application
import core2.maz.com.core2.R
import core2.maz.com.core2.managers.PersistentManager

// The delete account screen's texts come with the signature info from the app's server; the
// description and the button fall back to the app's own strings, the error text to none.

val deleteScreenDescriptionMessage: String
    get() = PersistentManager.getSignatureInfo().delete_screen_description
        ?: Core2Application.getContext().getString(R.string.delete_account_description)

val deleteScreenButtonTitle: String
    get() = PersistentManager.getSignatureInfo().delete_screen_button_title
        ?: Core2Application.getContext().getString(R.string.delete_account_button)

val deleteScreenErrorMessage: String?
    get() = PersistentManager.getSignatureInfo().delete_screen_error_message

/** Shows the shadow line under a toolbar. */
fun showToolbarShadow(shadowView: View?) {
    shadowView?.visibility = View.VISIBLE
}
