package com.valneza.telecaller.callRecordings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.valneza.telecaller.APIServices.CallLogAudioFile
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Finds, plays and uploads call recordings. The recordings folder is the saved
 * CALL_RECORDING_PATH, else the maker's usual folder; the per-maker classes beside this one match
 * a call to a file by its name stamp and length.
 */
class CallRecording {
    companion object {
        private val AUDIO_EXTENSIONS = setOf("mp3", "mp2", "m4a", "wav", "aac", "amr", "awb", "3gp", "ogg", "opus", "aiff", "flac")

        fun checkAudioFileExtensions(extension: String): Boolean =
            extension.lowercase(Locale.ENGLISH) in AUDIO_EXTENSIONS

        fun convertMillisecondsToSeconds(milliseconds: Long): Long = milliseconds / 1000

        /**
         * Length of the audio file in whole seconds, 0 when it cannot be read.
         */
        fun getRecordingFileDuration(path: String): Long {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000
            } catch (e: Exception) {
                0L
            } finally {
                try {
                    retriever.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Call start (epoch milliseconds as text) as local "HH:mm", or "" when it is not a number.
         */
        fun getTime(context: Context, milliSeconds: String): String = formatTime(milliSeconds, "HH:mm")

        /**
         * Call start (epoch milliseconds as text) as local "HH:mm:ss", or "" when it is not a number.
         */
        fun getTimeInSeconds(context: Context, milliSeconds: String): String = formatTime(milliSeconds, "HH:mm:ss")

        private fun formatTime(milliSeconds: String, pattern: String): String {
            val time = milliSeconds.trim().toLongOrNull() ?: return ""
            return SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(time))
        }

        /**
         * Minutes from one "yyMMddHHmm" stamp to another, or null when either is not such a stamp.
         */
        fun minutesBetween(from: String, to: String): Long? {
            val sdf = SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH)
            sdf.isLenient = false
            return try {
                (sdf.parse(to)!!.time - sdf.parse(from)!!.time) / 60000L
            } catch (ex: Exception) {
                null
            }
        }

        /**
         * "0905" gives "09:05" and "101530" gives "10:15:30"; anything but an even run of digits
         * gives null.
         */
        fun insertColonInFileStamp(input: String?): String? {
            if (input.isNullOrEmpty() || input.length % 2 != 0 || !input.all { it.isDigit() }) return null
            return input.chunked(2).joinToString(":")
        }

        /**
         * Drops a copy counter such as "-1" or "-02" from the end of a file name; a longer part after
         * the last minus is kept, since it can be the time stamp.
         */
        fun removeSuffixWithMinus(fileName: String): String {
            val index = fileName.lastIndexOf('-')
            return if (index > 0 && fileName.length - index - 1 in 1..3) fileName.substring(0, index) else fileName
        }

        @JvmName("removeSuffixWithMinusOf")
        fun String.removeSuffixWithMinus(): String = removeSuffixWithMinus(this)

        /**
         * The name without letters and blanks when only digits remain, e.g. "Rec 2403150905" gives
         * "2403150905"; null when other characters remain.
         */
        fun replaceAlphabeticCharacter(fileName: String): String? {
            val digits = fileName.replace(Regex("[A-Za-z\\s]"), "")
            return if (digits.isNotEmpty() && digits.all { it.isDigit() }) digits else null
        }

        /**
         * Splits at the last delimiter, so "a_b_c" on "_" gives ["a_b", "c"].
         */
        fun splitStringInReverseOrder(value: String, delimiter: String): List<String> {
            val index = value.lastIndexOf(delimiter)
            return if (index < 0) listOf(value) else listOf(value.substring(0, index), value.substring(index + delimiter.length))
        }

        /**
         * Turns a storage document or tree Uri into a file path, e.g.
         * "content://com.android.externalstorage.documents/tree/primary%3ARecordings" gives
         * "/storage/emulated/0/Recordings". Other text comes back decoded only.
         */
        fun decodeAndReplace(uriString: String): String {
            val decoded = Uri.decode(uriString)
            if (!decoded.startsWith("content:/")) return decoded
            val marker = listOf("/document/", "/tree/").firstOrNull { decoded.contains(it) } ?: return decoded
            val documentId = decoded.substring(decoded.lastIndexOf(marker) + marker.length)
            val volume = documentId.substringBefore(':')
            val relativePath = documentId.substringAfter(':', "")
            val root = if (volume == "primary") Environment.getExternalStorageDirectory().path else "/storage/$volume"
            return if (relativePath.isEmpty()) root else "$root/$relativePath"
        }

        /**
         * Folder and file name of a path or URL: "/a/b/c.mp3" gives ("/a/b", "c.mp3").
         */
        fun splitUriByLastSlash(path: String): Pair<String, String> =
            Pair(path.substringBeforeLast('/', ""), path.substringAfterLast('/'))

        /**
         * The file name to show for a recording link.
         */
        fun displayCallRecordingFile(url: String?): String {
            if (url.isNullOrEmpty() || url == "null") return ""
            return Uri.decode(splitUriByLastSlash(url).second)
        }

        fun playAudioURL(context: Context, url: String?) {
            if (url.isNullOrBlank() || url == "null") {
                ToastMsgCustom.ShowWarningMsg(context, "Recording not available.")
                return
            }
            openAudio(context, Uri.parse(url))
        }

        fun playCallRecording(context: Context, file: File?) {
            if (file == null || !file.exists()) {
                ToastMsgCustom.ShowWarningMsg(context, "Recording not found.")
                return
            }
            try {
                openAudio(context, FileProvider.getUriForFile(context, "com.valneza.telecaller.provider", file))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                ToastMsgCustom.ShowErrorMsg(context, "Unable to open the recording.")
            }
        }

        private fun openAudio(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "audio/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToastMsgCustom.ShowErrorMsg(context, "No app found to play the recording.")
            }
        }

