package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.model.Menu;

/** Told when a section's refresh ends; the section is null when the refresh failed. */
public interface RefreshFeed {
    void finishRefresh(Menu refreshedItem);
}
