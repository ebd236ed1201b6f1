package ava.ringtone.nation.lottiebottomnav;

/** One tab: its look and its Lottie files (raw resource or asset names). Built by LottieMenuFactory. */
public class BottomNavMenuItem implements Cloneable {
    public enum Source { Raw, Assets }

    BottomNavItemConfig config;
    Source source;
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
