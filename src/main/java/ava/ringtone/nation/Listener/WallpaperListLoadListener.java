/*
 * The callback WallpaperListLoader calls. WallpaperFragment ignores onStart and checks status "1"
 * before reading the list.
 */
package ava.ringtone.nation.Listener;

import java.util.ArrayList;

import ava.ringtone.nation.Item.WallpaperItem;

public interface WallpaperListLoadListener {
    void onStart();

    void onWallpapersLoaded(String status, String message, String pages, ArrayList<WallpaperItem> list, int pageNum);
}
