/*
 * Clears the app cache by deleting files before the folders that hold them, depth-first; errors
 * are swallowed and the caller gets no result.
 */
package com.valneza.telecaller.singleton

import android.content.Context

import java.io.File

@Suppress("JoinDeclarationAndAssignment")
object Background{
    @JvmStatic
    fun deleteCache(context: Context?) {
        try {
            val dir = context?.cacheDir
            dir?.let { deleteDir(it) }
        } catch (e: Exception) {
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            var success: Boolean
            try {
                val children: Array<String>? = dir.list()
                children?.let {
                    for (aChildren in it) {
                        // File.delete only removes empty directories, so children go first; the
                        // first failure stops the walk and leaves later siblings in place.
                        success = deleteDir(File(dir, aChildren))
                        if (!success) {
                            return false
                        }
                    }
                }
                // This removes the cache directory itself too.
                return dir.delete()
            }
           catch (e:Exception){
                e.printStackTrace()
                return false
            }
        }
        // Missing paths return false.
        return if (dir != null && dir.isFile) {
            dir.delete()
        } else false
    }


}
