/*
 * Walks the native consent screen in Spanish. The terms step shows a translated heading, a terms
 * link and a continue button that only the agreement checkbox enables. Continue moves to the
 * analytics step and back returns to terms. Declining analytics stores both choices and opens the
 * main screen.
 */
package core2.maz.com.core2

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.features.gdpr.PrivacyPolicyNativeActivity
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @Test
    fun termsInTheAppLanguageThenAnalyticsThenMain() {
        TestServer.loadFeed()
        // The language is set before the activity is built so that its headings are read in
        // Spanish.
        PersistentManager.setAppLanguage("es")
        val consent = Robolectric.buildActivity(PrivacyPolicyNativeActivity::class.java).setup().get()
        fun <T : View> v(id: Int) = consent.findViewById<T>(id)
        assertEquals("Términos y privacidad", v<AppCompatTextView>(R.id.privacyPolicyHeadingTV).text.toString())
        val continueButton = v<AppCompatButton>(R.id.privacyPolicyContinueButton)
        assertFalse(continueButton.isEnabled)

        v<AppCompatTextView>(R.id.termsOfServiceWebLink).performClick()
        val link = shadowOf(consent).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The terms link opens a browser view of the configured server's /terms.html.
        assertEquals(AppConfig.serverUrl + "/terms.html", link.dataString)

        v<AppCompatCheckBox>(R.id.agreeCheckBox).performClick()
        assertTrue(continueButton.isEnabled)
        continueButton.performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.analyticsTrackingLinearLayout).visibility)
        assertEquals("Analítica", v<AppCompatTextView>(R.id.analyticsTrackingHeadingTV).text.toString())

        // Back on the analytics step returns to the terms step instead of finishing the activity.
        consent.onBackPressed()
        assertEquals(View.VISIBLE, v<View>(R.id.termsPrivacyPolicyLinearLayout).visibility)
        assertFalse(consent.isFinishing)
        continueButton.performClick()
        v<AppCompatButton>(R.id.analyticsTrackingDeclineButton).performClick()
        // Declining records tracking as off and consent as given, then starts main and finishes
        // the consent screen.
        assertFalse(PersistentManager.isUserAnalyticsTrackingEnabledForDevice())
        assertTrue(PersistentManager.isPrivacyPolicyNativeData())
        assertEquals(MainActivity::class.java.name, shadowOf(consent).nextStartedActivity.component!!.className)
        assertTrue(consent.isFinishing)
    }
}
