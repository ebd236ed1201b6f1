/*
 * Immutable except for fileName, and Serializable so an item can travel to DownloadService as an
 * intent extra.
 */
package ava.ringtone.nation.Item;

import java.io.Serializable;

/**
 * A ringtone (or a ringtone category: id is its cid, name its name) as the lists show it and DownloadService queues it.
 */
public class DownloadItem implements Serializable {
    /**
     * Every field must stay Serializable, or putting the item into an intent extra fails.
     */
    private final String id;
    private final String name;
    private final String url;
    private final String categoryName;
    /**
     * The only mutable field and not set by the constructor; it stays null until setFileName is
     * called.
     */
    private String fileName;

    public DownloadItem(String id, String name, String url, String categoryName) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
