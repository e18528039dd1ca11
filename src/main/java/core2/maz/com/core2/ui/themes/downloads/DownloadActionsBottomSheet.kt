/*
 * Shows a bottom sheet with an item's title, subtitle and a vertical list of download actions,
 * then runs whichever action the user taps. onCreateDialog opens the sheet fully expanded.
 * onViewCreated reads the cached Download to choose a dark or light palette and builds the
 * adapter, whose click callback switches on the tapped item's action code. The play and trailer
 * codes can first route through a cellular warning screen; the other codes open an interstitial,
 * pause, start or delete a download, or just close. The two private helpers at the end carry out
 * play and trailer, and both dismiss the sheet.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.api.responsemodel.Download
import core2.maz.com.core2.data.api.responsemodel.DownloadActionItemModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.getCellularPlaybackWarningTitleAndMessage
import core2.maz.com.core2.utills.getPlayerActivity
import core2.maz.com.core2.utills.isConnectedToCellular
import core2.maz.com.core2.utills.startTVODVideoDownloading

/**
 * type selects which menu is played: 2 plays episodeMenu and any other value plays menu, while
 * every other action always uses menu. itemActionModels supplies both the rows shown and the
 * action code looked up on click. isDownloadSection only affects theming. Every parameter has a
 * default, so the framework can rebuild the sheet after a rotation, then without rows.
 */
