/*
 * Loads promoted apps for a reference code through JsonFetching with no cache file, so each
 * construction downloads fresh JSON. Each promoAds entry becomes a MoreAppPOJO unless it names the
 * running app. The list is passed back together with the same reference code.
 */
package com.telrania.treepiccollagemaker.model;

import android.content.Context;
import android.util.Log;

import com.telrania.treepiccollagemaker.interfaces.MoreAppsListener;
import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMoreApps {
    private MoreAppsListener mMoreAppsListener;
    private ArrayList<MoreAppPOJO> mAlMoreApps;
    private Context mContext;
    /**
     * Echoed back in the callback, which lets a listener shared by several requests tell their
     * results apart.
     */
    private int mRefCode;

    public LoadMoreApps(Context context, int refCode, MoreAppsListener moreAppsListener) {
        mAlMoreApps = new ArrayList<>();
        mMoreAppsListener = moreAppsListener;
        mContext = context;
        mRefCode = refCode;
        new JsonFetching(mContext, refCode, this::jsonRequestMoreApps);
    }

    private void jsonRequestMoreApps(JSONObject response) {

        try {
            String iconBaseUrl = response.getString("iconUrl");
            String appUrl = response.getString("appUrl");
            iconBaseUrl = iconBaseUrl.replace("oldhost.example","newhost.example");

            JSONArray array = response.getJSONArray("promoAds");

            for (int i = 0; i < array.length(); i++) {
                MoreAppPOJO pojo = new MoreAppPOJO();
                JSONObject object = array.getJSONObject(i);
                // appId is read without a has() check, so an entry that lacks it throws and stops
                // the whole parse with no callback; the has("appId") test below is therefore
                // always true.
                String appId = object.getString("appId");
                if (!appId.equals(mContext.getPackageName())) {

                    if (object.has("name"))
                        pojo.setAppName(object.getString("name"));

                    if (object.has("icon"))
                        pojo.setAppiconImage(iconBaseUrl + object.getString("icon"));

                    // Stored as appUrl followed by the id, for example appUrl + "some.app", not as
                    // the bare package name.
                    if (object.has("appId"))
                        pojo.setAppId(appUrl+object.getString("appId"));

                    Log.i("loadmoreapps", "malmoreapp size" + i);

                    mAlMoreApps.add(pojo);
                }

            }
            // Called only after every entry is read; a JSONException anywhere means no callback.
            mMoreAppsListener.onLoadingMoreAppsFinish(mAlMoreApps, mRefCode);

        } catch (JSONException e) {
            Log.i("loadmoreapps error", "" + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }
}
