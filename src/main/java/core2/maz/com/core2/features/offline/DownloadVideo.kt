package core2.maz.com.core2.features.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.managers.PersistentManager
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fetches, pauses and deletes the download of one item (found by its identifier in the feed or in
 * the recorded downloads) from an address (a path is taken on the app's server). The file is
 * FileManager's .Videos/<cid>.mp4; progress (percent) and state (1002 downloading, 1003 paused,
 * 1004 completed) go to AppFeedManager's maps keyed by cid, the byte counts to PersistentManager.
 * A resumed download asks for the rest of the file with a Range header.
 */
class DownloadVideo(private val context: Context?, private val identifier: String, private val url: String) {
    private val menu: Menu? = AppFeedManager.getItem(identifier) ?: DownloadFeedManager.findDownload(identifier)
    private val cid: String = menu?.cid ?: identifier

    companion object {
        private val running = HashMap<String, AtomicBoolean>()
        private val io = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())

        fun fileOf(cid: String?): File = FileManager.getFile(".Videos" + File.separator + cid + ".mp4")
    }

    fun startTvodDownload() {
        running[cid]?.let { if (!it.get()) return }
        val paused = AtomicBoolean(false)
        running[cid] = paused
        menu?.let { DownloadFeedManager.addDownload(it) }
        AppFeedManager.downloadURLMap[cid] = url
        update(1002, AppFeedManager.progressMap[cid] ?: 0, null)
        val file = fileOf(cid)
        io.execute {
            var state = 1003
            var details: DownloadingDetailsModel? = null
            try {
                file.parentFile?.mkdirs()
                var done = if (file.exists()) file.length() else 0L
                val connection = URL(if (url.startsWith("/")) AppConfig.serverUrl + url else url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (done > 0) connection.setRequestProperty("Range", "bytes=$done-")
                val code = connection.responseCode
                if (code == 200) done = 0
                if (code == 200 || code == 206) {
                    val total = done + connection.contentLengthLong
                    details = DownloadingDetailsModel(total, done)
                    connection.inputStream.use { input ->
                        FileOutputStream(file, done > 0).use { output ->
                            val buffer = ByteArray(1024)
                            while (!paused.get()) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                val before = percent(done, total)
                                done += n
                                details = DownloadingDetailsModel(total, done)
                                if (percent(done, total) != before) update(1002, percent(done, total), details, paused)
                            }
                        }
                    }
                    if (!paused.get() && done >= total) state = 1004
                }
                connection.disconnect()
            } catch (e: Exception) {
                state = 1003
            }
            val last = details
            main.post {
                if (running[cid] === paused) running.remove(cid) else if (running.containsKey(cid)) return@post
                if (AppFeedManager.downloadStateMap.containsKey(cid)) {
                    update(state, if (last == null) AppFeedManager.progressMap[cid] ?: 0 else percent(last.progress, last.fileSize), last)
                }
            }
        }
    }

    /** Stops the running download; what was fetched stays for the resume. */
    fun pauseTvodDownload() {
        running[cid]?.set(true)
        update(1003, AppFeedManager.progressMap[cid] ?: 0, null)
    }

    /** Deletes the file, state and record of the item, or of every episode of a recorded series. */
    fun deleteFile() {
        if (menu != null && DownloadFeedManager.isSeries(menu)) {
            DownloadFeedManager.episodes(menu).forEach { DownloadVideo(context, it.identifier ?: "", "").deleteFile() }
            return
        }
        running.remove(cid)?.set(true)
        fileOf(cid).delete()
        AppFeedManager.downloadStateMap.remove(cid)
        AppFeedManager.progressMap.remove(cid)
        AppFeedManager.downloadURLMap.remove(cid)
        PersistentManager.setDownloadingDetailsModel(cid, null)
        DownloadFeedManager.removeDownload(menu ?: Menu().also { it.identifier = identifier; it.cid = cid })
    }

    private fun percent(done: Long, total: Long) = if (total <= 0) 0 else (done * 100 / total).toInt()

    /** Sets state, progress and details on the main thread, then tells the screens. */
    private fun update(state: Int, progress: Int, details: DownloadingDetailsModel?, task: AtomicBoolean? = null) {
        val apply = Runnable {
            // A progress report that arrives after a pause or delete of its download is dropped.
            if (task != null && (running[cid] !== task || task.get())) return@Runnable
            AppFeedManager.downloadStateMap[cid] = state
            AppFeedManager.progressMap[cid] = progress
            if (details != null) PersistentManager.setDownloadingDetailsModel(cid, details)
            DownloadFeedManager.notifyChanged(cid)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) apply.run() else main.post(apply)
    }
}
