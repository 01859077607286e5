/*
 * Finds the audio file in a recordings folder that belongs to one call, taking the call start and
 * duration from callLogsList when callDetailsMap is null or empty, and from the map's "date_start"
 * and "duration" entries otherwise. getOppoOnePlusRecordings lists the folder newest first and
 * reads the last dash-separated token of each audio file name as a start stamp. It compares that
 * stamp with a yyMMdd-plus-time string built from the call start. When the minute gap or the
 * duration check fails, getFileFromTime retries the same file using only the stamp's last four
 * digits as hour and minute. The first file that passes either check is returned, otherwise null.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OnePlusOppo {
    companion object {

        /**
         * Returns null when both call sources are absent, when folderPath is empty, when listFiles
         * gives null, or when no file passes. sDate is parsed with toLong as epoch milliseconds,
         * and totalTime is parsed with toLong in the duration checks, so either one holding
         * non-numeric text throws.
         */
        fun getOppoOnePlusRecordings(context: Context, folderPath: String, callLogsList: CallogsList? ,callDetailsMap :HashMap<String, Any?>?): File? {
            if(callLogsList != null || !callDetailsMap.isNullOrEmpty()){
                val sDate:String
                val totalTime:String

                // A map with any entry wins over callLogsList. If that map lacks "date_start" or
                // "duration", toString turns the missing value into the text "null", and the later
                // toLong calls throw.
                if(callDetailsMap.isNullOrEmpty() && callLogsList != null ){
                    sDate = callLogsList.sDate
                    totalTime = callLogsList.totalTime

                }else{
                    sDate = callDetailsMap!!["date_start"].toString()
                    totalTime = callDetailsMap["duration"].toString()
                }
                if (folderPath.isNotEmpty()) {
                    // convertTime must hold hour and minute separated by a colon, because
                    // getFileFromTime splits it on ":" and parses the first two parts as integers.
                    val convertTime = CallRecording.getTime(context, sDate)
                    val convertedTime = convertTime.replace(":", "")
                    // Builds a yyMMdd date plus the converted time with colons removed, so it
                    // compares as a date-time against the name's last token, e.g. "240315" +
                    // "1420" = "2403151420".
                    val date = getFormattedDate(sDate) + convertedTime

                    val oppoPath = File(folderPath)
                    val pdir = oppoPath.listFiles()


                    if (pdir != null) {
                        Logger.addRecordToLog(context, Calendar.getInstance().time.toString() + "FileSize : "+pdir.size)
                        // newest files first
                        pdir.sortWith(Comparator { file_a, file_b ->
                            java.lang.Long.valueOf(
                                file_b.lastModified()
                            ).compareTo(file_a.lastModified())
                        })

                        for (file in pdir) {
                            val ext=file.extension
                            if (CallRecording.checkAudioFileExtensions(ext)) {
                                val fileStartDateTime = getLastStringFromFile(file)
                                // A name with no usable trailing token gives null, empty, the
                                // text "null" or a token that is not a number, and is skipped.
                                if(fileStartDateTime.isNullOrEmpty() || fileStartDateTime == "null" || fileStartDateTime.toLongOrNull() == null){
                                    continue
                                }

                                // Accepts a file whose name stamp is 0 or 1 minute after the call
                                // start, read as date-times to the minute, so a file starting 0 to
                                // 30 seconds after the call matches across an hour too.
                                val startGap = CallRecording.minutesBetween(date, fileStartDateTime)
                                if (startGap != null && startGap in 0L..1L) {
                                    val fileDuration = CallRecording.getRecordingFileDuration(file.absolutePath)
                                    // With the range 0..2, the recording may be up to 2 shorter
                                    // than the call but never longer, since a longer file gives a
                                    // negative difference.
                                    val durationDiff = totalTime.toLong() - fileDuration

                                    if (durationDiff in 0..2) {
                                        return file
                                    }else{
                                        // The start stamp fits but the length does not, so the
                                        // file is retried against the looser 0..3 duration window
                                        // in getFileFromTime.
                                        val timeNotNull = getFileFromTime(file, convertTime, fileStartDateTime,totalTime)
                                        if(timeNotNull != null){
                                            return timeNotNull
                                        }
                                    }
                                }else{
                                    val timeNotNull = getFileFromTime(file, convertTime, fileStartDateTime,totalTime)
                                    if(timeNotNull != null){
                                        return timeNotNull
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
            file: File, convertedTime: String, fileStartDateTime: String,totalTime :String
        ): File? {
            // Only hour and minute are compared here, so the date plays no part. Seconds are
            // zeroed on both sides, so the gap is always a multiple of 60000 ms. A stamp earlier
            // than the call gives a negative gap and is rejected.
            val sDateInMilliSeconds = convertTimeToMilliseconds(convertedTime)
            val recordingFileTime = getTimeFromString(fileStartDateTime)
            val formattedTime = CallRecording.insertColonInFileStamp(recordingFileTime)
            if (!formattedTime.isNullOrEmpty()) {
                val recordingFileTimeInMilliSeconds = convertTimeToMilliseconds(formattedTime)
                val differenceOfTimeInMilliSeconds =
                    recordingFileTimeInMilliSeconds - sDateInMilliSeconds
                val differenceOfTimeInSeconds =
                    CallRecording.convertMillisecondsToSeconds(differenceOfTimeInMilliSeconds)
                if (differenceOfTimeInSeconds in (0..30)) {
                    val fileDuration = CallRecording.getRecordingFileDuration(file.absolutePath)
                    val durationDiff = totalTime.toLong() - fileDuration

                    // This window is one wider than the 0..2 used on the main path.
                    if (durationDiff in (0L..3L)) {
                        return file
                    }
                }
            }
            return null
        }
        /**
         * "14:20" gives 14*3600000 + 20*60000 = 51600000. The arithmetic is Int, and 23:59
         * (86340000) still fits. Input with fewer than two parts, or with non-numeric parts,
         * throws.
         */
        private fun convertTimeToMilliseconds(time: String): Long {
            val parts = time.split(":")
            val hours = parts[0].toInt()
            val minutes = parts[1].toInt()
            val seconds = 0
            val milliseconds = 0
            return (hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + milliseconds).toLong()
        }

        /**
         * Keeps the last four characters, e.g. "2403151420" becomes "1420". A shorter string is
         * returned whole, and null stays null.
         */
        private fun getTimeFromString(dateTimeString: String?): String? {
            val numberOfDigits = 4
            return dateTimeString?.takeLast(numberOfDigits)
        }

        /**
         * Formats in the device's default time zone, then drops the dashes, e.g. "24-03-15"
         * becomes "240315". Non-numeric input throws NumberFormatException.
         */
        private fun getFormattedDate(startTimeInMilliSeconds: String): String {
            val sdf = SimpleDateFormat("yy-MM-dd", Locale.ENGLISH)
            val date = Date(startTimeInMilliSeconds.toLong())
            val numberOnly= sdf.format(date.getTime())
            val result = numberOnly.replace("-","").trim()
            return result
        }

        /**
         * replace removes every ".ext" occurrence in the name, not only the trailing one. The !!
         * throws if removeSuffixWithMinus returns null. Blank pieces are dropped before the last
         * one is taken, so "a-b-2403151420" yields "2403151420" when the suffix step leaves the
         * name unchanged.
         */
        private fun getLastStringFromFile(file: File): String?{
            val fileName = file.name
            val ext = file.extension
            val fileNameWithoutExtension = fileName.replace(".$ext", "")
            val result= CallRecording.removeSuffixWithMinus(fileNameWithoutExtension)
            val regex = "-".toRegex()
            // regex.toString() is just "-", so this is the plain String split on a literal dash,
            // not a regex split.
            val splitArray = result!!.split(regex.toString()).filter { it.isNotBlank() }
            val lastString = splitArray.lastOrNull()?.trim()
            return lastString
        }
    }
}