class DownloadActionsBottomSheet(
    private val menu: Menu? = null,
    private val isDownloadSection: Boolean = true,
    private val itemActionModels: ArrayList<DownloadActionItemModel>? = null,
    private val episodeMenu: Menu? = null,
    private val fragment: Fragment? = null,
    private val sectionIdentifier: Int = 0,
    private val mazIdIdentifier: String = "",
    private val type: Int = 1,
    private val plcInterstitialController: PLCInterstitialController? = null
) : BottomSheetDialogFragment() {

    private var downloadActionsAdapter: DownloadActionsAdapter? = null
    /**
     * Filled from CachingManager in onViewCreated. When it is null, the light palette is used.
     */
    private var downloadSettings: Download? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.download_actions_bottom_sheet, container, false)
    }

    /**
     * Setting STATE_EXPANDED together with skipCollapsed makes the sheet open at full height.
     * Dragging it down then hides it instead of stopping at a collapsed peek height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Configure the BottomSheetBehavior
        val behavior = dialog.behavior
        // Make the sheet expanded by default
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Skip the collapsed state
        behavior.skipCollapsed = true
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val primaryFont = FontManger.getPrimaryFontName(context)
        val secondaryFont = FontManger.getSecondaryFontName(context)
        val primaryTypeFace = FontManger.getTypeface(primaryFont)
        val secondaryTypeFace = FontManger.getTypeface(secondaryFont)

        // The views are read as nullable and touched only through safe calls, so a layout without
        // one of these ids still shows the rest.
        val rootLayout = view.findViewById<ConstraintLayout>(R.id.downloadOptionsBottomSheet)
        val tvFileName = view.findViewById<TextView>(R.id.tvFileName)
        val tvFileDetails = view.findViewById<TextView>(R.id.tvFileDetails)
        val rvDownloadActions = view.findViewById<RecyclerView>(R.id.rvDownloadActions)

        downloadSettings = CachingManager.getDownload()
        // Dark needs all three conditions at once. For example, a cached download with isDarkTheme
        // true but isDownloadSection false still gives a white background and black text.
        val isDarkTheme =
            downloadSettings != null && downloadSettings!!.isDarkTheme && isDownloadSection

        rootLayout?.setBackgroundColor(
            if (isDarkTheme) Color.BLACK else Color.WHITE
        )

        tvFileName?.setTextColor(
            if (isDarkTheme) Color.WHITE else Color.BLACK
        )

        tvFileDetails?.setTextColor(
            if (isDarkTheme) Color.WHITE else Color.BLACK
        )

        tvFileName?.text = menu?.title
        tvFileDetails?.text = menu?.subtitle

        // The callback receives the tapped position and reads that entry's action code. If
        // itemActionModels is null the code is null, no branch matches, and the tap does nothing.
        downloadActionsAdapter = DownloadActionsAdapter(
            itemActionModels, primaryTypeFace, isDarkTheme
        ) { position ->
            when (itemActionModels?.get(position)?.action) {
                // Play. The warning screen is shown only when the feed extras define
                // cellularPlaybackWarning, the device is on cellular, downloadStateMap has an
                // entry for the chosen menu's cid, and that state is not 1004. For example, on
                // cellular with state 1004, or with no map entry at all, playback starts directly
                // through watchNowClickListener.
                0 -> {
                    val menuToUse = if (type == 2) episodeMenu else menu
                    if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null
                    ) {
                        if(isConnectedToCellular(context)) {
                            val hasDownloadState =
                                AppFeedManager.downloadStateMap != null && AppFeedManager.downloadStateMap
                                    .containsKey(menuToUse?.cid)
                            if (hasDownloadState) {
                                val downloadState =
                                    AppFeedManager.downloadStateMap[menuToUse?.cid]
                                if (downloadState != 1004) {
                                    val warningTitleAndMesg =
                                        getCellularPlaybackWarningTitleAndMessage()
                                    // In this path the sheet is not dismissed here. What happens
                                    // next is left to the alert screen and the WatchNowDialogClick
                                    // callback.
                                    UiUtil.showPreCellularAlertActivity(
                                        context as Activity?, warningTitleAndMesg.first,
                                        warningTitleAndMesg.second,
                                        menuToUse,
                                        position,
                                        WatchNowDialogClick(this)
                                    )
                                } else {
                                    watchNowClickListener()
                                }
                            } else {
                                watchNowClickListener()
                            }
                        }else{
                            watchNowClickListener()
                        }
                    } else {
                        watchNowClickListener()
                    }
                }

                // Trailer. This uses the same feed and cellular checks as play but skips the
                // download-state lookup, so any cellular connection shows the warning when one is
                // configured.
                1 -> {
                    if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null
                    ) {
                        if (isConnectedToCellular(context)) {
                            val warningTitleAndMesg = getCellularPlaybackWarningTitleAndMessage()
                            UiUtil.showPreCellularAlertActivity(
                                activity, warningTitleAndMesg.first, warningTitleAndMesg.second, menu,
                                position,
                                WatchTrailerDialogClick(this)
                            )
                        } else {
                            watchTrailerClickListener()
                        }
                    } else {
                        watchTrailerClickListener()
                    }
                }

                // Opens the interstitial for this menu, passing its index in the downloads list
                // and a flag that marks it as coming from downloads.
                2 -> {
                    val intent = Intent(activity, InterstitialActivity::class.java).apply {
                        putExtra("menu", menu)
                        putExtra(
                            "position", DownloadFeedManager.getIndexOfMenuInDownloads(menu)
                        )
                        putExtra("is_coming_from_downloads", true)
                    }

                    startActivity(intent)
                    dismiss()

                }

                // Pauses the download identified by the menu's identifier and contentUrl. Empty
                // strings are passed when menu is null.
                3 -> {
                    DownloadVideo(
                        context,
                        menu?.identifier ?: "", menu?.contentUrl ?: ""
                    ).pauseTvodDownload()
                    dismiss()
                }

                // Starts or resumes a download, but only when the device has internet; otherwise
                // the user sees a no-internet alert. The sheet is dismissed in both cases.
                4 -> {
                    if (AppUtils.isInternetAvailableOnDevice()) {
                        // A URL already stored in downloadURLMap for this cid is used first.
                        // Without one, the download goes through startTVODVideoDownloading, which
                        // needs a live activity.
                        if (AppFeedManager.downloadURLMap != null &&
                            AppFeedManager.downloadURLMap.containsKey(menu?.cid)
                        ) {
                            DownloadVideo(
                                context,
                                menu?.identifier ?: "",
                                AppFeedManager.downloadURLMap[menu?.cid] ?: ""
                            ).startTvodDownload()
                        } else {
                            activity?.let { startTVODVideoDownloading(it, menu) }
                        }
                    } else {
                        UiUtil.showAlertDialog(
                            activity,
                            activity?.getString(R.string.no_internet_msg), false, ""
                        )
                    }
                    dismiss()
                }

                // Codes 5 and 6 both delete the local file, then log a "Delete Download" event
                // with the menu's title and contentUrl.
                5, 6 -> {
                    DownloadVideo(
                        context,
                        menu?.identifier ?: "", menu?.contentUrl ?: ""
                    ).deleteFile()
                    GoogleAnalyaticHandler.logEventToGA(
                        "Downloads",
                        "Delete Download",
                        menu?.title,
                        menu?.contentUrl,
                        ""
                    )
                    dismiss()
                }

                // This code only closes the sheet.
                7 -> {
                    dismiss()
                }
            }
        }
        // Actions are laid out top to bottom in adapter order, not reversed.
        rvDownloadActions?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL, false
        )

        rvDownloadActions?.adapter = downloadActionsAdapter
    }

    /**
     * The chosen menu is recorded in DownloadFeedManager before it is handed to the parental-lock
     * controller. If no controller was given, the menu is only recorded and the sheet closes.
     */
    private fun watchNowClickListener() {
        val menuToUse = if (type == 2) episodeMenu else menu
        DownloadFeedManager.setClickedMenuDownloadSection(menuToUse)
        plcInterstitialController?.onPlayButtonClick(menuToUse)
        dismiss()
    }

    private fun watchTrailerClickListener() {
        // Starts the player activity returned by getPlayerActivity in trailer mode at position 0,
        // always with menu, even when type is 2.
        val trailerIntent = Intent(context, getPlayerActivity()).apply {
            putExtra("menu", menu)
            putExtra("is_trailer", true)
            putExtra("isComingFromExtra", true)
            putExtra("position", 0)
        }
        startActivity(trailerIntent)
        dismiss()
    }
}
