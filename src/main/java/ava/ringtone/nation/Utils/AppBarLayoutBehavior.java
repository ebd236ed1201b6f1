package ava.ringtone.nation.Utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar's scrolling behaviour, set on it in code by both home screens.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
