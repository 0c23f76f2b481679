package com.telrania.treepiccollagemaker.interfaces;

/**
 * Receives the tapped position in the frame grid; server frames follow the bundled ones.
 */
public interface FrameClickListener {
    public void onFrameClick(int position);
}
