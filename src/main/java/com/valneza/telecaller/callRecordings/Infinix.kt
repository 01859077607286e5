/*
 * Finds the recorded audio file that matches one call, where recordings sit in a subfolder named
 * after the last 10 digits of the number. getInfinixRecordings takes the call start, duration and
 * number from callDetailsMap, or from callLogsList when the map is null or empty. It then walks
 * that subfolder newest first. Each audio file's last underscore token is read as an HHMMSS start
 * stamp and compared with the call start, and the call duration is compared with the file's
 * duration. If the first check fails, getFileFromTime retries the same file using clock times and
 * a looser duration bound, and null means no file passed either check.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import com.valneza.telecaller.callRecordings.CallRecording.Companion.checkAudioFileExtensions
import com.valneza.telecaller.callRecordings.CallRecording.Companion.convertMillisecondsToSeconds
import com.valneza.telecaller.callRecordings.CallRecording.Companion.getRecordingFileDuration
import com.valneza.telecaller.callRecordings.CallRecording.Companion.getTimeInSeconds
import com.valneza.telecaller.callRecordings.CallRecording.Companion.insertColonInFileStamp
import com.valneza.telecaller.callRecordings.CallRecording.Companion.removeSuffixWithMinus
import com.valneza.telecaller.calllogs.CallLogSingleton
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import java.io.File
import java.util.Calendar

class Infinix {
    companion object{

        fun getInfinixRecordings(
            context: Context, folderPath: String, callLogsList: CallogsList?,
            callDetailsMap: HashMap<String, Any?>?
        ): File? {
            // With neither a call-log row nor a non-empty details map there is nothing to match
            // against.
            if (callLogsList == null && callDetailsMap.isNullOrEmpty()) return null

            var destiFolderPath = folderPath.trim()

            val sDate: String
            val totalTime: String
            val number: String

            // The map wins whenever it has entries; callLogsList is used only when the map is null
            // or empty.
            if (callDetailsMap.isNullOrEmpty() && callLogsList != null) {
                sDate = callLogsList.sDate
                totalTime = callLogsList.totalTime
                number = CallLogSingleton.getNumberBasedOnCallDirection(callLogsList)
            } else {
                // A missing key turns into the string "null" through Any?.toString(), so duration
                // must hold a numeric string or the later toLong() calls throw.
                sDate = callDetailsMap?.get("date_start").toString()
                totalTime = callDetailsMap?.get("duration").toString()
                number = callDetailsMap?.get("number").toString()
            }

            val mobileNumber = UniversalSingletons.getLast10digit(number)

            if (folderPath.isNotEmpty()) {

                // Appends the number folder and always ends with a slash, e.g. "/rec" or "/rec/"
                // with number 9876543210 both give "/rec/9876543210/".
                destiFolderPath = if (endsWithSlash(destiFolderPath)) {
                    "${destiFolderPath}$mobileNumber/"
                } else {
                    "${destiFolderPath}/$mobileNumber/"
                }
                // getTimeInSeconds gives a colon-separated time, which is kept for getFileFromTime
                // and stripped of colons to form the digit stamp; an empty result stops the
                // search.
                val time = getTimeInSeconds(context, sDate)
                if (time.isEmpty()) return null
                val stamp = time.replace(":", "")

                // listFiles() is null when the path is not a readable directory, which falls
                // through to return null.
                val files = File(destiFolderPath).listFiles()
                if (files != null) {

                    Logger.addRecordToLog(context, "${Calendar.getInstance().time}FileSize : ${files.size}")

                    // Sorts the array in place by lastModified descending, so when several files
                    // qualify the most recently modified one is returned.
                    val audioFiles = files.apply {
                        sortWith(Comparator<File> { lhs, rhs ->
                            rhs.lastModified()
                                .compareTo(lhs.lastModified())
                        })
                    }

                    for (file in audioFiles) {
                        val extension = file.extension

                        if (checkAudioFileExtensions(extension)) {
                            val lastStringFromFile = getLastStringFromFile(file)

                            // Names without any non-blank underscore token, or whose token is the
                            // literal "null", cannot be matched.
                            if (lastStringFromFile.isNullOrEmpty() || lastStringFromFile == "null") {
                                continue
                            }

                            // Skips the file if the last token is not numeric. The
                            // subtraction works on HHMMSS digits, not true seconds, so it is only
                            // exact within the same minute.
                            val secondsDiff = (lastStringFromFile.toLongOrNull() ?: continue) - stamp.toLong()

                            // For a call stamp 103015 and a file token 103032 the difference is
                            // 17, inside the window, so a file may start up to 30 after the call
                            // but never before it.
                            if (secondsDiff in 0..30) {
                                val duration = getRecordingFileDuration(file.absolutePath)

                                // Call duration minus recording duration must be 0 to 2: a call of
                                // 45 and a file of 44 gives 1 and matches, while a file longer
                                // than the call gives a negative value and fails.
                                val durationDiff = totalTime.toLong() - duration
                                if (durationDiff in 0..2) {
                                    return file
                                } else {
                                    // A file inside the stamp window but failing the 0 to 2
                                    // duration bound gets a second chance with getFileFromTime's 0
                                    // to 3 bound.
                                    val fileFromTime =
                                        getFileFromTime(
                                            file,
                                            time,
                                            lastStringFromFile,
                                            totalTime
                                        )
                                    if (fileFromTime != null) {
                                        return fileFromTime
                                    }
                                }
                            } else {
                                // Outside the digit window the file is rechecked with real clock
                                // arithmetic, which catches starts that cross a minute or hour,
                                // such as call 10:59:50 and file 11:00:05, whose digits differ by
                                // 4055.
                                val fileFromTime =
                                    getFileFromTime(
                                        file,
                                        time,
                                        lastStringFromFile,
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
            return null
        }


        /**
         * Rechecks one file by turning both start times into milliseconds, so the 0 to 30 window
         * follows the clock rather than raw HHMMSS digits, and accepts the file when call duration
         * minus recording duration is 0 to 3.
         */
        private fun getFileFromTime(
            file: File,
            callStartTimeStamp: String,
            fileStartTime: String,
            callDuration: String
        ): File? {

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
         * Needs at least hours and minutes separated by colons, otherwise indexing or toInt()
         * throws; "10:30:15" gives (36000 + 1800 + 15) * 1000 = 37815000.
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
         * Drops the extension, passes the rest through removeSuffixWithMinus and returns the last
         * non-blank underscore token trimmed, e.g. "103032" for a base name
         * "Call_9876543210_103032"; null when there is no such token.
         */
        private fun getLastStringFromFile(file: File): String? {
            val name = file.name

            val fileName = name.replace(".${file.extension}", "")

            val removeText1 = fileName.removeSuffixWithMinus()

            val last = removeText1.split("_")
                .filter { it.isNotBlank() }.lastOrNull()
            return last?.trim()
        }

        /**
         * An empty path counts as not ending with a slash.
         */
        fun endsWithSlash(input: String): Boolean {
            return input.isNotEmpty() && input.last() == '/'
        }

    }
}
