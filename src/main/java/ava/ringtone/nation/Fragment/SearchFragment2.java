/*
 * Runs a wallpaper search through WallpaperFragment's paging. It starts from the search_item
 * argument and lets the user search again from the box.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;

import ava.ringtone.nation.R;

/**
 * Wallpapers found on the server for "search_item", with a search box to search again.
 */
public class SearchFragment2 extends WallpaperFragment {
    @Override
    void init(Bundle args) {
        method = "get_wallpaper_search";
        // Requires arguments that hold search_item. A null type keeps the results out of the
        // database and opens the details screen with page 0.
        search = args.getString("search_item");
        type = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent calls init and reload before returning, so the first search is already under
        // way when the box is set up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText searchBox = view.findViewById(R.id.et_wallpaper_search);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setText(search);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Other actions, such as Enter on a keyboard without a search key, return false and
            // get the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search = v.getText().toString();
            // reload empties the grid and restarts paging at page 1 with the new text.
            reload();
            return true;
        });
        return view;
    }
}
