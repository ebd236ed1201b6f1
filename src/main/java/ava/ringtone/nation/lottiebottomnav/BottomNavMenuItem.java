/*
 * copy is a shallow clone, so the copy shares the original's config object until
 * LottieMenuFactory.from assigns a new one; progress defaults to 0 and autoPlay to false.
 */
package ava.ringtone.nation.lottiebottomnav;

/** One tab: its look and its Lottie files (raw resource names). Built by LottieMenuFactory. */
public class BottomNavMenuItem implements Cloneable {
    // Where the Lottie files live: the app's raw resources.
    public enum Source { Raw }

    BottomNavItemConfig config;
    String selectedAnimation, unselectedAnimation, tag;
    float progress;
    boolean autoPlay;

    BottomNavMenuItem copy() {
        try {
            return (BottomNavMenuItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
