/*
 * Binds one row per downloaded video of a season into a RecyclerView, showing title, size,
 * duration, thumbnail and a status area. The status comes from the shared download state in
 * AppFeedManager (downloadStateMap and progressMap), the saved downloading details, and the item's
 * lock, expiry and region flags. onCreateViewHolder inflates the row, and the holder's init styles
 * it once for the dark or light theme. onBindViewHolder then fills in the data, settles visibility
 * in a fixed order and attaches click listeners that capture the values worked out during that
 * bind. removeAt drops a row from the same list the adapter renders.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.maz.customLayouts.image.MazImageView

import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.FileSizeConvertor
import core2.maz.com.core2.utills.ImageCoverHandler
import core2.maz.com.core2.utills.Mode
import core2.maz.com.core2.utills.isTVODLocked
import core2.maz.com.core2.utills.isDownloadedFileExpired
import core2.maz.com.core2.utills.getExpiresOnDate
import core2.maz.com.core2.utills.setColorFilterForImageView
import core2.maz.com.core2.utills.presentExpiredOrNotAvailableRegionPopUp
import core2.maz.com.core2.utills.openBottomSheetForDownloadedItemTheme
import core2.maz.com.core2.utills.openBottomSheetForPausedItem
import core2.maz.com.core2.utills.openBottomSheetForDownloadedItemSection
import core2.maz.com.core2.utills.getDownloadIconTVOD

import java.io.File
import java.util.ArrayList

/**
 * Holds a reference to the caller's menus list rather than a copy, so removals made through
 * removeAt are seen by the owner too. menuParent's region flag is checked next to each child's own
 * flag, so a blocked parent blocks every episode row.
 */
