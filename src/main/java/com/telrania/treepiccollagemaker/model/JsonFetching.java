/*
 * Fetches a JSON document chosen by an integer reference code and hands it to a JsonListener.
 * Construction starts the work at once. A Parse query finds the matching AppXML record, and its
 * change tag decides whether a copy cached under the given file name is reused or the record's
 * attached file is downloaded with a Volley GET. Downloaded JSON is cached before delivery when a
 * file name was given. Without a file name, every construction downloads.
 */
package com.telrania.treepiccollagemaker.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.treepiccollagemaker.interfaces.JsonListener;
import com.telrania.treepiccollagemaker.utils.MyApplication;
import com.telrania.treepiccollagemaker.utils.SaveJson;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

public class JsonFetching {
    private int mRefcode;
    private Context mContext;
    private JsonListener mJsonListener;
    /**
     * Change tag read from the server record; it is passed to SaveJson both for the cache check
     * and when saving.
     */
    private String mJsonChangeTag;
    /**
     * Cache file name; null turns off both the cache lookup and the saving.
     */
    private String mFileName;
    private SaveJson mSaveJson;
    private String mUrl;

    public JsonFetching(Context context, int refcode, String fileName, JsonListener jsonListener) {
        mContext = context;
        mJsonListener = jsonListener;
        mRefcode = refcode;
        mFileName = fileName;
        fetchJsonObject();
    }

    public JsonFetching(Context context, int refcode, JsonListener jsonListener) {
        mContext = context;
        mJsonListener = jsonListener;
        mRefcode = refcode;
        mFileName = null;
        fetchJsonObject();
    }

    /**
     * Runs entirely asynchronously. The listener is called at most once, and not at all if the
     * query, the download or the parsing fails, because every error path only logs or does
     * nothing.
     */
    private void fetchJsonObject() {
        mSaveJson = new SaveJson();
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            // Only the file and the change tag are requested; refCode narrows the query, and
            // getFirstInBackground takes the first match.
            query.selectKeys(Arrays.asList(new String[]{"jsonFile", "jsonChangeTag"}));
            query.whereEqualTo("refCode", mRefcode);
            query.getFirstInBackground((object, e) -> {
                if (e == null) {
                    try {
                        mJsonChangeTag = String.valueOf(object.get("jsonChangeTag"));
                        // The cached copy is used only when a file name exists and
                        // SaveJson.checkJsonChangeTag accepts the server tag for it; otherwise the
                        // code falls through to a download.
                        if (mFileName != null && mSaveJson.checkJsonChangeTag(mFileName, mJsonChangeTag, mContext)) {
                            mJsonListener.onJsonFetched(mSaveJson.getJsonFromInternalStorage(mFileName, mContext));
                        } else {
                            ParseFile pf = (ParseFile) object.get("jsonFile");
                            mUrl = pf.getUrl();
                            Log.i("serverUrl", " +" + mUrl);
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                                    (Request.Method.GET, mUrl, null, response -> {
                                        // Saving before notifying lets a later fetch with the same
                                        // file name be served from storage.
                                        if (mFileName != null ) {
                                            //save json in Internal Storage
                                            mSaveJson.saveJsonToInternalStorage(mFileName, mJsonChangeTag, response, mContext);
                                        }
                                        mJsonListener.onJsonFetched(response);
                                    }, error -> {
                                    });
                            MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

}
