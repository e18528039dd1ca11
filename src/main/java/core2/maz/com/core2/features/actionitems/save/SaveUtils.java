/*
 * Records an item as saved or not saved in PersistentManager, keyed by its identifier.
 */
package core2.maz.com.core2.features.actionitems.save;

import android.content.Context;

import androidx.fragment.app.Fragment;

import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.managers.PersistentManager;

import java.util.ArrayList;

/** Saving an item for later, and removing it again. */
public final class SaveUtils {
    private SaveUtils() {
    }

    /**
     * Only identifier and isDelete are used: true stores the item as unsaved, false as saved, and
     * a null identifier does nothing.
     */
    public static void onSaveMenuItemClick(Context context, Fragment fragment, ArrayList<ItemNAd> itemNAds, String identifier, boolean isDelete) {
        if (identifier == null) return;
        PersistentManager.setSaved(identifier, !isDelete);
    }
}
