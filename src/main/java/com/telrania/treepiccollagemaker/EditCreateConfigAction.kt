/*
 * Fills in an image picker configuration for the edit screen when the picker library calls it with
 * its config. Most settings match the collage version, apart from the locale string and the
 * selection cap. The cap comes from the activity's mImageCount at the moment of the call. The
 * constructor takes the activity before the exclude flag, the reverse of the collage version, so
 * positional callers must keep that order. The activity's images list is read at call time and
 * used either to hide images or to preselect them.
 */
package com.telrania.treepiccollagemaker

import android.graphics.Color
import android.os.Environment
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.toFiles

internal class EditCreateConfigAction(
        private val isSingleMode: Boolean,
        private val returnAfterCapture: Boolean,
        private val folderMode: Boolean,
        private val includeVideo: Boolean,
        private val onlyVideo: Boolean,
        private val activity: EditActivity,
        private val isExclude: Boolean
) : (@JvmSuppressWildcards ImagePickerConfig) -> Unit {
    override fun invoke(config: ImagePickerConfig) {
        config.mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        config.language = "in"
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
        // The count is read fresh on every call: if mImageCount is 3 when the picker opens, at
        // most three images can be picked.
        config.limit = activity.mImageCount
        config.showCamera = false
        config.savePath = ImagePickerSavePath("Camera")
        config.savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)

        if (isExclude) {
            config.excludedImages = activity.images.toFiles()
        } else {
            config.selectedImages = activity.images
        }
    }
}
