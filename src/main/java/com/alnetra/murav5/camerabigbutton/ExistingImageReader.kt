package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.os.Environment
import java.io.File

class ExistingImageReader {

    /**
     * The .jpg files of the app's pictures folder, read from disk at each call and sorted by name,
     * so that an index names the same photo in every list read from here.
     */
    fun readCBBImages(context: Context): ArrayList<File> {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // A null folder, when external storage is not available, reads as no photos; subfolders
        // and non-.jpg files are skipped.
        val files = dir?.listFiles { file -> file.isFile && file.name.endsWith(".jpg") }.orEmpty()
        return ArrayList(files.sortedBy { it.name })
    }

    fun readCBBSingleImage(context: Context, index: Int): File {
        // The index points into a fresh read, so a file added or removed since an earlier list
        // shifts it; an index out of range throws.
        return readCBBImages(context)[index]
    }

    fun deleteImageFile(context: Context, index: Int) {
        deleteImageFileFromName(readCBBSingleImage(context, index))
    }

    fun deleteImageFileFromName(file: File) {
        file.delete()
    }
}
