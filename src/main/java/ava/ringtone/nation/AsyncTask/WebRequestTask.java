/*
 * Fetches the app config and copies it into AppConstants. The constructor builds a
 * "get_app_config" request body, and the worker only posts it and returns the raw text.
 * onPostExecute then parses the first "onlinebell" object, writing the ad slots, ad unit ids,
 * screen switches and custom ad lists. The listener hears onStart before the request and onResult
 * once: "1" with the raw response after the config is applied, or "0" with an error message.
 */
package ava.ringtone.nation.AsyncTask;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.Listener.ResultListener;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.Utils.NetworkUtils;
import okhttp3.RequestBody;

public class WebRequestTask extends BaseAsyncTask<String, Void, String> {
    private final ResultListener listener;
    private final RequestBody requestBody;

    /**
     * The body is built now, on the caller's thread, from the context passed in; the context
     * itself is not stored.
     */
    public WebRequestTask(Context context, ResultListener listener) {
        this.listener = listener;
        this.requestBody = new AppHelper(context).getApiRequestBody("get_app_config", 0, "", "", "", "", "", AppConstants.apiParam);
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
        return NetworkUtils.postRequest(AppConstants.serverUrl, requestBody);
    }

    // Runs on the main thread, where the screens read AppConstants.
    private static void apply(JSONObject config) throws JSONException {
        // A missing or mistyped key throws and stops apply partway: fields written before it keep
        // their new values, and the rest keep their old ones.
        JSONArray slots = config.getJSONArray("ad_slots");
        // The list is rebuilt to the server's slot count, replacing the ten placeholder slots;
        // index i holds slot i of the array.
        AppConstants.adConfigList.clear();
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            AppConstants.adConfigList.add(new AdConfig(slot.getBoolean("enabled"), slot.getInt("percent"), slot.getString("provider")));
        }
        AppConstants.adNetworkMode = config.getInt("ad_network_mode");
        AppConstants.adMobBannerId = config.getString("admob_banner_id");
        AppConstants.adMobInterstitialId = config.getString("admob_interstitial_id");
        AppConstants.adMobNativeId = config.getString("admob_native_id");
        AppConstants.rewardedInterstitialAdId = config.getString("rewarded_interstitial_id");
        AppConstants.facebookBannerId = config.getString("facebook_banner_id");
        AppConstants.facebookInterstitialId = config.getString("facebook_interstitial_id");
        AppConstants.facebookRectangleId = config.getString("facebook_rectangle_id");
        AppConstants.ironSourceAppKey = config.getString("ironsource_app_key");
        AppConstants.latestVersionCode = config.getString("latest_version_code");
        AppConstants.checkUpdate = config.getBoolean("check_update");
        AppConstants.updateMessage = config.getString("update_message");
        AppConstants.openMainScreen = config.getBoolean("open_main_screen");
        AppConstants.openWallpaperScreen = config.getBoolean("open_wallpaper_screen");
        AppConstants.showTabLayout = config.getBoolean("show_tab_layout");
        AppConstants.showCategories = config.getBoolean("show_categories");
        AppConstants.showMoreApps = config.getBoolean("show_more_apps");
        AppConstants.isCategoryVisible = config.getBoolean("category_visible");
        AppConstants.moreAppsUrl = config.getString("more_apps_url");
        AppConstants.topicName = config.getString("topic_name");
        AppConstants.adShowInterval = config.getInt("ad_show_interval");
        // Each list is cleared and refilled, so an empty array leaves no items of that kind.
        fillAdItems(AppConstants.customAdItems1, config.getJSONArray("custom_ads_1"));
        fillAdItems(AppConstants.customAdItems2, config.getJSONArray("custom_ads_2"));
        fillAdItems(AppConstants.customAdItems3, config.getJSONArray("custom_ads_3"));
        fillAdItems(AppConstants.customAdItems4, config.getJSONArray("custom_ads_4"));
        fillAdItems(AppConstants.customAdItems5, config.getJSONArray("custom_ads_5"));
        fillAdItems(AppConstants.popupAdItems, config.getJSONArray("popup_ads"));
        fillAdItems(AppConstants.promoList, config.getJSONArray("promo_list"));
    }

    /**
     * Clears items before filling, so a failure midway leaves only the entries read so far.
     */
    private static void fillAdItems(ArrayList<AdItem> items, JSONArray array) throws JSONException {
        items.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(new AdItem(item.getString("image"), item.getString("link")));
        }
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            // A response that is not JSON, lacks "onlinebell" or holds an empty array throws
            // JSONException here and is reported through onError.
            apply(new JSONObject(response).getJSONArray("onlinebell").getJSONObject(0));
        } catch (JSONException e) {
            onError(e);
            return;
        }
        // Reached only after the whole config has been applied.
        listener.onResult("1", response, "");
    }

    @Override
    protected void onError(Exception e) {
        listener.onResult("0", "", String.valueOf(e.getMessage()));
    }
}
