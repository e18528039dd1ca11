/*
 * Top-level functions that drive pay-per-title downloads. They read the feed's cellular warning,
 * detect a mobile connection, ask the server for a download address and hand it to DownloadVideo,
 * and pick row icons and action sheets. Icons and sheets depend on the state code that
 * AppFeedManager.downloadStateMap holds for the item's cid: 1002 means pause, 1003 resume, and
 * 1004 downloaded. Each sheet is a DownloadActionsBottomSheet built from titled numeric action
 * codes: 0 play, 1 trailer, 2 details, 3 pause, 4 download or resume, 5 delete, 6 delete episodes,
 * 7 cancel. @JvmName twins expose the same logic as extension functions.
 */
package core2.maz.com.core2.utills

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import core2.maz.com.core2.Core2Application
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.responsemodel.DownloadActionItemModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.ui.themes.downloads.DownloadActionsBottomSheet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The feed's cellular warning: {"title", "message"}, or a message alone. */
fun getCellularPlaybackWarningTitleAndMessage(): Pair<String?, String?> =
    when (val warning = CachingManager.getAppFeed().extras?.cellularPlaybackWarning) {
        is Map<*, *> -> Pair(warning["title"] as? String, warning["message"] as? String)
        else -> Pair(null, warning?.toString())
    }

/**
 * A null context falls back to the application context. If the service is not a
 * ConnectivityManager, the cast gives null and the result is false.
 */
fun isConnectedToCellular(context: Context?): Boolean {
    val manager = (context ?: Core2Application.getContext()).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val info = manager?.activeNetworkInfo
    // Only a connected mobile network counts, so Wi-Fi or no network gives false.
    return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
}

/** Asks the server for the item's download address, then downloads it; a locked item is refused. */
fun startTVODVideoDownloading(activity: Activity, menu: Menu?) {
    // Without a menu or a cid, nothing is requested and no message is shown.
    val cid = menu?.cid ?: return
    // The lock check comes before the request, so a locked item never reaches the server. The
    // popup shows the locked message.
    if (isTVODLocked(menu)) {
        // An activity that is not a FragmentActivity becomes null here, and UiUtil.showAlertDialog
        // then shows nothing.
        presentExpiredOrNotAvailableRegionPopUp(activity as? FragmentActivity, true)
        return
    }
    AppFeedManager.get("/tvod/download/$cid") { json ->
        val url = try {
            // Malformed text, a non-object, or a JSON null "url" throws and is caught as null. A
            // missing "url" key gives null directly.
            JsonParser.parseString(json).asJsonObject.get("url")?.asString
        } catch (e: Exception) {
            null
        }
        if (url == null) {
            // The empty title makes the dialog show the message without a title.
            UiUtil.showAlertDialog(activity, activity.getString(R.string.kDownloadNotAvailable), false, "")
        } else {
            // The address is recorded in the shared map under the cid before the download starts.
            AppFeedManager.downloadURLMap[cid] = url
            // A null identifier is passed as an empty string.
            DownloadVideo(activity, menu.identifier ?: "", url).startTvodDownload()
        }
    }
}

/** The row icon for the item's download state: pause while downloading, done when complete, else download. */
fun getDownloadIconTVOD(context: Context?, menu: Menu?): Drawable? {
    // Any state other than 1002 or 1004, or no entry at all, gives the download icon.
    val icon = when (AppFeedManager.downloadStateMap[menu?.cid]) {
        1002 -> R.drawable.ic_pause
        1004 -> R.drawable.ic_downloaded
        else -> R.drawable.ic_download
    }
    // A null context gives no drawable.
    return context?.let { AppCompatResources.getDrawable(it, icon) }
}

/**
 * A distinct JVM name keeps this extension apart from the two-argument function for Java callers.
 */
@JvmName("getDownloadIconTVODOf")
fun FragmentActivity?.getDownloadIconTVOD(menu: Menu?): Drawable? = getDownloadIconTVOD(this, menu)

/** A download's expiry (seconds since 1970) as a date. */
fun getExpiresOnDate(expiresAt: Long): String =
    SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(expiresAt * 1000))

/**
 * Without this name, the extension would compile to the same JVM signature,
 * getExpiresOnDate(long), as the top-level function.
 */
@JvmName("getExpiresOnDateOf")
fun Long.getExpiresOnDate(): String = getExpiresOnDate(this)

/** expires_at (seconds) is set and has passed. */
fun isDownloadedFileExpired(menu: Menu): Boolean =
    menu.expires_at != 0L && menu.expires_at * 1000 <= System.currentTimeMillis()

/**
 * Both this extension and the function above would otherwise compile to
 * isDownloadedFileExpired(Menu).
 */
@JvmName("isDownloadedFileExpiredOf")
fun Menu.isDownloadedFileExpired(): Boolean = isDownloadedFileExpired(this)

/**
 * The call inside has one argument, so it resolves to the top-level isTVODLocked rather than back
 * to this extension.
 */
@JvmName("isMenuTVODLocked")
fun Menu?.isTVODLocked(): Boolean = isTVODLocked(this)

