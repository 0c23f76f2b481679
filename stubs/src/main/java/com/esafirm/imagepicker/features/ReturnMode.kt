// Stand-in for the image picker library's com.esafirm.imagepicker.features.ReturnMode (not served
// to this build): only the values the app sets.
package com.esafirm.imagepicker.features

enum class ReturnMode {
    NONE,
    ALL
}
