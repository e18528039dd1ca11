/*
 * Binds a list of Menu items into rows of the downloads section, where each row is either a single
 * video or a series whose seasons hold episodes. For each row, onBindViewHolder works out the
 * on-disk size and reads the shared AppFeedManager.downloadStateMap and progressMap, both keyed by
 * cid. It then layers lock, expiry and region states onto one status area, and later checks
 * overwrite earlier ones. Click listeners chosen during binding lead to playback through the
 * PLCInterstitialController, to InterstitialActivity, to a series screen through the parent
 * BaseFragment, or to bottom sheets picked by download state. The view holder fixes fonts and
 * theme colours once, when it is created.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.maz.customLayouts.image.MazImageView

import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.FileSizeConvertor
import core2.maz.com.core2.utills.ImageCoverHandler
import core2.maz.com.core2.utills.Mode
import core2.maz.com.core2.utills.getDownloadIconTVOD
import core2.maz.com.core2.utills.getExpiresOnDate
import core2.maz.com.core2.utills.isDownloadedFileExpired
import core2.maz.com.core2.utills.isShowPlayIcon
import core2.maz.com.core2.utills.isTVODLocked
import core2.maz.com.core2.utills.openBottomSheetForDownloadedItemSection
import core2.maz.com.core2.utills.openBottomSheetForDownloadedItemTheme
import core2.maz.com.core2.utills.openBottomSheetForPausedItem
import core2.maz.com.core2.utills.openBottomSheetForSeriesCompletedItem
import core2.maz.com.core2.utills.presentExpiredOrNotAvailableRegionPopUp
import core2.maz.com.core2.utills.setColorFilterForImageView

import java.io.File

/**
 * The adapter keeps the caller's list and changes it in removeAt. sectionIdentifier and
 * mazIdIdentifier are only passed on to the series screen and the series bottom sheet.
 * plcInterstitialController may be null, and then a play tap goes no further than the
 * DownloadFeedManager call.
 */
