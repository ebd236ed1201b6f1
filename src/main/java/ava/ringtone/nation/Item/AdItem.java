/*
 * A mutable holder with public fields set by the constructor; nothing here checks the link.
 */
package ava.ringtone.nation.Item;

/**
 * A custom image ad or promo: the image and what a tap opens ("kakao", "share" or a URL).
 */
public class AdItem {
    public String imageUrl;
    public String link;

    public AdItem(String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }
}
