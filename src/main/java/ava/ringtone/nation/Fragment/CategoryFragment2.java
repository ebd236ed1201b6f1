/*
 * Fills the list in fragment_ringtones with ringtone categories through an anonymous
 * RingtoneAdapter; its click handler opens a HomeFragment for the tapped category inside
 * MainActivity.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ava.ringtone.nation.Activity.MainActivity;
import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.R;

/**
 * Ringtone categories; a tap shows that category's ringtones.
 */
public class CategoryFragment2 extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtones, container, false);
        // The adapter is created and loads "get_ringtone_category" with empty extra arguments; no
        // reference to it is kept here.
        new RingtoneAdapter(view.findViewById(R.id.ringtone_list), false) {
            @Override
            void onItemClick(DownloadItem item) {
                Bundle args = new Bundle();
                args.putString("cid", item.getId());
                // The category id travels under "cid", and the category name becomes the title.
                HomeFragment fragment = new HomeFragment();
                fragment.setArguments(args);
                // The tag is set before switchFragment runs, so the switch already sees
                // "FragmentOther".
                MainActivity.currentFragmentTag = "FragmentOther";
                ((MainActivity) requireActivity()).switchFragment(fragment, item.getName());
            }
        }.load("get_ringtone_category", "", "");
        return view;
    }
}