        private fun maker(): String = Build.MANUFACTURER.lowercase(Locale.ENGLISH)

        private fun defaultFolders(): List<String> = when (maker()) {
            "samsung" -> listOf("Recordings/Call", "Call", "Sounds/Call")
            "xiaomi", "redmi", "poco" -> listOf("MIUI/sound_recorder/call_rec", "Recordings/Call")
            "oneplus", "oppo", "realme" -> listOf("Music/Recordings/Call Recordings", "Recordings/Call Recordings", "Record/PhoneRecord", "Recordings/Call")
            "vivo" -> listOf("Recordings/Record/Call", "Record/Call", "Recordings/Call")
            else -> listOf("Recordings/Call", "PhoneRecord", "Record/Call", "Call", "Recordings")
        }

        private fun findRecordingFolder(): String? {
            val root = Environment.getExternalStorageDirectory().path
            return defaultFolders().map { "$root/$it" }.firstOrNull { File(it).isDirectory }
        }

        /**
         * The saved recordings folder, else the first existing usual folder, else "".
         */
        fun getFolderPath(context: Context): String {
            val saved = MySharedPreference.getInstance(context).getData(Constant.CALL_RECORDING_PATH)
            if (!saved.isNullOrEmpty()) return saved
            return findRecordingFolder() ?: ""
        }

        /**
         * Stores the maker's recordings folder as CALL_RECORDING_PATH unless the user already chose
         * one.
         */
        fun saveCallRecordingPath(context: Context) {
            val preference = MySharedPreference.getInstance(context)
            if (preference.getData(Constant.CALL_RECORDING_PATH).isNullOrEmpty()) {
                findRecordingFolder()?.let { preference.saveData(Constant.CALL_RECORDING_PATH, it) }
            }
        }

        /**
         * The call facts the per-maker lookups read: start (epoch milliseconds), duration (seconds),
         * number and status.
         */
        fun getCallDetailsMap(callDate: String?, callDuration: String?, number: String?, callStatus: String?): HashMap<String, Any> =
            hashMapOf(
                "date_start" to (callDate ?: ""),
                "duration" to (callDuration ?: "0"),
                "number" to (number ?: ""),
                "call_status" to (callStatus ?: "")
            )

