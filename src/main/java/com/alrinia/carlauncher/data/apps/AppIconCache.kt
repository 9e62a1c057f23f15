package com.alrinia.carlauncher.data.apps

import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

/**
 * LRU cache for decoded launcher icons, so rescans don't re-render every icon.
 *
 * Size budget: 32 MiB. Each icon is rendered at 128x128 ARGB_8888 (64 KiB), so
 * this holds about 512 icons.
 */
class AppIconCache {

    private val cache = object : LruCache<String, ImageBitmap>(MAX_SIZE_BYTES) {
        // Size is measured in bytes, matching the 32 MiB budget: a 128x128 icon counts 65,536.
        override fun sizeOf(key: String, value: ImageBitmap): Int =
            value.width * value.height * 4 // ARGB_8888
    }

    fun get(packageName: String): ImageBitmap? = cache.get(packageName)

    fun put(packageName: String, drawable: Drawable): ImageBitmap {
        // Every icon is scaled to 128x128 so each entry costs the same and the budget holds about
        // 512.
        val bitmap = drawable.toBitmap(
            width = ICON_SIZE_PX,
            height = ICON_SIZE_PX
        ).asImageBitmap()
        cache.put(packageName, bitmap)
        return bitmap
    }

    fun invalidate(packageName: String) {
        // Removing a missing key is a no-op.
        cache.remove(packageName)
    }

    private companion object {
        const val MAX_SIZE_BYTES = 32 * 1024 * 1024
        const val ICON_SIZE_PX = 128
    }
}
