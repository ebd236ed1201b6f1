/*
 * A mutable wallpaper record filled field by field through its setters. Every field is a String,
 * counts and size included. Each starts non-null, so an unset field reads as an empty string or
 * "0" rather than null.
 */
package ava.ringtone.nation.Item;

/**
 * A wallpaper (or a wallpaper category: id is its cid, imageUrl its image).
 */
public class WallpaperItem {
    /**
     * Text fields default to empty, so views can show them before they are set. The setters accept
     * null, so a field can still become null.
     */
    private String id = "", imageUrl = "", categoryName = "", colorIds = "", tags = "";
    /**
     * The counts are kept as text, so callers must parse them before doing arithmetic.
     */
    private String totalViews = "0", totalDownloads = "0", resolution = "", size = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getColorIds() {
        return colorIds;
    }

    public void setColorIds(String colorIds) {
        this.colorIds = colorIds;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
