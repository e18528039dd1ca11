/*
 * Shows a confirmation screen for deleting the user's account and, once confirmed, sends a delete
 * request followed by a logout request behind a progress dialog. TVOD builds, where
 * AppConstants.isTvodApp() is true, send the delete through TvodApiManager; all other builds use
 * ApiManager. Both success paths lead into makeLogoutAPICall, and only a successful logout closes
 * the screen. The single dialog field is created in onCreate and then shown or dismissed by each
 * step, so every failure branch has to dismiss it itself.
 */
package core2.maz.com.core2.ui.activities

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.features.tvod.TvodApiManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.OnApiSuccessListener
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.deleteScreenButtonTitle
import core2.maz.com.core2.utills.deleteScreenDescriptionMessage
import core2.maz.com.core2.utills.deleteScreenErrorMessage

class DeleteAccountActivity : Activity() {

    private val tvCancel: AppCompatTextView by lazy {
        findViewById(R.id.tvCancel)
    }
    private val tvDeleteAccount: AppCompatTextView by lazy {
        findViewById(R.id.tvDeleteAccount)
    }

    private val deleteAccountButton: AppCompatButton by lazy {
        findViewById(R.id.deleteAccountButton)
    }

    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_account)
        // The progress dialog is built once and hidden at once, so later steps only show or
        // dismiss this same instance.
        dialog = UiUtil.showProgressDialog(this)
        dialog?.dismiss()
        tvCancel.setOnClickListener { onBackPressed() }
        tvDeleteAccount.text = deleteScreenDescriptionMessage
        deleteAccountButton.text = deleteScreenButtonTitle
        deleteAccountButton.setOnClickListener {
            // When the device is offline, a tap only shows a toast and no request is sent.
            if (AppUtils.isInternetAvailableOnDevice()) {
                makeDeleteAccountCall()
            } else {
                AppUtils.showToast(getString(R.string.no_internet_msg))
            }
        }
    }

    private fun makeDeleteAccountCall() {
        dialog?.show()
        if (AppConstants.isTvodApp()) {
            // The returned message string is ignored; only the success flag picks the branch.
            TvodApiManager.callDeleteAccount { isSuccess: Boolean, _: String ->
                if (isSuccess) {
                    makeLogoutAPICall()
                } else {
                    dialog?.dismiss()
                    // The alert appears only when the configured error text is non-empty;
                    // otherwise a failure just hides the dialog and leaves the screen as it was.
                    if (!AppUtils.isEmpty(deleteScreenErrorMessage)) {
                        UiUtil.showAlertDialog(
                            this@DeleteAccountActivity,
                            deleteScreenErrorMessage,
                            false,
                            ""
                        )
                    }
                }
            }
        } else {
            ApiManager.sendDeleteAccountCall(object : OnApiSuccessListener {
                override fun onSuccess() {
                    makeLogoutAPICall()
                }

                override fun onError() {
                    dialog?.dismiss()
                    if (!AppUtils.isEmpty(deleteScreenErrorMessage)) {
                        UiUtil.showAlertDialog(
                            this@DeleteAccountActivity,
                            deleteScreenErrorMessage,
                            false,
                            ""
                        )
                    }
                }
            })
        }
    }

    private fun makeLogoutAPICall() {
        ApiManager.logoutFromApp(this, object : OnApiSuccessListener {
            override fun onSuccess() {
                dialog?.dismiss()
                onBackPressed()
            }

            // A failed logout hides the dialog but keeps this screen open, even though the delete
            // call already succeeded.
            override fun onError() {
                dialog?.dismiss()
            }
        })
    }

    /**
     * Both the cancel link and a successful logout come here, and finish() follows the default
     * back handling so the activity ends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
