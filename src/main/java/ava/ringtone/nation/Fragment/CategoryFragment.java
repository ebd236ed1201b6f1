/*
 * Configures the shared wallpaper list to show categories and, on a tap, swaps in a wallpaper list
 * for that category.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;

import ava.ringtone.nation.Activity.WallpaerActivity;
import ava.ringtone.nation.Item.WallpaperItem;

/**
 * The wallpaper categories; a tap opens that category's wallpapers.
 */
public class CategoryFragment extends WallpaperFragment {
    @Override
    void init(Bundle args) {
        // Sets the request method; type stays null and showFav false.
        method = "get_wallpaper_category";
        type = null;
        showFav = false;
    }

    @Override
    void open(int position) {
        // The tapped row's id goes to the new fragment under "cid" and its name becomes the title;
        // the host must be a WallpaerActivity for the cast.
        WallpaperItem category = list.get(position);
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putString("cid", category.getId());
        fragment.setArguments(args);
        ((WallpaerActivity) getActivity()).replaceFragment(fragment, category.getCategoryName(), getParentFragmentManager());
    }
}
