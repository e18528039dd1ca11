/*
 * Shows the episodes of a series season as rows with a title, a summary, an image, badges and a
 * lock icon, and sends each tap to trailer playback, link handling, direct play or the
 * interstitial screen. onCreateViewHolder looks up the two typefaces and stores them in adapter
 * fields, and onBindViewHolder applies them. onBindViewHolder then hands the position to
 * SeriesViewHolder.bind, which sets the lock state, adjusts the image size and attaches the click
 * handlers. The inner view holder shares the adapter's list, context, fragment and flags, and
 * addPageItems grows that same list when later pages arrive.
 */
package core2.maz.com.core2.ui.themes.series.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.maz.customLayouts.image.MazImageView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.ItemNAd
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.activities.SearchActivity
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.ui.themes.search.SearchFragment
import core2.maz.com.core2.ui.themes.utilities.ThemeUtils
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.Mode
import core2.maz.com.core2.utills.createMapData
import core2.maz.com.core2.utills.getPrimaryFontColor
import core2.maz.com.core2.utills.handleSelectedLink
import core2.maz.com.core2.utills.isHideInterstitialBeforeVideoPlay
import core2.maz.com.core2.utills.isTVODLocked
import core2.maz.com.core2.utills.navigateToPlayTrailer
import core2.maz.com.core2.utills.setBadges
import core2.maz.com.core2.utills.setColorFilterForImageView
import core2.maz.com.core2.utills.shouldDisableCornerRadius

/**
 * The host fragment is used to find the current activity and its search context, and
 * seriesSeasonPosition and mazIdIdentifier are only passed on to the screens opened by a tap.
 */