fun isShowPlayIcon(): Boolean = CachingManager.getDownload().showPlayIcon

/** Explains a row's status: not in the region first, then expired, then locked. */
fun presentExpiredOrNotAvailableRegionPopUp(activity: FragmentActivity?, isLocked: Boolean, isExpired: Boolean = false, isNotAvailable: Boolean = false) {
    // The order sets the priority: isLocked plus isExpired shows the expired message. With all
    // three flags false, nothing is shown.
    val message = when {
        isNotAvailable -> R.string.kNotAvailableInYourRegionMessage
        isExpired -> R.string.kExpiredMessage
        isLocked -> R.string.kLockedMessage
        else -> return
    }
    // A null activity gives a null message, and showAlertDialog returns without showing anything.
    UiUtil.showAlertDialog(activity, activity?.getString(message), false, "")
}

/**
 * Unlike the function it forwards to, the extension has no defaults, so callers pass all three
 * flags.
 */
@JvmName("presentExpiredOrNotAvailableRegionPopUpOf")
fun FragmentActivity?.presentExpiredOrNotAvailableRegionPopUp(isLocked: Boolean, isExpired: Boolean, isNotAvailable: Boolean) =
    presentExpiredOrNotAvailableRegionPopUp(this, isLocked, isExpired, isNotAvailable)

/**
 * Pairs a localized title with the code the sheet receives for that entry.
 */
private fun action(activity: Activity, title: Int, code: Int) = DownloadActionItemModel(activity.getString(title), code)

private fun close(activity: Activity) = action(activity, R.string.kCancel, 7)

/** The details screen's offer: a sheet whose download action (4) starts the item's download. */
fun openBottomSheetForStartDownload(activity: FragmentActivity, menu: Menu?) {
    // Download here and resume in the paused sheet share code 4.
    DownloadActionsBottomSheet(menu, false, arrayListOf(action(activity, R.string.kDownload, 4), close(activity)))
        .show(activity.supportFragmentManager, "downloadActions")
}

/** A paused download: resume, delete or close. */
fun openBottomSheetForPausedItem(activity: FragmentActivity, menu: Menu?, isDownloadSection: Boolean) {
    DownloadActionsBottomSheet(menu, isDownloadSection,
        arrayListOf(action(activity, R.string.kResumeDownload, 4), action(activity, R.string.kDeleteDownload, 5), close(activity)))
        .show(activity.supportFragmentManager, "downloadActions")
}

/** A completed download's status icon: delete or close. */
fun openBottomSheetForDownloadedItemTheme(activity: FragmentActivity, menu: Menu?, isDownloadSection: Boolean) {
    DownloadActionsBottomSheet(menu, isDownloadSection, arrayListOf(action(activity, R.string.kDeleteDownload, 5), close(activity)))
        .show(activity.supportFragmentManager, "downloadActions")
}

/** A row's options in the downloads: pause while downloading, resume when paused, play, trailer and details when complete. */
fun openBottomSheetForDownloadedItemSection(activity: FragmentActivity, menu: Menu?, plcInterstitialController: PLCInterstitialController?) {
    // The state picks only the leading entries; the tail is added below.
    val actions = when (AppFeedManager.downloadStateMap[menu?.cid]) {
        1002 -> arrayListOf(action(activity, R.string.kPauseDownload, 3))
        1003 -> arrayListOf(action(activity, R.string.kResumeDownload, 4))
        else -> arrayListOf(action(activity, R.string.kPlay, 0), action(activity, R.string.kWatchTrailer, 1), action(activity, R.string.kDetails, 2))
    }
    // Delete and cancel are added in every state. Example: state 1003 gives [resume 4, delete 5,
    // cancel 7].
    actions.add(action(activity, R.string.kDeleteDownload, 5))
    actions.add(close(activity))
    DownloadActionsBottomSheet(menu, true, actions, plcInterstitialController = plcInterstitialController)
        .show(activity.supportFragmentManager, "downloadActions")
}

@JvmName("openBottomSheetForDownloadedItemSectionOf")
fun FragmentActivity.openBottomSheetForDownloadedItemSection(menu: Menu?, plcInterstitialController: PLCInterstitialController?) =
    openBottomSheetForDownloadedItemSection(this, menu, plcInterstitialController)

/** A series in the downloads: play its first playable episode, details, delete every episode, close. */
fun FragmentActivity.openBottomSheetForSeriesCompletedItem(menu: Menu, firstEpisode: Menu?, fragment: Fragment, sectionIdentifier: Int,
                                                           mazIdIdentifier: String, plcInterstitialController: PLCInterstitialController?) {
    val actions = arrayListOf(action(this, R.string.kDetails, 2), action(this, R.string.kDeleteEpisodes, 6), close(this))
    // Play goes first only when there is an episode to play. The full list is then [play, details,
    // delete episodes, cancel].
    if (firstEpisode != null) actions.add(0, action(this, R.string.kPlay, 0))
    DownloadActionsBottomSheet(menu, true, actions, firstEpisode, fragment, sectionIdentifier, mazIdIdentifier, 2, plcInterstitialController)
        .show(supportFragmentManager, "downloadActions")
}
