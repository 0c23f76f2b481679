package com.telrania.treepiccollagemaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrania.treepiccollagemaker.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers the screens share: the network check, the app font, and bitmaps kept by name in the
 * app's internal storage (PNG, so erased areas stay transparent).
 */
public class MyUtils {
    private Context mContext;

    public MyUtils(Context context) {
        mContext = context;
    }

    /**
     * True only when there is an active network and it is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Applies the app font, assets/&lt;text_font&gt;.ttf, to every TextView (buttons included)
     * in the view's tree.
     */
    public void setFont(View view) {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                mContext.getString(R.string.text_font) + ".ttf");
        applyFont(view, typeface);
    }

    private void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Returns the bitmap saved under this name, or null when none is saved.
     */
    public Bitmap loadBitmapFromInternalStorage(String name) {
        try (FileInputStream in = mContext.openFileInput(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves the bitmap under this name, replacing any bitmap saved under it before.
     */
    public void saveImageToInternalStorage(Bitmap bitmap, String name) {
        try (FileOutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view, at its laid-out size, into a new bitmap.
     */
    public Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
