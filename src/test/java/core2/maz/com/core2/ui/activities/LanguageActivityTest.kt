/*
 * Checks the language screen against a stub server. The signature info is fetched first, and then
 * the activity is built and the main looper drained so that the language list is filled. The test
 * then checks the toolbar, the up button, the row texts and their check marks. A tap on a row
 * changes the stored app language and moves the check, and the home menu item closes the screen.
 */
package core2.maz.com.core2.ui.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.getAppLanguage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class LanguageActivityTest {
    private val stub = StubServer.start(0)

    @After
    fun stopServer() = stub.stop()

    @Test
    fun listsTheServersLanguagesAndATapMakesOneTheAppLanguage() {
        // The address must be set before loadSignatureInfo so that the fetch goes to this stub.
        AppConfig.serverUrl = stub.url()
        loadSignatureInfo()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(LanguageActivity::class.java, Intent(app, LanguageActivity::class.java)).setup().get()
        // Draining the main looper runs the work the activity posted, so the list rows exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Language", activity.findViewById<android.widget.TextView>(R.id.toolbarTitle).text.toString())
        // DISPLAY_HOME_AS_UP is a bit in displayOptions, so it is masked out and tested for
        // nonzero.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tabBarShadowView).visibility)

        val list = activity.findViewById<RecyclerView>(R.id.rvLanguages)
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView as CheckedTextView
        assertEquals(listOf("English", "Español", "Français"), (0..2).map { row(it).text.toString() })
        // Only the first row starts checked.
        assertEquals(listOf(true, false, false), (0..2).map { row(it).isChecked })

        row(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the third row makes "fr" the language read back from the stored signature info.
        assertEquals("fr", getAppLanguage(PersistentManager.getSignatureInfo()))
        assertEquals(listOf(false, false, true), (0..2).map { row(it).isChecked })

        // The home item is the up arrow enabled above; clicking it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
