/*
 * Builds one BottomNavMenuItem by setting its fields in place, and build returns that same object,
 * not a copy. create gives both states the same animation file, resting progress 0 and no
 * autoplay; from copies an existing item and swaps in a new config, so the source item is
 * untouched. The config passed in is stored as is, not copied, so later changes to it show in the
 * item.
 */
package ava.ringtone.nation.lottiebottomnav;

public class LottieMenuFactory {
    private final BottomNavMenuItem item;

    private LottieMenuFactory(BottomNavMenuItem item) {
        this.item = item;
    }

    /** animFile serves both states until setSelectedAnimation/setUnselectedAnimation. */
    public static LottieMenuFactory create(String animFile, BottomNavMenuItem.Source source,
                                           BottomNavItemConfig config, String tag) {
        BottomNavMenuItem item = new BottomNavMenuItem();
        item.selectedAnimation = animFile;
        item.unselectedAnimation = animFile;
        item.config = config;
        item.tag = tag;
        return new LottieMenuFactory(item);
    }

    /** Starts from a copy of item with config in place of its own. */
    public static LottieMenuFactory from(BottomNavMenuItem item, BottomNavItemConfig config) {
        BottomNavMenuItem copy = item.copy();
        copy.config = config;
        return new LottieMenuFactory(copy);
    }

    /** The frame (0..1) an unselected tab rests on. */
    public LottieMenuFactory setProgress(float progress) {
        // 0 rests on the first frame, 1 on the last.
        item.progress = progress;
        return this;
    }

    /** Play once as soon as the tab is shown. */
    public LottieMenuFactory setAutoPlay(boolean autoPlay) {
        item.autoPlay = autoPlay;
        return this;
    }

    public LottieMenuFactory setSelectedAnimation(String animFile) {
        item.selectedAnimation = animFile;
        return this;
    }

    public LottieMenuFactory setUnselectedAnimation(String animFile) {
        item.unselectedAnimation = animFile;
        return this;
    }

    public BottomNavMenuItem build() {
        return item;
    }
}
