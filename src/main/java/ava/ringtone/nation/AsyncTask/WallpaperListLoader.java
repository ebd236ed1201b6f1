/*
 * Loads one page of wallpapers or wallpaper categories for a WallpaperListLoadListener. The worker
 * reads the page number out of the form body, posts the body to the server and turns each
 * "onlinebell" row into a WallpaperItem. onWallpapersLoaded then receives the status, message,
 * page count, items and that page number on the main thread.
 */
package ava.ringtone.nation.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.WallpaperItem;
import ava.ringtone.nation.Listener.WallpaperListLoadListener;
import ava.ringtone.nation.Utils.NetworkUtils;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class WallpaperListLoader extends BaseAsyncTask<String, Void, String> {
    private final WallpaperListLoadListener listener;
    private final RequestBody requestBody;
    private final ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    private String pages = "0";
    private int pageNum;

    public WallpaperListLoader(WallpaperListLoadListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected String doInBackground(String params) throws Exception {
        // The body must be a FormBody; anything else throws here and ends in onError.
        FormBody form = (FormBody) requestBody;
        for (int i = 0; i < form.size(); i++) {
            // The last "page" field wins; with none, pageNum stays 0, and a non-numeric value ends
            // in onError.
            if (form.name(i).equals("page")) {
                pageNum = Integer.parseInt(form.value(i));
            }
        }
        JSONArray array = new JSONObject(NetworkUtils.postRequest(AppConstants.serverUrl, requestBody)).getJSONArray("onlinebell");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            WallpaperItem item = new WallpaperItem();
            item.setCategoryName(object.getString("category_name"));
            // Rows with category_image are categories and fill only the id (from cid), image and
            // name; other rows are wallpapers and fill all their details.
            if (object.has("category_image")) {
                item.setId(object.getString("cid"));
                item.setImageUrl(object.getString("category_image"));
            } else {
                item.setId(object.getString("id"));
                item.setImageUrl(object.getString("image"));
                item.setColorIds(object.getString("color_ids"));
                item.setTags(object.getString("tags"));
                item.setTotalViews(object.getString("total_views"));
                item.setTotalDownloads(object.getString("total_download"));
                item.setResolution(object.getString("resolution"));
                item.setSize(object.getString("size"));
            }
            // Every row repeats the page count, so the last row's value is kept; an empty array
            // leaves "0".
            pages = object.getString("num_pages");
            wallpapers.add(item);
        }
        return "1";
    }

    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        listener.onWallpapersLoaded(status, "", pages, wallpapers, pageNum);
    }

    @Override
    protected void onError(Exception e) {
        // On failure the listener still gets the page count and the items parsed so far.
        listener.onWallpapersLoaded("0", String.valueOf(e.getMessage()), pages, wallpapers, pageNum);
    }
}
