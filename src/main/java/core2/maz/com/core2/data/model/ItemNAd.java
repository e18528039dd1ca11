package core2.maz.com.core2.data.model;

import java.io.Serializable;

/** A row of a section list: a feed item, or an ad slot between items. */
public abstract class ItemNAd implements Serializable {
    public boolean isDfpAd() {
        return false;
    }
}
