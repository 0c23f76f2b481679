// Stand-in for the image picker library's com.esafirm.imagepicker.features.ImagePickerMode (not
// served to this build).
package com.esafirm.imagepicker.features

enum class ImagePickerMode {
    SINGLE,
    MULTIPLE
}
