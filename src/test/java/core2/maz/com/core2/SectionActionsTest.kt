/*
 * Exercises what the main screen's sections do when used: refreshing, paging on scroll and reusing
 * a video grid row for another menu. It also covers opening children, details, links and seasons
 * from a tap, starting at a default section, and a locked row's buy action. start loads the feed
 * and builds a fresh main activity before each test. Sections and lists are reached through
 * TestServer, whose waitFor idles the main looper until asynchronous answers arrive.
 */
package core2.maz.com.core2

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.databinding.ItemVideoGridBinding
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment
import core2.maz.com.core2.ui.themes.series.adapter.SeriesItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SectionActionsTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        TestServer.loadFeed()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun sectionIndex(id: String) = AppFeedManager.getTopMenus().indexOfFirst { it.identifier == id }

    /**
     * Scrolls first and lays the list out again so that the holder at that position exists, since
     * findViewHolderForAdapterPosition answers only bound, laid-out rows.
     */
    private fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun pullToRefreshFetchesTheSectionAgain() {
        val section = AppFeedManager.getItem("list")
        val stale = Menu().apply { identifier = "old"; title = "Stale"; type = "video" }
        // Stale content is stored for list before the section is shown, so its first row reads
        // Stale until the refresh fetches the feed's own items.
        AppFeedManager.putMenus(section, arrayListOf(stale), false)
        val fragment = TestServer.section(main, sectionIndex("list")) as RecyclerFragment
        fun firstTitle() = TestServer.list(fragment).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
        // Reads RecyclerView's private scroll listener list by reflection, to check that
        // refreshing adds no listener.
        fun scrollListeners() = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(TestServer.list(fragment)) as List<*>
        assertEquals("Stale", firstTitle())
        val listeners = scrollListeners().size
        fragment.onRefresh()
        // Polls until the first row shows the refreshed title; the listener count afterwards must
        // equal the count before.
        TestServer.waitFor("the refreshed list") { firstTitle().takeIf { it == "List video 1" } }
        assertEquals(listeners, scrollListeners().size)
    }

    @Test
    fun scrollingToTheEndFetchesTheNextPageUntilTheLast() {
        val list = TestServer.list(TestServer.section(main, sectionIndex("list")))
        // The first page gives 10 rows. Scrolling far past the end requests page 2, which brings 3
        // more for 13 in all, and page 2 is marked the last page.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollBy(0, 100000)
        TestServer.waitFor("page 2") { AppFeedManager.pageNumMap["list"] }
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals(2, AppFeedManager.pageNumMap["list"]!!.pageNum)
        assertEquals(true, AppFeedManager.pageNumMap["list"]!!.lastPage)
        assertEquals(13, AppFeedManager.getMenus("list")!!.size)
    }

    @Test
    fun aVideoGridRowReusedForAnotherMenuPagesThatMenuFromItsStart() {
        // Rows: the long "list", then vg-new below the screen, where no row has paged it yet.
        val rows = listOf("list") + List(10) { "vg-premium" } + "vg-new"
        // The videoGrid section is given 12 rows: index 0 is list and index 11 is vg-new, so
        // rows.size - 1 below binds vg-new.
        AppFeedManager.putMenus(AppFeedManager.getItem("videoGrid"), rows.map { AppFeedManager.getItem(it) }, false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = TestServer.list(TestServer.section(main, sectionIndex("videoGrid")))
        val holder = list.findViewHolderForAdapterPosition(0)!!
        val row = ItemVideoGridBinding.bind(holder.itemView).rvItems
        row.layout(0, 0, 1080, 400)
        // Scrolling row 0 horizontally to its end starts a page request for list.
        row.scrollBy(100000, 0)
        list.adapter!!.bindViewHolder(holder, rows.size - 1) // reused before the page of "list" comes
        TestServer.waitFor("page 2 of list") { AppFeedManager.pageNumMap["list"] }
        // Once the page of list arrives, the reused row still shows the items of vg-new, not the
        // page appended to list.
        assertEquals(AppFeedManager.getMenus("vg-new")!!.size, row.adapter!!.itemCount)
        row.layout(0, 0, 1080, 400)
        // Laying out again pages vg-new from its start, so its next page is page 2.
        TestServer.waitFor("the next page of vg-new") { AppFeedManager.pageNumMap["vg-new"] }
        assertEquals(2, AppFeedManager.pageNumMap["vg-new"]!!.pageNum)
    }

    @Test
    fun aTappedItemOpensItsChildrenItsDetailsOrItsAddress() {
        val index = sectionIndex("cards")
        val list = TestServer.list(TestServer.section(main, index))
        val items = AppFeedManager.getMenus("cards")!!
        // A menu item opens its children as a nested section in the same page and titles the
        // toolbar with its name; back returns to the section.
        tap(list, items.indexOfFirst { it.identifier == "cards-more" })
        val nested = TestServer.section(main, index)
        assertEquals("More cards", main.toolbar.title)
        assertEquals(AppFeedManager.getMenus("cards-more")!!.size, TestServer.list(nested).adapter!!.itemCount)
        main.onBackPressed()
        assertEquals("Cards", main.toolbar.title)

        tap(TestServer.list(TestServer.section(main, index)), 0)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, details.component!!.className)
        // A content item at position 0 opens details, passing the menu as a serializable extra.
        assertEquals(items[0].identifier, (details.getSerializableExtra("menu") as Menu).identifier)

        tap(TestServer.list(TestServer.section(main, index)), items.indexOfFirst { it.type == "link" })
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // A link item opens a browser view of its address.
        assertEquals(AppConfig.serverUrl + "/about.html", link.dataString)

        tap(TestServer.list(TestServer.section(main, index)), items.indexOfFirst { it.identifier == "offline" })
        tap(TestServer.list(TestServer.section(main, index)), AppFeedManager.getMenus("offline")!!.indexOfFirst { it.identifier == "show" })
        assertEquals(2, TestServer.list(TestServer.section(main, index)).adapter!!.itemCount) // its seasons
        // Tapping the second season shows its episodes in the series adapter. Tapping the first
        // episode then passes season_position 1, the season's index.
        tap(TestServer.list(TestServer.section(main, index)), 1)
        val season = TestServer.list(TestServer.section(main, index))
        assertTrue(season.adapter is SeriesItemAdapter)
        assertEquals("Episode 3", season.getChildAt(0).findViewById<TextView>(R.id.seriesEpisodeTitle).text.toString())
        tap(season, 0)
        val episode = shadowOf(main).nextStartedActivity
        assertEquals("show-e3", (episode.getSerializableExtra("menu") as Menu).identifier)
        assertEquals(1, episode.getIntExtra("season_position", -1))
        // A series without seasons lists its episodes in the series layout.
        val episodes = Menu().apply { identifier = "mini"; type = "menu"; catalog = "series" }
        AppFeedManager.putMenus(episodes, listOf(Menu().apply { identifier = "mini-e1"; type = "video" }), false)
        // A series-catalog menu of type menu that has episodes but no seasons gets
        // isParentSeriesType in its fragment arguments.
        assertTrue(BaseFragment.createSectionFragment(episodes, null, null).requireArguments().getBoolean("isParentSeriesType"))
    }

    @Test
    fun aDefaultSectionOpensAtTheStart() {
        // The default section is set in the cached feed before the activity is built, and the
        // start then opens that nested section by itself.
        CachingManager.getAppFeed().defaultSection = "cards-more"
        val started = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.waitFor("the default section") { started.toolbar.title?.takeIf { it == "More cards" } }
    }

    @Test
    fun aLockedRowsCallToActionBuysThroughTheStoreWhichAnswersUnpaid() {
        val list = TestServer.list(TestServer.section(main, sectionIndex("videoGrid")))
        // Position 1 of the videoGrid section is a locked row with a call-to-action header.
        val row = ItemVideoGridBinding.bind(list.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(View.VISIBLE, row.ctaHeader.visibility)
        row.rvItems.layout(0, 0, 1080, 400)
        val lock = { row.rvItems.getChildAt(0).findViewById<View>(R.id.ivLock).visibility }
        assertEquals(View.VISIBLE, lock())
        assertEquals("Buy the premium pass", row.ctaHeader.tvCtaAction.text.toString())
        row.ctaHeader.tvCtaAction.performClick()
        // The stub store answers unpaid, so a toast reports it, the item stays locked, and the
        // header and lock icon stay visible.
        assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("vg-premium")))
        assertEquals(View.VISIBLE, row.ctaHeader.visibility)
        assertEquals(View.VISIBLE, lock())
    }
}