class SeriesItemAdapter(private val context: Context,
                        private var menus: ArrayList<ItemNAd?>?,
                        private val fragment: Fragment,
                        private val sectionIdentifier: Int,
                        private val isComingFromSave: Boolean,
                        private val mazIdIdentifier: String,
                        private val seriesSeasonPosition: Int,
                        private val parentMenu: Menu
) : RecyclerView.Adapter<SeriesItemAdapter.MainViewHolder>() {
    /**
     * Null means no typeface could be resolved, so the layout's own font stays in place.
     */
    private var primaryFontTypeface: Typeface? = null
    private var secondaryFontTypeface: Typeface? = null
    /**
     * Shared by all rows and overwritten on every bind, so it only holds the state of the row
     * bound most recently.
     */
    private var isParentLocked = false

    /**
     * Typefaces are looked up again for every new holder, and every later bind reuses the most
     * recent lookup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_series_item, parent, false)
        primaryFontTypeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context))
        secondaryFontTypeface = FontManger.getTypeface(FontManger.getSecondaryFontName(context))
        return SeriesViewHolder(v)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        // Ad entries carry no menu data
        val feedMedia: Menu? = if (!menus?.get(position)!!.isDfpAd) menus?.get(position)!! as Menu else null
        (holder as SeriesViewHolder).seriesEpisodeTitle.text = feedMedia?.title
        if (primaryFontTypeface != null) {
            holder.seriesEpisodeTitle.typeface = primaryFontTypeface
        }
        // Title and summary both take the primary font colour, resolved through the CachingManager
        // colour cache.
        holder.seriesEpisodeTitle.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
        holder.seriesEpisodeSubtitle.text = feedMedia?.summary
        if (secondaryFontTypeface != null) {
            holder.seriesEpisodeSubtitle.typeface = secondaryFontTypeface
        }
        holder.seriesEpisodeSubtitle.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
        holder.seriesFeedImage.loadImage(feedMedia?.image)

        // Bind ViewHolder contents with the data
        holder.bind(position)
        // Badges are drawn only when the item has a badge list, and they are placed over the row
        // layout and the image card.
        val badgeIds = feedMedia?.badgeIds
        if (badgeIds != null) {
            setBadges(badgeIds, holder.mainConstraintLayout, holder.cardViewSeriesImage, fragment.activity)
        }
    }

    override fun getItemCount(): Int {
        // A null list gives an empty adapter instead of failing.
        return if (menus != null) menus!!.size else 0
    }

    /**
     * onCreateViewHolder always returns a SeriesViewHolder, so the cast to SeriesViewHolder in
     * onBindViewHolder always holds.
     */
    open class MainViewHolder internal constructor(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    /**
     * An inner class, so its handlers read the adapter's current list, context and fragment when
     * they run.
     */
    internal inner class SeriesViewHolder(itemView: View) : MainViewHolder(itemView) {
        var seriesEpisodeTitle: AppCompatTextView
        var mainConstraintLayout: ConstraintLayout
        var seriesEpisodeSubtitle: AppCompatTextView
        var seriesFeedImage: MazImageView
        var cardViewSeriesImage: CardView
        var ivLock: ImageView

        init {
            seriesEpisodeTitle = itemView.findViewById(R.id.seriesEpisodeTitle)
            mainConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
            seriesEpisodeSubtitle = itemView.findViewById(R.id.seriesEpisodeSubtitle)
            seriesFeedImage = itemView.findViewById(R.id.seriesFeedImage)
            cardViewSeriesImage = itemView.findViewById(R.id.cardViewSeriesImage)
            ivLock = itemView.findViewById(R.id.ivLock)
        }

        /**
         * Used to bind the position and feed data to UI
         */
        fun bind(position: Int) {
            // The click handlers below capture this menu and position, so a recycled holder always
            // routes taps to the item from its latest bind.
            val menu = menus?.get(position) as Menu

            if (shouldDisableCornerRadius()) {
                cardViewSeriesImage.radius = 0f
            }
            
            // The lock applies only in TVOD apps, and every other app always shows the row
            // unlocked.
            if (AppConstants.isTvodApp())
                isParentLocked = isTVODLocked(menu)
            else
                isParentLocked = false
            if (isParentLocked) {
                // SRC_IN keeps the icon's shape and paints it fully in the feed's secondary
                // colour.
                var color = CachingManager.getColor(CachingManager.getAppFeed().secondaryColor)
                setColorFilterForImageView(ivLock, color, Mode.SRC_IN)
                ivLock.visibility = View.VISIBLE
            } else {
                ivLock.visibility = View.GONE
            }
            
            // The nulls fill the view slots that this row layout does not have.
            ThemeUtils.checkForOffline(menu.identifier, menu.type, mainConstraintLayout, cardViewSeriesImage, null, null, seriesFeedImage, null)
            // Offline taps do nothing. A catalog that matches the trailer string in any letter
            // case takes priority, then a "link" type, and any other item plays as an episode. The
            // link branch requires the item to be an Item and the context to be an Activity.
            mainConstraintLayout.setOnClickListener {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    if (context.getString(R.string.trailer).equals(menu.catalog, ignoreCase = true)) {
                        navigateToPlayTrailer(menu, position, context, mazIdIdentifier)
                        return@setOnClickListener
                    } else if ("link".equals(menu.type, ignoreCase = true)) {
                        handleSelectedLink(menu, context as Activity)
                        return@setOnClickListener
                    }
                    navigateToPlayEpisode(menu, position)
                }
            }

            // The image gets the same routing as the row, so taps on it behave the same way even
            // if the image consumes the click itself.
            seriesFeedImage.setOnClickListener {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    if (context.getString(R.string.trailer).equals(menu.catalog, ignoreCase = true)) {
                        navigateToPlayTrailer(menu, position, context, mazIdIdentifier)
                        return@setOnClickListener
                    } else if ("link".equals(menu.type, ignoreCase = true)) {
                        handleSelectedLink(menu, context as Activity)
                        return@setOnClickListener
                    }
                    navigateToPlayEpisode(menu, position)
                }
            }

            // Only code 3 switches both the image and its card to a fixed 90 by 90 dp square, and
            // any other code leaves the layout's sizes as they are.
            if (menu.getThumbnailOrientationCode(parentMenu) == 3) {
                // The dp value is converted to pixels and truncated by toInt.
                val width = AppUtils.dipToPixels(context, 90f).toInt()
                val height = AppUtils.dipToPixels(context, 90f).toInt()
                var params = seriesFeedImage.layoutParams
                params.width = width
                params.height = height
                seriesFeedImage.layoutParams = params

                params = cardViewSeriesImage.layoutParams
                params.width = width
                params.height = height
                cardViewSeriesImage.layoutParams = params
            }
        }

        /**
         * Plays the episode directly or opens the interstitial screen for it
         */
        private fun navigateToPlayEpisode(menu: Menu?, position: Int) {
            // Direct play skips the interstitial screen. It needs a live activity, a TVOD app and
            // a check on the episode and the interstitial flag of its parent. The local parentMenu
            // is looked up from the feed by identifier and hides the constructor's parentMenu.
            if (fragment != null && fragment.activity != null && AppConstants.isTvodApp()) {
                val parentMenu = AppFeedManager.getParent(menu?.identifier)
                if (isHideInterstitialBeforeVideoPlay(menu, parentMenu?.showInterstitial)) {
                    // A tap counts as coming from search when the host is SearchActivity or when
                    // the fragment's grandparent fragment is a SearchFragment.
                    val isComingFromSearch: Boolean = fragment.activity is SearchActivity
                            || (!AppUtils.isEmpty(fragment.parentFragment?.parentFragment)
                            && fragment.parentFragment?.parentFragment is SearchFragment)
                    // Only MainActivity and SearchActivity hosts start playback, through their
                    // parental-lock check, with a map that marks this as a manual, non-poster
                    // play.
                    if (fragment.activity is MainActivity) {
                        if (menu != null) {
                            (fragment.activity as MainActivity).checkParentalLockAndPlayVideo(null, 0, createMapData(menu, 0,
                                    isComingFromSave = isComingFromSave,
                                    isPosterImage = false,
                                    mazIdIdentifier = mazIdIdentifier,
                                    sectionIdentifier = sectionIdentifier,
                                    isAutoPlay = false,
                                    isComingFromSearch = isComingFromSearch,
                                    isComingFromNow = false,
                                    isComingFromNesting = false))
                        }
                    }

                    if (fragment.activity is SearchActivity) {
                        if (menu != null) {
                            (fragment.activity as SearchActivity).checkParentalLockAndPlayVideo(null, 0, createMapData(menu, 0,
                                    isComingFromSave = isComingFromSave,
                                    isPosterImage = false,
                                    mazIdIdentifier = mazIdIdentifier,
                                    sectionIdentifier = sectionIdentifier,
                                    isAutoPlay = false,
                                    isComingFromSearch = isComingFromSearch,
                                    isComingFromNow = false,
                                    isComingFromNesting = false))
                        }
                    }
                    // Returning here keeps the interstitial screen from opening as well. For any
                    // other host activity, nothing is opened at all.
                    return
                }
            }
            // The fallback path opens the interstitial screen for a result with request code 95,
            // passing the item, its row position, the season position and a row_click event type.
            val interstitialIntent = Intent(context, InterstitialActivity::class.java)
            // TVOD apps send an empty list in place of the whole season list.
            interstitialIntent.putExtra("menus", if (AppConstants.isTvodApp()) ArrayList<ItemNAd>() else menus)
            interstitialIntent.putExtra("event_type", "row_click")
            interstitialIntent.putExtra("menu", menu)
            interstitialIntent.putExtra("position", position)
            interstitialIntent.putExtra("season_position", seriesSeasonPosition)
            // Uses the same search detection as the direct-play path and sets the extra only when
            // that detection is true.
            if (fragment.activity !is SearchActivity) {
                if (!AppUtils.isEmpty(fragment.parentFragment?.parentFragment)
                        && fragment.parentFragment?.parentFragment is SearchFragment) {
                    interstitialIntent.putExtra("is_coming_from_search", true)
                }
            } else {
                interstitialIntent.putExtra("is_coming_from_search", true)
            }
            (context as Activity).startActivityForResult(interstitialIntent, 95)
        }
    }

    /**
     * Does nothing if either list is null. The new items are appended in place, and the insert
     * notice starts at the old end: with 10 rows and 5 new items, it reports 5 rows inserted at
     * index 10.
     */
    fun addPageItems(menuList: ArrayList<ItemNAd?>?) {
        if (this.menus != null && menuList != null) {
            val previousDataSize = this.menus!!.size
            this.menus!!.addAll(menuList)
            notifyItemRangeInserted(previousDataSize, menuList.size)
        }
    }
}
