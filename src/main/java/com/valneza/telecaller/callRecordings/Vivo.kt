/*
 * Finds the audio recording in a folder that matches one logged call, using the same inputs and
 * newest-first scan as the Samsung matcher but a different file-name layout. Each audio file must
 * contain the call's yyyy-MM-dd date, and extractDateTime reads a dash-separated time inside the
 * name as HH:mm:ss. The call start comes from getTimeInSeconds, which formats the epoch value as a
 * clock time and passes it through Utility.getDateTime. A file is accepted when it starts 0 to 30
 * after the call and its duration is 0 to 3 below the logged length. When the digit comparison
 * fails, getFileFromTime repeats the check on real clock times.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import com.valneza.telecaller.util.Utility
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class Vivo {
    companion object {
        /**
         * Returns null when the list entry is null and the map is null or empty. A non-empty map
         * is preferred. callerNumber holds the call length and is only compared with file
         * durations.
         */
        fun getVivoCallRecordings(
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

            if (callDetailsMap.isNullOrEmpty().not() || callLogsList == null) {
                callStartTimeStamp = callDetailsMap?.get("date_start").toString()
                callerNumber = callDetailsMap?.get("duration").toString()
            } else {
                callStartTimeStamp = callLogsList.sDate
                callerNumber = callLogsList.totalTime
            }

            if (folderPath.isNotEmpty()) {

                val directory = File(folderPath)
                val files = directory.listFiles()

                // Sort files by date descending
                if (files != null) {
                    Logger.addRecordToLog(
                        context, Calendar.getInstance().time.toString() +
                                "FileSize : " + files.size
                    )

                    // Sorting newest-modified first means the most recently modified passing file
                    // is returned.
                    Arrays.sort(files) { f1, f2 -> f2.lastModified().compareTo(f1.lastModified()) }
                    for (file in files) {
                        val fileName = file.name
                        if (CallRecording.checkAudioFileExtensions(file.extension)) {
                            // The date is matched as yyyy-MM-dd with dashes, unlike the
                            // underscore-wrapped yyMMdd token the Samsung matcher looks for.
                            if (compareDate(callStartTimeStamp, fileName)) {

                                var name = fileName.replace("." + file.extension, "")

                                // This value depends only on the call start, so it is the same for
                                // every file. An empty result skips the file.
                                val callStartTime = getTimeInSeconds(context, callStartTimeStamp)
                                if (callStartTime.isNotEmpty()) {
                                    val callStartTimeInSeconds = callStartTime.replace(":", "")

                                    // This is null when the name has no dash-separated time or the
                                    // time fails to parse, and the file is then skipped.
                                    val fileCreatedTimeInHrMMSS = extractDateTime(name)
                                    if (!fileCreatedTimeInHrMMSS.isNullOrEmpty() && fileCreatedTimeInHrMMSS != "null") {

                                        val input = fileCreatedTimeInHrMMSS.replace(":", "")
                                        if (input.isEmpty() || input == "null") {
                                            continue
                                        }
                                        // Both sides are HHmmss digits; for example, 101530 and
                                        // 101545 give 15. Non-numeric text throws here, because
                                        // toLong has no fallback.
                                        val difference =
                                            input.toLong() - callStartTimeInSeconds.toLong()

                                        // The window here is 0 to 30, half the Samsung window. The
                                        // duration test that follows allows the recording to be at
                                        // most 3 shorter than the logged length.
                                        if (difference in 0..30) {
                                            val durationOfFile =
                                                CallRecording.getRecordingFileDuration(file.absolutePath)
                                            val actualDiff =
                                                callerNumber.toLong() - durationOfFile.toLong()

                                            if (actualDiff in 0..3){
                                                return file
                                            } else {
                                            // The check is retried on real clock times, because
                                            // digit differences jump across minute boundaries
                                            // (101559 to 101600 gives 41).
                                            val filesBasedOnTime = getFileFromTime(file, callStartTime, fileCreatedTimeInHrMMSS, callerNumber)
                                            if (filesBasedOnTime != null) {
                                                return filesBasedOnTime
                                            }
                                        }

                                        } else {
                                            // Files outside the 0 to 30 digit window also get the
                                            // clock-time retry.
                                            val filesBasedOnTime = getFileFromTime(file, callStartTime, fileCreatedTimeInHrMMSS, callerNumber)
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
            }
            return null
        }

        private fun getFileFromTime(
            file: File,
            callStartTimeStamp: String,
            input: String,
            callerNumber: String
        ): File? {
            // The file time is already colon-separated, so, unlike the Samsung version, it needs
            // no colon insertion. An empty value rejects the file.
            val callStartTimeInMS: Long = convertTimeToMilliseconds(callStartTimeStamp)
            if (input.isNullOrEmpty().not()) {
                val fileStartTimeInMs = convertTimeToMilliseconds(input)
                val difference = fileStartTimeInMs - callStartTimeInMS
                val fileDifference = CallRecording.convertMillisecondsToSeconds(difference)
                // The millisecond gap goes through convertMillisecondsToSeconds and must then fall
                // in 0 to 30.
                if (fileDifference in 0..30) {
                    val durationOfFile = CallRecording.getRecordingFileDuration(file.absolutePath)
                    val actualDiff = callerNumber.toLong() - durationOfFile.toLong()
                    if (actualDiff in 0..3){
                        return file
                    }
                }
            }

            return null
        }

        private fun extractDateTime(input: String): String? {
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
            // The pattern needs three two-digit groups joined by dashes, with a word boundary on
            // each side. Digits or underscores directly beside the group prevent a match, because
            // both count as word characters.
            val dateTimePattern = "\\b\\d{2}-\\d{2}-\\d{2}\\b"
            val regex = Regex(dateTimePattern)

            val matchResult: MatchResult? = regex.find(input)
            if (matchResult != null) {
                var dateTimeString = matchResult.value
                dateTimeString = dateTimeString.replace("-", ":")

                try {
                    // Parsing and reformatting normalises the text to HH:mm:ss; for example, a
                    // name holding 10-15-30 yields 10:15:30. A ParseException is printed and null
                    // is returned.
                    val date: Date? = timeFormat.parse(dateTimeString)
                    return if (date != null) {
                        SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(date)
                    } else {
                        null
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Formats the epoch millis as HH:mm:ss in the default time zone, parses that back and
         * reformats it, which gives the same clock time. It then returns Utility.getDateTime's
         * result for that time. A ParseException yields 00:00:00, while non-numeric input throws
         * an uncaught NumberFormatException.
         */
        private fun getTimeInSeconds(context: Context, milliSeconds: String): String {
            try {
                val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                val formattedTime =
                    simpleDateFormat.parse(simpleDateFormat.format(Date(milliSeconds.toLong()).time))
                val cal: Calendar = Calendar.getInstance()
                if (formattedTime != null) {
                    cal.time = formattedTime
                    return Utility.getDateTime(
                        context, simpleDateFormat.format(cal.time), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
                        "LOGIN_TIMEZONE", "UTC", "Create"
                    )
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return "00:00:00"
        }

        /**
         * Formats the epoch value as yyyy-MM-dd in the default time zone and requires that text
         * anywhere in the name. Non-numeric input throws.
         */
        private fun compareDate(startTimeInMilliSeconds: String, fileName: String): Boolean {

            val callDate = startTimeInMilliSeconds.toLong()
            val formattedDate: String =
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(callDate).getTime())
            val date = formattedDate
            return fileName.contains(date)
        }

        /**
         * Uses the same arithmetic as the Samsung version; for example, 10:15:30 gives 36930000
         * ms, and fewer than two parts throw.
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
