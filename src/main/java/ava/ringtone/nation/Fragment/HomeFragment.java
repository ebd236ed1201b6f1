/*
 * Inflates the shared ringtone layout and lets RingtoneAdapter fetch one page, choosing the server
 * method from the arguments.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ava.ringtone.nation.R;

/**
 * Popular ringtones, or with the argument "cid" the ringtones of that category.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtones, container, false);
        // With no arguments cid is empty and the popular method is used. For example, cid "5"
        // calls get_ringtone_by_category with that cid and an empty search.
        String cid = getArguments() == null ? "" : getArguments().getString("cid");
        new RingtoneAdapter(view.findViewById(R.id.ringtone_list), true)
                .load(cid.isEmpty() ? "get_ringtone_popular" : "get_ringtone_by_category", cid, "");
        return view;
    }
}
