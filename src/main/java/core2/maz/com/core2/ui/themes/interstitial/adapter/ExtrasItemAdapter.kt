/*
 * Shows a parent menu's extras in a RecyclerView and sends each click to the right player or
 * screen. onCreateViewHolder inflates a row and loads the two fonts, and onBindViewHolder fills in
 * text, image and badges before calling bind. bind sets the lock icon, applies the offline state
 * and attaches the click handlers. Clicks on a trailer go to navigateToPlayTrailer, clicks on a
 * "link" go to handleSelectedLink, and all others go to navigateToPlayExtraVideo. That method
 * either plays the video through the host activity or opens InterstitialActivity, and it reads the
 * isParentLocked value that bind last wrote.
 */
package core2.maz.com.core2.ui.themes.interstitial.adapter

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
import androidx.recyclerview.widget.RecyclerView

import com.maz.customLayouts.image.MazImageView

import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Item
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.ui.themes.utilities.ThemeUtils
import core2.maz.com.core2.utills.AppUtils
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
 * Several paths cast context to Activity, so the adapter must be given an Activity. A null menus
 * list gives zero rows.
 */
class ExtrasItemAdapter(
    private var context: Context?,
    private var menus: ArrayList<Menu>?,
    private var parentMenu: Menu?,
    private var mazIdIdentifier: String?
) : RecyclerView.Adapter<ExtrasItemAdapter.MainViewHolder>() {

    /**
     * bind writes this and the intent's "isExtrasLocked" extra reads it. It depends only on
     * parentMenu, so every row computes the same value.
     */
    private var isParentLocked: Boolean = false
    /**
     * Both typefaces start as null, and a null typeface leaves the font from the layout in place.
     */
    private var primaryFontTypeface: Typeface? = null
    private var secondaryFontTypeface: Typeface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_extras_item, parent, false)
        // The fonts are loaded again for every holder that is created, not once per adapter.
        primaryFontTypeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context))
        secondaryFontTypeface = FontManger.getTypeface(FontManger.getSecondaryFontName(context))
        return ExtrasViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        // This is only reached when getItemCount is above zero, so menus is not null here.
        val menu = menus?.get(position)
        (holder as ExtrasViewHolder).apply {
            extrasEpisodeTitle.text = menu?.title
            primaryFontTypeface?.let { extrasEpisodeTitle.typeface = it }
            extrasEpisodeTitle.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
            extrasEpisodeSubtitle.text = menu?.summary
            secondaryFontTypeface?.let { extrasEpisodeSubtitle.typeface = it }
            extrasEpisodeSubtitle.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
            extrasFeedImage.loadImage(menu?.image)
            bind(position)
            // Badges are drawn only when the item has badgeIds. setBadges needs context to be an
            // Activity.
            menu?.badgeIds?.apply {
                setBadges(
                    this,
                    mainConstraintLayout,
                    cardViewExtrasImage,
                    (context as Activity)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return menus?.size ?: 0
    }


    inner class ExtrasViewHolder(itemView: View) : MainViewHolder(itemView) {
        var extrasEpisodeTitle: AppCompatTextView = itemView.findViewById(R.id.extrasEpisodeTitle)
        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
        var extrasEpisodeSubtitle: AppCompatTextView =
            itemView.findViewById(R.id.extrasEpisodeSubtitle)
        var extrasFeedImage: MazImageView =
            itemView.findViewById(R.id.extrasFeedImage)
        var cardViewExtrasImage: CardView = itemView.findViewById(R.id.cardViewExtrasImage)
        var ivLock: ImageView = itemView.findViewById(R.id.ivLock)

        fun bind(position: Int) {
            val menu = menus?.get(position)
            // When corner radius is disabled, the image card gets square corners.
            if (shouldDisableCornerRadius())
                cardViewExtrasImage.radius = 0f
            // Extras are locked when the parent is a TVOD item with bundle access that is still locked
            isParentLocked = if (parentMenu != null && AppConstants.isTvodApp()) {
                // A parent that has menuAccess but no menuAccessBundleModel counts as unlocked.
                // isTVODLocked is only called when both are present and the app is TVOD.
                if (parentMenu?.menuAccess != null) {
                    if (parentMenu?.menuAccess?.menuAccessBundleModel != null) {
                        isTVODLocked(parentMenu)
                    } else
                        false
                } else
                    false
            } else
                false

            if (isParentLocked) {
                // Trailers never show the lock, even under a locked parent. The catalog is
                // compared to the trailer string resource, ignoring case.
                if (!menu?.catalog.equals(context?.getString(R.string.trailer), true)) {
                    val color = CachingManager.getColor(
                        CachingManager.getAppFeed().secondaryColor
                    )
                    // The lock icon is tinted with the app feed's secondary color, using SRC_IN.
                    setColorFilterForImageView(ivLock, color, core2.maz.com.core2.utills.Mode.SRC_IN)
                    ivLock.visibility = View.VISIBLE
                } else {
                    ivLock.visibility = View.GONE
                }
            } else {
                ivLock.visibility = View.GONE
            }

            // The offline state is applied to this row's layout, card and image, with null in the
            // other view slots.
            ThemeUtils.checkForOffline(
                menu?.identifier,
                menu?.type,
                mainConstraintLayout,
                cardViewExtrasImage,
                null,
                null,
                extrasFeedImage,
                null
            )

            // The routing order matters. The trailer check comes first, so a trailer whose type is
            // "link" still plays as a trailer.
            mainConstraintLayout.setOnClickListener {
                if (context?.getString(R.string.trailer).equals(menu?.catalog, true)) {
                    navigateToPlayTrailer(menu, position, context, mazIdIdentifier ?: "")
                } else {
                    if ("link" == menu?.type) {
                        handleSelectedLink(menu as Item, context as Activity)
                    } else {
                        navigateToPlayExtraVideo(menu, position)
                    }
                }
            }

            // The image has its own listener that repeats the row routing exactly, so the two must
            // be changed together.
            extrasFeedImage.setOnClickListener {
                if (context?.getString(R.string.trailer).equals(menu?.catalog, true)) {
                    navigateToPlayTrailer(menu, position, context, mazIdIdentifier ?: "")
                } else {
                    if ("link" == menu?.type)
                        handleSelectedLink(menu as Item, context as Activity)
                    else {
                        navigateToPlayExtraVideo(menu, position)
                    }
                }
            }
        }

        /**
         * For TVOD apps the interstitial may be skipped and the video played at once. Otherwise,
         * and for all other apps, the interstitial screen is opened, but only when the device is
         * online.
         */
        private fun navigateToPlayExtraVideo(
            menu: Menu?,
            position: Int
        ) {

            if (context != null && AppConstants.isTvodApp()) {
                // The showInterstitial flag comes from the feed parent of parentMenu when one is
                // found. If none is found, parentMenu's own flag is used. A null parentMenu gives
                // null.
                val showInterstitial =
                    if (AppFeedManager.getParent(parentMenu?.identifier) != null) {
                        AppFeedManager.getParent(parentMenu?.identifier)?.showInterstitial
                    } else {
                        parentMenu?.showInterstitial
                    }
                // Each host activity type gets its own playback call with the same map data built
                // from the menu. The host is either MainActivity or InterstitialActivity.
                if (isHideInterstitialBeforeVideoPlay(menu, showInterstitial)) {
                    if (context is MainActivity && menu != null) {
                        (context as MainActivity).checkParentalLockAndPlayVideo(
                            null, 0, createMapData(
                                menu, 0,
                                false, false, mazIdIdentifier ?: "",
                                Int.MIN_VALUE, false, false, true, false
                            )
                        )
                    }
                    // This check is separate from the MainActivity one, and at most one of them
                    // matches a given context.
                    if (context is InterstitialActivity && menu != null) {
                        (context as InterstitialActivity).checkParentalLockAndPlayVideo(
                            null, 0, createMapData(
                                menu, 0,
                                false, false, mazIdIdentifier ?: "",
                                Int.MIN_VALUE, false, false, true, false
                            )
                        )
                    }
                    // The method returns here even when context is neither host. In that case the
                    // click does nothing, and no interstitial is opened as a fallback.
                    return
                }

            }
            // Offline clicks are ignored without a message.
            if (AppUtils.isInternetAvailableOnDevice()) {
                val intent = Intent(context, InterstitialActivity::class.java)
                intent.putExtra("event_type", "row_click")
                intent.putExtra("menu", menu)
                // These extras pass the clicked menu, the parent, the lock state from the last
                // bind and the row position to InterstitialActivity.
                intent.putExtra("isExtrasLocked", isParentLocked)
                intent.putExtra("isComingFromExtra", true)
                intent.putExtra("keyExtrasParent", parentMenu)
                intent.putExtra("isComingFromInterstitialExtra", true)
                intent.putExtra("position", position)
                (context as Activity).startActivity(intent)
            }
        }
    }

    /**
     * This is the base type the adapter is declared with. ExtrasViewHolder is the only subclass
     * created, which is why onBindViewHolder can cast to it.
     */
    open class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
