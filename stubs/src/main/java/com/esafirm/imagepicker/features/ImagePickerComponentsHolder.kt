// Stand-in for the image picker library's com.esafirm.imagepicker.features.ImagePickerComponentsHolder
// (not served to this build).
package com.esafirm.imagepicker.features

import android.content.Context
import java.io.File

/** Holds the components the next picks use; until some are set, copies go to the cache dir. */
object ImagePickerComponentsHolder {
    private var internalComponents: ImagePickerComponents? = null

    fun setInternalComponent(components: ImagePickerComponents) {
        internalComponents = components
    }

    internal fun imageDir(context: Context): File = internalComponents?.imageDir ?: context.cacheDir
}
