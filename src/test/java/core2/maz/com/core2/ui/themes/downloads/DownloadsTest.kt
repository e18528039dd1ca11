/*
 * Tests the TVOD downloads flow under Robolectric using a feed loaded from the test server.
 * Downloads are started through DownloadVideo and awaited by polling AppFeedManager's shared state
 * map. The tests then drive three surfaces: the details screen, the downloads list inside the main
 * screen's first section, and the actions bottom sheet. Because the maps are global, they are
 * cleared before every test so earlier downloads do not appear later. Helpers lay out
 * RecyclerViews at a fixed size to obtain rows, and they tap sheet actions by title with the main
 * looper drained around the click. To read what a player would play, they start the player
 * activity from a captured intent.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.TestServer
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.api.responsemodel.DownloadActionItemModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.features.player.PlayerFragment
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.getPlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * These are the bytes the stub serves for a cid; downloaded files are compared against them
     * byte for byte.
     */
    private val served = { cid: String -> File("stubs/data/downloads/$cid.mp4").readBytes() }

    @Before
    fun start() {
        TestServer.loadFeed()
        // The state, progress and URL maps live on a global object, so they are emptied here or
        // one test's downloads would show in the next.
        AppFeedManager.downloadStateMap.clear()
        AppFeedManager.progressMap.clear()
        AppFeedManager.downloadURLMap.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun download(identifier: String) {
        val cid = AppFeedManager.getItem(identifier).cid
        // The address is a relative path; the cid taken from the feed item names both the file and
        // the map keys.
        DownloadVideo(null, identifier, "/downloads/$cid.mp4").startTvodDownload()
        // 1004 is the same state the details test waits for before checking the file is whole.
        TestServer.waitFor("download of $cid") { if (AppFeedManager.downloadStateMap[cid] == 1004) true else null }
    }

    private fun rows(list: RecyclerView): List<View> {
        // Without a real layout pass a RecyclerView has no children, so it is measured and laid
        // out exactly at 1080 by 1920; only the rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Taps the action with that title in the open actions sheet. */
    private fun tapAction(activity: FragmentActivity, title: String) {
        // The sheet's show() commits its fragment asynchronously, so the looper is drained before
        // the sheet is looked up, and again afterwards for the work the click posts.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("downloadActions") as DownloadActionsBottomSheet
        // first throws if no row has that title, which fails the test at the tap rather than
        // later.
        rows(sheet.requireView().findViewById(R.id.rvDownloadActions)).first { (it as TextView).text == title }.performClick()
        idle()
    }

    /** The main screen with the downloads screen open in the first section's page, as a tap on the entry opens it. */
    private fun downloadsScreen(): Pair<MainActivity, BaseFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // waitFor hands back the non-null value, so page is the first section's fragment once it
        // exists.
        val page = TestServer.waitFor("the first page") { main.getSectionFragment(0) }
        val entry = AppFeedManager.getItem("downloads")
        // This opens the downloads entry inside the first page, so the list is then found in that
        // page's child fragments.
        page.replaceFragment(entry.title, 0, null, entry.type, "", 0, entry, main, entry.identifier, null)
        return Pair(main, page)
    }

    /** Starts the player screen that the intent names and answers what its player plays. */
    private fun playedUri(intent: Intent): Uri {
        val player = Robolectric.buildActivity(LiveVideoPlayActivity::class.java, intent).setup().get()
        // Each !! fails the test with a null pointer if the player fragment, its player or its
        // current media item is missing.
        return (player.supportFragmentManager.findFragmentById(R.id.f_container) as PlayerFragment).player!!.currentMediaItem!!.localConfiguration!!.uri
    }

    private fun list(page: BaseFragment) = page.childFragmentManager.findFragmentById(R.id.sectionContainer)!!.requireView() as RecyclerView

    @Test
    fun theDetailsScreenStartsADownloadThatFetchesTheFileAndRecordsIt() {
        val movie = AppFeedManager.getItem("movie-1")
        // The details screen gets the feed item and its position as extras.
        val details = Robolectric.buildActivity(InterstitialActivity::class.java, Intent().putExtra("menu", movie).putExtra("position", 0)).setup().get()
        details.findViewById<View>(R.id.interstitialDownload).performClick()
        tapAction(details, "Download")
        TestServer.waitFor("the download") { if (AppFeedManager.downloadStateMap["m1"] == 1004) true else null }
        // The file on disk must match what the stub served, byte for byte.
        assertArrayEquals(served("m1"), DownloadVideo.fileOf("m1").readBytes())
        assertEquals(100, AppFeedManager.progressMap["m1"])
        assertEquals("/downloads/m1.mp4", AppFeedManager.downloadURLMap["m1"])
        assertEquals(2035L, PersistentManager.getDownloadingDetailsModel("m1").fileSize)
        assertEquals(listOf("movie-1"), DownloadFeedManager.getDownloads().map { it.identifier })
    }

    @Test
    fun theDownloadsScreenListsVideosAndSeriesAndASeriesOpensItsSeasons() {
        download("movie-1")
        download("show-e1")
        download("show-e3")
        val (_, page) = downloadsScreen()
        val rows = rows(list(page))
        assertEquals(listOf("Movie one", "The show"), rows.map { text(it, R.id.videoTitle) })
        // If the size recorded for m1 is 2035 bytes, as in the first test, then 2035 / 1024 ≈ 1.99
        // is shown with one decimal as 2.0 KB.
        assertEquals("2.0 KB", text(rows[0], R.id.videoFileSize))
        assertEquals("1:35:00", text(rows[0], R.id.videoDuration))
        assertEquals("4.0 KB", text(rows[1], R.id.videoFileSize))
        assertEquals("2 Seasons", text(rows[1], R.id.videoDuration))
        // Tapping the series row replaces the list in the same container with the seasons
        // fragment.
        rows[1].performClick()
        idle()
        val seasons = page.childFragmentManager.findFragmentById(R.id.sectionContainer) as DownloadSeasonsFragment
        // The seasons view alternates season titles and episode lists, so index 1 is the first
        // season's list and index 3 the second's; episodes 1 and 3 sit in different seasons, which
        // is why the row read 2 Seasons.
        val episodes = (seasons.requireView() as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        assertEquals("Season 1", (episodes.getChildAt(0) as TextView).text)
        assertEquals(listOf("Episode 1"), rows(episodes.getChildAt(1) as RecyclerView).map { text(it, R.id.videoTitle) })
        assertEquals(listOf("Episode 3"), rows(episodes.getChildAt(3) as RecyclerView).map { text(it, R.id.videoTitle) })
    }

    @Test
    fun theSheetPlaysShowsTheTrailerAndOpensTheDetails() {
        download("movie-1")
        val (main, page) = downloadsScreen()
        val row = rows(list(page))[0]
        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Play")
        // nextStartedActivity removes the intent it returns, so each action's intent is read once,
        // in order.
        val play = shadowOf(main).nextStartedActivity
        assertEquals(getPlayerActivity().name, play.component!!.className)
        // A downloaded item plays from its local file, not from the server.
        assertEquals(Uri.fromFile(DownloadVideo.fileOf("m1")), playedUri(play))
        // Choosing Play also dismisses the sheet.
        assertNull(main.supportFragmentManager.findFragmentByTag("downloadActions"))
        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Watch trailer")
        val trailer = shadowOf(main).nextStartedActivity
        assertEquals(getPlayerActivity().name, trailer.component!!.className)
        assertTrue(trailer.getBooleanExtra("is_trailer", false))
        // Starting the player with the trailer intent shows the no-media status for this item.
        val noTrailer = Robolectric.buildActivity(LiveVideoPlayActivity::class.java, trailer).setup().get()
        assertEquals(main.getString(R.string.player_no_media), noTrailer.findViewById<TextView>(R.id.playerStatus).text.toString())
        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Details")
        val details = shadowOf(main).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, details.component!!.className)
        assertTrue(details.getBooleanExtra("is_coming_from_downloads", false))
        assertEquals(0, details.getIntExtra("position", -1))
        // A rotation rebuilds the open sheet.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        DownloadActionsBottomSheet(AppFeedManager.getItem("movie-1"), true, arrayListOf(DownloadActionItemModel("Play", 0))).show(host.get().supportFragmentManager, "downloadActions")
        idle()
        host.recreate()
        assertTrue(host.get().supportFragmentManager.findFragmentByTag("downloadActions") is DownloadActionsBottomSheet)
    }

    @Test
    fun pauseThenResumeFetchesTheRestAndDeleteRemovesFileRecordAndRow() {
        download("movie-1")
        download("movie-2")
        // A download stopped part way: the first 1000 bytes are on disk.
        DownloadVideo.fileOf("m1").writeBytes(served("m1").copyOf(1000))
        AppFeedManager.downloadStateMap["m1"] = 1002
        val (main, page) = downloadsScreen()
        val row = rows(list(page))[0]
        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Pause download")
        // Pause moves the state from 1002 to 1003.
        assertEquals(1003, AppFeedManager.downloadStateMap["m1"])
        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Resume download")
        TestServer.waitFor("the resumed download") { if (AppFeedManager.downloadStateMap["m1"] == 1004) true else null }
        // After resuming, the file is whole, not 1000 bytes followed by a second full copy.
        assertArrayEquals(served("m1"), DownloadVideo.fileOf("m1").readBytes())

        row.findViewById<View>(R.id.ivDotOptions).performClick()
        tapAction(main, "Delete download")
        // Delete removes the file, the stored details record, the state entry and the saved
        // download, leaving only movie-2.
        assertFalse(DownloadVideo.fileOf("m1").exists())
        assertNull(PersistentManager.getDownloadingDetailsModel("m1"))
        assertFalse(AppFeedManager.downloadStateMap.containsKey("m1"))
        assertEquals(listOf("movie-2"), DownloadFeedManager.getDownloads().map { it.identifier })
        // The list is laid out again, so the deleted row is gone from the rebuilt rows.
        assertEquals(listOf("Movie two"), rows(list(page)).map { text(it, R.id.videoTitle) })
    }

    @Test
    fun playOnCellularWarnsFirstUnlessTheDownloadIsCompleteOrTheWarningIsOff() {
        val movie = AppFeedManager.getItem("movie-1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A connected network of mobile type is what the warning is checked against.
        val cellular = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(connectivity).setActiveNetworkInfo(cellular)
        // Returns null when nothing was started since the last read, which is how the warning
        // cases are told apart.
        val started = { shadowOf(main).nextStartedActivity?.component?.className }
        // Each call shows a new sheet and taps Play on it.
        val play = {
            DownloadActionsBottomSheet(movie, true, arrayListOf(DownloadActionItemModel("Play", 0)), plcInterstitialController = PLCInterstitialController(main)).show(main.supportFragmentManager, "downloadActions")
            tapAction(main, "Play")
        }
        AppFeedManager.downloadStateMap["m1"] = 1003
        // State 1003 on mobile data still plays straight away, because the feed has no warning
        // configured yet.
        play() // no warning configured
        assertEquals(getPlayerActivity().name, started())

        // With a title and message in the feed extras, the same Play now shows an alert and starts
        // nothing.
        CachingManager.getAppFeed().extras.cellularPlaybackWarning = mapOf("title" to "Mobile data", "message" to "Playing uses mobile data.")
        play()
        assertNull(started())
        val warning = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Playing uses mobile data.", shadowOf(warning).message)
        // Accepting the warning starts the player and dismisses the sheet.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(getPlayerActivity().name, started())
        assertNull(main.supportFragmentManager.findFragmentByTag("downloadActions"))
        // A series row (type 2) plays its episode, the one whose state was checked, not the series.
        AppFeedManager.downloadStateMap["e1"] = 1003
        DownloadActionsBottomSheet(AppFeedManager.getItem("show"), true, arrayListOf(DownloadActionItemModel("Play", 0)), AppFeedManager.getItem("show-e1"),
            type = 2, plcInterstitialController = PLCInterstitialController(main)).show(main.supportFragmentManager, "downloadActions")
        tapAction(main, "Play")
        assertNull(started())
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // At state 1003 the episode plays from the server's media address, not from a local file.
        assertEquals(AppConfig.serverUrl + "/media/show-e1.mp4", playedUri(shadowOf(main).nextStartedActivity).toString())

        AppFeedManager.downloadStateMap["m1"] = 1004
        // State 1004 plays without a warning even on mobile data.
        play()
        assertEquals(getPlayerActivity().name, started())
        AppFeedManager.downloadStateMap["m1"] = 1003
        // On Wi-Fi, state 1003 also plays without a warning.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        play()
        assertEquals(getPlayerActivity().name, started())
    }

    /**
     * The movie-2 item is round-tripped through Gson to make a separate copy, so renaming it and
     * editing it leave the feed item untouched; identifier and cid both become the given name.
     */
    private fun record(cid: String, state: Int, edit: Menu.() -> Unit = {}) = AppFeedManager.getItem("movie-2").let { feed ->
        com.google.gson.Gson().run { fromJson(toJson(feed), Menu::class.java) }.apply { identifier = cid; this.cid = cid; edit() }
    }.also {
        // also runs after the copy is built and writes a 10-byte file and the given state for that
        // cid.
        DownloadVideo.fileOf(cid).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(10))
        AppFeedManager.downloadStateMap[cid] = state
    }

    @Test
    fun rowsShowTheirStateWithRegionBeforeExpiryBeforeTheLock() {
        val day = 86400L
        // expires_at is compared in seconds, so the clock's milliseconds are divided by 1000.
        val now = System.currentTimeMillis() / 1000
        // 4096 and 1024 bytes show below as 4.0 KB and 1.0 KB, since 4096 / 1024 = 4 and 1024 /
        // 1024 = 1.
        PersistentManager.setDownloadingDetailsModel("going", core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel(4096, 1024))
        // An expiry of 0 shows no status, and a past expiry reads Expired. A past expiry plus the
        // region flag reads the region text, so the region is checked before expiry; the iap lock
        // gives Locked.
        val records = listOf(record("going", 1002), record("done", 1004) { expires_at = 0 }, record("soon", 1004) { expires_at = now + 10 * day },
            record("old", 1004) { expires_at = now - day }, record("away", 1004) { expires_at = now - day; isNotAvailableInYourRegion = true },
            record("locked", 1004) { menuAccess = Menu.MenuAccess().apply { iap = "pass" } })
        PersistentManager.setDownloads(records)
        AppFeedManager.progressMap["going"] = 25
        val (main, page) = downloadsScreen()
        val rows = rows(list(page))
        // A hidden status area counts as an empty string, which keeps one entry per row.
        val status = rows.map { if (it.findViewById<View>(R.id.clFileStatus).visibility == View.VISIBLE) text(it, R.id.tvFileStatus) else "" }
        assertEquals(listOf("", "", "Expires on " + core2.maz.com.core2.utills.getExpiresOnDate(now + 10 * day), "Expired",
            "Not available in your region", "Locked"), status)
        assertEquals("Downloading... (1.0 KB of 4.0 KB)", text(rows[0], R.id.videoFileStatus))
        // The bar takes its value from progressMap, not from the byte counts.
        assertEquals(25, rows[0].findViewById<android.widget.ProgressBar>(R.id.downloadingProgress).progress)
        // A finished download hides the downloading line.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.videoFileStatus).visibility)
        // The info icon opens an alert, and the helper returns that alert's message.
        val popup = { row: View -> row.findViewById<View>(R.id.ivInfo).performClick(); shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString() }
        assertEquals(main.getString(R.string.kExpiredMessage), popup(rows[3]))
        assertEquals(main.getString(R.string.kNotAvailableInYourRegionMessage), popup(rows[4]))
        assertEquals(main.getString(R.string.kLockedMessage), popup(rows[5]))
    }

    @Test
    fun aSeriesBlockedInTheRegionShowsItsEpisodesAsBlocked() {
        download("show-e1")
        // Every saved download is flagged and written back, so the series' episodes carry the flag
        // into the seasons screen.
        PersistentManager.setDownloads(DownloadFeedManager.getDownloads().onEach { it.isNotAvailableInYourRegion = true })
        val (_, page) = downloadsScreen()
        // The status icon also opens the series' seasons.
        rows(list(page))[0].findViewById<View>(R.id.ivDownloadStatus).performClick()
        idle()
        val seasons = page.childFragmentManager.findFragmentById(R.id.sectionContainer)!!.requireView() as android.view.ViewGroup
        val episode = rows((seasons.getChildAt(0) as android.view.ViewGroup).getChildAt(1) as RecyclerView)[0]
        assertEquals("Not available in your region", text(episode, R.id.tvFileStatus))
    }

    @Test
    fun anItemWithoutAnAddressOrLockedIsNotDownloaded() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        core2.maz.com.core2.utills.startTVODVideoDownloading(main, Menu().apply { identifier = "none"; cid = "none" })
        // The refusal for an item with no address is awaited, as it may appear after the call
        // returns.
        val refusal = TestServer.waitFor("the refusal") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(main.getString(R.string.kDownloadNotAvailable), shadowOf(refusal).message)
        core2.maz.com.core2.utills.startTVODVideoDownloading(main, Menu().apply { identifier = "paid"; cid = "m1"; menuAccess = Menu.MenuAccess().apply { iap = "pass" } })
        // The locked refusal is checked at once, with no wait.
        assertEquals(main.getString(R.string.kLockedMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        idle()
        // Neither refused item left a state entry or a saved download.
        assertTrue(AppFeedManager.downloadStateMap.isEmpty() && DownloadFeedManager.getDownloads().isEmpty())
    }
}
