// Stand-in for the image picker library's com.esafirm.imagepicker.features.ImagePickerComponents
// (not served to this build), reduced to what this stand-in's picker uses.
package com.esafirm.imagepicker.features

import java.io.File

interface ImagePickerComponents {
    /** Folder a picked content uri is copied into, so that its Image has a readable path. */
    val imageDir: File
}
