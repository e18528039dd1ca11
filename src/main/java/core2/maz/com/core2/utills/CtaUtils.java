package core2.maz.com.core2.utills;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

/** Purchase call-to-action rules. */
public final class CtaUtils {
    private CtaUtils() {
    }

    /** The menu has an in-app purchase and it was bought. */
    public static boolean checkIAPExistAndPruchasedBoth(Menu menu) {
        return menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().iap != null
                && PurchaseHelper.getInstance().billing.isPurchased(menu.getMenuAccess().iap);
    }
}
