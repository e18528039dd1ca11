package core2.maz.com.core2.ui.themes.interstitial

import core2.maz.com.core2.ui.activities.BaseActivity

/** Shell of the item details screen (issue 7 writes it): the downloads screens only open it. */
class InterstitialActivity : BaseActivity()
