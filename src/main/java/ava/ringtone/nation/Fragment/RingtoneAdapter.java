/*
 * Drives a RecyclerView of DownloadItem rows. The constructor attaches the adapter to the list,
 * load fetches page one on a background task, and setItems replaces the rows when it completes.
 * The controls flag decides both how the server's JSON is parsed (ringtones or categories) and
 * whether the buttons appear. The playing state lives in static ItemAdapterHelper and ItemCache,
 * so all adapter instances share one playing id. Downloads go to DownloadService as a foreground
 * service with the item attached.
 */
package ava.ringtone.nation.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.nation.Activity.DownloadService;
import ava.ringtone.nation.Adapter.ItemAdapterHelper;
import ava.ringtone.nation.Adapter.ItemCache;
import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Rows of ringtones (name, category, play, favourite, download) or, without controls, of ringtone
 * categories. Shared by the ringtone fragments.
 */
class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.Holder> {

    /**
     * The rows currently shown; they are only replaced as a whole, through setItems.
     */
    final ArrayList<DownloadItem> items = new ArrayList<>();
    final Context context;
    /**
     * True for ringtone rows, false for category rows, which have no buttons and are parsed
     * differently.
     */
    final boolean controls;
    final DbHelper dbHelper;

    /**
     * Binding happens here, so creating the adapter is enough to show it; callers keep a reference
     * only to call load or setItems later.
     */
    RingtoneAdapter(RecyclerView list, boolean controls) {
        context = list.getContext();
        this.controls = controls;
        dbHelper = new DbHelper(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(this);
    }

    /**
     * Lists the first page the server answers for method: ringtones, or categories without controls.
     */
    void load(String method, String cid, String search) {
        // Always page 1, with empty colour, wall type and wallpaper id fields; only method, cid
        // and search vary.
        RequestBody body = new AppHelper(context).getApiRequestBody(method, 1, "", "", cid, search, "", AppConstants.apiParam);
        new BaseAsyncTask<RequestBody, Void, ArrayList<DownloadItem>>() {
            @Override
            public ArrayList<DownloadItem> doInBackground(RequestBody requestBody) throws Exception {
                // A reply without the "onlinebell" array, or an entry missing a field read below,
                // throws out of doInBackground.
                JSONArray array = new JSONObject(NetworkUtils.postRequest(AppConstants.serverUrl, requestBody)).getJSONArray("onlinebell");
                ArrayList<DownloadItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Category entries reuse DownloadItem, with cid as the id and an empty url and
                    // category name.
                    list.add(controls
                            ? new DownloadItem(o.getString("id"), o.getString("name"), o.getString("url"), o.getString("category_name"))
                            : new DownloadItem(o.getString("cid"), o.getString("category_name"), "", ""));
                }
                return list;
            }

            @Override
            public void onPostExecute(ArrayList<DownloadItem> list) {
                setItems(list);
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged; nothing in this handler changes the rows.
                Timber.e(e);
            }
        }.execute(body);
    }

    /**
     * Replaces every row and rebinds them all; an empty list leaves the view empty.
     */
    void setItems(ArrayList<DownloadItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A tap plays the row's preview, or stops it when that row plays.
     */
    void onItemClick(DownloadItem item) {
        // The playing id is global, so tapping the row that plays stops playback; tapping any
        // other row starts its preview and takes over the id.
        if (ItemAdapterHelper.isPlaying(item.getId())) {
            ItemCache.release();
            ItemAdapterHelper.reset();
        } else {
            ItemCache.play(item.getUrl());
            ItemAdapterHelper.playingId = item.getId();
        }
        // A full rebind is needed because the new row and the previously playing row both change
        // their play button.
        notifyDataSetChanged();
    }

    void download(DownloadItem item) {
        // Files go to a folder named after the app inside the public Ringtones directory. mkdirs
        // returns false when the folder already exists, and that result is ignored.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                context.getString(R.string.app_name));
        dir.mkdirs();
        ContextCompat.startForegroundService(context, new Intent(context, DownloadService.class)
                .setAction(DownloadService.hasPendingDownloads() ? "com.mydownload.action.ADD" : "com.mydownload.action.START")
                .putExtra("downloadUrl", item.getUrl())
                .putExtra("file_path", dir.getPath())
                .putExtra("file_name", item.getName())
                .putExtra("item", item));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_ringtone, parent, false));
        // Visibility is set once at creation because controls never changes for an adapter.
        int visibility = controls ? View.VISIBLE : View.GONE;
        holder.category.setVisibility(visibility);
        holder.itemView.findViewById(R.id.ringtone_controls).setVisibility(visibility);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.category.setText(item.getCategoryName());
        // Listeners are set again on every bind because holders are recycled for other items.
        holder.itemView.setOnClickListener(v -> onItemClick(item));
        // Category rows need only the name and the row click; their buttons are hidden.
        if (!controls) {
            return;
        }
        // While this row plays, the button shows the stop text on the accent colour; otherwise it
        // shows the play text on the primary colour.
        boolean playing = ItemAdapterHelper.isPlaying(item.getId());
        holder.play.setText(playing ? R.string.ringtone_stop : R.string.ringtone_play);
        holder.play.setBackgroundResource(playing ? R.color.colorAccent : R.color.colorPrimary);
        // The row and the play button share one handler, so tapping either toggles the preview.
        holder.play.setOnClickListener(v -> onItemClick(item));
        // The favourite state is read from the database on each bind; a saved ringtone gets the
        // primary colour.
        holder.favourite.setBackgroundResource(dbHelper.isFavouriteRingtone(item.getId()) ? R.color.colorPrimary : R.color.backgroundColor);
        holder.favourite.setOnClickListener(v -> {
            dbHelper.toggleFavouriteRingtone(item);
            // getAdapterPosition is read at tap time, so the rebind hits the row's current
            // position even if rows moved.
            notifyItemChanged(holder.getAdapterPosition());
        });
        holder.download.setOnClickListener(v -> download(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final TextView name, category, play, favourite, download;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.ringtone_name);
            category = view.findViewById(R.id.ringtone_category);
            play = view.findViewById(R.id.ringtone_play);
            favourite = view.findViewById(R.id.ringtone_favourite);
            download = view.findViewById(R.id.ringtone_download);
        }
    }
}
