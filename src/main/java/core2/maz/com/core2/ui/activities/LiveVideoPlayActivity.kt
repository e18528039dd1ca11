/*
 * Hosts the player fragment for a live video and, when the user goes back, may open an
 * interstitial screen. onCreate reads the "live_video_bundle" extra, and inflateFragment stores
 * its flags, position and menus list in fields. It also copies selected values into the fragment's
 * arguments and places the fragment in f_container. onBackPressed then reads those fields to
 * decide whether to launch the interstitial before the screen closes.
 */
package core2.maz.com.core2.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.isShowInterstitialOnBack
import core2.maz.com.core2.utills.launchInterstitialScreen
import core2.maz.com.core2.utills.playerFragment

class LiveVideoPlayActivity : BaseActivity() {
    private var fragment: Fragment? = null
    private var getExtraBundle: Bundle? = null
    private var sendExtraBundle: Bundle? = null
    private var menus: ArrayList<Menu>? = null
    /**
     * The starting value is always replaced in inflateFragment. A bundle without "position" gives
     * 0, and a missing bundle gives null, which the back handler also treats as index 0.
     */
    private var currentItem: Int? = Int.MIN_VALUE
    private var isFromSection = false
    private var isComingFromSearch = false
    private var isComingFromSave = false
    private var isComingFromInterstitialExtra: Boolean? = false
    private var isWatchOrPlayVideo = false // when true, back press shows no interstitial screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_video_play)
        AppUtils.setStatusBarColor(this)
        getExtraBundle = intent?.getBundleExtra("live_video_bundle")
        fragment = playerFragment
        inflateFragment(fragment)
    }

    private fun inflateFragment(fragment: Fragment?) {
        sendExtraBundle = Bundle()
        currentItem = getExtraBundle?.getInt("position")
        isComingFromInterstitialExtra = getExtraBundle?.getBoolean("isComingFromInterstitialExtra", false) ?: false
        isFromSection = getExtraBundle?.getBoolean("isFromSection", false) ?: false
        isWatchOrPlayVideo = getExtraBundle?.getBoolean("isWatchOrPlayVideo", false) ?: false
        isComingFromSave = getExtraBundle?.getBoolean("isSave", false) ?: false
        isComingFromSearch = getExtraBundle?.getBoolean("isSearch", false) ?: false
        // A missing or differently typed "menus" entry gives null, which the back handler treats
        // as having no menus.
        menus = getExtraBundle?.getSerializable("menus") as? ArrayList<Menu>
        sendExtraBundle?.putSerializable("list", menus)
        // An absent key is forwarded as 0, and a missing incoming bundle as null.
        sendExtraBundle?.putSerializable("section_identifier", getExtraBundle?.getInt("section_identifier"))
        sendExtraBundle?.putBoolean("isSearch", getExtraBundle?.getBoolean("isSearch") ?: false)
        sendExtraBundle?.putBoolean("isSave", getExtraBundle?.getBoolean("isSave") ?: false)
        sendExtraBundle?.putBoolean("isComingFromExtra", getExtraBundle?.getBoolean("isComingFromExtra") ?: false)
        fragment?.arguments = sendExtraBundle
        // commitAllowingStateLoss lets the replace run even after state was saved, at the risk of
        // the transaction not being restored.
        if (fragment != null) supportFragmentManager.beginTransaction().replace(R.id.f_container, fragment).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val parent = AppFeedManager.getParent(
            menus?.getOrNull(
                currentItem ?: 0
            )?.identifier
        )
        // without a parent the current item's own setting is used
        val isSectionAutoStream = if (parent == null) {
            menus?.getOrNull(currentItem ?: 0)?.isSectionAutoStream
        } else {
            parent.isSectionAutoStream
        }

        // The interstitial needs all four conditions: menus must be non-empty, the screen must not
        // have been opened for watch/play, auto-stream must be exactly false, and
        // isShowInterstitialOnBack must agree for the current item. For example, a null
        // isSectionAutoStream makes "== false" false, so no interstitial is shown.
        if(!AppUtils.isEmpty(menus) && !isWatchOrPlayVideo && isSectionAutoStream == false && isShowInterstitialOnBack(false, false, false, isComingFromInterstitialExtra,menus?.getOrNull(currentItem ?: 0))){
            launchInterstitialScreen(this, menus?.get(currentItem ?: 0),menus, currentItem, isFromSection)
        }
        // The screen always closes on back, whether or not the interstitial was launched.
        super.onBackPressed()
        finish()
    }
}
