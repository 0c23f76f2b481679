/*
 * Decodes images from a resource, a file path or an existing bitmap and scales them to fit inside
 * a target box while keeping the aspect ratio. Each public resizeBitmap first stores the target
 * size in the mutable fields, because decoding and resize both read it. Decoding uses power-of-two
 * subsampling, and file images are turned upright from their EXIF orientation. resize then scales
 * the image and leaves centering offsets in mXOffset and mYOffset for the caller to read
 * afterward.
 */
package com.telrania.treepiccollagemaker.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import java.io.IOException

class BitmapResizer {
    /**
     * Target box that resize reads; each resizeBitmap call sets it first, so a later call on the
     * same instance overwrites it.
     */
    var mTargetWidth: Int = 0
    var mTargetHeight: Int = 0
    /**
     * Half the leftover space between the scaled bitmap and the target box, computed in resize and
     * meant to be read after a resize call to center the result.
     */
    var mXOffset = 0f
    var mYOffset = 0f

    fun resizeBitmap(res: Resources, resId: Int, targetWidth: Int, targetHeight: Int): Bitmap {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight
        return resize(decodeSampledBitmapFromResource(res, resId, targetWidth, targetHeight))
    }

    /** Null when the file can't be decoded as an image. */
    fun resizeBitmap(path: String, targetWidth: Int, targetHeight: Int): Bitmap? {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight
        return decodeSampledBitmapFromPath(path)
    }

    fun resizeBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight
        return resize(bitmap)
    }

    private fun decodeSampledBitmapFromPath(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeFile(path, options)

        // If the bounds pass could not read the file, outWidth and outHeight are not positive, so
        // the sample size stays 1 and the decode below returns null.
        options.inSampleSize = calculateInSampleSize(options, mTargetWidth, mTargetHeight)
        options.inJustDecodeBounds = false

        var bitmap = BitmapFactory.decodeFile(path, options) ?: return null

        // rotate
        val rotation = getRotation(path)
        // An extra rotated bitmap is made only for a positive EXIF rotation; resize runs either
        // way.
        bitmap = if (rotation > 0) {
            resize(getRotatedBitmap(rotation, bitmap))
        } else {
            resize(bitmap)
        }

        return bitmap
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int,
                                      reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Example: 4000x3000 with a 1000x1000 request halves to 2000x1500; at 1 both halves pass
        // so it becomes 2, then 1000 and 750 fail, giving 2 and a 2000x1500 decode.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun decodeSampledBitmapFromResource(res: Resources, resId: Int,
                                                reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    /**
     * Rotates about the centre; createBitmap with the matrix sizes the new bitmap to the rotated
     * bounds, so 90 and 270 swap width and height.
     */
    private fun getRotatedBitmap(rotation: Int, origin: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat(), (origin.width / 2).toFloat(),
                (origin.height / 2).toFloat())
        return Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, true)
    }

    /**
     * 叺ウの多いほうは目標値に合わせてセンタリング.
     */
    private fun resize(origin: Bitmap): Bitmap {
        var scaled: Bitmap
        try {
            // Landscape or square images scale by width and portrait ones by height; truncating to
            // Int keeps that side at or under its target.
            scaled = if (origin.width >= origin.height) {
                // 横長
                // 幅を基準に
                val ratio = mTargetWidth.toFloat() / origin.width.toFloat()
                Bitmap.createScaledBitmap(origin, (origin.width.toFloat() * ratio).toInt(),
                        (origin.height.toFloat() * ratio).toInt(), false)
            } else {
                // 縦長
                // 高さを基準に
                val ratio = mTargetHeight.toFloat() / origin.height.toFloat()
                Bitmap.createScaledBitmap(origin, (origin.width * ratio).toInt(),
                        (origin.height * ratio).toInt(), false)
            }

            // 目標値からの差を取得
            mXOffset = (mTargetWidth - scaled.width) / 2f
            mYOffset = (mTargetHeight - scaled.height) / 2f

            val width = scaled.width.toFloat()
            val height = scaled.height.toFloat()
            // A negative offset means the other side still overflows the box, so both sides shrink
            // by the same ratio; e.g. target 100x50 and a 300x200 source scale to 100x66, yOffset
            // becomes -8, then the result is 75x50.
            if (mXOffset < 0f || mYOffset < 0f) {
                // どちらかがマイナス値 = はみだし
                if (mXOffset < 0f) {
                    // 幅を目標値まで縮め、高さも同じ比率で縮める
                    scaled = Bitmap.createScaledBitmap(scaled, (width - -mXOffset * 2f).toInt(),
                            (height - -(height / (width / mXOffset)) * 2f).toInt(), false)
                } else {
                    // 高さを目標値まで縮め、幅も同じ比率で縮める
                    scaled = Bitmap.createScaledBitmap(scaled, (width - -(width / (height / mYOffset)) * 2f).toInt(),
                            (height - -mYOffset * 2f).toInt(), false)
                }
            }
        } catch (e: IllegalArgumentException) {
            // createScaledBitmap rejects sizes that are not positive, for example from a zero
            // target, so the source comes back unscaled.
            return origin
        }


        return scaled
    }

    private fun getRotation(path: String): Int {
        try {
            val exif = ExifInterface(path)

            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            // Flipped and transposed orientations fall through to 0, as does a file whose EXIF
            // cannot be read.
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return 0
    }
}
