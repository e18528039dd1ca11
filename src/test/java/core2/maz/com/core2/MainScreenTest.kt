/*
 * Opens every top section of the main screen in turn. For each it checks the toolbar title, the
 * fragment type, the adapter class the layout produces, and that the first item's title appears
 * among the list's texts. A fresh activity controller is created before each test, after the feed
 * loads.
 */
package core2.maz.com.core2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.themes.chooser.ImageChooserAdapter
import core2.maz.com.core2.ui.themes.chooser.ImageChooserFragment
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment
import core2.maz.com.core2.ui.themes.recycler.adapters.*
import core2.maz.com.core2.ui.themes.series.adapter.SeriesItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read on each use, so it always reflects the controller built in start.
     */
    private val main get() = controller.get()

    @Before
    fun start() {
        TestServer.loadFeed()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** What the list shows: texts, and images by their description (the hero slider shows no titles). */
    private fun texts(view: View): List<String> = listOfNotNull(view.contentDescription?.toString()) + when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun everySectionIsAPageShowingItsItemsInItsLayout() {
        // Keyed by section identifier. list and squared share ListViewAdapter, and the size check
        // below expects exactly one feed section per key.
        val adapters = mapOf("cards" to CardFragmentAdapter::class, "bigcards" to BigCardsFragmentAdapter::class,
            "fullTile" to FullTileFragmentAdapter::class, "videoGrid" to VideoGridFragmentAdapter::class,
            "hero" to HeroSliderGridFragmentAdapter::class, "coverList" to CoverListFragmentAdapter::class,
            "list" to ListViewAdapter::class, "squared" to ListViewAdapter::class, "text" to TextAdapter::class,
            "mosaic" to MosaicFragmentAdapter::class, "simpleGrid" to SimpleGridAdapter::class,
            "series" to SeriesItemAdapter::class, "edge" to EdgeViewAdapter::class, "chooser" to ImageChooserAdapter::class)
        val sections = AppFeedManager.getTopMenus()
        assertEquals(adapters.size, sections.size)
        sections.forEachIndexed { index, menu ->
            val fragment = TestServer.section(main, index)
            assertEquals(menu.title, main.toolbar.title)
            // Only the imageChooser layout uses ImageChooserFragment; every other layout uses
            // RecyclerFragment.
            assertTrue(if (menu.layout == "imageChooser") fragment is ImageChooserFragment else fragment is RecyclerFragment)
            val list = TestServer.list(fragment)
            // The layout name is the assertion message, so a failure names the layout whose
            // adapter did not match.
            assertEquals(menu.layout, adapters[menu.identifier], list.adapter!!::class)
            val firstTitle = AppFeedManager.getMenus(menu.identifier)!!.first().let {
                // videoGrid and hero render a menu child as a row of its own children. So when the
                // first child is a menu, the expected title is that of its first child.
                if (it.type == "menu" && menu.layout in listOf("videoGrid", "hero")) AppFeedManager.getMenus(it.identifier)!!.first().title else it.title
            }
            assertTrue("${menu.layout} shows $firstTitle", texts(list).contains(firstTitle))
        }
    }
}
