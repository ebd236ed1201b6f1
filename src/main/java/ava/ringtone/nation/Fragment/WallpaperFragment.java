/*
 * Builds a three-column grid, calls init to pick the API method, cid and database type from the
 * arguments, then reload to fetch page 1. A scroll listener asks for the next page when the last
 * item is visible, no request is running and more pages may exist. Each page that loads is
 * appended to list and, when type is set, stored in DbHelper. Subclasses override init, loadPage
 * or showFav. A tap copies list into AppConstants.wallpaperList and opens the details screen.
 */
package ava.ringtone.nation.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.nation.Activity.WallPaperDetailsActivity;
import ava.ringtone.nation.AsyncTask.WallpaperListLoader;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Item.WallpaperItem;
import ava.ringtone.nation.Listener.WallpaperListLoadListener;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.ImageLoader;

import java.util.ArrayList;

/**
 * A grid of wallpapers from the server: "pos" 1 most viewed, 0 latest, or the category "cid".
 * The other wallpaper grids extend it and change what is loaded and what a tap does.
 */
public class WallpaperFragment extends Fragment {
    /**
     * Every item loaded so far across pages; the adapter reads it directly.
     */
    final ArrayList<WallpaperItem> list = new ArrayList<>();
    RecyclerView recyclerView;
    DbHelper dbHelper;
    AppHelper appHelper;
    /**
     * The server method name, set by init before the first request.
     */
    String method;
    String cid = "";
    String search = "";
    // DbHelper type of the loaded items; null when the list is not stored and the details screen does not page it
    String type;
    /**
     * 3 for a category, otherwise the pos argument; it is passed on to the details screen.
     */
    int posType;
    /**
     * The next page to request. reload sets it to 1, and each non-empty page adds one.
     */
    int page;
    /**
     * True while a request is out, so scrolling cannot start a second one.
     */
    boolean loading;
    /**
     * Set when a page comes back empty; it stops paging until the next reload.
     */
    boolean noMore;
    /**
     * When false, rows show the category name instead of the favourite toggle.
     */
    boolean showFav = true;

    /**
     * Subclasses override this to set method, search and type. It runs with the fragment's
     * arguments before the first load.
     */
    void init(Bundle args) {
        cid = args.getString("cid", "");
        // A non-empty cid always wins. For example, cid "7" gives posType 3 and get_wallpaper; no
        // cid with pos 1 gives most viewed; any other pos gives latest.
        posType = cid.isEmpty() ? args.getInt("pos") : 3;
        method = posType == 3 ? "get_wallpaper" : posType == 1 ? "get_wallpaper_most_viewed" : "get_wallpaper_latest";
        // The DbHelper type under which loaded items are stored.
        type = posType == 3 ? "category" : posType == 1 ? "popular" : "latest";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        dbHelper = new DbHelper(getActivity());
        appHelper = new AppHelper(getActivity());
        recyclerView = view.findViewById(R.id.rv_wallpaper);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads list, dbHelper and showFav from this fragment.
        recyclerView.setAdapter(new WallpaperAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Compares against the last index of list; with 30 items, for example, it loads
                // once item 29 is on screen.
                if (!loading && !noMore && layoutManager.findLastVisibleItemPosition() == list.size() - 1) {
                    loadPage();
                }
            }
        });
        // init runs after the adapter and listener exist but before reload, so the first request
        // uses the subclass's method and search.
        init(getArguments());
        reload();
        return view;
    }

    void reload() {
        list.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // Paging restarts at 1, and noMore is cleared so scrolling can load pages again.
        page = 1;
        noMore = false;
        loadPage();
    }

    void loadPage() {
        // Set before the request so the scroll listener skips while it runs; only the load
        // callback clears it.
        loading = true;
        new WallpaperListLoader(new WallpaperListLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onWallpapersLoaded(String status, String message, String pages, ArrayList<WallpaperItem> wallpaperList, int pageNum) {
                // Cleared first, so a failed or empty reply still lets a later scroll try again.
                loading = false;
                // A status other than "1" adds nothing and leaves page as it is, so the next
                // scroll asks for the same page.
                if (!status.equals("1")) {
                    return;
                }
                // An empty page ends paging for this list.
                if (wallpaperList.isEmpty()) {
                    noMore = true;
                    return;
                }
                // Each item is saved under type; lists with a null type skip this.
                if (type != null) {
                    for (WallpaperItem item : wallpaperList) {
                        dbHelper.insertWallpaper(item, type);
                    }
                }
                // page rises only after a non-empty reply with status "1". For example, after page
                // 1 returns 20 items, the next request is page 2.
                page++;
                int start = list.size();
                list.addAll(wallpaperList);
                // Only the new range is inserted, so rows already shown are not rebound. For
                // example, 20 items followed by 20 more inserts positions 20 to 39.
                recyclerView.getAdapter().notifyItemRangeInserted(start, wallpaperList.size());
            }
        }, appHelper.getApiRequestBody(method, page, "", "", cid, search, "", AppConstants.apiParam)).execute();
    }

    void open(int position) {
        // The details screen gets its list through this shared static, so it is replaced with the
        // current items just before the screen starts.
        AppConstants.wallpaperList.clear();
        AppConstants.wallpaperList.addAll(list);
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("pos_type", posType);
        // Page 0 for lists that are not stored, otherwise the next page to fetch.
        intent.putExtra("page", type == null ? 0 : page);
        intent.putExtra("wallType", "");
        intent.putExtra("color_ids", "");
        intent.putExtra("cid", cid);
        startActivity(intent);
    }

    /**
     * Uses a bare anonymous ViewHolder and looks the views up on every bind.
     */
    private class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
            // Chosen once per inflated view from showFav.
            if (!showFav) {
                view.findViewById(R.id.tv_wallpaper_fav).setVisibility(View.GONE);
                view.findViewById(R.id.tv_wallpaper_name).setVisibility(View.VISIBLE);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            WallpaperItem item = list.get(position);
            ImageLoader.load(item.getImageUrl()).into(holder.itemView.findViewById(R.id.iv_wallpaper));
            ((TextView) holder.itemView.findViewById(R.id.tv_wallpaper_name)).setText(item.getCategoryName());
            View fav = holder.itemView.findViewById(R.id.tv_wallpaper_fav);
            fav.setSelected(dbHelper.isFavouriteWallpaper(item.getId()));
            // The toggle's return value sets the selected state, so the view follows what the
            // database now holds.
            fav.setOnClickListener(v -> v.setSelected(dbHelper.toggleFavouriteWallpaper(item)));
            // The position is read at tap time, since items may have been inserted after the bind.
            holder.itemView.setOnClickListener(v -> open(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
