/*
 * Plain field holder read by LottieBottomNav; copy is a field-by-field clone, which fully
 * separates the copies because every field is a String or an int.
 */
package ava.ringtone.nation.lottiebottomnav;

/**
 * A tab's look: the title and its colour and size (sp) per state, the icon's tint (0 = the
 * animation's own colours) and size (dp). Built by BottomNavItemBuilder.
 */
public class BottomNavItemConfig implements Cloneable {
    String title;
    int selectedColor, unselectedColor, selectedSize, unselectedSize, iconColor;
    int iconSize = 24;

    BottomNavItemConfig copy() {
        try {
            return (BottomNavItemConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
