/*
 * Drives the delete-account screen under Robolectric against a stub server that is started fresh
 * for each test. Each test stores a session, launches the activity, taps delete, and then polls
 * until the screen finishes or the progress dialog closes. The server address and the tvod flag
 * are process-wide settings, so they are set and reset around every test. Together the tests check
 * four cases: a successful delete clears the session, a refusal shows the server's text or
 * nothing, and a failed logout or an offline tap leaves the screen and session in place.
 */
package core2.maz.com.core2.ui.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import core2.maz.com.core2.R
import core2.maz.com.core2.TestServer
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.managers.PersistentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class DeleteAccountActivityTest {
    private lateinit var stub: StubServer

    @Before
    fun startServer() {
        stub = StubServer.start(0)
        // The URL is read back from the running stub and stored before any launch, so each test's
        // requests reach its own server.
        AppConfig.serverUrl = stub.url()
    }

    @After
    fun stopServer() {
        stub.stop()
        // AppConfig is global, so the tvod flag that one test turns on is put back here or it
        // would carry into later tests.
        AppConfig.tvodApp = false
    }

    /**
     * The session is stored before the activity is built, and setup() then runs it through create,
     * start and resume.
     */
    private fun launch(account: String, token: String): DeleteAccountActivity {
        PersistentManager.setSession(account, token)
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(DeleteAccountActivity::class.java, Intent(app, DeleteAccountActivity::class.java)).setup().get()
    }

    /** Taps delete and returns the progress dialog that the tap shows. */
    private fun tapDelete(activity: DeleteAccountActivity): Dialog {
        activity.findViewById<TextView>(R.id.deleteAccountButton).performClick()
        // getLatestDialog returns the last dialog shown, so this is the progress dialog only if
        // the click showed it synchronously.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun deleteThenLogoutClosesTheScreenAndEndsTheSession() {
        val activity = launch("ann", "ann-session")
        assertEquals("Delete account", activity.findViewById<TextView>(R.id.deleteAccountButton).text.toString())
        assertTrue(tapDelete(activity).isShowing)
        // takeIf { it } gives null while the flag is false, so the wait ends only once the
        // activity is finishing.
        TestServer.waitFor("the screen closed") { activity.isFinishing.takeIf { it } }
        // A delete followed by a successful logout leaves no session token stored.
        assertNull(PersistentManager.getSessionToken())
    }

    @Test
    fun tvodBuildDeletesThroughTheTvodService() {
        // With this flag on, the same tap must still end in the screen closing, this time through
        // the tvod path.
        AppConfig.tvodApp = true
        val activity = launch("tina", "tina-session")
        tapDelete(activity)
        TestServer.waitFor("the screen closed") { activity.isFinishing.takeIf { it } }
    }

    @Test
    fun anotherAccountsTokenOrASecondDeleteIsRefusedWithTheServersErrorText() {
        // The signature info is loaded first; in this test the expected refusal text and the
        // button label below are checked with it in place.
        loadSignatureInfo()
        fun refused(account: String, token: String) {
            val activity = launch(account, token)
            val progress = tapDelete(activity)
            // A refusal keeps the screen open, so the wait is on the progress dialog closing
            // rather than on finishing.
            TestServer.waitFor("the refusal") { (!progress.isShowing).takeIf { it } }
            assertEquals("We could not delete your account. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            assertFalse(activity.isFinishing)
        }
        // A session token that belongs to a different account is refused.
        refused("ann", "bob-session")
        val first = launch("ann", "ann-session")
        // With the signature info loaded, the button shows this label rather than the one checked
        // in the first test.
        assertEquals("Delete my account", first.findViewById<TextView>(R.id.deleteAccountButton).text.toString())
        tapDelete(first)
        TestServer.waitFor("the screen closed") { first.isFinishing.takeIf { it } }
        // The same account and token again, after that account was deleted, is refused with the
        // same text.
        refused("ann", "ann-session")
    }

    @Test
    fun unknownAccountIsRefusedQuietlyWithoutAnErrorText() {
        val activity = launch("nobody", "none")
        val progress = tapDelete(activity)
        TestServer.waitFor("the progress dialog gone") { (!progress.isShowing).takeIf { it } }
        // This refusal shows no alert at all, which tells it apart from the refusals above.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedLogoutKeepsTheScreenOpenAndTheSession() {
        // Only logout fails here, so the delete request itself still goes to the stub.
        stub.route("/app/account/logout") { _, _ -> StubServer.Answer.json(503, "{}") }
        val activity = launch("ann", "ann-session")
        val progress = tapDelete(activity)
        TestServer.waitFor("the progress dialog gone") { (!progress.isShowing).takeIf { it } }
        assertFalse(activity.isFinishing)
        // The session token survives because logout never succeeded.
        assertEquals("ann-session", PersistentManager.getSessionToken())
    }

    @Test
    fun offlineTapOnlyToastsAndSendsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch("ann", "ann-session")
        val progress = tapDelete(activity)
        assertEquals(activity.getString(R.string.no_internet_msg), ShadowToast.getTextOfLatestToast())
        // The dialog that the tap returns is not showing, because the offline check stops the tap
        // before any request.
        assertFalse(progress.isShowing)
        // Back online, the delete goes through: the offline tap had not deleted the account.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        tapDelete(activity)
        TestServer.waitFor("the screen closed") { activity.isFinishing.takeIf { it } }
    }
}
