package com.telrania.treepiccollagemaker.utils

import java.io.File
import java.io.FileFilter

/**
 * Accepts files whose extension, in any case, names an image format. The callers build it for the
 * file they then pass to accept().
 */
class ImageFileFilter(file: File) : FileFilter {

    override fun accept(file: File): Boolean {
        return file.extension.lowercase() in IMAGE_EXTENSIONS
    }

    companion object {
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    }
}
