/*
 * Callback that receives a JSON object, either downloaded or read from local storage.
 */
package com.telrania.treepiccollagemaker.interfaces;

import org.json.JSONObject;

public interface JsonListener {
    public void onJsonFetched(JSONObject response);
}
