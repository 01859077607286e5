/*
 * Writes base64 payloads to shared storage, finds and deletes them, and starts the pickers, camera
 * and signature screen used for attachments. On Android Q and later it works through MediaStore
 * rows whose relative path sits under the Documents directory. Older versions write straight into
 * folders on external storage and hand out content Uris through the FileProvider authority. A
 * camera capture runs from openIntentChooser through the permission check to
 * dispatchTakePictureIntent, which creates the target with one of the createImageFile overloads
 * and records it in capturedImagePath. The caller reads that value back with
 * returnCapturedImagePath once the result arrives, so the same instance must both start the
 * capture and be asked for the path.
 */
package com.valneza.telecaller.scopeStorage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

class AccessMediaStorage {
    lateinit var context: Context
    /**
     * Starts empty. Before Q it holds an absolute file path, but on Q and later it holds only the
     * display name of the inserted MediaStore row.
     */
    var capturedImagePath: String = ""

    /**
     * These request codes come back in the calling Activity's onActivityResult. The image, video,
     * audio and document choices all share pickFileRequest, so that code alone cannot tell them
     * apart.
     */
    val pickFileRequest = 1
    val cameraPickRequest = 2
    val digitalSignature = 3
    /**
     * Passed to requestPermissions, so the user's answer reaches the Activity's
     * onRequestPermissionsResult under this code.
     */
    val permissionRequestCode = 4

    fun getInstance(mcontext: Context): AccessMediaStorage {
        context = mcontext
        return AccessMediaStorage()
    }

