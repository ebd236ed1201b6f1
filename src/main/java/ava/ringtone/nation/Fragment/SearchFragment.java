/*
 * Shows the ringtone list with its search bar. The button or an editor action loads the first page
 * of server matches for the typed text, replacing the earlier results.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ava.ringtone.nation.R;

/**
 * A search box and the ringtones the server finds for it.
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtones, container, false);
        view.findViewById(R.id.ringtone_search_bar).setVisibility(View.VISIBLE);
        EditText searchText = view.findViewById(R.id.ringtone_search_text);
        RingtoneAdapter adapter = new RingtoneAdapter(view.findViewById(R.id.ringtone_list), true);
        // The text is read when the search runs, so each search uses what is typed at that moment.
        // An empty box still sends a request.
        Runnable search = () -> adapter.load("get_ringtone_search", "", searchText.getText().toString());
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search.run();
            // Every editor action starts a search and is consumed, whatever its action id.
            return true;
        });
        view.findViewById(R.id.ringtone_search_button).setOnClickListener(v -> search.run());
        return view;
    }
}
