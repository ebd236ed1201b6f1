/*
 * Receives LottieBottomNav's tab events; oldIndex is -1 when no tab was selected before, and
 * onAnimationEnd fires whenever a tab icon finishes playing.
 */
package ava.ringtone.nation.lottiebottomnav;

public interface BottomNavCallback {
    void onMenuItemSelected(int oldIndex, int newIndex, BottomNavMenuItem menuItem);

    void onMenuItemUnselected(int index, BottomNavMenuItem menuItem);

    void onMenuItemReselected(int index, BottomNavMenuItem menuItem);

    void onAnimationEnd(int index, BottomNavMenuItem menuItem);
}
