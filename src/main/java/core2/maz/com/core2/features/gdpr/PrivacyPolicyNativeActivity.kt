/*
 * Runs a two-step consent flow: a terms and privacy step whose texts come from the cached app feed
 * in the app language, then, only when the feed carries analytics data, an analytics tracking
 * step. Both steps are LinearLayouts in one layout, and the code switches between them by setting
 * VISIBLE or GONE rather than by changing screens. The back arrow and the system back key both
 * return from the analytics step to the terms step. Every way into MainActivity goes through
 * navigateToMainActivity, which records that the flow was completed, and the analytics choice is
 * saved with PersistentManager before that call.
 */
package core2.maz.com.core2.features.gdpr

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import core2.maz.com.core2.R
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.getAppLanguage
import core2.maz.com.core2.utills.isFeedExtrasAnalyticsTrackingDataAvailable
import core2.maz.com.core2.utills.isFeedExtrasTermsPrivacyDataAvailable

class PrivacyPolicyNativeActivity : BaseActivity() {
    /**
     * Views are looked up lazily on first access, so none of these may be read before
     * setContentView runs in onCreate.
     */
    private val backIV by lazy { findViewById<AppCompatImageView>(R.id.backIV) }
    private val termsPrivacyPolicyLinearLayout by lazy { findViewById<LinearLayoutCompat>(R.id.termsPrivacyPolicyLinearLayout) }
    private val analyticsTrackingLinearLayout by lazy { findViewById<LinearLayoutCompat>(R.id.analyticsTrackingLinearLayout) }

