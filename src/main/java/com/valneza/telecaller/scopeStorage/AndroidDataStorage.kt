/*
 * Keeps the app's files in folders under its external files directory and hands files to and from
 * other apps. Folder names come from getStorageFolders, which maps a small set of keys to the app
 * name with a suffix, and callers build paths as "<app name>/<mapped folder>". openIntentChooser1
 * leads the user through a camera, file-picker or signature choice. Each choice is started through
 * requestLauncher, so its result reaches the caller's ActivityResultCallback. The camera path
 * creates the target image file first and records its path in capturedImagePath, so
 * returnCapturedImagePath is meant to be read only after that path has run.
 */
package com.valneza.telecaller.scopeStorage

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.valneza.telecaller.APIServices.NoteAttachment
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.util.Utils
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class AndroidDataStorage {
    lateinit var context: Context
    /**
     * Absolute path of the last file made by createImageInAndroidData or
     * createImageForAttendanceInAndroidData; it stays empty until one of them runs, and each call
     * overwrites it.
     */
    private var capturedImagePath: String = ""

    fun getInstance(mcontext: Context): AndroidDataStorage {
        context = mcontext
        return AndroidDataStorage()
    }

    /**
     * Copies sourceFile into "<app name>/ Call Recordings" and names the copy fileName plus the
     * source's extension, so fileName "call1" with a "rec.m4a" source gives "call1.m4a"; a null
     * sourceFile does nothing and an existing copy of the same name is overwritten.
     */
    fun storeCallRecordings(context: Context, sourceFile: File?, fileName: String) {
        if (sourceFile != null) {
            val inputStream = sourceFile.inputStream()

            // The " Call Recordings" key maps to itself, leading space included, so this folder
            // has no app-name prefix, unlike the " Files" and " Log" folders.
            val destinationFile = File(context.getExternalFilesDir(getStorageFolders(context, "App For TeleCaller") + "/" +
                    getStorageFolders(context, " Call Recordings")), "$fileName.${sourceFile.extension}")
            val outputStream = destinationFile.outputStream()
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at end of stream, and with a 1024-byte buffer it does not return 0,
            // so the loop ends exactly at end of input.
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
            inputStream.close()
            outputStream.close()
        }
    }

    /**
     * Decodes base64String and writes the bytes to fileName inside "<app name>/<mapped
     * folderName>", replacing any file of that name, and returns that file; folderName goes
     * through getStorageFolders, so an unknown name such as "Invoices" falls back to the bare app
     * name.
     */
    fun createFolderAndFile(activity: Context, folderName: String, fileName: String, base64String: String): File {
        // Despite its name, folder holds the target file, not a directory.
        val folder = File(activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                getStorageFolders(activity, folderName)), fileName)

        // Decoding runs before the output stream is opened, so input that Base64.decode rejects
        // throws here and no file is created.
        val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
        val outputStream = DataOutputStream(FileOutputStream(folder))
        outputStream.write(decodedBytes)
        outputStream.flush()
        outputStream.close()
        return folder
    }


    /**
     * Registers a StartActivityForResult launcher under the fixed key "DataStorage" and launches
     * the intent at once; the result goes to callback, and a null activity means nothing is
     * launched and the callback never runs.
     */
    private fun requestLauncher(currentActivity: Activity?, intent: Intent, registry: ActivityResultRegistry,
                                callback: ActivityResultCallback<ActivityResult>) {
        currentActivity?.let {
            registry.register(
                "DataStorage",
                ActivityResultContracts.StartActivityForResult(), callback
            ).apply {
                intent.putExtra("123","123")
                launch(intent)
            }
        }
    }

    /**
     * Shows a three-item dialog: camera, file picker or signature screen. Each choice ends in
     * requestLauncher with the same registry and callback, so the caller tells results apart by
     * the "Chooser" extra set on each outgoing intent.
     */
    fun openIntentChooser1(activity: Activity, fieldName:String, registry: ActivityResultRegistry,
                           callback: ActivityResultCallback<ActivityResult>) {
        val askPermission = AskPermission.getInstance()
        val builder = AlertDialog.Builder(activity)
        builder.setCustomTitle(
            Utils.getAlertHeaderView("Choose Attachment Type", activity)
        )
        val items =
            arrayOf<CharSequence>("Camera", "File Manager","Signature")
        builder.setItems(items) { dialog, item ->
            when (item) {
                0 -> {
                    // If the camera permission is already granted, the camera opens at once;
                    // otherwise it is requested through the same registry and the camera opens
                    // only if every entry in the result map is true.
                    if (askPermission.CheckPermission(activity, Constant.PERMISSION_CAMERA)) {
                        dispatchTakePictureIntent(activity, registry, callback)
                    } else {
                        askPermission.requestPermissions(activity, askPermission.returnPermissionArray(
                            Constant.PERMISSION_CAMERA), registry) { map ->
                            if (!map.containsValue(false)) {
                                dispatchTakePictureIntent(activity,registry, callback)
                            } else {
                                // On a denied permission, the hosting activity's own result is set
                                // to RESULT_CANCELED with a "Chooser" tag; this shows only if that
                                // activity finishes, and the rationale helper receives the map of
                                // refusals.
                                val data5 = Intent()
                                data5.putExtra("Chooser", "cameraPicRequest")
                                activity.setResult(Activity.RESULT_CANCELED, data5)
                                Utils.getArrayForRationalPermissionsCheck(activity, map)
                            }
                        }
                    }
                }

                1 -> {
                    // Same permission flow as the camera branch, but for storage, and it leads to
                    // the document picker.
                    if (askPermission.CheckPermission(activity, Constant.PERMISSION_STORAGE)) {
                        fileManagerPicker(activity,registry, callback)
                    }
                    else {
                        askPermission.requestPermissions(activity, askPermission.returnPermissionArray(
                            Constant.PERMISSION_STORAGE), registry){
                                map->
                            if (!map.containsValue(false)) {
                                fileManagerPicker(activity,registry,callback)
                            } else {
                                val data5 = Intent()
                                data5.putExtra("Chooser", "pickFileRequest")
                                activity.setResult(Activity.RESULT_CANCELED, data5)
                                Utils.getArrayForRationalPermissionsCheck(activity, map)
                            }
                        }
                    }
                }

                2 -> {
                    // The signature screen needs no permission here; field_name passes through so
                    // the result can be tied to the form field that asked for it.
                    val intent = Intent(activity, SignatureActivity::class.java)
                    intent.putExtra("field_name", fieldName)
                    intent.putExtra("Chooser", "digitalSignature")
                    requestLauncher(activity, intent, registry, callback)
                }

                3 -> {
                    if (askPermission.CheckPermission(activity, Constant.PERMISSION_AUDIO)) {
                        val intent = Intent(activity, AudioRecordActivity::class.java)
                        intent.putExtra("field_name", fieldName)
                        intent.putExtra("Chooser", "recordAudioRequest")
                        requestLauncher(activity, intent, registry, callback)
                    } else {
                        askPermission.TakePermission(activity, Constant.PERMISSION_AUDIO)
                    }
                }
            }
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Opens the system document picker for openable content of any type with multiple selection
     * allowed, so the result may carry several URIs in its clip data instead of a single data URI.
     */
    private fun fileManagerPicker(activity: Activity, registry: ActivityResultRegistry,
                                  callback: ActivityResultCallback<ActivityResult>) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra("Chooser", "pickFileRequest")
        requestLauncher(activity, intent, registry, callback)
    }

    /**
     * Creates an empty JPEG file first and passes its FileProvider content URI as EXTRA_OUTPUT, so
     * the camera app writes the full-size image into that file; FileProvider.getUriForFile throws
     * IllegalArgumentException if the authority or the file's folder is not set up for the
     * provider.
     */
    private fun dispatchTakePictureIntent(activity: Activity, registry: ActivityResultRegistry,
                                          callback: ActivityResultCallback<ActivityResult>) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(activity.packageManager)
        val photoURI: Uri = FileProvider.getUriForFile(
            activity,
            "com.valneza.telecaller.provider",
            createImageInAndroidData(activity))
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        takePictureIntent.putExtra("Chooser", "cameraPicRequest")
        requestLauncher(activity, takePictureIntent, registry, callback)
    }

    /**
     * Returns the path stored by the last image-file creation, or an empty string if none has run
     * on this instance.
     */
    fun returnCapturedImagePath():String{
        return capturedImagePath
    }

    /**
     * Makes an empty temp file named "Camera_<yyyyMMdd_HHmmss>_<random digits>.jpg" in "<app
     * name>/<app name> Files"; createTempFile adds the random part, so two calls in the same
     * second still get distinct files, and it throws IOException if the folder cannot be written.
     */
    fun createImageInAndroidData(activity: Context): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                getStorageFolders(activity, " Files"))
        val imageFile = File.createTempFile("Camera_${timeStamp}_", ".jpg", storageDir)
        capturedImagePath = imageFile.absolutePath
        return imageFile
    }

    /**
     * Same folder and side effect as createImageInAndroidData; any non-empty Clock_status gives a
     * "CLOCKOUT_" prefix and an empty one gives "CLOCKIN_", both followed by the timestamp and
     * random digits.
     */
    fun createImageForAttendanceInAndroidData(activity: Context, Clock_status: String): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                getStorageFolders(activity, " Files"))
        val imageFile = File.createTempFile(if(Clock_status.isNotEmpty()) "CLOCKOUT_$timeStamp" else "CLOCKIN_$timeStamp", ".jpg", storageDir)
        capturedImagePath = imageFile.absolutePath
        return imageFile
    }

    /**
     * Keeps only the part of filePath after the last '/' and looks that name up in "<app
     * name>/<app name> Files", so a path from another folder resolves to a file of the same name
     * here. The file is deleted after encoding, so a second call for the same path will not find
     * it.
     */
    fun encodeImageToBase64String(activity: Context, filePath: String): String {
        val fileName = filePath.substring(filePath.lastIndexOf('/') + 1)
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                getStorageFolders(activity, " Files"))
        val imageFile = File(storageDir, fileName)
        val buffer = NoteAttachment().loadFile(imageFile)
        // Base64.DEFAULT wraps its output with line breaks, so receivers must accept a wrapped
        // encoding.
        val b64 = Base64.encodeToString(buffer, Base64.DEFAULT)
        if(imageFile.exists())
            imageFile.delete()
        return b64
    }

    /**
     * Returns the size in KiB as a fraction, e.g. 2048 bytes gives 2.0 and 1536 gives 1.5;
     * File.length gives 0 for a missing path, so a missing file reads as 0.0.
     */
    fun getFileSize(selected_file_path: String): Double {
        val file = File(selected_file_path)
        val fileLength = file.length()
        val fileLength1 = fileLength.toDouble() / 1024
        return fileLength1
    }

    /**
     * Shows a warning toast that names the file when FileName is non-empty and a generic wording
     * when it is empty.
     */
    fun getFileNotAttachedError(activity: Activity, FileName: String){
        if (FileName.isNotEmpty()) {
            ToastMsgCustom.ShowWarningMsg(activity, "You can't attach this file $FileName because this file is not valid.")
        } else {
            ToastMsgCustom.ShowWarningMsg(activity, "You can't attach this file, because this file is not valid.")
        }
    }
    /**
     * Copies the content behind uri into the app's internal files directory under its display name
     * and returns the copy's path. A null uri or a null cursor returns an empty string, and a
     * later copy with the same display name overwrites the earlier one.
     */
    fun getFilePathForN(activity: Context, uri: Uri?): String {
        var returnCursor: Cursor?
        var filePath  = ""
        if(uri != null) {
            if(!uri.equals("")){
                returnCursor = activity.contentResolver.query(uri, null, null, null, null)
                if (returnCursor != null) {
                    val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    returnCursor.moveToFirst()
                    val name = returnCursor.getString(nameIndex)
                    // Wrapping the display name in File(name).name keeps only its last segment, so
                    // a name with slashes cannot place the copy outside filesDir.
                    val file = File(activity.filesDir, File(name).name)
                    try {
                        val inputStream = activity.contentResolver.openInputStream(uri)
                        val outputStream = FileOutputStream(file)
                        var read = 0
                        // The buffer is sized from available(), capped at 1 MiB: 300 KiB available
                        // gives a 300 KiB buffer, and 5 MiB gives 1 MiB.
                        val maxBufferSize = 1 * 1024 * 1024
                        val bytesAvailable: Int = inputStream?.available() ?: 0
                        val bufferSize = Math.min(bytesAvailable, maxBufferSize)
                        // A zero-length buffer would never reach end of stream
                        val buffers = ByteArray(if (bufferSize > 0) bufferSize else 1024)
                        while (inputStream!!.read(buffers).also { read = it } != -1) {
                            outputStream.write(buffers, 0, read)
                        }
                        inputStream.close()
                        outputStream.close()
                    } catch (exception: java.lang.Exception) {
                        exception.printStackTrace()
                    } finally {
                        returnCursor.close()
                    }
                    filePath = file.path
                }
            }
        }
        return filePath
    }

    /**
     * Acts only when getExternalFilesDir returns a path that is a directory; getExternalFilesDir
     * can return null when external storage is unavailable.
     */
    fun deleteDirAndFiles(activity: Activity, folderName:String){
            val dir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                    getStorageFolders(activity, folderName))
            if(dir != null && dir.isDirectory) {
                dir.delete()
            }
    }

    /**
     * Opens the file in another app through a content URI from the "<package name>.provider"
     * authority, granting that app read and write access; a null file shows an "Invalid File Path"
     * toast instead.
     */
    fun openFileViaSupportApp(activity: Activity, url: File?) {
        if (url != null) {
            if (!url.equals("")) {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri:Uri = FileProvider.getUriForFile(activity,activity.packageName + ".provider",url)
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
                try {
                    /**
                     * Pick the MIME type from the file extension
                     */
                    val path = url.toString()
                    // The checks are substring tests run in order, and the first match wins.
                    // A shorter check such as ".doc" skips the longer extensions that begin with
                    // it, so "report.docx" reaches its own branch. A match can
                    // also come from a directory name, not just the extension.
                    if (path.contains(".doc") && !path.contains(".docx") && !path.contains(".docm")) {
                        // Word document
                        intent.setDataAndType(uri, "application/msword")
                    } else if (path.contains(".dot") && !path.contains(".dotx") && !path.contains(".dotm")) {
                        // Word document
                        intent.setDataAndType(uri, "application/msword")
                    } else if (path.contains(".pdf")) {
                        // PDF file
                        intent.setDataAndType(uri, "application/pdf")
                    } else if (path.contains(".xlsx")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                        )
                    } else if (path.contains(".xls") && !path.contains(".xlsm") && !path.contains(".xlsb")) {
                        // Excel workbook
                        intent.setDataAndType(uri, "application/vnd.ms-excel")
                    } else if (path.contains(".xlt") && !path.contains(".xltx") && !path.contains(".xltm")) {
                        // Excel workbook
                        intent.setDataAndType(uri, "application/vnd.ms-excel")
                    } else if (path.contains(".xla") && !path.contains(".xlam")) {
                        // Excel workbook
                        intent.setDataAndType(uri, "application/vnd.ms-excel")
                    } else if (path.contains(".pptx")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                        )
                    } else if (path.contains(".potx")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.presentationml.template"
                        )
                    } else if (path.contains(".ppsx")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.presentationml.slideshow"
                        )
                    } else if (path.contains(".ppam")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-powerpoint.addin.macroEnabled.12"
                        )
                    } else if (path.contains(".pptm")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-powerpoint.presentation.macroEnabled.12"
                        )
                    } else if (path.contains(".potm")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-powerpoint.template.macroEnabled.12"
                        )
                    } else if (path.contains(".ppsm")) {
                        // PowerPoint file
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"
                        )
                    } else if (path.contains(".ppt")) {
                        // PowerPoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                    } else if (path.contains(".pot")) {
                        // PowerPoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                    } else if (path.contains(".pps")) {
                        // PowerPoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                    } else if (path.contains(".ppa")) {
                        // PowerPoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                    } else if (path.contains(".docx")) {
                        // Word document
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                        )
                    } else if (path.contains(".dotx")) {
                        // Word document
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.template"
                        )
                    } else if (path.contains(".docm")) {
                        // Word document
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-word.document.macroEnabled.12"
                        )
                    } else if (path.contains(".dotm")) {
                        // Word document
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-word.template.macroEnabled.12"
                        )
                    } else if (path.contains(".xltx")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
                        )
                    } else if (path.contains(".xlsm")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-excel.sheet.macroEnabled.12"
                        )
                    } else if (path.contains(".xltm")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-excel.template.macroEnabled.12"
                        )
                    } else if (path.contains(".xlam")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-excel.addin.macroEnabled.12"
                        )
                    } else if (path.contains(".xlsb")) {
                        // Excel workbook
                        intent.setDataAndType(
                            uri,
                            "application/vnd.ms-excel.sheet.binary.macroEnabled.12"
                        )
                    } else if (path.contains(".mdb")) {
                        // Database file
                        intent.setDataAndType(uri, "application/vnd.ms-access")
                    } else if (path.contains(".csv")) {
                        // CSV file
                        intent.setDataAndType(uri, "text/comma-separated-values")
                    } else if (path.contains(".jpg")) {
                        // JPG file
                        intent.setDataAndType(uri, "image/jpeg")
                    } else if (path.contains(".jpeg")) {
                        // JPEG file
                        intent.setDataAndType(uri, "image/jpeg")
                    } else if (path.contains(".png")) {
                        // PNG file
                        intent.setDataAndType(uri, "image/jpeg")
                    } else if (path.contains(".txt")) {
                        // Text file
                        intent.setDataAndType(uri, "text/plain")
                    } else if (path.contains(".3gp")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".mpg")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".mpeg")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".mpe")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".mp4")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".avi")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*")
                    } else if (path.contains(".apk")) {
                        // Apk files
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    } else if (path.contains(".odt")) {
                        // Other document format: Open Office text file
                        intent.setDataAndType(uri, "application/vnd.oasis.opendocument.text")
                    } else if (path.contains(".odp")) {
                        // Other document format: Open Office presentation
                        intent.setDataAndType(uri, "application/vnd.oasis.opendocument.presentation")
                    } else if (path.contains(".ods")) {
                        // Other document format: Open Office spreadsheet
                        intent.setDataAndType(uri, "application/vnd.oasis.opendocument.spreadsheet")
                    } else if (path.contains(".zip")) {
                        // Archive file
                        intent.setDataAndType(uri, "application/x-wav")
                    } else if (path.contains(".rar")) {
                        // Archive file
                        intent.setDataAndType(uri, "application/x-wav")
                    } else if (path.contains(".rtf")) {
                        // RTF file
                        intent.setDataAndType(uri, "application/rtf")
                    } else if (path.contains(".wav")) {
                        // WAV audio file
                        intent.setDataAndType(uri, "audio/x-wav")
                    } else if (path.contains(".mp3")) {
                        // MP3 audio file
                        intent.setDataAndType(uri, "audio/x-wav")
                    } else if (path.contains(".gif")) {
                        // GIF file
                        intent.setDataAndType(uri, "image/gif")
                    } else {
                        // Reached only when none of the substrings above appear anywhere in the
                        // path, for example "scan.heic"; the wildcard type lets the system offer
                        // any app. By contrast, "photo.jpeg" never gets here because ".jpg" is
                        // absent and the ".jpeg" check matches.
                        intent.setDataAndType(uri, "*/*")
                    }
                    // NEW_TASK starts the viewer in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // If no installed app can handle the intent, startActivity throws and the user
                    // sees this toast instead of a crash.
                    ToastMsgCustom.ShowErrorMsg(activity, "No Application available to open this File...")
                    e.printStackTrace()
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid  File Path...")
            }
        } else {
            ToastMsgCustom.ShowErrorMsg(activity, "Invalid  File Path...")
        }
    }

    /**
     * Returns the file in "<app name>/<app name> Files" whose listed name equals the trimmed
     * filename. It returns null when activity is null, filename is null or empty, the folder
     * cannot be listed, or no name matches.
     */
    fun isFileExistOrNot(activity: Activity?, filename: String?): File? {
        if(activity != null) {
            if (filename != null && filename.isNotEmpty()) {
                val raw_dir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                        getStorageFolders(activity, " Files")).toString()
                val directory = File(raw_dir)
                val files = directory.list()
                // directory.list() gives null when the path is not a readable directory, so a
                // missing folder counts as no match.
                if (files != null) {
                    for (i in files.indices) {
                        if (files[i] == filename.trim()) {
                            return File(activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" + getStorageFolders(activity, " Files") + "/" + filename).toString())
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Divides by 1024 with no rounding, e.g. 2048.0 gives 2.0; passing the KiB result of the other
     * getFileSize gives MiB.
     */
    fun getFileSize(fileLength: Double): Double {
        return fileLength.div(1024)
    }


    /**
     * Looks up filename in "<app name>/<app name> Log" in the same way as isFileExistOrNot. When
     * it is not found, it creates an empty file of that name there and returns it, so the return
     * value is never null.
     */
    fun isLogFileExistOrNot(activity: Activity?, filename: String): File {
        if (activity != null) {
            if (filename.isNotEmpty()) {
                val raw_dir = activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                        getStorageFolders(activity, " Log")).toString()
                val directory = File(raw_dir)
                val files = directory.list()
                if (files != null) {
                    for (i in files.indices) {
                        if (files[i] == filename.trim()) {
                            return File(
                                activity.getExternalFilesDir(
                                    getStorageFolders(activity, "App For TeleCaller") + "/" +
                                            getStorageFolders(activity, " Log") + "/" + filename
                                ).toString()
                            )
                        }
                    }
                }
            }
        }
        val logDir = if (activity != null) {
            activity.getExternalFilesDir(getStorageFolders(activity, "App For TeleCaller") + "/" +
                    getStorageFolders(activity, " Log"))
        } else {
            null
        }
        val file = File(logDir, filename)
        // createNewFile is skipped when the file exists, so an existing log keeps its contents.
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * Maps a folder key to the name used under the external files directory. " Log", " Files" and
     * " Log.txt" return the app name plus that suffix; "App For TeleCaller" returns the app name
     * alone; "Quotation", "telecallerupdate" and " Call Recordings" return themselves. Any other
     * key, null included, falls back to the app name.
     */
    fun getStorageFolders(context: Context, constant: String?): String {
        val folderName = " Call Recordings"
        when (constant) {
            " Log" -> {
                return context.resources.getString(R.string.app_name) + " Log"
            }
            "Quotation" -> {
                return "Quotation"
            }
            "App For TeleCaller" -> { return context.resources.getString(R.string.app_name) }
            " Files" -> {
               return context.resources.getString(R.string.app_name) + " Files"
            }
            "telecallerupdate" -> {
                return "telecallerupdate"
            }
            " Call Recordings" -> {
                return folderName
            }
            " Log.txt"-> {
               return context.resources.getString(R.string.app_name) + " Log.txt"
            }
        }
        return context.resources.getString(R.string.app_name)
    }

}