        /**
         * The recording of one call, from a call log entry or a details map; null when none
         * matches.
         */
        fun getCallAudioRecordingsFromDevices(context: Context, callLogsList: CallogsList?, callDetailsMap: HashMap<String, Any>?): File? {
            if (callLogsList == null && callDetailsMap.isNullOrEmpty()) return null
            val folderPath = getFolderPath(context)
            if (folderPath.isEmpty()) return null
            @Suppress("UNCHECKED_CAST")
            val details = callDetailsMap as HashMap<String, Any?>?
            val finders: List<() -> File?> = listOf(
                { Samsung.getSamsungCallRecordings(context, folderPath, callLogsList, callDetailsMap) },
                { Xiaomi.getXiaomiPlusRecordings(context, folderPath, callLogsList, callDetailsMap) },
                { OnePlusOppo.getOppoOnePlusRecordings(context, folderPath, callLogsList, details) },
                { RealMe.getRealMeRecordings(context, folderPath, callLogsList, details) },
                { Vivo.getVivoCallRecordings(context, folderPath, callLogsList, callDetailsMap) },
                { Infinix.getInfinixRecordings(context, folderPath, callLogsList, details) },
                { Lava.getLavaRecordings(context, folderPath, callLogsList, details) }
            )
            val index = when (maker()) {
                "samsung" -> 0
                "xiaomi", "redmi", "poco" -> 1
                "oneplus", "oppo" -> 2
                "realme" -> 3
                "vivo" -> 4
                "infinix" -> 5
                "lava" -> 6
                else -> -1
            }
            // Other makers have no known naming, so every matcher is tried in turn.
            val order = if (index >= 0) listOf(finders[index]) else finders
            for (finder in order) {
                try {
                    finder()?.let { return it }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Upload part name of a recording: the digits of the call start, e.g.
         * "call_recording_20240315101530.m4a", or the file's own name without a start.
         */
        fun getCustomizedFileName(dateStart: String, file: File): String {
            val stamp = dateStart.filter { it.isDigit() }
            return if (stamp.isEmpty()) file.name else "call_recording_$stamp.${file.extension}"
        }

        /**
         * The "file" of each call row keyed by its date_start, the key getCustomizedFileName is
         * given again on upload.
         */
        fun getCallRecordingFilesFromMap(callArrayList: List<Map<String, Any?>>): HashMap<String, File> {
            val files = HashMap<String, File>()
            for (call in callArrayList) {
                val file = call["file"] as? File ?: continue
                files[call["date_start"]?.toString() ?: ""] = file
            }
            return files
        }

        /**
         * Uploads a picked recording for the call record the activity shows (extra record_id) and
         * reloads the screen when the server has stored it.
         */
        fun updateRecordingFileInRecord(activity: Activity, files: List<Map<String, Any?>>) {
            val recordId = activity.intent.getStringExtra("record_id") ?: ""
            val uploads = HashMap<String, File>()
            val rows = ArrayList<Map<String, Any>>()
            for (row in files) {
                var file = row["file"] as? File ?: continue
                // A File made from a document Uri string is turned back into its storage path.
                if (!file.exists()) file = File(decodeAndReplace(file.path))
                if (!file.exists()) continue
                val dateStart = row["date_start"]?.toString() ?: ""
                uploads[dateStart] = file
                rows.add(mapOf("id" to recordId, "fileName" to getCustomizedFileName(dateStart, file)))
            }
            if (rows.isEmpty()) {
                ToastMsgCustom.ShowWarningMsg(activity, "Recording file not found.")
                return
            }
            AlertDialogCustom.showProgressDialog(activity, "Uploading recording ...")
            CallLogAudioFile().getInstance(activity).uploadFileOkHttp(activity, uploads, rows, object : CallLogAudioFile.VolleyResponseListener {
                override fun onError(message: String) {
                    activity.runOnUiThread {
                        AlertDialogCustom.dismissDialog(activity)
                        APIErrorHandling.displayHttpErrorHandling(activity, message)
                    }
                }

                override fun onResponse(response: String) {
                    activity.runOnUiThread {
                        AlertDialogCustom.dismissDialog(activity)
                        try {
                            val json = JSONObject(response)
                            if (json.opt("status") == 200) {
                                if (json.has("error_message")) {
                                    AlertDialogCustom.showDialog(activity, "Error", json.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                } else {
                                    ToastMsgCustom.ShowSuccessMsg(activity, "Recording updated successfully.")
                                    activity.recreate()
                                }
                            } else {
                                APIErrorHandling.handleAPIResponseWithout200StatusCode(activity, json)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastMsgCustom.ShowErrorMsg(activity, "Recording could not be updated.")
                        }
                    }
                }
            })
        }
    }
}
