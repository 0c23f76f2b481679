// Stand-in for the image picker library's com.esafirm.imagepicker.model.Image (not served to this
// build): only the member the app reads.
package com.esafirm.imagepicker.model

/** One picked image; [path] is a readable file. */
class Image(val path: String)
