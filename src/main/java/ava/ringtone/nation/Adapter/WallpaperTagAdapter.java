/*
 * Shows a list of tag strings in a RecyclerView, with one item_wallpaper_tag view per tag and the
 * tag as its text.
 */
package ava.ringtone.nation.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.nation.R;

import java.util.ArrayList;

/**
 * The wallpaper's tags as chips; WallPaperDetailsActivity handles the taps.
 */
public class WallpaperTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<String> tags;
    private final LayoutInflater inflater;

    public WallpaperTagAdapter(ArrayList<String> tags, Context context) {
        // The caller's list is kept as it is, so later changes to it show only after the adapter
        // is notified.
        this.tags = tags;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; the inflated root must be a
        // TextView because binding casts itemView.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_wallpaper_tag, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
