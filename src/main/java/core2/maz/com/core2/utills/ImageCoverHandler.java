package core2.maz.com.core2.utills;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.data.model.Item;

import java.util.List;

/** Picks the size of an image that fits a width, and loads it into an image view. */
public final class ImageCoverHandler {
    private ImageCoverHandler() {
    }

    /** The narrowest size at least that wide, else the widest, else the image itself. */
    public static String getBestImageUrl(List<Item.ImageSize> sizes, int width, String image) {
        Item.ImageSize best = null;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Item.ImageSize size = sizes.get(i);
            if (size == null || size.url == null) continue;
            boolean fits = size.width >= width;
            if (best == null || (fits && (best.width < width || size.width < best.width)) || (!fits && best.width < width && size.width > best.width)) best = size;
        }
        return best == null ? image : best.url;
    }

    public static void loadImage(String image, String src, MazImageView view) {
        if (view != null) view.loadImage(src != null ? src : image);
    }
}