    /**
     * Checks the same permission that requestPermissionForAccessMedia asks for on each side of the
     * Q split, so a grant from that request satisfies this check.
     */
    private fun checkPermissionForAccessMedia(context: Context): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION)
            } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        return if (permission == PackageManager.PERMISSION_GRANTED) true else false
    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context.
     */
    private fun requestPermissionForAccessMedia(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION),
                permissionRequestCode
            )
            } else {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                permissionRequestCode
            )
            }
    }

    /**
     * Decodes base64String and writes the bytes to fileName inside a folderName subfolder, then
     * returns that File. Failures while opening or writing the stream propagate as IOException.
     */
    @Throws(IOException::class)
    fun createFolderAndFile(context: Context, folderName: String, fileName: String, base64String: String): File {
        val filenameArray = fileName.split(".")
        // Takes the text after the first dot, so "report.v2.pdf" yields "v2". A name with no dot
        // throws IndexOutOfBoundsException here.
        val extension = filenameArray[1]

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val mediaCollection: Uri =
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val newFileDetail = ContentValues().apply {

                put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName)
                put(MediaStore.Files.FileColumns.MIME_TYPE, extension)
                put(MediaStore.Files.FileColumns.RELATIVE_PATH, (Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" +folderName+"/"))
            }

            // The row is inserted first so MediaStore creates the entry at the relative path.
            // getPathOfFile then finds it by relative path and display name to get a filesystem
            // path to write to. If the insert or the lookup yields nothing, the `!!` below throws
            // NullPointerException.
            context.contentResolver.insert(mediaCollection, newFileDetail)
            val pathOfFile = getPathOfFile(context, fileName, folderName)
            val file = File(pathOfFile!!)

            FileProvider.getUriForFile(
                context, "com.valneza.telecaller.provider",
                file
            )
            // A malformed base64 string makes decode throw IllegalArgumentException before any
            // stream is opened.
            val bytes = Base64.decode(base64String, Base64.DEFAULT)
            val outputStream: OutputStream = DataOutputStream(FileOutputStream(file))
            outputStream.write(bytes)
            outputStream.flush()
            outputStream.close()

            return file
            } else {
            // Before Q the folder is built from the external storage root. mkdirs also creates any
            // missing parent levels.
            val folder = File(Environment.getExternalStorageDirectory().toString() + "/SangamMobileCRM/" + folderName+"/")
            if (!folder.exists()) {
                folder.mkdirs()// create all nonexistent parent directories too
            }
            val bytes = Base64.decode(base64String, Base64.DEFAULT)
            val file = File(folder, fileName)
            val outputStream: OutputStream = DataOutputStream(FileOutputStream(file))
            outputStream.write(bytes)
            outputStream.flush()
            outputStream.close()

            // file1 names the same path as file, so after a successful write exists() is true and
            // createNewFile is skipped.
            val file1 = File(Environment.getExternalStorageDirectory().toString() + "/SangamMobileCRM/" + folderName+"/" + fileName)
            if (!file1.exists()) {
                try {
                    file1.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            return file1
        }
    }


    /**
     * On Q and later, inserts a row whose display name is folderName and returns its Uri, or null
     * if the insert fails. Before Q, it makes the directory and returns a FileProvider Uri for it.
     */
    fun createFolder(context: Context, folderName: String): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri: Uri?

            val mediaCollection: Uri =
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val newFileDetail = ContentValues().apply {

                put(MediaStore.Files.FileColumns.DISPLAY_NAME, folderName)
                put(MediaStore.Files.FileColumns.RELATIVE_PATH,(Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + folderName))
            }

            uri = context.contentResolver.insert(mediaCollection, newFileDetail)

            return uri

        } else {
            val folder = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/App For TeleCaller/" + folderName + "/"
            )
            if (!folder.exists()) {
                // mkdir creates only the last path level and its result is not checked.
                folder.mkdir()
            }
            // getUriForFile throws IllegalArgumentException if the folder lies outside the paths
            // configured for this provider authority.
            val imageUri = FileProvider.getUriForFile(
                context, "com.valneza.telecaller.provider",
                folder
            )
            return imageUri
        }

    }


    /**
     * The index i in the click handler follows the order of the six labels below. fieldName is
     * used only by the Signature choice.
     */
    fun openIntentChooser(context: Activity, fieldName: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Choose Attachment Type")
            .setItems(
                arrayOf<CharSequence>(
                    "Image",
                    "Video",
                    "Audio",
                    "Document",
                    "Camera",
                    "Signature"
                )
            ) { dialog, i ->
                when (i) {
                    0 ->{

                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        intent.action = Intent.ACTION_GET_CONTENT
                        context.startActivityForResult(
                            Intent.createChooser(
                                intent,
                                "Select Picture"
                            ), pickFileRequest
                        )

                    }
                    1 -> {
                        // As with the image choice, the action is overwritten to
                        // ACTION_GET_CONTENT, and here only a single item may be picked.
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "video/*"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        intent.action = Intent.ACTION_GET_CONTENT
                        context.startActivityForResult(
                            Intent.createChooser(
                                intent,
                                "Select Video"
                            ), pickFileRequest
                        )
                    }
                    2 -> {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "audio/*"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        intent.action = Intent.ACTION_GET_CONTENT
                        context.startActivityForResult(
                            Intent.createChooser(
                                intent,
                                "Select Audio"
                            ), pickFileRequest
                        )
                    }
                    3 -> {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "application/*"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        intent.action = Intent.ACTION_GET_CONTENT
                        context.startActivityForResult(
                            Intent.createChooser(intent, "Select Document"),
                            pickFileRequest
                        )
                    }
                    4 -> {

                        // The camera starts only when the permission is already granted. Otherwise
                        // only the request is made, and nothing here resumes the capture after a
                        // grant, so the user has to choose Camera again.
                        val permission = checkPermissionForAccessMedia(context)
                        if (permission) {
                            dispatchTakePictureIntent(context)
                        } else {
                            requestPermissionForAccessMedia(context)
                        }

                    }

                    5 -> {
                        // The signature screen's result returns under digitalSignature, and the
                        // field name is passed along as the "field_name" extra.
                        val intent =  Intent(context, SignatureActivity::class.java)
                        intent.putExtra("field_name",fieldName)
                        context.startActivityForResult(intent, digitalSignature)
                    }
                }
            }
        builder.create().show()
    }

    /**
     * If no installed app handles ACTION_IMAGE_CAPTURE, resolveActivity returns null and nothing
     * happens.
     */
    private fun dispatchTakePictureIntent(context: Activity) {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context.packageManager) != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Create the File where the photo should go

                val photoFile1: Uri? = createImageFile(context)
                // Continue only if the File was successfully created
                if (photoFile1 != null) {
                    // The toast appears once the MediaStore row exists, before the camera app has
                    // written anything to it.
                    ToastMsgCustom.ShowSuccessMsg(context,"File Created Successfully..")
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        photoFile1
                    )
                    // The camera writes into the MediaStore row given as EXTRA_OUTPUT.
                    context.startActivityForResult(intent, cameraPickRequest)

                }
            }else{

                // createTempFile can throw IOException here, and it is not caught on this path.
                val photoFile = createImageFile()

                ToastMsgCustom.ShowSuccessMsg(context,"File Created Successfully..")
                // A content Uri is handed over instead of a file Uri, because exposing file Uris
                // to another app throws FileUriExposedException on Android N and later.
                val photoURI = FileProvider.getUriForFile(
                    context,
                    "com.valneza.telecaller.provider",
                    photoFile
                )

                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    photoURI
                )
                context.startActivityForResult(intent, cameraPickRequest)

            }

        }
    }

    /**
     * The prefix is a yyyyMMdd_HHmmss timestamp followed by an underscore. createTempFile then
     * appends a random number and ".jpg", so two captures within the same second still get
     * different names.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_Camera_" + timeStamp + "_"
        val folder = File(Environment.getExternalStorageDirectory().toString() + "/SangamMobileCRM/ Files/")

        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File.createTempFile(
            imageFileName,
            ".jpg",
            folder
        )
        // Saves the absolute path so returnCapturedImagePath can report it after the camera
        // returns.
        capturedImagePath = file.absolutePath
        return file
    }


    /**
     * Returns null before Q, and on Q and later also when the insert fails.
     * dispatchTakePictureIntent calls it only on the Q branch and launches nothing on null.
     */
    private fun createImageFile(context: Activity): Uri? {
        var imageUri:Uri? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_Camera_$timeStamp.jpg"
            val mediaCollection: Uri =
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val newFileDetail = ContentValues().apply {

                put(MediaStore.Files.FileColumns.DISPLAY_NAME, imageFileName)
                put(MediaStore.Files.FileColumns.MIME_TYPE, ".jpg")
                put(MediaStore.Files.FileColumns.RELATIVE_PATH,(Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/ Files/"))
            }

            imageUri = context.contentResolver.insert(mediaCollection, newFileDetail)
            // Only the display name is stored, not a filesystem path or the row Uri.
            capturedImagePath = imageFileName

        }
        return imageUri
    }

    /**Looks up the stored path of a named file inside the given documents folder*/
    private fun getPathOfFile(context: Context, imageFileName: String, folderName: String): String? {
        // Never assigned, so the method returns null before Q and whenever no row matches.
        var it: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val projection = arrayOf(
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
            )
            val selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?"
            // The argument ends with the same trailing slash as the path inserted by
            // createFolderAndFile, so the equality selection matches those rows exactly.
            val selectionArgs = arrayOf(
                (Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + folderName + "/")
            )

            val cursors = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursors != null && cursors.count > 0) {
                // Scans every row in the folder and returns the DATA path of the first one whose
                // display name equals imageFileName. The comparison is case-sensitive.
                while (cursors.moveToNext()) {
                    if (cursors.getString(cursors.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).equals(imageFileName)) {
                        return cursors.getString(cursors.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    }
                }
            }
        }

        return it
    }

    /**
     * Returns the empty string until a capture target has been created.
     */
    fun returnCapturedImagePath(): String{
        return capturedImagePath
    }

    @Throws(IOException::class)
    private fun createImageInAndroidData(context: Activity):File{
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "ScopeStorage_Camera_" + timeStamp + "_"
        // getExternalFilesDir can return null when storage is unavailable, and createTempFile then
        // falls back to the default temporary directory.
        val storageDir = context.getExternalFilesDir("Camera Image/")
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        )
        capturedImagePath = image.absolutePath
        return image
    }

    /**
     * Returns kilobytes as a Double, so 1536 bytes gives 1.5. A missing file gives 0.0, because
     * File.length returns 0 for it.
     */
    private fun getFileSize(selected_file_path: String): Double {
        val fileobj = File(selected_file_path)

        //In bytes
        val sizeAllFiles = fileobj.length().toDouble()

        return sizeAllFiles / 1024
    }

    /**
     * Does nothing without the media permission and does not ask for it.
     */
    fun deleteDirAndFiles(context: Activity,folderName: String){
        val permission = checkPermissionForAccessMedia(context)
        if (permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // The Audio constants name the same _id and relative_path columns that every
                // MediaStore row has, so the query against the Files collection matches rows of
                // any type.
                val projection = arrayOf(MediaStore.Audio.Media._ID)
                val selection =
                    MediaStore.Audio.Media.RELATIVE_PATH + "=?"
                val selectionArgs = arrayOf(
                    (Environment.DIRECTORY_DOCUMENTS +"/SangamMobileCRM/"+ folderName + "/")
                )

                val query = context.contentResolver.query( MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null )
                query?.let {  cursor ->
                    if(cursor!= null) {
                        if (cursor.count > 0) {
                            while (cursor.moveToNext()) {
                                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                                val id = cursor.getLong(idColumn)

                                val contentUri = ContentUris.withAppendedId( MediaStore.Files.getContentUri("external"), id )
                                // Each matching row is deleted through its own id Uri, one delete
                                // call per row.
                                context.contentResolver.delete(contentUri, null, null)
                            }
                        }
                        // The cursor is closed after all deletes, including when the query
                        // returned no rows.
                        cursor.close()
                    }
                }


            } else {
                // Before Q the folder name comes from the app_name string resource rather than a
                // fixed folder name.
                val folder = File(Environment.getExternalStorageDirectory().toString() + "/" + context.resources.getString(R.string.app_name)+ "/" +folderName + "/")

                if (folder.isDirectory()) {
                    // list() returns null if the path is not a readable directory. Only direct
                    // children are deleted, a non-empty subdirectory is left in place, and the
                    // folder itself is kept.
                    val children: Array<String>? = folder.list()
                    if (children != null) {
                        for (i in children.indices) {
                            File(folder, children.get(i)).delete()
                        }
                    }

                }
            }
        }

    }

}
