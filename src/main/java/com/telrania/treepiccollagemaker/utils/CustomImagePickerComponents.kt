package com.telrania.treepiccollagemaker.utils

import android.content.Context
import com.esafirm.imagepicker.features.ImagePickerComponents
import java.io.File

/**
 * The picker components the editors install before each pick: picked images that are not plain
 * files are copied into the app's cache dir when useCacheDir is set, else into its files dir.
 */
class CustomImagePickerComponents(context: Context, useCacheDir: Boolean) : ImagePickerComponents {
    override val imageDir: File = if (useCacheDir) context.cacheDir else context.filesDir
}
