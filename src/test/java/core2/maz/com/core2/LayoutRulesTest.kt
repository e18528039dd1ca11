/*
 * Checks layout choices that the section fragments make. The image chooser filters out some item
 * types, and a series parent forces the series adapter and pages onward. Layouts changed after the
 * feed loads give a one-row video grid or no list at all. Each test loads the feed, builds the
 * main activity and reaches lists through TestServer.
 */
package core2.maz.com.core2

import android.os.Bundle
import android.view.View
import core2.maz.com.core2.data.api.AppFeedManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.themes.chooser.ImageChooserFragment
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.themes.recycler.adapters.VideoGridFragmentAdapter
import core2.maz.com.core2.ui.themes.series.adapter.SeriesItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutRulesTest {
    /**
     * Answers -1 when no top section has that identifier.
     */
    private fun index(id: String) = AppFeedManager.getTopMenus().indexOfFirst { it.identifier == id }

    private fun start(): MainActivity {
        TestServer.loadFeed()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun theImageChooserLeavesOutHeadersAdsAndExtras() {
        val main = start()
        val all = AppFeedManager.getMenus("chooser")!!
        val shown = TestServer.list(TestServer.section(main, index("chooser"))).adapter!!.itemCount
        assertEquals(all.count { it.type !in listOf("header", "ad", "extra") }, shown)
        // Guards that the feed holds at least one excluded item, so the count above really
        // filters.
        assertTrue(shown < all.size)
        // Handed its menus with a parent that is not in the feed, it lists them without paging.
        val page = main.getSectionFragment(index("chooser"))!!
        // Replaces the section content with a chooser that is given the same menus directly and a
        // parentId absent from the feed.
        page.childFragmentManager.beginTransaction().replace(R.id.sectionContainer, ImageChooserFragment().apply {
            arguments = Bundle().apply { putSerializable("list", all); putString("parentId", "gone") }
        }).commitNow()
        assertEquals(shown, TestServer.list(TestServer.section(main, index("chooser"))).adapter!!.itemCount)
    }

    @Test
    fun aSeriesParentShowsTheSeriesLayoutWhateverItsOwnAndAppendsItsNextPage() {
        val main = start()
        // The section is shown first so that its page fragment exists when it is looked up.
        val page = main.getSectionFragment(index("cards").also { TestServer.section(main, it) })!!
        val section = AppFeedManager.getItem("list")
        page.replaceFragment(section.title, page.sectionIdentifier, null, "menu", section.identifier, 0, section, main, section.identifier,
            Bundle().apply { putBoolean("isParentSeriesType", true) })
        val list = TestServer.list(TestServer.section(main, page.sectionIdentifier))
        assertTrue(list.adapter is SeriesItemAdapter)
        var insertedAt = -1
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { insertedAt = positionStart }
        })
        list.scrollBy(0, 100000)
        TestServer.waitFor("page 2") { AppFeedManager.pageNumMap["list"] }
        // The first page holds 10 items, so the appended page starts inserting at position 10.
        assertEquals(10, insertedAt)
    }

    @Test
    fun aVideoGridOfPlainContentIsOneRowAndAnUnknownLayoutShowsNoList() {
        TestServer.loadFeed()
        // Layouts are edited after loading and before the activity is built, so the sections are
        // created with the edited values.
        AppFeedManager.getItem("squared").layout = "videoGrid"
        AppFeedManager.getItem("text").layout = "unknown"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = TestServer.list(TestServer.section(main, index("squared"))).adapter as VideoGridFragmentAdapter
        assertEquals(1, grid.itemCount)
        val text = TestServer.section(main, index("text")).requireView()
        // The list counts as loaded once textNoItem is GONE; the unknown layout still leaves the
        // list without an adapter.
        TestServer.waitFor("the list") { text.findViewById<View>(R.id.textNoItem).takeIf { it.visibility == View.GONE } }
        assertNull(text.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter)
    }
}
