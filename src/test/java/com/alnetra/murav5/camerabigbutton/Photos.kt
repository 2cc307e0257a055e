package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File

// Writes JPEG photos into the folder that ExistingImageReader reads.
fun writePhotos(context: Context, vararg names: String, width: Int = 40): List<File> {
    // Each test has a folder of its own, but FileProvider keeps the roots it found first.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // The !! fails the test at once when no external files folder is available.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    // Each photo is a width × 30 JPEG at quality 90; decoded widths tell the large photo from the
    // others.
    return names.map { name ->
        File(dir, name).also { file ->
            file.outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }
}
