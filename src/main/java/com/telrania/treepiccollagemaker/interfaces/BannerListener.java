/*
 * Callback that receives the filtered banner list once the remote banner data is parsed.
 */
package com.telrania.treepiccollagemaker.interfaces;

import com.telrania.treepiccollagemaker.pojos.BannerPOJO;

import java.util.ArrayList;

public interface BannerListener {
    public void onLoadingBannersFinish(ArrayList<BannerPOJO> banners);
}
