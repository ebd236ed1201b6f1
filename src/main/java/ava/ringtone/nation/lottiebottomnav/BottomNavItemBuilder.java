/*
 * Fluent setters write straight into one BottomNavItemConfig and return the builder for chaining.
 * create starts from a new config (icon 24 dp, colours and text sizes 0), while from starts from a
 * copy of an existing one. build returns that same config object rather than a copy, so setter
 * calls after build still change it.
 */
package ava.ringtone.nation.lottiebottomnav;

public class BottomNavItemBuilder {
    private final BottomNavItemConfig config;

    private BottomNavItemBuilder(BottomNavItemConfig config) {
        this.config = config;
    }

    public static BottomNavItemBuilder create(String title) {
        return new BottomNavItemBuilder(new BottomNavItemConfig()).setTitle(title);
    }

    /** Starts from a copy of config; the original stays unchanged. */
    public static BottomNavItemBuilder from(BottomNavItemConfig config) {
        return new BottomNavItemBuilder(config.copy());
    }

    public BottomNavItemBuilder setTitle(String title) {
        config.title = title;
        return this;
    }

    public BottomNavItemBuilder setSelectedColor(int color) {
        config.selectedColor = color;
        return this;
    }

    public BottomNavItemBuilder setUnselectedColor(int color) {
        config.unselectedColor = color;
        return this;
    }

    /**
     * Text sizes are in sp; the icon size below is in dp and is converted to pixels by
     * LottieBottomNav.
     */
    public BottomNavItemBuilder setSelectedSize(int sp) {
        config.selectedSize = sp;
        return this;
    }

    public BottomNavItemBuilder setUnselectedSize(int sp) {
        config.unselectedSize = sp;
        return this;
    }

    /** The title colour in both states. */
    public BottomNavItemBuilder setTextColor(int color) {
        return setSelectedColor(color).setUnselectedColor(color);
    }

    /** The title size in both states. */
    public BottomNavItemBuilder setTextSize(int sp) {
        return setSelectedSize(sp).setUnselectedSize(sp);
    }

    /**
     * 0 leaves the selected icon in the animation's own colours; unselected icons are always
     * tinted grey whatever this holds.
     */
    public BottomNavItemBuilder setIconColor(int color) {
        config.iconColor = color;
        return this;
    }

    public BottomNavItemBuilder setIconSize(int dp) {
        config.iconSize = dp;
        return this;
    }

    public BottomNavItemConfig build() {
        return config;
    }
}
