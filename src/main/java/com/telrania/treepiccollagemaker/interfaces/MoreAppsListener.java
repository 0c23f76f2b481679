/*
 * Callback that receives parsed promoted-app entries along with the reference code of the request
 * that produced them.
 */
package com.telrania.treepiccollagemaker.interfaces;

import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO;

import java.util.ArrayList;

public interface MoreAppsListener {
    public void onLoadingMoreAppsFinish(ArrayList<MoreAppPOJO> apps,int refCode);
}
