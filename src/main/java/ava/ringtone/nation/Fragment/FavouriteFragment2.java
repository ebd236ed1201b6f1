/*
 * Reuses the wallpaper grid, but loadPage reads the database once instead of the server.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;

/**
 * The favourite wallpapers saved in DbHelper, in the same grid; nothing is paged.
 */
public class FavouriteFragment2 extends WallpaperFragment {
    @Override
    void init(Bundle args) {
        // A null type makes open send page 0 to the details screen.
        type = null;
    }

    @Override
    void loadPage() {
        // Setting noMore stops the scroll listener from calling loadPage again.
        noMore = true;
        list.addAll(dbHelper.getFavouriteWallpapers());
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
