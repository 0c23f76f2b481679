// Stand-in for the image picker library's com.esafirm.imagepicker.features.ImagePickerConfig and its
// builder function (not served to this build): only the settings the app sets.
package com.esafirm.imagepicker.features

/**
 * What to pick. The system picker this stand-in opens honours [mode] (several images only in
 * MULTIPLE) and [limit] (at most that many are returned). It has no counterpart for the other
 * settings, which are kept only so the app's configs compile.
 */
class ImagePickerConfig {
    var mode: ImagePickerMode = ImagePickerMode.MULTIPLE
    var limit: Int = Int.MAX_VALUE
    var returnMode: ReturnMode = ReturnMode.NONE
    var isFolderMode: Boolean = false
    var isIncludeVideo: Boolean = false
    var isOnlyVideo: Boolean = false
    var isIncludeAnimation: Boolean = false
    var isShowCamera: Boolean = true
    var isReturnAfterFirst: Boolean = false
    var isAlwaysShowDoneButton: Boolean = false
    var language: String? = null
}

/** Builds a config: `ImagePickerConfig { mode = ...; limit = ... }`. */
fun ImagePickerConfig(builder: ImagePickerConfig.() -> Unit): ImagePickerConfig =
    ImagePickerConfig().apply(builder)
