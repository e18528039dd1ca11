/*
 * Stand-in for the app store's billing service: nothing is ever purchased, and
 * every purchase flow ends unpaid. Only a test may put a paying subclass in its place.
 */
package stubs.billing;

import android.app.Activity;

public class Billing {
    public interface Result {
        void onResult(boolean paid);
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public void launchPurchase(Activity activity, String productId, Result result) {
        result.onResult(false);
    }
}
