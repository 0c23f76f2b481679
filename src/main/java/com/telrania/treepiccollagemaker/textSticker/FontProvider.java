/*
 * Turns one of a fixed list of font names into a Typeface read from the assets, caching each one
 * so later requests reuse it.
 */
package com.telrania.treepiccollagemaker.textSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts offered for text stickers: each name has a file assets/<name>.ttf.
 */
public class FontProvider {
    /**
     * Arrays.asList gives a fixed-size list, so callers of getFontNames cannot add or remove names
     * through it.
     */
    private static final List<String> FONT_NAMES =
            Arrays.asList("sans", "serif", "mono", "condensed", "light");

    private final Resources mResources;
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        mResources = resources;
    }

    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = mTypefaces.get(name);
        if (typeface == null) {
            // Any name is accepted, not only the listed ones; for example, "mono" reads mono.ttf
            // from the assets root.
            typeface = Typeface.createFromAsset(mResources.getAssets(), name + ".ttf");
            mTypefaces.put(name, typeface);
        }
        return typeface;
    }
}
