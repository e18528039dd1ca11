package core2.maz.com.core2.features.defaultsection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/** Opens the feed's default section once, from the first list that holds it. */
public final class DefaultSectionUtils {
    private static String opened;

    private DefaultSectionUtils() {
    }

    public static void openDefaultSectionHandling(Context context, ArrayList<ItemNAd> itemNAds, DefaultSectionCallback callback) {
        String id = CachingManager.getAppFeed().defaultSection;
        if (TextUtils.isEmpty(id) || id.equals(opened) || itemNAds == null) return;
        for (int i = 0; i < itemNAds.size(); i++) {
            if (itemNAds.get(i) instanceof Menu && id.equals(((Menu) itemNAds.get(i)).getIdentifier())) {
                opened = id;
                Menu menu = (Menu) itemNAds.get(i);
                int position = i;
                // Posted: the list calls this from onResume, while its fragment manager may not commit.
                new Handler(Looper.getMainLooper()).post(() -> callback.openDefaultSection(menu, position));
                return;
            }
        }
    }
}