    private val privacyPolicyHeadingTV by lazy { findViewById<AppCompatTextView>(R.id.privacyPolicyHeadingTV) }
    private val privacyMiddleTV by lazy { findViewById<AppCompatTextView>(R.id.privacyMiddleTV) }
    private val termsOfServiceWebLink by lazy { findViewById<AppCompatTextView>(R.id.termsOfServiceWebLink) }
    private val privacyPolicyWebLink by lazy { findViewById<AppCompatTextView>(R.id.privacyPolicyWebLink) }
    private val agreeCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.agreeCheckBox) }
    private val privacyPolicyContinueButton by lazy { findViewById<AppCompatButton>(R.id.privacyPolicyContinueButton) }

    private val analyticsTrackingDeclineButton by lazy { findViewById<AppCompatButton>(R.id.analyticsTrackingDeclineButton) }
    private val analyticsTrackingContinueButton by lazy { findViewById<AppCompatButton>(R.id.analyticsTrackingContinueButton) }
    private val analyticsTrackingHeadingTV by lazy { findViewById<AppCompatTextView>(R.id.analyticsTrackingHeadingTV) }
    private val analyticsTrackingMiddleTV by lazy { findViewById<AppCompatTextView>(R.id.analyticsTrackingMiddleTV) }

    /**
     * The feed and the login metadata are read from CachingManager once, on first use, and are
     * kept for the life of the activity; later cache changes are not picked up.
     */
    private val mFeedData by lazy { CachingManager.getAppFeed() }
    private val loginUIMetaData by lazy { CachingManager.getLoginUiMetaData() }

    private var isIntentFromReact = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.privacy_policy_native)

        // Showing the terms step also fills in its texts. If the feed has no terms data,
        // stubTermsPrivacyPolicyData starts MainActivity instead, so the flow ends here.
        showHideTermsPrivacyPolicySection()
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps the paint flags already set.
        termsOfServiceWebLink.paintFlags = termsOfServiceWebLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyPolicyWebLink.paintFlags = privacyPolicyWebLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        (this.analyticsTrackingContinueButton?.background as GradientDrawable).setColor(
            ContextCompat.getColor(this, R.color.badge_background_color))

        // The checkbox listener sets isEnabled on this button, so it only responds after the user
        // agrees. It opens the analytics step only when the feed has analytics data; otherwise it
        // goes straight to MainActivity.
        privacyPolicyContinueButton?.setOnClickListener {
            if (isFeedExtrasAnalyticsTrackingDataAvailable()) {
                showHideTermsPrivacyPolicySection(false)
                showHideBackNavigation(true)
                showHideAnalyticsTrackingSection(true)
            } else {
                navigateToMainActivity()
            }
        }

        // Accept and decline differ only in the stored tracking flag; both then leave the flow
        // through navigateToMainActivity.
        analyticsTrackingContinueButton?.setOnClickListener {
            PersistentManager.setIsUserAnalyticsTrackingEnabledForDevice(true)

            navigateToMainActivity()
        }

        analyticsTrackingDeclineButton?.setOnClickListener {
            PersistentManager.setIsUserAnalyticsTrackingEnabledForDevice(false)

            navigateToMainActivity()
        }

        // The back arrow is visible only on the analytics step. It undoes the continue step in
        // reverse order, and re-showing the terms step fills its texts again from the feed.
        backIV?.setOnClickListener {
            showHideAnalyticsTrackingSection(false)
            showHideBackNavigation(false)
            showHideTermsPrivacyPolicySection(true)
        }

        // Checking the box enables the terms continue button and gives it the filled style.
        // Unchecking disables it and greys it out, so the user must agree before continuing.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                changeContinueButtonStyle(true, privacyPolicyContinueButton)
            } else {
                changeContinueButtonStyle(false, privacyPolicyContinueButton)
            }
        }

        // A link opens only when its URL is non-empty according to AppUtils.isEmpty; if the URL is
        // empty, the tap does nothing.
        termsOfServiceWebLink?.setOnClickListener {
            if (!AppUtils.isEmpty(loginUIMetaData.unifiedLoginUrls.termsUrl)) {
                AppUtils.openIntentForURL(this, loginUIMetaData.unifiedLoginUrls.termsUrl)
            }
        }

        privacyPolicyWebLink?.setOnClickListener {
            if (!AppUtils.isEmpty(loginUIMetaData.unifiedLoginUrls.policyUrl)) {
                AppUtils.openIntentForURL(this, loginUIMetaData.unifiedLoginUrls.policyUrl)
            }
        }
    }

    /**
     * The default of true lets onCreate call this with no argument to show the terms step.
     */
    private fun showHideTermsPrivacyPolicySection(isShow: Boolean = true) {
        if (isShow) {
            stubTermsPrivacyPolicyData()
            termsPrivacyPolicyLinearLayout.visibility = View.VISIBLE
        } else {
            termsPrivacyPolicyLinearLayout.visibility = View.GONE
        }
    }

    /**
     * Filling the texts before making the section visible means the section never appears with
     * stale texts.
     */
    private fun showHideAnalyticsTrackingSection(isShow: Boolean = true) {
        if (isShow) {
            stubAnalyticsTrackingData()
            analyticsTrackingLinearLayout.visibility = View.VISIBLE
        } else {
            analyticsTrackingLinearLayout.visibility = View.GONE
        }
    }

    private fun showHideBackNavigation(isShow: Boolean = true) {
        if (isShow) {
            backIV.visibility = View.VISIBLE
        } else {
            backIV.visibility = View.GONE
        }
    }

    /**
     * The enabled style swaps in the rounded drawable and then tints it with the badge colour,
     * with white text. The disabled style uses the white rounded drawable with grey text.
     * isEnabled follows the flag in both branches.
     */
    private fun changeContinueButtonStyle(isEnabled: Boolean, continueButton: AppCompatButton?) {
        if (isEnabled) {
            continueButton?.setBackgroundResource(R.drawable.bg_rect_buttons_disabled_rounded)
            (continueButton?.background as GradientDrawable).setColor(
                ContextCompat.getColor(this, R.color.badge_background_color))
            continueButton?.setTextColor(Color.WHITE)
            continueButton?.isEnabled = isEnabled
        } else {
            continueButton?.setBackgroundResource(R.drawable.bg_rect_buttons_disabled_rounded_white)
            continueButton?.setTextColor(Color.GRAY)
            continueButton?.isEnabled = isEnabled
        }
    }

    /**
     * Only the first privacy entry of the custom workflow is read. The language code chooses the
     * strings: for example "es" fills all four views from terms.es. Any code other than en, es or
     * pt matches no branch, so the layout's own texts stay.
     */
    private fun stubTermsPrivacyPolicyData() {
        if (isFeedExtrasTermsPrivacyDataAvailable()) {
            val terms = mFeedData.extras.customWorkflow?.privacy?.get(0)?.terms

            when (getAppLanguage(PersistentManager.getSignatureInfo())) {
                "en" -> {
                    this.privacyPolicyHeadingTV.text = terms?.en?.title
                    this.privacyMiddleTV.text = terms?.en?.message
                    this.agreeCheckBox.text = terms?.en?.confirmationText
                    this.privacyPolicyContinueButton.text = terms?.en?.primaryAction
                }

                "es" -> {
                    this.privacyPolicyHeadingTV.text = terms?.es?.title
                    this.privacyMiddleTV.text = terms?.es?.message
                    this.agreeCheckBox.text = terms?.es?.confirmationText
                    this.privacyPolicyContinueButton.text = terms?.es?.primaryAction
                }

                "pt" -> {
                    this.privacyPolicyHeadingTV.text = terms?.pt?.title
                    this.privacyMiddleTV.text = terms?.pt?.message
                    this.agreeCheckBox.text = terms?.pt?.confirmationText
                    this.privacyPolicyContinueButton.text = terms?.pt?.primaryAction
                }
            }
        } else {
            // When the feed has no terms data, the whole consent flow is skipped.
            navigateToMainActivity()
        }
    }

    /**
     * Picks the language in the same way as the terms step. When the data is missing, nothing is
     * changed and no navigation happens; the continue listener only opens this step when the data
     * exists.
     */
    private fun stubAnalyticsTrackingData() {
        if (isFeedExtrasAnalyticsTrackingDataAvailable()) {
            val analytics = mFeedData.extras.customWorkflow?.privacy?.get(0)?.analytics

            when (getAppLanguage(PersistentManager.getSignatureInfo())) {
                "en" -> {
                    this.analyticsTrackingHeadingTV.text = analytics?.en?.title
                    this.analyticsTrackingMiddleTV.text = analytics?.en?.message
                    this.analyticsTrackingContinueButton.text = analytics?.en?.primaryAction
                    this.analyticsTrackingDeclineButton.text = analytics?.en?.secondaryAction
                }

                "es" -> {
                    this.analyticsTrackingHeadingTV.text = analytics?.es?.title
                    this.analyticsTrackingMiddleTV.text = analytics?.es?.message
                    this.analyticsTrackingContinueButton.text = analytics?.es?.primaryAction
                    this.analyticsTrackingDeclineButton.text = analytics?.es?.secondaryAction
                }

                "pt" -> {
                    this.analyticsTrackingHeadingTV.text = analytics?.pt?.title
                    this.analyticsTrackingMiddleTV.text = analytics?.pt?.message
                    this.analyticsTrackingContinueButton.text = analytics?.pt?.primaryAction
                    this.analyticsTrackingDeclineButton.text = analytics?.pt?.secondaryAction
                }
            }
        }
    }

    /**
     * The completion flag is stored before MainActivity starts. finish() removes this screen, so
     * pressing back from MainActivity does not return here.
     */
    private fun navigateToMainActivity() {
        PersistentManager.setPrivacyPolicyNativeData(true)
        this.startActivity(Intent(this, MainActivity::class.java))
        this.finish()
    }

    /**
     * Example: the user checks the box and presses continue, and the terms layout becomes GONE.
     * Pressing back then shows the terms step again. On the terms step itself, back closes the
     * activity without storing the completion flag.
     */
    override fun onBackPressed() {
        // From the analytics step, go back to the terms step instead of leaving
        if (agreeCheckBox.isChecked && termsPrivacyPolicyLinearLayout.visibility == View.GONE) {
            showHideAnalyticsTrackingSection(false)
            showHideBackNavigation(false)
            showHideTermsPrivacyPolicySection(true)
        } else {
            super.onBackPressed()
            // finish() is called explicitly after the default back handling.
            this@PrivacyPolicyNativeActivity.finish()
        }
    }
}
