package core2.maz.com.core2.ui.themes.downloads

import core2.maz.com.core2.data.api.DownloadFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.parentallock.PLCInterstitialController
import core2.maz.com.core2.utills.UiUtil

/** After the cellular warning: plays the download as the sheet's play action does, and closes the sheet. */
class WatchNowDialogClick(private val sheet: DownloadActionsBottomSheet) : UiUtil.OnPreCellularAlertClick {
    override fun onContinue(menu: Menu?, position: Int) {
        DownloadFeedManager.setClickedMenuDownloadSection(menu)
        PLCInterstitialController(sheet.requireActivity()).onPlayButtonClick(menu)
        sheet.dismiss()
    }
}
