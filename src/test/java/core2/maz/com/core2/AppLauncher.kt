/*
 * Runs the whole app against a stub server under Robolectric and prints each screen's visible
 * text. The splash is built first, then each activity that it or its successors start is built
 * from the started intent and printed. Consent is clicked through, and on the main screen every
 * top section's list is printed before the loop ends and the server stops.
 */
package core2.maz.com.core2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.features.gdpr.PrivacyPolicyNativeActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * The README's start: runs the stub server, then the app from its launcher under Robolectric,
 * printing what each screen shows (run with: mvn -q -o test -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    /**
     * Collects visible texts depth first. A view that is not VISIBLE hides its whole subtree,
     * blank texts are dropped, and views that are neither text nor group show only their content
     * description, as [image: ...].
     */
    private fun shown(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOfNotNull(view.contentDescription?.let { "[image: $it]" })
    }

    private fun print(title: String, view: View) = println("== $title ==\n  " + shown(view).joinToString("\n  "))

    @Test
    fun start() {
        // The port comes from the core2.port system property and defaults to 0. The URL must be
        // set before the splash starts so that its feed request reaches this server.
        val stub = StubServer.start(Integer.getInteger("core2.port", 0))
        AppConfig.serverUrl = stub.url()
        println("stub server at ${stub.url()}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        print("Splash", activity.window.decorView)
        // The loop ends after main or on any screen other than consent and main; waitFor fails the
        // test if no new screen starts in time.
        while (true) {
            val next = TestServer.waitFor("the next screen") { shadowOf(activity).nextStartedActivity }
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            print(activity.javaClass.simpleName, activity.window.decorView)
            when (activity) {
                is PrivacyPolicyNativeActivity -> {
                    activity.findViewById<View>(R.id.agreeCheckBox).performClick()
                    activity.findViewById<View>(R.id.privacyPolicyContinueButton).performClick()
                    print("Consent: analytics step", activity.window.decorView)
                    activity.findViewById<View>(R.id.analyticsTrackingContinueButton).performClick()
                }
                is MainActivity -> {
                    AppFeedManager.getTopMenus().forEachIndexed { index, section ->
                        print("Main: section ${section.title} (${section.layout})", TestServer.list(TestServer.section(activity, index)))
                    }
                    break
                }
                else -> break
            }
        }
        stub.stop()
    }
}
