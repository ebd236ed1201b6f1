/*
 * Holds one static colour resource id: init replaces the R.color.colorPrimary default with
 * whatever resource the theme's colorPrimary attribute points to, and the getters return that id
 * or its resolved colour.
 */
package ava.ringtone.nation.Utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import ava.ringtone.nation.R;

/**
 * The theme's primary colour, read from the activity's theme by init.
 */
public class ThemeColors {
    private static int colorResId = R.color.colorPrimary;

    public static void init(Context context) {
        TypedValue value = new TypedValue();
        // A colour written directly in the theme resolves with resourceId 0, so the default is
        // kept.
        if (context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true) && value.resourceId != 0) {
            colorResId = value.resourceId;
        }
    }

    public static int getColorResId(Context context) {
        return colorResId;
    }

    public static int getThemeColor(Context context) {
        return ContextCompat.getColor(context, colorResId);
    }
}
