package com.telrania.treepiccollagemaker.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The colour effects: each type is a tone curve read from a Photoshop curves file in assets,
 * named after the type without "ACV_" in lower case (ACV_AIMEI reads aimei.acv).
 */
public class GPUImageFilterTools {

    public enum FilterType {
        ACV_AIMEI,
        ACV_DANHUANG,
        ACV_DANLAN,
        ACV_FUGU,
        ACV_GAOLENG,
        ACV_HUAIJIU,
        ACV_JIAOPIAN,
        ACV_KEAI,
        ACV_LOMO,
        ACV_MORENJIAQIANG,
        ACV_NUANXIN,
        ACV_QINGXIN,
        ACV_RIXI,
        ACV_WENNUAN,
        ACV_CURVES01,
        ACV_CURVES02,
        ACV_CURVES03,
        ACV_AQUA,
        ACV_ARROW,
        ACV_BERRY,
        ACV_GREEN,
        ACV_MIXED,
        ACV_YELLOW,
        ACV_ZEEBRA
    }

    public static GPUImageToneCurveFilter createFilterForType(Context context, FilterType type) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        String fileName = type.name().substring("ACV_".length()).toLowerCase(Locale.ROOT) + ".acv";
        try {
            // The filter reads the curves and closes the stream.
            filter.setFromCurveFileInputStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }
}
