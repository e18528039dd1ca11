package core2.maz.com.core2.data.api

import com.google.gson.Gson
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.managers.PersistentManager
import java.io.File

/**
 * The recorded downloads, kept by PersistentManager: single videos, and series (catalog series or
 * LimitedSeries) holding the seasons with their downloaded episodes. The downloads screens listen
 * here for progress and deletions.
 */
object DownloadFeedManager {
    interface Listener {
        fun onDownloadChanged(cid: String?)
        fun onDownloadDeleted(menu: Menu)
    }

    private val listeners = ArrayList<Listener>()

    /** The item last played from the downloads. */
    private var clickedMenu: Menu? = null

    fun setClickedMenuDownloadSection(menu: Menu?) {
        clickedMenu = menu
    }

    fun getDownloads(): ArrayList<Menu> = PersistentManager.getDownloads()

    /** The row of the downloads list that holds the item (itself or its series), or -1. */
    fun getIndexOfMenuInDownloads(menu: Menu?): Int =
        getDownloads().indexOfFirst { it.identifier == menu?.identifier || episodes(it).any { e -> e.identifier == menu?.identifier } }

    /** A recorded video, episode or series by its identifier. */
    fun findDownload(identifier: String?): Menu? {
        for (record in getDownloads()) {
            if (record.identifier == identifier) return record
            episodes(record).firstOrNull { it.identifier == identifier }?.let { return it }
        }
        return null
    }

    fun isSeries(menu: Menu?) = "series".equals(menu?.catalog, true) || "LimitedSeries".equals(menu?.catalog, true)

    /** A series' episodes, season by season; a video has none. */
    fun episodes(menu: Menu): List<Menu> =
        if (isSeries(menu)) menu.menus.orEmpty().flatMap { it.menus.orEmpty() } else emptyList()

    /** Records the item; an episode of a series in the feed is recorded inside a copy of its series and season. */
    fun addDownload(menu: Menu) {
        if (findDownload(menu.identifier) != null) return
        val downloads = getDownloads()
        val season = AppFeedManager.getParent(menu.identifier)
        val series = season?.let { AppFeedManager.getParent(it.identifier) }
        if (series != null && isSeries(series)) {
            val record = downloads.firstOrNull { it.identifier == series.identifier }
                ?: copy(series).also { it.menus = ArrayList(); downloads.add(it) }
            val seasonRecord = record.menus.firstOrNull { it.identifier == season.identifier }
                ?: copy(season).also { it.menus = ArrayList(); record.menus.add(it) }
            seasonRecord.menus.add(copy(menu))
        } else {
            downloads.add(copy(menu))
        }
        PersistentManager.setDownloads(downloads)
    }

    /** Drops the video or episode from the records (and a season or series left empty), then tells the screens. */
    fun removeDownload(menu: Menu) {
        val downloads = getDownloads()
        downloads.removeAll { it.identifier == menu.identifier }
        for (record in downloads.filter { isSeries(it) }) {
            for (season in record.menus.orEmpty()) season.menus?.removeAll { it.identifier == menu.identifier }
            record.menus?.removeAll { it.menus.isNullOrEmpty() }
            if (record.menus.isNullOrEmpty()) downloads.remove(record)
        }
        PersistentManager.setDownloads(downloads)
        ArrayList(listeners).forEach { it.onDownloadDeleted(menu) }
    }

    /** After a start: a complete file is 1004, a part of one 1003 (paused), for each record without a state. */
    fun restoreStates() {
        for (record in getDownloads()) {
            for (item in if (isSeries(record)) episodes(record) else listOf(record)) {
                val cid = item.cid ?: continue
                if (AppFeedManager.downloadStateMap.containsKey(cid)) continue
                val details = PersistentManager.getDownloadingDetailsModel(cid)
                val length = FileManager.getFile(".Videos" + File.separator + cid + ".mp4").length()
                val done = details != null && details.fileSize > 0 && length >= details.fileSize
                AppFeedManager.downloadStateMap[cid] = if (done) 1004 else 1003
                AppFeedManager.progressMap[cid] = if (done) 100 else if (details == null || details.fileSize <= 0) 0 else (length * 100 / details.fileSize).toInt()
            }
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyChanged(cid: String?) {
        ArrayList(listeners).forEach { it.onDownloadChanged(cid) }
    }

    private fun copy(menu: Menu): Menu = Gson().let { it.fromJson(it.toJson(menu), Menu::class.java) }
}
