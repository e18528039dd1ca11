package core2.maz.com.core2.features.defaultsection;

import core2.maz.com.core2.data.model.Menu;

/** A section list that can open its default section and the targets of deep links. */
public interface DefaultSectionCallback {
    void openDefaultSection(Menu menu, int position);

    void onDeepLinkTypeForOther(String deepLinkMenuId, int itemPosition);

    void articleDoesNotExistOpenContentUrl(String contentUrl, String title);
}
