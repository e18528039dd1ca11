/*
 * Two download screens shown inside a section page: a flat list of recorded downloads and, for one
 * downloaded series, a column of seasons, each with its own episode list. Both read from
 * DownloadFeedManager when their view is built. Both register as its listener there and unregister
 * in onDestroyView, so change and delete callbacks only reach a fragment whose views exist. Change
 * callbacks redraw every row, and delete callbacks remove the matching row through its adapter.
 * forSection decides which screen, if any, BaseFragment.replaceFragment shows in place of a
 * section list.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.ui.fragments.BaseFragment

/**
 * The downloads screen: the recorded downloads in DownloadsSectionAdapter's rows. Opened in a
 * section page for an entry whose layout is "downloads"; a deleted download's row is removed,
 * progress redraws the rows.
 */
class DownloadsFragment : Fragment(), DownloadFeedManager.Listener {
    /**
     * Refilled from DownloadFeedManager on each view creation. It is cleared first so a recreated
     * view does not show duplicate rows.
     */
    private val menus = ArrayList<Menu>()
    private var adapter: DownloadsSectionAdapter? = null

    companion object {
        /** The downloads screen for a "downloads" entry, the seasons screen for "downloadSeries", else null. */
        @JvmStatic
        fun forSection(type: String?, parent: Menu?): Fragment? = when {
            // The type check comes first, so a downloadSeries entry opens the seasons screen even
            // when its layout is downloads. The series menu travels as a serialized argument.
            type == "downloadSeries" -> DownloadSeasonsFragment().apply { arguments = Bundle().apply { putSerializable("series", parent) } }
            "downloads".equals(parent?.layout, true) -> DownloadsFragment()
            else -> null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.downloadsList
            layoutManager = LinearLayoutManager(inflater.context)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DownloadFeedManager.restoreStates()
        menus.clear()
        menus.addAll(DownloadFeedManager.getDownloads())
        // The page index comes from the hosting BaseFragment, or is 0 when the parent is any other
        // fragment.
        adapter = DownloadsSectionAdapter(activity, menus, this, (parentFragment as? BaseFragment)?.sectionIdentifier ?: 0, "",
            PLCInterstitialController(requireActivity()))
        (view as RecyclerView).adapter = adapter
        // Registration follows adapter creation, and onDestroyView undoes it. The callbacks act on
        // this view's adapter.
        DownloadFeedManager.addListener(this)
    }

    override fun onDestroyView() {
        DownloadFeedManager.removeListener(this)
        super.onDestroyView()
    }

    override fun onDownloadChanged(cid: String?) {
        adapter?.notifyDataSetChanged()
    }

    /** Removes the deleted video's row; a series row takes its new record, or goes when it has none left. */
    override fun onDownloadDeleted(menu: Menu) {
        // Matches the row itself or any episode inside a series row. For example, deleting episode
        // E of series row S at index 2 gives index 2.
        val index = menus.indexOfFirst { it.identifier == menu.identifier || DownloadFeedManager.episodes(it).any { e -> e.identifier == menu.identifier } }
        if (index < 0) return
        // A matched series row is looked up again. A remaining record replaces the row and redraws
        // it. No record, or a non-series row, removes the row.
        val record = if (DownloadFeedManager.isSeries(menus[index])) DownloadFeedManager.findDownload(menus[index].identifier) else null
        if (record == null) adapter?.removeAt(index) else {
            menus[index] = record
            adapter?.notifyItemChanged(index)
        }
    }
}

/** The seasons screen of a downloaded series: per season its title and its episodes in DownloadSeasonChildAdapter's rows. */
class DownloadSeasonsFragment : Fragment(), DownloadFeedManager.Listener {
    /**
     * One entry per season: its episode list paired with the adapter showing it, so a delete
     * callback can find the row index within each season.
     */
    private val seasons = ArrayList<Pair<ArrayList<Menu?>, DownloadSeasonChildAdapter>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing series argument gives an empty column with no seasons.
        val series = arguments?.getSerializable("series") as Menu?
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val controller = PLCInterstitialController(requireActivity())
        val page = (parentFragment as? BaseFragment)?.sectionIdentifier ?: 0
        for (season in series?.menus.orEmpty()) {
            list.addView(TextView(inflater.context).apply { text = season.title })
            // Copied into a new list per season, so removing rows never alters the season menu's
            // own list.
            val episodes = ArrayList<Menu?>(season.menus.orEmpty())
            val adapter = DownloadSeasonChildAdapter(activity, series, episodes, this, page, "", null, null, controller)
            list.addView(RecyclerView(inflater.context).apply {
                layoutManager = LinearLayoutManager(inflater.context)
                // Nested scrolling is off because the outer ScrollView scrolls the whole column.
                isNestedScrollingEnabled = false
                this.adapter = adapter
            })
            seasons.add(Pair(episodes, adapter))
        }
        // Registered here and removed in onDestroyView, pairing the listener with the view's
        // lifetime.
        DownloadFeedManager.addListener(this)
        return ScrollView(inflater.context).apply { id = R.id.downloadSeasons; addView(list) }
    }

    override fun onDestroyView() {
        DownloadFeedManager.removeListener(this)
        super.onDestroyView()
    }

    override fun onDownloadChanged(cid: String?) {
        seasons.forEach { it.second.notifyDataSetChanged() }
    }

    override fun onDownloadDeleted(menu: Menu) {
        for ((episodes, adapter) in seasons) {
            // Every season is searched, so an episode present in several seasons loses its row in
            // each.
            val index = episodes.indexOfFirst { it?.identifier == menu.identifier }
            if (index >= 0) adapter.removeAt(index)
        }
    }
}
