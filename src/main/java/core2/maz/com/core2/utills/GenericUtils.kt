package core2.maz.com.core2.utills

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Item
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.data.model.SignatureInfo
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.managers.PersistentManager

/** The app's language: the user's choice, else the signature info's default, else English. */
fun getAppLanguage(signatureInfo: SignatureInfo?): String =
    PersistentManager.getAppLanguage() ?: signatureInfo?.language ?: "en"

/** The feed carries the consent flow's terms step. */
fun isFeedExtrasTermsPrivacyDataAvailable(): Boolean =
    CachingManager.getAppFeed().extras?.customWorkflow?.privacy?.firstOrNull()?.terms != null

/** The feed carries the consent flow's analytics step. */
fun isFeedExtrasAnalyticsTrackingDataAvailable(): Boolean =
    CachingManager.getAppFeed().extras?.customWorkflow?.privacy?.firstOrNull()?.analytics != null

/** Sections load page by page (AppConstants.PER_PAGE_SIZE a page) when the feed says so. */
fun isPaginationEnabled(): Boolean = CachingManager.getAppFeed().pagination

fun isLiveChannel(menu: Menu?): Boolean = "live".equals(menu?.type, ignoreCase = true)

fun isLiveChannelHasMenus(menu: Menu?): Boolean = isLiveChannel(menu) && !menu?.menus.isNullOrEmpty()

/** 1 portrait, 2 landscape, 3 square, as the section's thumbnails are set. */
fun getParentThumbnailOrientationCode(parent: Menu?): Int = parent?.getThumbnailOrientationCode(null) ?: 2

fun isUsePosterImageAspectRatio(): Boolean = CachingManager.getAppFeed().usePosterImageAspectRatio

fun shouldDisableCornerRadius(): Boolean = CachingManager.getAppFeed().disableCornerRadius

fun getPrimaryFontColor(): String? = CachingManager.getAppFeed().primaryFontColor

/** A pay-per-title item stays locked until it is bought. */
fun isTVODLocked(menu: Menu?): Boolean = PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem(menu?.identifier) ?: menu)

/** The item plays at once, without its details screen, when its section turns that screen off. */
fun isHideInterstitialBeforeVideoPlay(menu: Menu?, showInterstitial: Boolean?): Boolean =
    menu != null && showInterstitial == false

/** The id a download of the item goes by. */
fun getDownloadedID(menu: Menu?): String? = menu?.cid ?: menu?.identifier

/** Opens a link item's address. */
fun handleSelectedLink(item: Item, activity: Activity) {
    AppUtils.openIntentForURL(activity, item.contentUrl)
}

/** Plays the trailer at once in the player screen; back returns to where it was started. */
fun navigateToPlayTrailer(menu: Menu?, position: Int, context: Context?, mazIdIdentifier: String?) {
    if (menu == null || context == null) return
    context.startActivity(Intent(context, getPlayerActivity()).apply {
        putExtra("menu", menu)
        putExtra("is_trailer", true)
        putExtra("isComingFromExtra", true)
        putExtra("position", position)
    })
}

/** What a play request carries to the player. */
fun createMapData(menu: Menu?, position: Int, isComingFromSave: Boolean, isPosterImage: Boolean, mazIdIdentifier: String,
                  sectionIdentifier: Int, isAutoPlay: Boolean, isComingFromSearch: Boolean, isComingFromNow: Boolean,
                  isComingFromNesting: Boolean): HashMap<String, Any?> = hashMapOf(
    "menu" to menu, "position" to position, "isComingFromSave" to isComingFromSave, "isPosterImage" to isPosterImage,
    "mazIdIdentifier" to mazIdIdentifier, "sectionIdentifier" to sectionIdentifier, "isAutoPlay" to isAutoPlay,
    "isComingFromSearch" to isComingFromSearch, "isComingFromNow" to isComingFromNow, "isComingFromNesting" to isComingFromNesting)

fun setColorFilterForImageView(imageView: ImageView?, color: Int, mode: Mode) {
    imageView?.setColorFilter(color, PorterDuff.Mode.valueOf(mode.name))
}

/** Shows the item's badges as a label over the top of its card. */
fun setBadges(badgeIds: List<String>?, layout: ViewGroup?, card: View?, activity: Activity?) {
    if (layout == null || activity == null) return
    var label = layout.findViewWithTag<TextView>("badges")
    if (badgeIds.isNullOrEmpty()) {
        label?.visibility = View.GONE
        return
    }
    if (label == null) {
        label = TextView(activity)
        label.tag = "badges"
        layout.addView(label)
    }
    label.text = badgeIds.joinToString(" ")
    label.visibility = View.VISIBLE
}
