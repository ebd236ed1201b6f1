/*
 * An immutable colour entry: id, display name and hex text, all fixed at construction.
 */
package ava.ringtone.nation.Item;

public class ColorItem {
    private final String colorId;
    private final String colorName;
    private final String colorHex;

    public ColorItem(String colorId, String colorName, String colorHex) {
        this.colorId = colorId;
        this.colorName = colorName;
        this.colorHex = colorHex;
    }

    public String getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * Returned exactly as given; nothing here parses or checks the hex text.
     */
    public String getColorHex() {
        return colorHex;
    }
}
