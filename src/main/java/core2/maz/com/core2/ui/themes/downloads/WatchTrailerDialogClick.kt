package core2.maz.com.core2.ui.themes.downloads

import android.content.Intent
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.getPlayerActivity

/** After the cellular warning: plays the trailer as the sheet's trailer action does, and closes the sheet. */
class WatchTrailerDialogClick(private val sheet: DownloadActionsBottomSheet) : UiUtil.OnPreCellularAlertClick {
    override fun onContinue(menu: Menu?, position: Int) {
        sheet.startActivity(Intent(sheet.context, getPlayerActivity()).apply {
            putExtra("menu", menu)
            putExtra("is_trailer", true)
            putExtra("isComingFromExtra", true)
            putExtra("position", 0)
        })
        sheet.dismiss()
    }
}
