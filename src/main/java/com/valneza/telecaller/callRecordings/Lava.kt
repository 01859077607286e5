/*
 * Finds the recorded audio file for one call in a single flat folder, keeping only files whose
 * names contain the call's date. getLavaRecordings reads the call start, which compareDate
 * requires to be epoch milliseconds, and the duration from callDetailsMap, or from callLogsList
 * when the map is null or empty. It then scans folderPath with the newest files first.
 * Date-matched audio files have their last three underscore parts joined into an HHMMSS stamp.
 * That stamp is tested against the call start with a window of 0 to 30 and a duration shortfall of
 * 0 to 2. Failing that, getFileFromTime retries with clock arithmetic and a 0 to 3 bound, and null
 * means nothing matched.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import android.util.Log
import com.valneza.telecaller.callRecordings.CallRecording.Companion.checkAudioFileExtensions
import com.valneza.telecaller.callRecordings.CallRecording.Companion.convertMillisecondsToSeconds
import com.valneza.telecaller.callRecordings.CallRecording.Companion.getRecordingFileDuration
import com.valneza.telecaller.callRecordings.CallRecording.Companion.getTimeInSeconds
import com.valneza.telecaller.callRecordings.CallRecording.Companion.insertColonInFileStamp
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Lava {
    companion object{
        fun getLavaRecordings(
            context: Context, folderPath: String, callLogsList: CallogsList?,
            callDetailsMap: HashMap<String, Any?>?
        ): File? {
            // Without a call-log row or a non-empty details map there is no start time to look
            // for.
            if (callLogsList == null && callDetailsMap.isNullOrEmpty()) return null

            val destiFolderPath = folderPath.trim()

            val sDate: String
            val totalTime: String

            // The map is preferred whenever it has entries; a missing key becomes the string
            // "null", which the later toLong() calls cannot parse.
            if (callDetailsMap.isNullOrEmpty() && callLogsList != null) {
                sDate = callLogsList.sDate
                totalTime = callLogsList.totalTime
            } else {
                sDate = callDetailsMap?.get("date_start").toString()
                totalTime = callDetailsMap?.get("duration").toString()
            }

            if (folderPath.isNotEmpty()) {
                // The colon-separated time is kept for getFileFromTime, and its digits alone form
                // the stamp compared with file names.
                val timeInSeconds = getTimeInSeconds(context, sDate)
                if (timeInSeconds.isNotEmpty()) {
                    val stamp = timeInSeconds.replace(":", "")

                    // A null listing, such as a missing or unreadable folder, ends the search with
                    // null.
                    val files = File(destiFolderPath).listFiles()
                    if (files != null) {

                        Logger.addRecordToLog(context, "${Calendar.getInstance().time}FileSize : ${files.size}")

                        // Sorting in place by lastModified descending makes the newest qualifying
                        // file the one returned.
                        val audioFiles = files.apply {
                            sortWith(Comparator<File> { lhs, rhs ->
                                rhs.lastModified()
                                    .compareTo(lhs.lastModified())
                            })
                        }

                        for (file in audioFiles) {
                            val name = file.name

                            val extension = file.extension
                            if (checkAudioFileExtensions(extension)) {
                                // Filters by calendar day before any time comparison, so
                                // recordings from other days with similar times are never
                                // considered.
                                if (compareDate(sDate, name)) {

                                    val fileStampFromRecordFile = getTimeInSecondsFromFileName(file)
                                    if (fileStampFromRecordFile.isEmpty() || fileStampFromRecordFile == "null") {
                                        continue
                                    }

                                    // Both values are HHMMSS digit strings, so the difference
                                    // matches seconds only within the same minute; the fallback
                                    // below handles minute and hour boundaries.
                                    val secondsDiff = fileStampFromRecordFile.toLong() - stamp.toLong()
                                    if (secondsDiff in 0..30) {
                                        val duration = getRecordingFileDuration(file.absolutePath)

                                        val durationDiff = totalTime.toLong() - duration
                                        // A call of 45 and a recording of 44 gives 1 and matches;
                                        // a recording longer than the call gives a negative value
                                        // and does not.
                                        if (durationDiff in 0..2) {
                                            return file
                                        }  else {
                                            // Even inside the 30 window a duration mismatch gets a
                                            // second check with the wider 0 to 3 bound.
                                            val fileFromTime =
                                                getFileFromTime(
                                                    file,
                                                    timeInSeconds,
                                                    fileStampFromRecordFile,
                                                    totalTime
                                                )
                                            if (fileFromTime != null) {
                                                return fileFromTime
                                            }
                                        }
                                    } else {
                                        // Clock arithmetic matches cases the digit difference
                                        // misses, e.g. call 10:59:50 and file stamp 110005 differ
                                        // by 15000 ms but by 4055 in digits.
                                        val fileFromTime =
                                            getFileFromTime(
                                                file,
                                                timeInSeconds,
                                                fileStampFromRecordFile,
                                                totalTime
                                            )
                                        if (fileFromTime != null) {
                                            return fileFromTime
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Accepts the file when its stamp, once colons are inserted, is 0 to 30 after the call
         * start in clock time and the call duration exceeds the recording's by 0 to 3.
         */
        private fun getFileFromTime(
            file: File,
            callStartTimeStamp: String,
            fileStartTime: String,
            callDuration: String
        ): File? {
            Log.e("Jane==>", "fileStartTime==>${fileStartTime}")
            // Convert the input timestamps to proper time values in milliseconds
            val startTimeMillis = convertTimeToMilliseconds(callStartTimeStamp)
            val splitTime = insertColonInFileStamp(fileStartTime)

            // Check if splitTime is not null or empty
            if (!splitTime.isNullOrEmpty()) {
                val fileTimeStamp = convertTimeToMilliseconds(splitTime)
                val difference = fileTimeStamp - startTimeMillis

                // Convert milliseconds to seconds
                val secondsDiff = convertMillisecondsToSeconds(difference)

                // Check if the time difference is within the range 0-30
                if (secondsDiff in 0..30) {
                    val duration = getRecordingFileDuration(file.absolutePath)
                    val durationDiff = callDuration.toLong() - duration

                    if (durationDiff in 0..3) {
                        return file
                    }
                }
            }
            return null // Return null if the conditions are not met
        }


        /**
         * Requires at least hours and minutes separated by colons or it throws; "11:00:05" gives
         * (39600 + 0 + 5) * 1000 = 39605000.
         */
        private fun convertTimeToMilliseconds(time: String): Long {
            // Split the time into hours, minutes, and seconds; seconds default to 0 when absent
            val parts = time.split(":")
            val seconds = if (parts.size == 3) parts[2].toInt() else 0
            val hours = parts[0].toInt()
            val minutes = parts[1].toInt()

            // Convert the time to milliseconds
            return ((hours * 3600) + (minutes * 60) + seconds) * 1000L
        }

        /**
         * Formats the start as yyyy-MM-dd in the default time zone, removes the dashes and checks
         * that the resulting eight digits appear anywhere in the name; a non-numeric start throws.
         */
        private fun compareDate(startTimeInMilliSeconds: String, fileName: String): Boolean {
            val simpleDateFormatRecentVersion = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // Convert call start time in milliseconds to a date string
            val apiDate = simpleDateFormatRecentVersion.format(Date(startTimeInMilliSeconds.toLong()).time)

            val replace = apiDate.replace("-", "")
            return fileName.contains(replace)
        }

        /**
         * Takes the name without its extension, splits it on underscores and, only when there are
         * at most five parts, joins the last three, so "Rec_10_30_32" gives "103032".
         */
        private fun getTimeInSecondsFromFileName(file: File): String {
            val name = file.name

            val fileName = name.replace(".${file.extension}", "")

            val split = fileName.split('_')

            if (split.size in 1..5) {
                val takeLast = split.takeLast(3).joinToString("")
                // A non-numeric join yields an empty string, which the caller skips; an empty join
                // also passes this check and is likewise skipped there.
                if (takeLast.isNumeric()) {
                    return takeLast
                }
            }
            return ""
        }

        private fun String.isNumeric(): Boolean {
            return all { it.isDigit() }
        }
    }
}
