/*
 * A callback for a request that returns colours: a start hook, then three strings plus the
 * ColorItem list.
 */
package ava.ringtone.nation.Listener;

import java.util.ArrayList;

import ava.ringtone.nation.Item.ColorItem;

public interface WallpaperListListener {
    void onStart();

    void onResult(String result, String response, String msg, ArrayList<ColorItem> items);
}