class DownloadSeasonChildAdapter(
    private val fragmentActivity: FragmentActivity?,
    private var menuParent: Menu?,
    private var menus: ArrayList<Menu?>?,
    private var fragment: Fragment,
    private var sectionIdentifier: Int,
    private var mazIdIdentifier: String,
    private var primaryTypeface: Typeface?,
    private var secondaryTypeface: Typeface?,
    private var plcInterstitialController: PLCInterstitialController? = null
) : RecyclerView.Adapter<DownloadSeasonChildAdapter.DownloadSeasonViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DownloadSeasonViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself when it lays the
        // holder out.
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_download_video_item,
                parent,
                false
            )
        return DownloadSeasonViewHolder(itemView)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun onBindViewHolder(holder: DownloadSeasonViewHolder, position: Int) {
        // A null list or a null entry gives a null menu; most reads below use safe calls, so such
        // a row simply shows empty text.
        val menu: Menu? = menus?.get(position)
        // Set only in the finished-download branch below, and captured by the click listeners, so
        // taps act on the expiry state as it was at bind time.
        var isExpired = false

        val isLockedTVOD = menu.isTVODLocked()

        holder.videoTitle.text = menu?.title
        // The size comes from the saved downloading details when they exist. Otherwise it comes
        // from the length of the .Videos/<cid>.mp4 file on external storage; if neither exists,
        // the size text is left as it was.
        val details = PersistentManager.getDownloadingDetailsModel(menu?.cid)
        if (details != null) {
            holder.videoFileSize.text = FileSizeConvertor.getSize(details.fileSize)
        } else {
            val file = FileManager.getFileOnExternalDirectory(".Videos" + File.separator + menu?.cid + ".mp4")
            if (file != null) holder.videoFileSize.text = FileSizeConvertor.getSize(file.length())
        }
        // Passes the activity so formatDuration can use it; it may be null.
        holder.videoDuration.text = AppUtils.formatDuration(menu?.duration, fragmentActivity)

        // 1004 = download finished
        if (AppFeedManager.downloadStateMap.containsKey(menu?.cid) && AppFeedManager.downloadStateMap[menu?.cid] == 1004) {
            holder.videoFileStatus.visibility = View.GONE
            holder.downloadingProgress.visibility = View.GONE
        } else if (AppFeedManager.downloadStateMap.containsKey(menu?.cid)) {
            holder.clFileStatus.visibility = View.GONE
            holder.videoFileStatus.visibility = View.VISIBLE
            holder.downloadingProgress.visibility = View.VISIBLE
            holder.videoFileStatus.text =
                "${fragmentActivity?.resources?.getString(R.string.kDownloading)}... (${FileSizeConvertor.getSize(details?.progress ?: 0L)} of ${FileSizeConvertor.getSize(details?.fileSize ?: 0L)})"
            // The bar reads progressMap, not the byte counts shown in the text; a missing entry
            // shows 0.
            holder.downloadingProgress.progress = AppFeedManager.progressMap[menu?.cid] ?: 0
        } else {
            holder.videoFileStatus.visibility = View.GONE
            holder.downloadingProgress.visibility = View.GONE
        }

        // A recycled row first gets back the status colour and info icon that the holder's init set.
        holder.tvFileStatus.setTextColor(Color.parseColor("#eb3e3f"))
        holder.ivInfo.visibility = View.VISIBLE
        setColorFilterForImageView(holder.ivInfo, Color.parseColor("#eb3e3f"), Mode.SRC_ATOP)
        // The lock check runs after the progress block, so for a locked item it shows the status
        // area even while a download is in progress, and hides both action icons.
        if (isLockedTVOD) {
            holder.ivDotOptions.visibility = View.GONE
            holder.ivDownloadStatus.visibility = View.GONE
            holder.clFileStatus.visibility = View.VISIBLE
            holder.tvFileStatus.text =
                fragmentActivity?.resources?.getString(R.string.kLocked)
        } else {
            holder.clFileStatus.visibility = View.GONE
            holder.ivDotOptions.visibility = View.VISIBLE
        }

        // The expiry and region checks only run for finished downloads. They run after the lock
        // block, so they can override the visibility it set.
        if (AppFeedManager.downloadStateMap.containsKey(menu?.cid) && (AppFeedManager.downloadStateMap[menu?.cid] == 1004)) {

            if (menu != null && isDownloadedFileExpired(menu)) {
                isExpired = true
            }

            // An expired file or a region block on either the item or its parent replaces the
            // action icons with the status message. The region case takes precedence in the text,
            // and it also recolours the message and the info icon, which otherwise keep the colour
            // set in the holder's init.
            if (isExpired || menu!!.isNotAvailableInYourRegion || menuParent!!.isNotAvailableInYourRegion) {
                holder.ivDotOptions.visibility = View.GONE
                holder.ivDownloadStatus.visibility = View.GONE
                holder.clFileStatus.visibility = View.VISIBLE
                if (menu!!.isNotAvailableInYourRegion || menuParent?.isNotAvailableInYourRegion == true) {
                    holder.tvFileStatus.text =
                        fragmentActivity?.resources?.getString(R.string.kNotAvailableInYourRegion)
                    holder.ivInfo.visibility = View.VISIBLE
                    holder.tvFileStatus.setTextColor(Color.parseColor("#EB8B47"))
                    setColorFilterForImageView(
                        holder.ivInfo,
                        Color.parseColor("#EB8B47"),
                        Mode.SRC_ATOP
                    )
                } else {
                    holder.tvFileStatus.text =
                        fragmentActivity?.resources?.getString(R.string.kExpired)
                }
            } else {
                // Restores the options icon for usable finished items, but keeps the locked layout
                // when the item is TVOD locked.
                if (!isLockedTVOD) {
                    holder.clFileStatus.visibility = View.GONE
                    holder.ivDotOptions.visibility = View.VISIBLE
                }

                // expires_at is in seconds, so it is multiplied by 1000 to compare with
                // currentTimeMillis; an expires_at of 0 skips the check entirely.
                if (menu!!.expires_at != 0L) {
                    var timeLeftInSeconds: Long =
                        menu.expires_at * 1000 - System.currentTimeMillis()
                    // Despite its name, the value becomes whole days after this division, which
                    // truncates toward zero. For example, 10 days ahead is 864,000,000 ms /
                    // 86,400,000 = 10. A time already past gives zero or a negative value and also
                    // passes the < 30 test.
                    timeLeftInSeconds /= (24 * 60 * 60 * 1000)
                    if (timeLeftInSeconds < 30) {
                        holder.clFileStatus.visibility = View.VISIBLE
                        holder.ivInfo.visibility = View.GONE
                        holder.tvFileStatus.setTextColor(Color.parseColor("#bbbbbb"))
                        holder.tvFileStatus.text =
                            "${fragmentActivity?.resources?.getString(R.string.kExpiresOn)} ${
                                getExpiresOnDate(
                                    menu.expires_at
                                )
                            }"
                    }
                }

            }
        }

        // A String previewImage, with previewSizes, is preferred for the thumbnail. Any other
        // type, including null, falls back to image and sizes.
        if (menu != null && menu.previewImage is String) {
            ImageCoverHandler.loadImage(
                menu.previewImage as String?, ImageCoverHandler.getBestImageUrl(
                    menu.previewSizes,
                    160,
                    menu.previewImage as String?
                ), holder.itemFeedImage
            )
        } else {
            ImageCoverHandler.loadImage(
                menu?.image, ImageCoverHandler.getBestImageUrl(
                    menu?.sizes,
                    160,
                    menu?.image
                ), holder.itemFeedImage
            )
        }
        holder.itemFeedImage.contentDescription = menu?.imageAltTag

        // The lock badge depends only on the TVOD lock, whatever the download state.
        if (isLockedTVOD) {
            holder.ivLock.visibility = View.VISIBLE
        } else {
            holder.ivLock.visibility = View.GONE
        }

        // The status icon is chosen by getDownloadIconTVOD from the activity and the menu, and is
        // set even when the icon is hidden.
        holder.ivDownloadStatus.setImageDrawable(
            getDownloadIconTVOD(
                fragmentActivity,
                menu
            )
        )

        // Locked items always open InterstitialActivity with the menu, its index in the downloads
        // and the downloads flag. Unlocked items play only when they are finished (1004), not
        // expired, and both region flags are explicitly false, so a null menu or parent does
        // nothing. Playback also does nothing when no controller was passed.
        holder.mainConstraintLayout.setOnClickListener {
            if (isLockedTVOD) {
                val intent = Intent(fragmentActivity, InterstitialActivity::class.java)
                intent.putExtra("menu", menu)
                intent.putExtra("position", DownloadFeedManager.getIndexOfMenuInDownloads(menu))
                intent.putExtra("is_coming_from_downloads", true)
                fragmentActivity?.startActivity(intent)
            } else if (!isExpired && menu?.isNotAvailableInYourRegion == false && menuParent?.isNotAvailableInYourRegion == false) {
                if (AppFeedManager.downloadStateMap.containsKey(menu?.cid) && AppFeedManager.downloadStateMap[menu?.cid] == 1004) {

                    // Records the clicked menu before handing off to the controller's play action.
                    DownloadFeedManager.setClickedMenuDownloadSection(menu)

                    // play item
                    plcInterstitialController?.onPlayButtonClick(menu)
                }
            }
        }

        // Region blocks on the item or its parent show the region popup. Otherwise an expired item
        // shows the expiry popup and a locked one the lock popup. Expiry is tested before the
        // lock, and with neither set, nothing happens.
        holder.ivInfo.setOnClickListener {
            if (!menu!!.isNotAvailableInYourRegion && !menuParent!!.isNotAvailableInYourRegion) {
                if (isExpired) {
                    presentExpiredOrNotAvailableRegionPopUp(
                        fragmentActivity,
                        false,
                        isExpired,
                        false
                    )
                } else if (isLockedTVOD) {
                    presentExpiredOrNotAvailableRegionPopUp(
                        fragmentActivity,
                        isLockedTVOD
                    )
                }
            } else {
                presentExpiredOrNotAvailableRegionPopUp(
                    fragmentActivity,
                    false,
                    false,
                    menu.isNotAvailableInYourRegion || menuParent!!.isNotAvailableInYourRegion
                )
            }

        }

        // Acts only on a cid present in downloadStateMap. In state 1002 it pauses the download
        // with a DownloadVideo built from the identifier and content URL (empty strings when
        // null). State 1003 opens the paused-item sheet and 1004 the downloaded-item sheet; any
        // other state is ignored.
        holder.ivDownloadStatus.setOnClickListener {
            if (AppFeedManager.downloadStateMap.containsKey(menu?.cid)) {
                when {
                    AppFeedManager.downloadStateMap[menu?.cid] == 1002 -> {
                        val download = DownloadVideo(
                            fragmentActivity,
                            menu?.identifier ?: "",
                            menu?.contentUrl ?: ""
                        )
                        download.pauseTvodDownload()
                    }

                    AppFeedManager.downloadStateMap[menu?.cid] == 1003 -> {
                        fragmentActivity?.let { it1 ->
                            openBottomSheetForPausedItem(
                                it1,
                                menu,
                                true
                            )
                        }
                    }

                    AppFeedManager.downloadStateMap[menu?.cid] == 1004 -> {
                        fragmentActivity?.let { openBottomSheetForDownloadedItemTheme(it, menu, true) }
                    }
                }
            }

        }

        // States 1002, 1003 and 1004 all open the same section bottom sheet with the controller. A
        // cid with no state or with any other value does nothing.
        holder.ivDotOptions.setOnClickListener {
            if (AppFeedManager.downloadStateMap.containsKey(menu?.cid)) {
                when {
                    AppFeedManager.downloadStateMap[menu?.cid] == 1002 -> {
                        // download option
                        fragmentActivity?.let { it1 ->
                            openBottomSheetForDownloadedItemSection(
                                it1, menu, plcInterstitialController
                            )
                        }
                    }
                    AppFeedManager.downloadStateMap[menu?.cid] == 1003 -> {
                        fragmentActivity?.let { it1 ->
                            openBottomSheetForDownloadedItemSection(
                                it1, menu, plcInterstitialController
                            )
                        }
                    }
                    AppFeedManager.downloadStateMap[menu?.cid] == 1004 -> {
                        fragmentActivity?.let { it1 ->
                            openBottomSheetForDownloadedItemSection(
                                it1, menu, plcInterstitialController
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null list reports zero rows, so the adapter can be built before the list exists.
     */
    override fun getItemCount(): Int {
        return if (menus != null) {
            menus!!.size
        } else {
            0
        }
    }

    /**
     * Inner so that init can read the adapter's fragmentActivity for fonts and theme colours. The
     * views are looked up once per holder and reused across binds.
     */
    inner class DownloadSeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainConstraintLayout: ConstraintLayout
        lateinit var clFileStatus: ConstraintLayout
        lateinit var tvFileStatus: TextView
        lateinit var ivInfo: ImageView
        lateinit var itemFeedImage: MazImageView
        lateinit var ivPlay: ImageView
        lateinit var ivLock: ImageView
        lateinit var ivDotOptions: ImageView
        lateinit var ivDownloadStatus: ImageView
        lateinit var videoTitle: TextView
        lateinit var videoDuration: TextView
        lateinit var videoFileSize: TextView
        lateinit var videoFileStatus: TextView
        lateinit var downloadingProgress: ProgressBar

        init {
            mainConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
            clFileStatus = itemView.findViewById(R.id.clFileStatus)
            tvFileStatus = itemView.findViewById(R.id.tvFileStatus)
            ivInfo = itemView.findViewById(R.id.ivInfo)
            itemFeedImage = itemView.findViewById(R.id.itemFeedImage)
            ivPlay = itemView.findViewById(R.id.ivPlay)
            ivLock = itemView.findViewById(R.id.ivLock)
            ivDotOptions = itemView.findViewById(R.id.ivDotOptions)
            ivDownloadStatus = itemView.findViewById(R.id.ivDownloadStatus)
            videoTitle = itemView.findViewById(R.id.videoTitle)
            videoDuration = itemView.findViewById(R.id.videoDuration)
            videoFileSize = itemView.findViewById(R.id.videoFileSize)
            videoFileStatus = itemView.findViewById(R.id.videoFileStatus)
            downloadingProgress = itemView.findViewById(R.id.downloadingProgress)

            // The app feed's colour values are resolved once per holder. primaryColor tints the
            // progress bar in the light theme, and secondaryColor tints the lock badge.
            val primaryColor: Int =
                CachingManager.getColor(CachingManager.getAppFeed().primaryColor)
            val secondaryColor: Int =
                CachingManager.getColor(CachingManager.getAppFeed().secondaryColor)

            // Fonts are looked up by name through FontManger with the activity, not taken from the
            // adapter's typeface parameters.
            val primaryFont =
                FontManger.getTypeface(FontManger.getPrimaryFontName(fragmentActivity))
            val secondaryFont =
                FontManger.getTypeface(FontManger.getSecondaryFontName(fragmentActivity))

            videoTitle.typeface = primaryFont
            videoDuration.typeface = secondaryFont
            videoFileSize.typeface = secondaryFont
            videoFileStatus.typeface = secondaryFont

            // All colour styling is skipped when fragmentActivity is null, because the light theme
            // needs it as a Context for ContextCompat.getColor.
            if (fragmentActivity != null) {
                // The theme is read from the cached download settings each time a holder is
                // created, so a theme change only reaches newly created holders.
                if (CachingManager.getDownload().isDarkTheme) {
                    videoTitle.setTextColor(Color.parseColor("#f9f9f9"))
                    videoDuration.setTextColor(Color.parseColor("#bbbbbb"))
                    videoFileSize.setTextColor(Color.parseColor("#bbbbbb"))
                    videoFileStatus.setTextColor(Color.parseColor("#bbbbbb"))
                    setColorFilterForImageView(
                        ivDotOptions,
                        Color.parseColor("#bbbbbb"),
                        Mode.SRC_ATOP
                    )
                    setColorFilterForImageView(
                        ivDownloadStatus,
                        Color.parseColor("#bbbbbb"),
                        Mode.SRC_ATOP
                    )
                    downloadingProgress.progressTintList =
                        ColorStateList.valueOf(Color.parseColor("#f4dd5c"))
                    mainConstraintLayout.setBackgroundColor(Color.parseColor("#191919"))

                } else {
                    videoTitle.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.black))
                    videoDuration.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.txt_grey))
                    videoFileSize.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.txt_grey))
                    videoFileStatus.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.txt_grey))
                    setColorFilterForImageView(
                        ivDotOptions,
                        ContextCompat.getColor(fragmentActivity,R.color.txt_grey),
                        Mode.SRC_ATOP
                    )
                    setColorFilterForImageView(
                        ivDownloadStatus,
                        ContextCompat.getColor(fragmentActivity,R.color.txt_grey),
                        Mode.SRC_ATOP
                    )
                    downloadingProgress.progressTintList = ColorStateList.valueOf(primaryColor)
                    mainConstraintLayout.setBackgroundColor(Color.parseColor("#DEDCE4"))
                }
                // These defaults for the status message and info icon apply in both themes;
                // onBindViewHolder overrides the message colour for region-blocked and
                // soon-to-expire items.
                downloadingProgress.setBackgroundColor(Color.parseColor("#bbbbbb"))
                tvFileStatus.setTextColor(Color.parseColor("#eb3e3f"))
                setColorFilterForImageView(ivInfo, Color.parseColor("#eb3e3f"), Mode.SRC_ATOP)
                // The lock badge uses SRC_IN, unlike the SRC_ATOP used for the other icons.
                setColorFilterForImageView(ivLock, secondaryColor, Mode.SRC_IN)
            }
        }
    }

    /**
     * Removes the entry from the shared list and then notifies the removal, so the RecyclerView
     * animates only that row. Positions after it shift down by one.
     */
    fun removeAt(position: Int) {
        menus?.removeAt(position)
        notifyItemRemoved(position)
    }
}
