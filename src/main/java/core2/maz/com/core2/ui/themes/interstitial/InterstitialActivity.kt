package core2.maz.com.core2.ui.themes.interstitial

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maz.customLayouts.image.MazImageView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.ui.themes.interstitial.adapter.ExtrasItemAdapter
import core2.maz.com.core2.utills.createMapData
import core2.maz.com.core2.utills.openBottomSheetForStartDownload

/**
 * An item's details: its title, summary and image, a play button (a buy button while the item
 * is locked) and, for a downloadable item, a download button in the actions row, and its extras
 * (trailers, links, further videos) in a list.
 */
class InterstitialActivity : BaseActivity() {
    private lateinit var plcInterstitialController: PLCInterstitialController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interstitial)
        plcInterstitialController = PLCInterstitialController(this)
        val given = intent.getSerializableExtra("menu") as? Menu
        val menu = AppFeedManager.getItem(given?.identifier) ?: given
        findViewById<TextView>(R.id.interstitialTitle).text = menu?.title
        findViewById<TextView>(R.id.interstitialSummary).text = menu?.summary
        findViewById<MazImageView>(R.id.interstitialImage).loadImage(menu?.image)
        val play = findViewById<Button>(R.id.interstitialPlay)
        val locked = intent.getBooleanExtra("isExtrasLocked", false) || PurchaseHelper.getInstance().isLocked(menu)
        if (menu == null || menu.contentUrl.isNullOrEmpty()) {
            play.visibility = View.GONE
        } else if (locked) {
            play.text = getString(R.string.cta_unlock, menu.title)
            play.setOnClickListener { buy(menu, play) }
        } else {
            play.setOnClickListener {
                val position = intent.getIntExtra("position", 0)
                checkParentalLockAndPlayVideo(it, position, createMapData(menu, position, false, false, "", Int.MIN_VALUE,
                    false, intent.getBooleanExtra("is_coming_from_search", false), false, false))
            }
        }
        // A downloadable item (it has a content id and is no series) offers its download.
        val download = findViewById<Button>(R.id.interstitialDownload)
        if (menu?.cid.isNullOrEmpty() || DownloadFeedManager.isSeries(menu)) download.visibility = View.GONE
        else download.setOnClickListener { openBottomSheetForStartDownload(this, menu) }
        val extras = AppFeedManager.getMenus(menu?.identifier) ?: menu?.menus
        findViewById<RecyclerView>(R.id.interstitialExtras).apply {
            layoutManager = LinearLayoutManager(this@InterstitialActivity)
            adapter = ExtrasItemAdapter(this@InterstitialActivity, extras, menu, "")
        }
    }

    /** The nearest access rules of the item or its sections name what to buy. */
    private fun buy(menu: Menu, button: Button) {
        val parent = intent.getSerializableExtra("keyExtrasParent") as? Menu
        var holder: Menu? = AppFeedManager.getItem(parent?.identifier) ?: menu
        while (holder != null && holder.menuAccess == null) holder = holder.parent
        PurchaseHelper.getInstance().purchase(this, holder?.menuAccess?.iap ?: holder?.menuAccess?.subscriptionOne, button, menu)
    }

    /**
     * Plays after the parental lock: the play button's item (back from the player then returns
     * here), or an extra that plays at once (view null).
     */
    fun checkParentalLockAndPlayVideo(view: View?, position: Int, data: HashMap<String, Any?>) {
        if (view != null) {
            data["isWatchOrPlayVideo"] = true
        } else {
            data["isComingFromExtra"] = true
            data["isComingFromInterstitialExtra"] = true
        }
        plcInterstitialController.onPlayButtonClick(data["menu"] as? Menu, data)
    }
}