class DownloadsSectionAdapter(
    private val fragmentActivity: FragmentActivity?,
    private var menus: ArrayList<Menu>?,
    private var fragment: Fragment, private var sectionIdentifier: Int,
    private var mazIdIdentifier: String,
    private var plcInterstitialController: PLCInterstitialController? = null
) :
    RecyclerView.Adapter<DownloadsSectionAdapter.DownloadedContentViewHolder>() {

    /**
     * Returns 2 when catalog matches series or LimitedSeries ignoring case, so SERIES or
     * limitedseries both count. Any other value, a null catalog or a null menu included, gives 1.
     * onBindViewHolder calls this again to choose series handling.
     */
    override fun getItemViewType(position: Int): Int {
        return if ("series".equals(
                menus?.get(position)?.catalog,
                ignoreCase = true
            ) || "LimitedSeries".equals(menus?.get(position)?.catalog, ignoreCase = true)
        ) {
            2 // Series
        } else
            1 // Video

    }

    /**
     * The list shrinks before the notify call, so getItemCount already matches when RecyclerView
     * reacts. The position must be a valid index, because ArrayList.removeAt throws otherwise.
     */
    fun removeAt(position: Int) {
        menus?.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DownloadedContentViewHolder {
        // Both view types inflate the same layout into a DownloadedVideoViewHolder, so the cast in
        // onBindViewHolder holds for every row. The series and video difference is made only
        // during binding.
        return when (viewType) {
            1 -> DownloadedVideoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_download_video_item, parent, false)
            )
            else -> DownloadedVideoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_download_video_item, parent, false)
            )
        }

    }

    /**
     * A null list shows as an empty section.
     */
    override fun getItemCount() = this.menus?.size ?: 0

    /**
     * Every part of the row is set again on each call, because holders are recycled between videos
     * and series.
     */
    override fun onBindViewHolder(holder: DownloadedContentViewHolder, position: Int) {
        val menu: Menu? = menus?.get(position)

        val v = holder as DownloadedVideoViewHolder
        // Stays false for series, since only single videos are checked. The click listeners below
        // capture this value.
        var isTVODLocked = false

        val isSeries = getItemViewType(position) == 2

        // Set back to visible on every bind because the lock, expiry and region branches hide it
        // on recycled rows.
        v.ivDownloadStatus.visibility = View.VISIBLE

        // Holds bytes. For a series it is summed across episodes; for a video it is taken from one
        // source.
        var fileSize: Long = 0
        var downloadingModel: DownloadingDetailsModel? = null

        v.videoTitle.text = menu?.title

        if (isSeries) {
            // Each episode adds the fileSize of its persisted DownloadingDetailsModel when one
            // exists, otherwise the length of its .mp4 under .Videos. For example, a 300 MB
            // episode with a model plus a 200 MB episode file gives 500 MB. After the loop,
            // downloadingModel holds only the last episode's lookup, and the downloading text
            // further down reads it.
            for (season in menu?.menus ?: ArrayList()) {
                for (episode in season.menus ?: ArrayList()) {
                    downloadingModel =
                        PersistentManager.getDownloadingDetailsModel(episode?.cid)
                    if (downloadingModel != null) {
                        fileSize += downloadingModel.fileSize
                        continue
                    }
                    val file =
                        FileManager.getFileOnExternalDirectory(".Videos" + File.separator + episode?.cid + ".mp4")
                    // An episode with neither a model nor a file adds nothing.
                    if (file != null) fileSize += file.length()
                }
            }

            val seasons = menu?.menus
            if (seasons != null) {
                // One season uses the singular string; any other count, zero included, uses
                // kSeasons.
                if (seasons.size == 1) {
                    v.videoDuration.text = "${seasons.size} ${fragmentActivity?.getString(R.string.kSeason)}"
                } else {
                    v.videoDuration.text = "${seasons.size} ${fragmentActivity?.getString(R.string.kSeasons)}"
                }
            }

        } else {

            // A video whose .mp4 is missing has its row hidden rather than removed, so it still
            // counts in getItemCount.
            if (!FileManager.checkIfFolderExistsOnExternalDirectory(".Videos" + File.separator + menu?.cid + ".mp4")) {
                v.mainConstraintLayout.visibility = View.GONE
            } else {
                v.mainConstraintLayout.visibility = View.VISIBLE
            }

            // Only videos are checked for the TVOD lock. The flag drives the lock icon, the status
            // text and the click routing.
            isTVODLocked = isTVODLocked(menu)
            downloadingModel =
                PersistentManager.getDownloadingDetailsModel(menu?.cid)
            // The persisted model's fileSize takes priority over the file length, so a partly
            // downloaded video shows the same total that the downloading text uses.
            if (downloadingModel != null) {
                fileSize = downloadingModel.fileSize
            } else {
                val file =
                    FileManager.getFileOnExternalDirectory(".Videos" + File.separator + menu?.cid + ".mp4")
                if (file != null) fileSize = file.length()
            }

            v.videoDuration.text =
                AppUtils.formatDuration(menu?.duration, fragmentActivity)
        }

        v.videoFileSize.text = FileSizeConvertor.getSize(fileSize)
        if (isTVODLocked) {
            v.ivLock.visibility = View.VISIBLE
        } else {
            v.ivLock.visibility = View.GONE
        }

        // A cid absent from downloadStateMap hides both the status text and the bar, and state
        // 1004 hides them too. Every other state shows text built from downloadingModel's progress
        // and fileSize, each 0 when no model was found, and sets the bar from progressMap,
        // defaulting to 0.
        if (AppFeedManager.downloadStateMap.containsKey(menu?.cid)) {
            when (AppFeedManager.downloadStateMap[menu?.cid]) {
                1004 -> {
                    v.videoFileStatus.visibility = View.GONE
                    v.downloadingProgress.visibility = View.GONE
                }
                else -> {
                    // clFileStatus is hidden here, but the lock block that follows can show it
                    // again.
                    v.clFileStatus.visibility = View.GONE
                    v.videoFileStatus.visibility = View.VISIBLE
                    v.downloadingProgress.visibility = View.VISIBLE
                    v.videoFileStatus.text =
                        "${fragmentActivity?.resources?.getString(R.string.kDownloading)}... (${FileSizeConvertor.getSize(downloadingModel?.progress ?: 0L)} of ${FileSizeConvertor.getSize(downloadingModel?.fileSize ?: 0L)})"

                    v.downloadingProgress.progress =
                        AppFeedManager.progressMap[menu?.cid] ?: 0
                }
            }
        } else {
            v.videoFileStatus.visibility = View.GONE
            v.downloadingProgress.visibility = View.GONE
        }

        // A recycled row first gets back the status colour and info icon that the holder's init set.
        v.tvFileStatus.setTextColor(Color.parseColor("#eb3e3f"))
        v.ivInfo.visibility = View.VISIBLE
        setColorFilterForImageView(v.ivInfo, Color.parseColor("#eb3e3f"), Mode.SRC_ATOP)
        // USE CASE: If video is locked then hide the dots, hide the downloading icon and add text LOCKED
        if (isTVODLocked) {
            // This block runs after the download-state block and before the expiry and region
            // blocks, so each later block may overwrite the clFileStatus and tvFileStatus set
            // here.
            v.ivDotOptions.visibility = View.GONE
            v.ivDownloadStatus.visibility = View.GONE
            v.clFileStatus.visibility = View.VISIBLE
            v.tvFileStatus.text = fragmentActivity?.resources?.getString(R.string.kLocked)
        } else {
            v.clFileStatus.visibility = View.GONE
            v.ivDotOptions.visibility = View.VISIBLE
        }

        // The row and info click listeners capture this flag. It only becomes true for a cid in
        // state 1004 whose isDownloadedFileExpired returns true.
        var isExpired = false
        // USE CASE: If video is expired then hide the dots, hide the downloading icon and add text EXPIRED

        if (AppFeedManager.downloadStateMap.containsKey(menu?.cid)) {
            val state = AppFeedManager.downloadStateMap[menu?.cid]
            if (state != null && state == 1004) {
                isExpired = menu?.isDownloadedFileExpired() == true
                if (isExpired) {
                    v.ivDotOptions.visibility = View.GONE
                    v.ivDownloadStatus.visibility = View.GONE
                    v.clFileStatus.visibility = View.VISIBLE
                    v.tvFileStatus.text =
                        fragmentActivity?.resources?.getString(R.string.kExpired)
                } else {
                    // The dots come back only when the video is not locked, so a lock set above
                    // survives a valid download.
                    if (!isTVODLocked) {
                        v.clFileStatus.visibility = View.GONE
                        v.ivDotOptions.visibility = View.VISIBLE
                    }
                    menu?.let { menu ->
                        if (menu.expires_at != 0L) {
                            // expires_at is in seconds and 0 means no expiry; multiplying by 1000
                            // gives milliseconds to compare with the clock. With 10 days left,
                            // diff is 864,000,000, under 2,592,000,000, so the date is shown; with
                            // 40 days left nothing changes.
                            val millis = menu.expires_at * 1000
                            val diff = millis - System.currentTimeMillis()
                            if (diff < 2592000000) {//if less than 30 days are left then show the expiry date
                                v.clFileStatus.visibility = View.VISIBLE
                                v.ivInfo.visibility = View.GONE
                                val rentalExpireColor = "#bbbbbb"
                                v.tvFileStatus.setTextColor(Color.parseColor(rentalExpireColor))
                                v.tvFileStatus.text =
                                    "${fragmentActivity?.resources?.getString(R.string.kExpiresOn)} ${
                                        menu.expires_at.getExpiresOnDate()
                                    }"
                            }
                        }
                    }
                }
            }
        }

        //Image handling
        val previewImage: Any? = menu?.previewImage
        // previewImage is typed Any?, so only a String value is used, together with previewSizes.
        // Anything else, null included, falls back to image and sizes with the same 160 argument.
        if (menu != null && previewImage is String) {
            val src = ImageCoverHandler.getBestImageUrl(
                menu.previewSizes,
                160,
                previewImage
            )
            ImageCoverHandler.loadImage(previewImage, src, v.itemFeedImage)

        } else {
            val src =
                ImageCoverHandler.getBestImageUrl(menu?.sizes, 160, menu?.image)
            ImageCoverHandler.loadImage(menu?.image, src, v.itemFeedImage)
        }
        v.itemFeedImage.contentDescription = menu?.imageAltTag
        // Series rows show an arrow leading to the episode list. Videos get their icon from
        // getDownloadIconTVOD for this menu.
        if (isSeries) {
            v.ivDownloadStatus.setImageDrawable(
                fragmentActivity?.let {
                    AppCompatResources.getDrawable(
                        it,
                        R.drawable.ic_right_arrow
                    )
                }
            )
        } else
            v.ivDownloadStatus.setImageDrawable(
                fragmentActivity.getDownloadIconTVOD(
                    menu
                )
            )

        // The play overlay depends on isShowPlayIcon and never appears on series rows.
        if (isShowPlayIcon() && !isSeries) {
            v.ivPlay.visibility = View.VISIBLE
        } else {
            v.ivPlay.visibility = View.GONE
        }

        // This is the last status block, so the region message and its info icon win over lock,
        // expiry and download-state output. From here on menu is treated as non-null, which lets
        // the listeners below use it without safe calls.
        if (menu!!.isNotAvailableInYourRegion) {

            v.ivDotOptions.visibility = View.GONE
            v.ivDownloadStatus.visibility = View.GONE
            v.ivInfo.visibility = View.VISIBLE
            v.clFileStatus.visibility = View.VISIBLE
            v.tvFileStatus.text =
                fragmentActivity?.resources?.getString(R.string.kNotAvailableInYourRegion)
            v.tvFileStatus.setTextColor(Color.parseColor("#EB8B47"))

            setColorFilterForImageView(v.ivInfo, Color.parseColor("#EB8B47"), Mode.SRC_ATOP)
        }

        // Listeners are set on every bind, replacing those of the row's previous item. They read
        // the isSeries, isTVODLocked and isExpired values computed above.
        v.mainConstraintLayout.setOnClickListener {
            // For an unlocked video, play starts only when the state is 1004, the video is not
            // expired and it is available in the region: the menu is recorded in
            // DownloadFeedManager, then the controller is called. A locked video opens
            // InterstitialActivity with the menu, its index in the downloads list and a downloads
            // flag.
            if (!isSeries) {
                if (!isTVODLocked) {
                    if (!isExpired && menu.isNotAvailableInYourRegion == false && AppFeedManager.downloadStateMap.containsKey(
                            menu.cid
                        )
                    ) {
                        val state = AppFeedManager.downloadStateMap[menu.cid]


                        if (state != null && state == 1004) {
                            DownloadFeedManager.setClickedMenuDownloadSection(menu)
                            plcInterstitialController?.onPlayButtonClick(menu)

                        }
                    }

                } else {
                    val i = Intent(fragmentActivity, InterstitialActivity::class.java)
                    i.putExtra("menu", menu)
                    i.putExtra("position", DownloadFeedManager.getIndexOfMenuInDownloads(menu))
                    i.putExtra("is_coming_from_downloads", true)
                    fragmentActivity?.startActivity(i)

                }
            } else {

                // Series rows open the series screen unless unavailable in the region. The parent
                // fragment must be a BaseFragment and the activity a MainActivity, or the casts
                // throw; the series cid is passed as the identifier.
                if (menu.isNotAvailableInYourRegion == false) {

                    (fragment.parentFragment as BaseFragment).replaceFragment(
                        menu.title,
                        sectionIdentifier,
                        menu.menus,
                        "downloadSeries",
                        mazIdIdentifier,
                        sectionIdentifier,
                        menu,
                        fragment.activity as MainActivity,
                        menu.cid,
                        null
                    )
                }

            }
        }

        // Region takes priority over expiry, and expiry over lock. When none of them applies, the
        // tap does nothing.
        v.ivInfo.setOnClickListener {
            if (menu.isNotAvailableInYourRegion == true) {
                fragmentActivity.presentExpiredOrNotAvailableRegionPopUp(
                    false,
                    false,
                    menu.isNotAvailableInYourRegion == true
                )

            } else if (isExpired) {
                fragmentActivity.presentExpiredOrNotAvailableRegionPopUp(false, isExpired, false)

            } else if (isTVODLocked) {
                fragmentActivity.presentExpiredOrNotAvailableRegionPopUp(isTVODLocked, false, false)
            }
        }

        v.ivDownloadStatus.setOnClickListener {
            // Opens the same screen as a row tap, but passes menu.identifier instead of menu.cid
            // and skips the region check.
            if (isSeries) {
                (fragment.parentFragment as BaseFragment).replaceFragment(
                    menu.title,
                    sectionIdentifier,
                    menu.menus,
                    "downloadSeries",
                    mazIdIdentifier,
                    sectionIdentifier,
                    menu,
                    fragment.activity as MainActivity,
                    menu.identifier,
                    null
                )
            } else {
                // State 1002 pauses through a DownloadVideo built from identifier and contentUrl,
                // with empty strings when they are missing. State 1003 opens the paused-item sheet
                // and 1004 the downloaded-item sheet. A cid missing from the map, or any other
                // state, ignores the tap.
                if (AppFeedManager.downloadStateMap.containsKey(menu.cid)) {
                    when (AppFeedManager.downloadStateMap[menu.cid]) {
                        1002 -> {
                            val downloadVideo = DownloadVideo(
                                fragmentActivity,
                                menu.identifier ?: "",
                                menu.contentUrl ?: ""
                            )
                            downloadVideo.pauseTvodDownload()

                        }
                        1003 -> {

                            fragmentActivity?.let { it1 ->
                                openBottomSheetForPausedItem(
                                    it1,
                                    menu,
                                    true
                                )
                            }

                        }
                        1004 -> {
                            fragmentActivity?.let { it1 ->
                                openBottomSheetForDownloadedItemTheme(
                                    it1,
                                    menu,
                                    true
                                )
                            }
                        }
                    }

                }
            }
        }

        v.ivDotOptions
            .setOnClickListener {


                if (isSeries) {
                    // When the device is online, the first episode in season order is chosen;
                    // offline, the first whose own state is 1004 is chosen. It stays null when no
                    // episode qualifies and is passed to the sheet that way.
                    var firstEpisode: Menu? = null
                    menu.menus?.let {
                        for (season in it) {
                            season.menus?.let {
                                for (episode in it) {


                                    // Once set, the episode is kept, even though the loops keep
                                    // running through the remaining episodes.
                                    if (firstEpisode == null) {
                                        if (AppUtils.isInternetAvailableOnDevice() || AppFeedManager.downloadStateMap[episode.cid] == 1004) {
                                            firstEpisode = episode
                                        }
                                    }


                                }
                            }
                        }
                    }

                    fragmentActivity?.openBottomSheetForSeriesCompletedItem(
                        menu,
                        firstEpisode,
                        fragment,
                        sectionIdentifier,
                        mazIdIdentifier,
                        plcInterstitialController
                    )
                } else {
                    // States 1002, 1003 and 1004 all open the same section sheet with the
                    // controller. Other states, and cids absent from the map, do nothing.
                    if (AppFeedManager.downloadStateMap.containsKey(menu.cid)) {
                        val state = AppFeedManager.downloadStateMap[menu.cid]

                        when (state) {
                            1002 -> {
                                fragmentActivity?.openBottomSheetForDownloadedItemSection(
                                    menu,
                                    plcInterstitialController
                                )

                            }
                            1003 -> {
                                fragmentActivity?.openBottomSheetForDownloadedItemSection(
                                    menu,
                                    plcInterstitialController
                                )
                            }
                            1004 -> {
                                fragmentActivity?.openBottomSheetForDownloadedItemSection(
                                    menu,
                                    plcInterstitialController
                                )
                            }
                        }

                    }
                }


            }

    }

    /**
     * This open base lets the adapter keep one generic type while onBindViewHolder casts to its
     * single subclass.
     */
    open class DownloadedContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Declared inner so that init can read the adapter's fragmentActivity for fonts and colours.
     */
    inner class DownloadedVideoViewHolder(itemView: View) : DownloadedContentViewHolder(itemView) {

        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
        var clFileStatus: ConstraintLayout = itemView.findViewById(R.id.clFileStatus)
        var tvFileStatus: TextView = itemView.findViewById(R.id.tvFileStatus)
        var ivInfo: ImageView = itemView.findViewById(R.id.ivInfo)

        var itemFeedImage: MazImageView = itemView.findViewById(R.id.itemFeedImage)
        var ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)
        var ivLock: ImageView = itemView.findViewById(R.id.ivLock)


        var ivDotOptions: ImageView = itemView.findViewById(R.id.ivDotOptions)
        var ivDownloadStatus: ImageView = itemView.findViewById(R.id.ivDownloadStatus)
        var videoTitle: TextView = itemView.findViewById(R.id.videoTitle)
        var videoDuration: TextView = itemView.findViewById(R.id.videoDuration)
        var videoFileSize: TextView = itemView.findViewById(R.id.videoFileSize)
        var videoFileStatus: TextView = itemView.findViewById(R.id.videoFileStatus)
        var downloadingProgress: ProgressBar = itemView.findViewById(R.id.downloadingProgress)

        /**
         * Runs once per created holder, not per bind, so the fonts and theme colours set here
         * persist through recycling. Colours are applied only when fragmentActivity is non-null.
         */
        init {
            val colorPrimary =
                CachingManager.getColor(CachingManager.getAppFeed().primaryColor)
            val colorSecondary =
                CachingManager.getColor(CachingManager.getAppFeed().secondaryColor)
            val primaryTypeface = FontManger.getTypeface(
                FontManger.getPrimaryFontName(fragmentActivity)
            )
            val secondaryTypeface = FontManger.getTypeface(
                FontManger.getSecondaryFontName(fragmentActivity)
            )
            videoTitle.typeface = primaryTypeface
            videoDuration.typeface = secondaryTypeface
            videoFileSize.typeface = secondaryTypeface
            videoFileStatus.typeface = secondaryTypeface

            if (fragmentActivity != null) {
                // The Download config's isDarkTheme selects fixed dark colours. The light branch
                // uses resource colours and tints the progress bar with the app's primary colour.
                if (CachingManager.getDownload().isDarkTheme) {
                    videoTitle.setTextColor(Color.parseColor("#f9f9f9"))
                    videoDuration.setTextColor(Color.parseColor("#bbbbbb"))
                    videoFileSize.setTextColor(Color.parseColor("#bbbbbb"))
                    videoFileStatus.setTextColor(Color.parseColor("#bbbbbb"))
                    setColorFilterForImageView(ivDotOptions, Color.parseColor("#bbbbbb"), Mode.SRC_ATOP)
                    setColorFilterForImageView(ivDownloadStatus, Color.parseColor("#bbbbbb"), Mode.SRC_ATOP)
                    downloadingProgress.progressTintList =
                        ColorStateList.valueOf(Color.parseColor("#f4dd5c"))

                    mainConstraintLayout.setBackgroundColor(Color.parseColor("#191919"))
                } else {
                    videoTitle.setTextColor(
                        ContextCompat.getColor(
                            fragmentActivity,
                            R.color.black
                        )
                    )
                    videoDuration.setTextColor(
                        ContextCompat.getColor(
                            fragmentActivity,
                            R.color.txt_grey
                        )
                    )
                    videoFileSize.setTextColor(
                        ContextCompat.getColor(
                            fragmentActivity,
                            R.color.txt_grey
                        )
                    )
                    videoFileStatus.setTextColor(
                        ContextCompat.getColor(
                            fragmentActivity,
                            R.color.txt_grey
                        )
                    )
                    setColorFilterForImageView(ivDotOptions, ContextCompat.getColor(
                        fragmentActivity,
                        R.color.txt_grey
                    ), Mode.SRC_ATOP)
                    setColorFilterForImageView(ivDownloadStatus, ContextCompat.getColor(
                        fragmentActivity,
                        R.color.txt_grey
                    ), Mode.SRC_ATOP)
                    downloadingProgress.progressTintList =
                        ColorStateList.valueOf(colorPrimary)
                    mainConstraintLayout.setBackgroundColor(Color.parseColor("#DEDCE4"))

                }
                // These apply to both themes: the bar background, the status text colour and info
                // tint, and the lock icon, which is tinted with the app's secondary colour using
                // SRC_IN.
                downloadingProgress.setBackgroundColor(Color.parseColor("#bbbbbb"))

                tvFileStatus.setTextColor(Color.parseColor("#eb3e3f"))
                setColorFilterForImageView(ivInfo, Color.parseColor("#eb3e3f"), Mode.SRC_ATOP)
                setColorFilterForImageView(ivLock, colorSecondary, Mode.SRC_IN)
            }
        }

    }


}
