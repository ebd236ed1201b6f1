/*
 * setMenuItemList builds one vertical cell per item and records its icon and title in two lists
 * indexed like items. setSelectedIndex is the one place selection changes: it stores the new
 * index, redraws the tab left and the tab entered through show, then reports to the callback. show
 * reads selectedIndex to pick colours, text size, animation file and tint. The callback must be
 * set before a tab is tapped or an icon finishes playing, since it is called without a null check.
 */
package ava.ringtone.nation.lottiebottomnav;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per BottomNavMenuItem: a Lottie icon over its title. A tap selects the tab
 * as setSelectedIndex does. Unselected icons are tinted light grey, selected ones with the
 * config's icon colour (or left in their own colours).
 */
public class LottieBottomNav extends LinearLayout {
    /**
     * "**" matches every layer, so the tint covers the whole icon.
     */
    private static final KeyPath ALL = new KeyPath("**");
    private final List<LottieAnimationView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private List<BottomNavMenuItem> items;
    private BottomNavCallback callback;
    /**
     * -1 means no tab is selected, so every tab starts unselected.
     */
    private int selectedIndex = -1;

    public LottieBottomNav(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCallback(BottomNavCallback callback) {
        this.callback = callback;
    }

    public void setMenuItemList(List<BottomNavMenuItem> list) {
        items = list;
        for (int i = 0; i < list.size(); i++) {
            // A per-iteration copy, so each click listener and animation listener keeps its own
            // tab index.
            int index = i;
            BottomNavMenuItem item = list.get(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setTag(item.tag);
            cell.setOnClickListener(v -> setSelectedIndex(index));
            LottieAnimationView icon = new LottieAnimationView(getContext());
            icon.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimationEnd(index, item);
                }
            });
            // iconSize is in dp: 24 dp at density 2.75 gives round(66.0) = 66 px square.
            int px = Math.round(item.config.iconSize * getResources().getDisplayMetrics().density);
            cell.addView(icon, new LayoutParams(px, px));
            TextView title = new TextView(getContext());
            title.setText(item.config.title);
            cell.addView(title);
            // Width 0 with weight 1 gives every cell an equal share of the row.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            icons.add(icon);
            titles.add(title);
            // items must already be set here, since show reads it; with no tab selected yet the
            // tab gets its unselected look and resting progress.
            show(index);
            if (item.autoPlay) icon.playAnimation();
        }
    }

    /**
     * Selects tab index (-1: none) and reports it: onMenuItemUnselected for the tab left, then
     * onMenuItemSelected, or onMenuItemReselected when index is already selected. -1 reports nothing.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        // Stored before any show call, because show decides each tab's look by comparing with
        // selectedIndex.
        selectedIndex = index;
        // Example: moving from 0 to 2 redraws tab 0 unselected and reports
        // onMenuItemUnselected(0), then redraws tab 2 and reports onMenuItemSelected(0, 2); moving
        // from -1 to 0 skips this block and reports onMenuItemSelected(-1, 0).
        if (old != -1 && old != index) {
            show(old);
            if (index != -1) callback.onMenuItemUnselected(old, items.get(old));
        }
        if (index == -1) return;
        show(index);
        if (old == index) callback.onMenuItemReselected(index, items.get(index));
        else callback.onMenuItemSelected(old, index, items.get(index));
    }

    /** Applies the tab's current state; the selected icon plays, an unselected one rests at its progress. */
    private void show(int index) {
        BottomNavMenuItem item = items.get(index);
        BottomNavItemConfig config = item.config;
        boolean selected = index == selectedIndex;
        TextView title = titles.get(index);
        title.setTextColor(selected ? config.selectedColor : config.unselectedColor);
        title.setTextSize(selected ? config.selectedSize : config.unselectedSize);
        LottieAnimationView icon = icons.get(index);
        // Drops work still queued for a composition that has not loaded yet.
        icon.cancelAnimation();
        String file = selected ? item.selectedAnimation : item.unselectedAnimation;
        // A file name such as "home.json" is looked up as the raw resource "home" in the app's
        // package.
        icon.setAnimation(getResources().getIdentifier(file.replace(".json", ""), "raw", getContext().getPackageName()));
        // Color.LTGRAY is not 0, so unselected icons are always tinted; a selected icon with
        // iconColor 0 keeps its own colours.
        int tint = selected ? config.iconColor : Color.LTGRAY;
        if (tint != 0) {
            icon.addValueCallback(ALL, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(new SimpleColorFilter(tint)));
        }
        if (selected) icon.playAnimation();
        else icon.setProgress(item.progress);
    }
}
