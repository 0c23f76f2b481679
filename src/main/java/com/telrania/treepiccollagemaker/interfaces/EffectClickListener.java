/*
 * Callback that receives the GPUImage filter chosen in the effects list.
 */
package com.telrania.treepiccollagemaker.interfaces;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface EffectClickListener {
    public void onEffectClicked(GPUImageFilter filter);
}
