package com.alrinia.carlauncher.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageStorage {

    private const val MAX_DIMENSION = 2048

    fun wallpaperFile(context: Context, version: Int): File =
        File(imagesDir(context), "wallpaper_$version.jpg")

    fun logoFile(context: Context, version: Int): File =
        File(imagesDir(context), "logo_$version.png")

    /**
     * Stores the image at [uri] in internal storage at version [newVersion], then deletes older
     * wallpapers. Returns true on success.
     */
    suspend fun saveWallpaper(context: Context, uri: Uri, newVersion: Int): Boolean {
        val target = wallpaperFile(context, newVersion)
        val ok = saveImage(context, uri, target, Bitmap.CompressFormat.JPEG)
        // Old versions are removed only after the new file is written, so a failed save leaves the
        // previous image in place.
        if (ok) deleteOldVersions(context, "wallpaper_", newVersion)
        return ok
    }

    /** Stores the image at [uri] in internal storage at version [newVersion], then deletes older logos. */
    suspend fun saveLogo(context: Context, uri: Uri, newVersion: Int): Boolean {
        val target = logoFile(context, newVersion)
        val ok = saveImage(context, uri, target, Bitmap.CompressFormat.PNG)
        if (ok) deleteOldVersions(context, "logo_", newVersion)
        return ok
    }

    /** Removes all stored logo files. */
    fun deleteLogo(context: Context) {
        imagesDir(context).listFiles { f -> f.name.startsWith("logo_") }?.forEach { it.delete() }
    }

    /**
     * Decodes the image at [uri], halving its resolution until both sides fit within
     * [MAX_DIMENSION], and writes it to [target] in [format]. Any failure yields false.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun saveImage(
        context: Context,
        uri: Uri,
        target: File,
        format: Bitmap.CompressFormat,
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // Reads only the dimensions without allocating pixels, so an oversized image cannot
            // exhaust memory before the sample size is chosen.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val boundsStream = context.contentResolver.openInputStream(uri) ?: return@withContext false
            boundsStream.use { BitmapFactory.decodeStream(it, null, opts) }

            var sampleSize = 1
            // Doubles the sample size until both sides fit, since BitmapFactory rounds
            // inSampleSize down to a power of two. Example: a 5000x3000 image needs 4, giving
            // 1250x750.
            while (opts.outWidth / sampleSize > MAX_DIMENSION || opts.outHeight / sampleSize > MAX_DIMENSION) {
                sampleSize *= 2
            }

            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // Opens a second stream because the bounds pass consumed the first; a null stream or
            // undecodable data yields false.
            val bitmap = context.contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
                ?: return@withContext false

            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            target.outputStream().use { bitmap.compress(format, 90, it) }
            bitmap.recycle()
            true
        } catch (_: Throwable) {
            false
        }
    }

    private fun deleteOldVersions(context: Context, prefix: String, currentVersion: Int) {
        // Keeps only files whose name holds "_<version>.". Any other file with the prefix is
        // deleted.
        imagesDir(context).listFiles { f ->
            f.name.startsWith(prefix) && !f.name.contains("_$currentVersion.")
        }?.forEach { it.delete() }
    }

    /**
     * Creates the directory on every access so writes and listings never hit a missing folder.
     */
    private fun imagesDir(context: Context): File =
        File(context.filesDir, "images").also { it.mkdirs() }
}
