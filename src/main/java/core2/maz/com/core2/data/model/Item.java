package core2.maz.com.core2.data.model;

import java.util.List;

/** The content fields of a feed entry: what it shows and what it opens. */
public class Item extends ItemNAd {
    public String identifier;
    public String title;
    public String summary;
    /** "menu" (a section with children), "video", "link", "header", "ad", "extra", ... */
    public String type;
    public String image;
    public String imageAltTag;
    public Object previewImage;
    public List<ImageSize> sizes;
    public List<ImageSize> previewSizes;
    public String contentUrl;
    public String catalog;
    public String cid;
    public String subtitle;
    public Long duration;
    public long expires_at;
    public List<String> badgeIds;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getImageAltTag() {
        return imageAltTag;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCatalog() {
        return catalog;
    }

    public List<String> getBadgeIds() {
        return badgeIds;
    }

    /** One size of an image: its url and width and height in pixels. */
    public static class ImageSize implements java.io.Serializable {
        public String url;
        public int width;
        public int height;
    }
}
