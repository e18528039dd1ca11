package core2.maz.com.core2.features.purchases;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;
import stubs.billing.Billing;

/** Which content is locked, and buying it through the store. */
public class PurchaseHelper {
    public static PurchaseHelper instance = new PurchaseHelper();
    /** The store: a stand-in that answers unpaid (stubs/). */
    public Billing billing = new Billing();

    public static PurchaseHelper getInstance() {
        return instance;
    }

    public boolean isLocked(Menu menu) {
        return isLocked(menu, true);
    }

    /**
     * A menu with access rules is locked unless one of their products is purchased; with
     * withParents, a menu without rules follows the nearest parent that has them.
     */
    public boolean isLocked(Menu menu, boolean withParents) {
        Menu holder = menu;
        while (withParents && holder != null && holder.getMenuAccess() == null) holder = holder.getParent();
        if (holder == null || holder.getMenuAccess() == null) return false;
        Menu.MenuAccess access = holder.getMenuAccess();
        return !(purchased(access.iap) || purchased(access.subscriptionOne) || purchased(access.subscriptionTwo));
    }

    private boolean purchased(String productId) {
        return productId != null && billing.isPurchased(productId);
    }

    /** Buys the product; when the store answers paid the call to action goes, else the user is told. */
    public void purchase(Activity activity, String productId, TextView ctaView, Menu menu) {
        if (productId == null) return;
        billing.launchPurchase(activity, productId, paid -> {
            if (paid) {
                if (ctaView != null) ctaView.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(activity.getString(R.string.purchase_not_completed));
            }
        });
    }
}
