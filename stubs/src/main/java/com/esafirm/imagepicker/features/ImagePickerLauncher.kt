// Stand-in for the image picker library's com.esafirm.imagepicker.features.ImagePickerLauncher and
// registerImagePicker (not served to this build). Instead of the library's own picker screens it
// opens the system picker (Intent.ACTION_GET_CONTENT for image/*).
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePickerLauncher internal constructor(
    private val resultLauncher: ActivityResultLauncher<ImagePickerConfig>
) {
    /** Opens the system picker for [config]; the registered callback gets the picked images. */
    fun launch(config: ImagePickerConfig) {
        resultLauncher.launch(config)
    }
}

/**
 * Registers the picker on this activity (call it while the activity is constructed, as activity
 * results require). [callback] gets at most the config's `limit` images, each with a readable file
 * path, or an empty list when the pick is cancelled.
 */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher {
    val resultLauncher = registerForActivityResult(PickImagesContract()) { uris ->
        callback(uris.map { toImage(this, it) })
    }
    return ImagePickerLauncher(resultLauncher)
}

private class PickImagesContract : ActivityResultContract<ImagePickerConfig, List<Uri>>() {
    // The limit of the last launch; the system picker cannot enforce it, so the result is cut.
    private var limit = Int.MAX_VALUE

    override fun createIntent(context: Context, input: ImagePickerConfig): Intent {
        limit = input.limit
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        if (input.mode == ImagePickerMode.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyList()
        val uris = ArrayList<Uri>()
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                uris.add(clipData.getItemAt(i).uri)
            }
        } else {
            intent.data?.let { uris.add(it) }
        }
        return uris.take(limit)
    }
}

/** A file uri is used as is; a content uri is copied, under its display name, into a file. */
private fun toImage(context: Context, uri: Uri): Image {
    if (uri.scheme == ContentResolver.SCHEME_FILE) return Image(uri.path!!)
    val resolver = context.contentResolver
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        ?: uri.lastPathSegment
        ?: "image"
    // The display name ends the file's name, so its extension (which the app checks) is kept.
    val file = File.createTempFile("picked_", "_$name", ImagePickerComponentsHolder.imageDir(context))
    resolver.openInputStream(uri)!!.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    }
    return Image(file.path)
}
