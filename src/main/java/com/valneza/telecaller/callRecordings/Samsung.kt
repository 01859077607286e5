/*
 * Finds the audio file in a folder that belongs to one logged call, taking the call's start time
 * and length from a details map, or from a CallogsList entry when that map is null or empty.
 * getSamsungCallRecordings lists the folder newest first and, for each audio file, requires the
 * call's yyMMdd date between underscores in the name. It then compares the last
 * underscore-separated name token with the call start time. A file is accepted when it starts 0 to
 * 60 after the call and its duration is 0 to 3 below the logged length. When the plain digit
 * comparison fails, getFileFromTime repeats the test on times converted to milliseconds, and the
 * first accepted file is returned, otherwise null.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class Samsung {
    companion object {
        /**
         * Returns null at once when the list entry is null and the map is null or empty. A
         * non-empty map is preferred over the list entry. callerNumber holds the call length (the
         * map's duration entry or totalTime) and is only compared with file durations.
         */
        fun getSamsungCallRecordings(
            context: Context, folderPath: String,
            callLogsList: CallogsList?, callDetailsMap: HashMap<String, Any>?
        ): File? {

            if (callLogsList == null) {
                if (callDetailsMap == null || callDetailsMap.isEmpty()) {
                    return null
                }
            }
            val callerNumber: String
            val callStartTimeStamp: String

            // The list is null here only when the map is non-empty. A missing map key still
            // becomes the text null, and the later toLong calls throw on it.
            if (callDetailsMap.isNullOrEmpty().not() || callLogsList == null) {
                callStartTimeStamp = callDetailsMap?.get("date_start").toString()
                callerNumber = callDetailsMap?.get("duration").toString()
            } else {
                callStartTimeStamp = callLogsList.sDate
                callerNumber = callLogsList.totalTime
            }

            if (folderPath.isNotEmpty()) {

                val callStartTime = CallRecording.getTimeInSeconds(context, callStartTimeStamp)
                // Stripping colons turns a colon-separated time such as 10:15:30 into 101530, so
                // it can be subtracted from the digit token in the file name.
                val callStartTimeInSeconds = callStartTime.replace(":", "")
                val directory = File(folderPath)
                val files = directory.listFiles()

                // Sort files by date descending
                if (files != null) {
                    Logger.addRecordToLog(
                        context, Calendar.getInstance().time.toString() +
                                "FileSize : " + files.size
                    )

                    // Sorting newest-modified first means that when several files pass, the most
                    // recently modified one is returned.
                    Arrays.sort(files) { f1, f2 -> f2.lastModified().compareTo(f1.lastModified()) }
                    for (file in files) {
                        val fileName = file.name
                        if (CallRecording.checkAudioFileExtensions(file.extension)) {
                            if (compareDate(callStartTimeStamp, fileName)) {

                                var name = fileName.replace("." + file.extension, "")
                                val input = getLastStringFromEnd(name)

                                if (!input.isNullOrEmpty() && input != "null") {
                                    // A token that is not a whole number skips the file instead of
                                    // throwing. For example, call 101530 and token 101545 give 15,
                                    // which is inside the window.
                                    val difference = (input.toLongOrNull() ?: continue) - callStartTimeInSeconds.toLong()

                                    if (difference in 0..60) {
                                        val durationOfFile = CallRecording.getRecordingFileDuration(file.absolutePath)
                                        // The recording may be up to 3 shorter than the logged
                                        // length but never longer. callerNumber.toLong() throws if
                                        // the value is not numeric.
                                        val actualDiff = callerNumber.toLong() - durationOfFile.toLong()

                                        if (actualDiff in 0..3){
                                            return file
                                        } else {
                                            // A digit difference does not count seconds across
                                            // minute or hour boundaries (101559 to 101600 gives
                                            // 41), so the check is retried with real clock times.
                                            val filesBasedOnTime = getFileFromTime(file, callStartTime, input, callerNumber)
                                            if (filesBasedOnTime != null) {
                                                return filesBasedOnTime
                                            }
                                        }

                                    } else {
                                        // Files outside the 0 to 60 digit window also get the
                                        // clock-time retry, for the same boundary reason.
                                        val filesBasedOnTime = getFileFromTime(file, callStartTime, input, callerNumber)
                                        if (filesBasedOnTime != null) {
                                            return filesBasedOnTime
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

        private fun getFileFromTime(
            file: File,
            callStartTimeStamp: String,
            input: String,
            callerNumber: String
        ): File? {
            val callStartTimeInMS: Long = convertTimeToMilliseconds(callStartTimeStamp)
            // insertColonInFileStamp turns the name token into a colon form that
            // convertTimeToMilliseconds can split. A null or empty result rejects the file.
            val updatedFileTimeStamp = CallRecording.insertColonInFileStamp(input)
            if (updatedFileTimeStamp.isNullOrEmpty().not()) {
                val fileStartTimeInMs = convertTimeToMilliseconds(updatedFileTimeStamp.toString())
                val difference = fileStartTimeInMs - callStartTimeInMS
                // The millisecond gap is passed through convertMillisecondsToSeconds before the
                // window check; for example, 10:15:59 against 10:16:00 gives a gap of 1000 ms.
                val fileDifference = CallRecording.convertMillisecondsToSeconds(difference)
                if (fileDifference in 0..60) {
                    val durationOfFile = CallRecording.getRecordingFileDuration(file.absolutePath)
                    val actualDiff = callerNumber.toLong() - durationOfFile.toLong()
                    if (actualDiff in 0..3) {
                        return file
                    }
                }
            }
            return null
        }

        /**
         * Splits on underscores, drops blank pieces and returns the last one, or null when nothing
         * is left; the pieces a, b, blank and c give c.
         */
        private fun getLastStringFromEnd(fileName: String): String? {
            val input = CallRecording.removeSuffixWithMinus(fileName)
            val split = input.split("_")
            val withoutEmpty = split.filter { it.isNotBlank() }
            return withoutEmpty.takeIf { it.isNotEmpty() }.orEmpty().lastOrNull()
        }

        /**
         * The parameter is epoch milliseconds as text. It is formatted as yyMMdd in the default
         * time zone and wrapped in underscores, so the name must contain that exact token.
         * Non-numeric text throws NumberFormatException.
         */
        private fun compareDate(startTimeInMilliSeconds: String, fileName: String): Boolean {
            val callDate = startTimeInMilliSeconds.toLong()
            val formattedDate: String =
                SimpleDateFormat("yy-MM-dd", Locale.ENGLISH).format(Date(callDate).getTime())
            val date = ("_" + formattedDate.replace("-", "") + "_")
            return fileName.contains(date)
        }

        /**
         * For example, 10:15:30 gives 36930 seconds, which is 36930000 ms, and 10:15 gives
         * 36900000. Fewer than two parts, or non-numeric parts, throw.
         */
        private fun convertTimeToMilliseconds(time: String): Long {
            val parts = time.split(":")
            // Seconds are only present when the time has three parts
            val millisPart = if (parts.size != 3) 0 else parts[2].toInt()
            val millisecondsTotal =
                parts[0].toInt() * 60 * 60 + parts[1].toInt() * 60 + millisPart
            return millisecondsTotal * 1000L
        }
    }
}
