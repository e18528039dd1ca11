package core2.maz.com.core2.ui.themes.utilities

import android.view.View
import core2.maz.com.core2.utills.AppUtils

/** Look of the theme rows that the themes share. */
object ThemeUtils {
    /** Offline, a row (layout, card, texts, image) shows dimmed; online it shows plain. */
    @JvmStatic
    fun checkForOffline(identifier: String?, type: String?, layout: View?, card: View?, title: View?, subtitle: View?, image: View?, other: View?) {
        val alpha = if (AppUtils.isInternetAvailableOnDevice()) 1f else 0.5f
        listOf(layout, card, title, subtitle, image, other).forEach { it?.alpha = alpha }
    }
}
