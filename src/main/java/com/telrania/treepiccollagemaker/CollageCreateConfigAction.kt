/*
 * Fills in an image picker configuration for the collage screen when the picker library calls this
 * object as a function with its config. The constructor flags set single or multiple selection,
 * the capture return mode, folder browsing and video handling. The titles, theme and a fixed cap
 * of four images do not vary. The activity's images list is read only when the call happens, so it
 * must already hold the images to hide or preselect by then.
 */
package com.telrania.treepiccollagemaker

import android.graphics.Color
import android.os.Environment
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.toFiles

internal class CollageCreateConfigAction(
        private val isSingleMode: Boolean,
        private val returnAfterCapture: Boolean,
        private val folderMode: Boolean,
        private val includeVideo: Boolean,
        private val onlyVideo: Boolean,
        private val isExclude: Boolean,
        private val activity: CollageActivity
) : (@JvmSuppressWildcards ImagePickerConfig) -> Unit {
    override fun invoke(config: ImagePickerConfig) {
        config.mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        config.language = "en"
        config.theme = R.style.AppTheme
        config.returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
        config.folderMode = folderMode
        config.includeVideo = includeVideo
        config.onlyVideo = onlyVideo
        config.arrowColor = Color.WHITE
        config.folderTitle = "Folder"
        config.imageTitle = "Tap to select"
        config.doneButtonText = "DONE"
        config.showDoneButtonAlways = true
        // This cap is fixed, unlike the edit screen's, which reads its cap from the activity on
        // each call.
        config.limit = 4
        config.showCamera = false
        config.savePath = ImagePickerSavePath("Camera")
        config.savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)

        // The two branches never combine: the same images are either hidden from the picker or
        // shown already checked.
        if (isExclude) {
            config.excludedImages = activity.images.toFiles()
        } else {
            config.selectedImages = activity.images
        }
    }
}
