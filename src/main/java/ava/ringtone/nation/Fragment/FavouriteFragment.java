/*
 * Inflates the shared ringtone layout and fills a RingtoneAdapter with controls straight from the
 * database, with no network request.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.R;

/**
 * The favourite ringtones saved in DbHelper.
 */
public class FavouriteFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtones, container, false);
        // The list is read once per view creation, so unfavouriting a row only recolours it; the
        // row stays until the view is rebuilt.
        new RingtoneAdapter(view.findViewById(R.id.ringtone_list), true)
                .setItems(new DbHelper(requireContext()).getFavouriteRingtones());
        return view;
    }
}
