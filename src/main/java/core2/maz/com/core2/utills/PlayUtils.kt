package core2.maz.com.core2.utills

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import core2.maz.com.core2.Core2Application
import core2.maz.com.core2.R
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.player.PlayerFragment
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity

/** The player screen. */
fun getPlayerActivity(): Class<out Activity> = LiveVideoPlayActivity::class.java

/** A new player fragment; it plays the item its host's extras name. */
val playerFragment: Fragment
    get() = PlayerFragment()

fun isTrailer(menu: Menu?): Boolean = Core2Application.getContext().getString(R.string.trailer).equals(menu?.catalog, true)

/**
 * What the player screen is started with: the "live_video_bundle" extras, from a play request
 * (createMapData, with the host's own flags added).
 */
fun createPlayerIntent(context: Context, menu: Menu, data: Map<String, Any?>?): Intent {
    fun flag(key: String) = data?.get(key) == true
    val bundle = Bundle().apply {
        putSerializable("menus", arrayListOf(menu))
        putInt("position", 0)
        putInt("section_identifier", data?.get("sectionIdentifier") as? Int ?: 0)
        putBoolean("isFromSection", flag("isFromSection"))
        putBoolean("isWatchOrPlayVideo", flag("isWatchOrPlayVideo"))
        putBoolean("isSave", flag("isComingFromSave"))
        putBoolean("isSearch", flag("isComingFromSearch"))
        putBoolean("isComingFromExtra", flag("isComingFromExtra"))
        putBoolean("isComingFromInterstitialExtra", flag("isComingFromInterstitialExtra"))
    }
    return Intent(context, getPlayerActivity()).putExtra("live_video_bundle", bundle)
}

/**
 * Whether back from the player opens the item's details: not for a play that came from search,
 * saved items, downloads or an extra of a details screen, and only for an item that has details
 * (neither a live channel, a link nor a trailer).
 */
fun isShowInterstitialOnBack(isComingFromSearch: Boolean, isComingFromSave: Boolean, isComingFromDownloads: Boolean,
                             isComingFromInterstitialExtra: Boolean?, menu: Menu?): Boolean =
    !isComingFromSearch && !isComingFromSave && !isComingFromDownloads && isComingFromInterstitialExtra != true &&
        menu != null && !isLiveChannel(menu) && !"link".equals(menu.type, true) && !isTrailer(menu)

/** Opens the details screen of the item that was playing. */
fun launchInterstitialScreen(activity: Activity, menu: Menu?, menus: ArrayList<Menu>?, position: Int?, isFromSection: Boolean) {
    if (menu == null) return
    activity.startActivity(Intent(activity, InterstitialActivity::class.java).apply {
        putExtra("event_type", "back_press")
        putExtra("menu", menu)
        putExtra("menus", menus)
        putExtra("position", position ?: 0)
        putExtra("isFromSection", isFromSection)
    })
}
