/*
 * Posts the given request body to the server and parses the "onlinebell" array into colour items
 * for a WallpaperListListener. onStart fires before the request; the parsed list, any server
 * message and the returned string then reach onResult on the main thread.
 */
package ava.ringtone.nation.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.ColorItem;
import ava.ringtone.nation.Listener.WallpaperListListener;
import ava.ringtone.nation.Utils.NetworkUtils;
import okhttp3.RequestBody;

public class ListRequestTask extends BaseAsyncTask<String, Void, String> {
    private final WallpaperListListener listener;
    private final RequestBody requestBody;
    /**
     * Filled on the worker thread and read in onPostExecute, which runs only after the worker's
     * main-thread post.
     */
    private final ArrayList<ColorItem> colors = new ArrayList<>();
    private String msg = "";

    public ListRequestTask(WallpaperListListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
    }

    public void start() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String params) throws Exception {
        String response = NetworkUtils.postRequest(AppConstants.serverUrl, requestBody);
        JSONObject json = new JSONObject(response);
        // A status of "-1" stops parsing: the server's msg is kept and "-1" is returned instead of
        // the response.
        if (json.optString("status").equals("-1")) {
            msg = json.optString("msg");
            return "-1";
        }
        JSONArray array = json.getJSONArray("onlinebell");
        for (int i = 0; i < array.length(); i++) {
            JSONObject color = array.getJSONObject(i);
            colors.add(new ColorItem(color.getString("color_id"), color.getString("color_name"), color.getString("color_hex")));
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Success and the "-1" case both report "1"; the second is told apart by the response "-1"
        // and the stored msg.
        listener.onResult("1", response, msg, colors);
    }

    @Override
    protected void onError(Exception e) {
        // Failure reports "0", an empty response and the exception message ("null" when there is
        // none), along with any colours parsed before the error.
        listener.onResult("0", "", String.valueOf(e.getMessage()), colors);
    }
}
