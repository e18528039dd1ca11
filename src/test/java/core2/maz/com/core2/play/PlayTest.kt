/*
 * Drives the detail and playback screens against the stub feed. It covers the details screen and
 * its extras, the route each kind of item takes, and the parental PIN and purchase locks. It also
 * covers the player's loading, release, errors and HESP timecodes, back navigation from the
 * player, and casting as seen in the log. Before each test the feed is loaded and
 * DeviceDecoders.install is called. Afterwards the TVOD flag and the cards section's
 * showInterstitial are put back, since tests change them on shared state.
 */
package core2.maz.com.core2.play

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import com.valsafen.android.internal.hesp.DeviceDecoders
import com.valsafen.android.internal.metadata.Timecode
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.TestServer
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.player.PlayerFragment
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.activities.SearchActivity
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.createMapData
import core2.maz.com.core2.utills.createPlayerIntent
import core2.maz.com.core2.utills.isShowInterstitialOnBack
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @Before
    fun feed() {
        TestServer.loadFeed()
        DeviceDecoders.install()
    }

    @After
    fun reset() {
        AppConfig.tvodApp = false
        AppFeedManager.getItem("cards")?.showInterstitial = true
    }

    /**
     * Fails with a NullPointerException when the feed has no such item.
     */
    private fun item(id: String) = AppFeedManager.getItem(id)!!

    /**
     * Builds the details screen for an item the way another screen would start it, with the menu
     * as an extra.
     */
    private fun interstitial(id: String): InterstitialActivity = Robolectric.buildActivity(InterstitialActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InterstitialActivity::class.java).putExtra("menu", item(id))).setup().get()

    /** Taps the item in its section on the main screen and answers the screen it starts. */
    private fun tapInMainScreen(id: String): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen is built fresh and switched to the cards section, whose list holds the
        // item to tap.
        val list = TestServer.list(TestServer.section(main, AppFeedManager.getTopMenus().indexOfFirst { it.identifier == "cards" }))
        list.findViewHolderForAdapterPosition(AppFeedManager.getMenus("cards")!!.indexOfFirst { it.identifier == id })!!.itemView.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Measured and laid out at a fixed size so that the extra rows exist as children to read and
     * click.
     */
    private fun extraRows(activity: InterstitialActivity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.interstitialExtras).apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    private fun bundle(intent: Intent): Bundle = intent.getBundleExtra("live_video_bundle")!!

    /**
     * The identifier of the first menu in the player bundle's menus list, which is the item being
     * played.
     */
    private fun played(intent: Intent) = (bundle(intent).getSerializable("menus") as ArrayList<*>)[0].let { (it as Menu).identifier }

    private fun player(id: String, vararg flags: String): LiveVideoPlayActivity {
        // Player data starts with every option off, and each flag name given is then set true in
        // the map. For example, player("cards-v1", "isFromSection") plays as if started from a
        // section.
        val data = createMapData(item(id), 0, false, false, "", 0, false, false, false, false)
        flags.forEach { data[it] = true }
        return Robolectric.buildActivity(LiveVideoPlayActivity::class.java,
            createPlayerIntent(RuntimeEnvironment.getApplication(), item(id), data)).setup().get()
    }

    private fun fragment(activity: LiveVideoPlayActivity) = activity.supportFragmentManager.findFragmentById(R.id.f_container) as PlayerFragment

    /** Waits as TestServer does, the clock going on meanwhile (the player's own thread keeps time by it). */
    private fun <T> waitFor(what: String, value: () -> T?): T =
        TestServer.waitFor(what) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); value() }

    /**
     * Messages logged under tags ending in ChromeCast:- , in log order.
     */
    private fun castLogs() = ShadowLog.getLogs().filter { it.tag.endsWith("ChromeCast:- ") }.map { it.msg }

    @Test
    fun detailsShowTheItemAndItsExtras() {
        // The intent comes from a real tap in the main screen, so this checks what the tap passes
        // as well as what the screen shows.
        val activity = Robolectric.buildActivity(InterstitialActivity::class.java, tapInMainScreen("cards-v1")).setup().get()
        assertEquals("Cards video 1", activity.findViewById<TextView>(R.id.interstitialTitle).text)
        assertEquals("Episode 1 of cards", activity.findViewById<TextView>(R.id.interstitialSummary).text)
        // The image loads asynchronously, so the test waits for a drawable.
        TestServer.waitFor("the image") { activity.findViewById<android.widget.ImageView>(R.id.interstitialImage).drawable }
        val rows = extraRows(activity)
        // Rows are read top to bottom: the trailer, the about link, then the making-of video.
        assertEquals(listOf("Trailer of cards video 1", "About cards video 1", "Making of cards video 1"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.extrasEpisodeTitle).text.toString() })
    }

    @Test
    fun aTrailerALinkAndAVideoEachTakeTheirRoute() {
        val activity = interstitial("cards-v1")
        val rows = extraRows(activity)
        rows.getChildAt(0).performClick()
        val trailer = shadowOf(activity).nextStartedActivity
        assertEquals(LiveVideoPlayActivity::class.java.name, trailer.component!!.className)
        assertEquals("cards-v1-trailer", (trailer.getSerializableExtra("menu") as Menu).identifier)
        // A trailer goes straight to the player, flagged is_trailer.
        assertTrue(trailer.getBooleanExtra("is_trailer", false))
        // a trailer request that names the item itself plays the item's trailer
        val ofItem = Robolectric.buildActivity(LiveVideoPlayActivity::class.java, Intent(trailer).putExtra("menu", item("cards-v1"))).setup().get()
        // The player loads the trailer's media address, not the item's own.
        assertEquals(AppConfig.serverUrl + "/media/cards-v1-trailer.mp4", fragment(ofItem).player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The link row reacts to a click on its image by opening a browser view of its address.
        rows.getChildAt(1).findViewById<View>(R.id.extrasFeedImage).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(AppConfig.serverUrl + "/about.html", link.dataString)
        rows.getChildAt(2).performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, video.component!!.className)
        assertEquals("cards-v1-making", (video.getSerializableExtra("menu") as Menu).identifier)
        // A video extra opens its own details, flagged as coming from an extra.
        assertTrue(video.getBooleanExtra("isComingFromInterstitialExtra", false))
        // a TVOD app whose section hides the details plays the extra at once
        AppConfig.tvodApp = true
        item("cards").showInterstitial = false
        rows.getChildAt(2).performClick()
        // With those settings the same extra starts the player directly, with the flag carried in
        // the player bundle.
        val direct = shadowOf(activity).nextStartedActivity
        assertEquals("cards-v1-making", played(direct))
        assertTrue(bundle(direct).getBoolean("isComingFromInterstitialExtra"))
    }

    @Test
    fun eachHostPlaysThroughTheParentalLock() {
        item("cards").showInterstitial = false
        // With details hidden for cards, a tap in the section starts the player, marked
        // isFromSection.
        val fromMain = tapInMainScreen("cards-v2")
        assertEquals(LiveVideoPlayActivity::class.java.name, fromMain.component!!.className)
        assertEquals("cards-v2", played(fromMain))
        assertTrue(bundle(fromMain).getBoolean("isFromSection"))
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Search plays through the same parental check with one createMapData flag set true, and
        // the bundle then carries isSearch.
        search.checkParentalLockAndPlayVideo(null, 0, createMapData(item("cards-v3"), 0, false, false, "", 0, false, true, false, false))
        val fromSearch = shadowOf(search).nextStartedActivity
        assertEquals("cards-v3", played(fromSearch))
        assertTrue(bundle(fromSearch).getBoolean("isSearch"))
        val details = interstitial("cards-v1")
        details.findViewById<Button>(R.id.interstitialPlay).performClick()
        val fromDetails = shadowOf(details).nextStartedActivity
        assertEquals("cards-v1", played(fromDetails))
        // Each host marks the player bundle with its own origin flag.
        assertTrue(bundle(fromDetails).getBoolean("isWatchOrPlayVideo"))
    }

    @Test
    fun theParentalPinAndThePurchaseLockHoldPlaybackBack() {
        PersistentManager.setParentalLockPin("1234")
        val activity = interstitial("cards-v1")
        // Each attempt taps play and checks that nothing starts before the PIN. It then enters the
        // PIN in the latest dialog, confirms, and idles the looper so that any start is recorded.
        fun tryPin(pin: String): Intent? {
            activity.findViewById<Button>(R.id.interstitialPlay).performClick()
            assertNull(shadowOf(activity).nextStartedActivity)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.parentalPin)!!.setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity
        }
        // A wrong PIN starts nothing; the stored PIN 1234 plays the item.
        assertNull(tryPin("0000"))
        assertEquals("cards-v1", played(tryPin("1234")!!))
        PersistentManager.setParentalLockPin(null)
        val locked = interstitial("vgprem-v1")
        val play = locked.findViewById<Button>(R.id.interstitialPlay)
        // Without a PIN, a purchase-locked item offers an unlock label, and tapping it starts no
        // screen.
        assertEquals("Unlock Vgprem video 1", play.text)
        play.performClick()
        assertNull(shadowOf(locked).nextStartedActivity)
    }

    @Test
    fun thePlayerLoadsTheItemAndReleasesItWhenItGoes() {
        val controller = Robolectric.buildActivity(LiveVideoPlayActivity::class.java,
            createPlayerIntent(RuntimeEnvironment.getApplication(), item("cards-v2"), null)).setup()
        val fragment = fragment(controller.get())
        val player = fragment.player!!
        // Playback runs on the player's thread, so the wait advances the clock while polling for
        // READY.
        waitFor("the player ready") { if (player.playbackState == Player.STATE_READY) true else null }
        assertEquals(AppConfig.serverUrl + "/media/cards-v2.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("video/avc", player.currentTracks.groups[0].getTrackFormat(0).sampleMimeType)
        controller.pause().stop().destroy()
        // Pausing, stopping and destroying the activity leaves the fragment without a player.
        assertNull(fragment.player)
    }

    @Test
    fun aHespSourcePlaysThroughTheHespMediaSource() {
        val player = fragment(player("live-hesp")).player!!
        // The screen's start may already give the first timecodes, before this listener is added.
        val timecodes = mutableListOf<Pair<Long, Timecode>>()
        player.addListener(object : Player.Listener {
            override fun onMetadata(metadata: Metadata) {
                // Only Timecode entries are kept, each paired with the metadata's presentation
                // time.
                List(metadata.length()) { metadata[it] }.filterIsInstance<Timecode>().forEach { timecodes += metadata.presentationTimeUs to it }
            }
        })
        val (timeUs, timecode) = waitFor("its timecodes") { timecodes.firstOrNull() }
        // The wall-clock time is the fixed 1_797_000_000_000 ms base plus the presentation time in
        // ms, so a timeUs of 2_000_000 would give 1_797_000_002_000.
        assertEquals(1_797_000_000_000L + timeUs / 1000, timecode.epochTimeMs)
        // The presentation lasts 6000 ms.
        assertEquals(6000L, player.duration)
        // Its video comes from the presentation's segments, in one of its two qualities.
        assertTrue(player.videoFormat!!.height in listOf(90, 180))
    }

    @Test
    fun anAddressThatIsNoMediaEndsInAPlayerError() {
        val activity = player("cards-link")
        val player = fragment(activity).player!!
        // Waits for the player to report an error for an address that is not media; the player
        // then stays idle and shows a status beginning with Playback failed.
        waitFor("the error") { player.playerError }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertTrue(activity.findViewById<TextView>(R.id.playerStatus).text.startsWith("Playback failed"))
    }

    @Test
    fun backFromADirectPlayOpensTheDetails() {
        val activity = player("cards-v1", "isFromSection")
        // Back from a play started in a section replaces the player with the item's details and
        // finishes the player.
        activity.onBackPressed()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, next.component!!.className)
        assertEquals("cards-v1", (next.getSerializableExtra("menu") as Menu).identifier)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOpensNoDetailsAfterPlayFromThemOrInAnAutoStreamSectionOrWithoutItems() {
        // With an empty menus list, back only finishes. After a play from details, from an extra,
        // or in an auto-stream section, back starts nothing.
        val empty = Bundle().apply { putSerializable("menus", ArrayList<Menu>()) }
        Robolectric.buildActivity(LiveVideoPlayActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayActivity::class.java)
            .putExtra("live_video_bundle", empty)).setup().get().let { it.onBackPressed(); assertTrue(it.isFinishing) }
        player("cards-v1", "isWatchOrPlayVideo").let { it.onBackPressed(); assertNull(shadowOf(it).nextStartedActivity) }
        player("cards-v1", "isComingFromInterstitialExtra").let { it.onBackPressed(); assertNull(shadowOf(it).nextStartedActivity) }
        item("cards").isSectionAutoStream = true
        // The auto-stream flag is put back in finally, because the feed item is shared with later
        // tests.
        try {
            player("cards-v1").let { it.onBackPressed(); assertNull(shadowOf(it).nextStartedActivity) }
        } finally {
            item("cards").isSectionAutoStream = false
        }
    }

    @Test
    fun theInterstitialOnBackIsForItemsWithDetailsOnly() {
        // With every flag off, back shows no details for a trailer, a link, a HESP stream or a
        // missing item.
        assertFalse(isShowInterstitialOnBack(false, false, false, false, item("cards-v1-trailer")))
        assertFalse(isShowInterstitialOnBack(false, false, false, false, item("cards-link")))
        assertFalse(isShowInterstitialOnBack(false, false, false, false, item("live-hesp")))
        assertFalse(isShowInterstitialOnBack(false, false, false, false, null))
    }

    @Test
    fun theCastButtonStartsASessionThatTheListenersLog() {
        val activity = player("cards-v1")
        activity.findViewById<Button>(R.id.castButton).performClick()
        // Cast logs arrive asynchronously; once CONNECTED appears, the states must be exactly
        // AVAILABLE, CONNECTING, CONNECTED.
        TestServer.waitFor("connected") { if ("CONNECTED" in castLogs()) true else null }
        assertEquals(listOf("AVAILABLE", "CONNECTING", "CONNECTED"), castLogs())
        // Local playback is no longer set to play once the cast session connects.
        assertFalse(fragment(activity).player!!.playWhenReady)
    }

    @Test
    fun aReceiverThatCannotPlayTheItemReportsAnError() {
        val activity = player("cards-link")
        activity.findViewById<Button>(R.id.castButton).performClick()
        // Loading a link that is not media makes the receiver log LOAD_FAILED with a reason that
        // says so.
        val error = TestServer.waitFor("the error") { castLogs().firstOrNull { it.startsWith("LOAD_FAILED") } }
        assertTrue(error, error.contains("is no media"))
    }
}
