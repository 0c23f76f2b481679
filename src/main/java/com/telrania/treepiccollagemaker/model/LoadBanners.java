/*
 * Loads promoted-app banners. It requests the JSON for a reference code through JsonFetching,
 * cached under the file name appbanners, turns each package entry into a BannerPOJO, and passes
 * the list to a BannerListener. Entries for this app's own package are dropped.
 */
package com.telrania.treepiccollagemaker.model;

import android.content.Context;

import com.telrania.treepiccollagemaker.interfaces.BannerListener;
import com.telrania.treepiccollagemaker.pojos.BannerPOJO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBanners {
    private Context mContext;
    /**
     * Filled once by the parse and handed to the listener as this same instance.
     */
    private ArrayList<BannerPOJO> mAlBanner;
    private BannerListener mBannerListener;

    public LoadBanners(Context context, int refcode, BannerListener bannerListener) {
        mAlBanner = new ArrayList<>();
        mBannerListener = bannerListener;
        mContext = context;
        new JsonFetching(mContext, refcode,"appbanners", this::jsonRequestBanners);
    }

    private void jsonRequestBanners(JSONObject response) {
        try {
            String imageBaseUrl = response.getString("imageUrl");
            // Swaps one host name in the base URL. The result is prefixed to each relative
            // imageNew and icon value, for example base + "a.png".
            imageBaseUrl = imageBaseUrl.replace("oldhost.example","newhost.example");
            JSONObject objectnew = response.getJSONObject("promoPackages");
            JSONArray array = objectnew.getJSONArray("packages");
            for (int i = 0; i < array.length(); i++) {
              BannerPOJO bannerPOJO = new BannerPOJO();

                JSONObject object = array.getJSONObject(i);

                // Entries without a packageId, or naming the running app's package, are skipped,
                // so the packageId check further down is always true.
                if (object.has("packageId") && !object.getString("packageId").equals(mContext.getPackageName())) {

                   if (object.has("imageNew"))
                        bannerPOJO.setImageNew(imageBaseUrl +object.getString("imageNew"));

                    if (object.has("packageDesc"))
                        bannerPOJO.setPackageDesc(object.getString("packageDesc"));

                    if (object.has("packageId"))
                        bannerPOJO.setPackageId(object.getString("packageId"));

                    if (object.has("promoApp"))
                        bannerPOJO.setPromoApp(object.getString("promoApp"));

                    if (object.has("icon"))
                        bannerPOJO.setIcon(imageBaseUrl + object.getString("icon"));

                    mAlBanner.add(bannerPOJO);
                }

            }

            // Reached only if the whole document parses. Any JSONException, such as a missing
            // imageUrl or packages, skips the callback, so the listener gets either the full list
            // or nothing.
            mBannerListener.onLoadingBannersFinish(mAlBanner);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
