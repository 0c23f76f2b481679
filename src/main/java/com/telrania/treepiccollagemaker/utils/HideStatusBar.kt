package com.telrania.treepiccollagemaker.utils

import android.app.Activity
import android.view.WindowManager

object HideStatusBar {

    /**
     * Runs the screen full screen, without the status bar. Called in onCreate before
     * setContentView.
     */
    @JvmStatic
    fun hideStatusBar(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
