package com.telrania.treepiccollagemaker.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a fetched JSON file and its server change tag in internal storage, as "<file>.json" and
 * "<file>.tag", so JsonFetching can reuse the JSON while the server's tag is unchanged.
 */
public class SaveJson {

    /**
     * True when a tag is saved for this file and equals the given one.
     */
    public boolean checkJsonChangeTag(String fileName, String changeTag, Context context) {
        String savedTag = readFile(fileName + ".tag", context);
        return savedTag != null && savedTag.equals(changeTag);
    }

    /**
     * The saved JSON, or null when none is saved or it cannot be read.
     */
    public JSONObject getJsonFromInternalStorage(String fileName, Context context) {
        String json = readFile(fileName + ".json", context);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the JSON first and its tag after it, so a saved tag always has its JSON.
     */
    public void saveJsonToInternalStorage(String fileName, String changeTag, JSONObject json, Context context) {
        if (writeFile(fileName + ".json", json.toString(), context)) {
            writeFile(fileName + ".tag", changeTag, context);
        }
    }

    private String readFile(String name, Context context) {
        try (FileInputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private boolean writeFile(String name, String text, Context context) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
