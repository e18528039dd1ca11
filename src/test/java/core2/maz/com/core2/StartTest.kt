/*
 * Checks where the splash screen goes. With the feed loaded it asks for consent until consent is
 * stored, and after that it opens main. When the feed cannot load, it opens a retry screen whose
 * button restarts the splash in a cleared task.
 */
package core2.maz.com.core2

import android.content.Intent
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.features.gdpr.PrivacyPolicyNativeActivity
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.activities.RetryActivity
import core2.maz.com.core2.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun splashOpens(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Answers the first intent the splash starts, waiting until its asynchronous load
        // finishes.
        return TestServer.waitFor("the next screen") { shadowOf(splash).nextStartedActivity }
    }

    @Test
    fun splashLoadsTheFeedThenAsksForConsentOnce() {
        TestServer.point()
        assertEquals(PrivacyPolicyNativeActivity::class.java.name, splashOpens().component!!.className)
        assertNotNull(AppFeedManager.getItem("cards"))
        assertNotNull(PersistentManager.getSignatureInfo().language_names)
        // Storing consent makes a second splash skip the consent screen.
        PersistentManager.setPrivacyPolicyNativeData(true)
        assertEquals(MainActivity::class.java.name, splashOpens().component!!.className)
    }

    @Test
    fun aFailedLoadOpensRetryWhoseButtonRestartsSplashInANewTask() {
        TestServer.point()
        // Appending a path sends the feed request to an address that makes the load fail.
        AppConfig.serverUrl += "/missing"
        assertEquals(RetryActivity::class.java.name, splashOpens().component!!.className)
        val retry = Robolectric.buildActivity(RetryActivity::class.java).setup().get()
        retry.findViewById<android.widget.Button>(R.id.retryButton).performClick()
        val restart = shadowOf(retry).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // Both flags must be present; other flags may be set as well, since only these bits are
        // compared.
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(newTask, restart.flags and newTask)
    }
}
