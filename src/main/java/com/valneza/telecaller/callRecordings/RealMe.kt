/*
 * Picks the recording file in a folder that belongs to one call, using the call start and duration
 * from callLogsList or, when callDetailsMap has entries, from its "date_start" and "duration"
 * values. getRealMeRecordings scans audio files newest first and derives a start stamp from each
 * name through getLastStringFromFile. That method takes the result of replaceAlphabeticCharacter
 * and splits on "_" or "-" only when that result is null, empty or "null". A file passes when its
 * stamp is within a minute of the call's yyMMdd-plus-time string and its length is close to the
 * call duration. Failing that, getFileFromTime can still match it on hour and minute alone.
 */
package com.valneza.telecaller.callRecordings

import android.content.Context
import android.util.Log
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.scopeStorage.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RealMe {

    companion object {
        /**
         * Returns null when neither call source is given, folderPath is empty, listFiles returns
         * null or no file passes. sDate must be epoch milliseconds and totalTime a whole number,
         * as both go through toLong.
         */
        fun getRealMeRecordings(context: Context, folderPath: String, callLogsList: CallogsList?,callDetailsMap :HashMap<String, Any?>?): File? {
            if(callLogsList != null || !callDetailsMap.isNullOrEmpty()) {
                val sDate: String
                val totalTime: String

                // Any non-empty map overrides callLogsList. A missing key in it becomes the text
                // "null", which makes the later toLong calls throw.
                if(callDetailsMap.isNullOrEmpty() && callLogsList != null ){
                    sDate = callLogsList.sDate
                    totalTime = callLogsList.totalTime

                }else{
                    sDate = callDetailsMap!!["date_start"].toString()
                    totalTime = callDetailsMap["duration"].toString()
                }

                if (folderPath.isNotEmpty()) {
                    // getFileFromTime splits convertTime on ":" and parses the first two parts, so
                    // it must carry hour and minute in that form.
                    val convertTime = CallRecording.getTime(context, sDate)
                    val convertedTime = convertTime.replace(":", "")

                    // The yyMMdd date plus the converted time with colons removed, e.g. "240315" +
                    // "0905" = "2403150905". This is compared against the name token as a
                    // date-time.
                    val date = getFormattedDate(sDate) + convertedTime
                    val recordingFolder = File(folderPath)
                    val pdir = recordingFolder.listFiles()
                    if (pdir != null) {
                        Logger.addRecordToLog(context, Calendar.getInstance().time.toString() + "FileSize : "+pdir.size)
                        // newest files first
                        pdir.sortWith(Comparator { file_a, file_b ->
                            java.lang.Long.valueOf(
                                file_b.lastModified()
                            ).compareTo(file_a.lastModified())
                        })
                        for (file in pdir) {

                            val ext = file.extension
                            if (CallRecording.checkAudioFileExtensions(ext)) {
                                // Unlike the stamp check for the other brand, a stamp that is not
                                // a number is not filtered out here; it goes on to minutesBetween
                                // and getFileFromTime.
                                val fileStartDateTime = getLastStringFromFile(file)

                                if(fileStartDateTime.isNullOrEmpty() || fileStartDateTime == "null"){
                                    continue
                                }

                                // Both values are read as date-times to the minute, so a file
                                // starting 0 to 30 seconds after the call is 0 or 1 minute later.
                                // When it fails, the clock-time fallback is tried on the same file.
                                val startGap = CallRecording.minutesBetween(date, fileStartDateTime)
                                if (startGap != null && startGap in 0L..1L) {
                                    val fileDuration = CallRecording.getRecordingFileDuration(file.absolutePath)
                                    // A positive difference means the file is shorter than the
                                    // call. Only 0 to 2 is accepted, so any file longer than the
                                    // call fails here.
                                    val durationDiff = totalTime.toLong() - fileDuration

                                    if (durationDiff in (0L..2L)) {
                                        return file
                                    }else{
                                        // Same file, second chance: matched on clock time only and
                                        // with a 0..3 duration window.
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
            // The date is ignored and seconds are zeroed, so the gap is a multiple of 60000 ms. A
            // call at 23:59 with a file stamped 00:00 gives a large negative gap and is rejected.
            val sDateInMilliSeconds = convertTimeToMilliseconds(convertedTime)
            val recordingFileTime = getTimeFromString(fileStartDateTime)
            val formattedTime = CallRecording.insertColonInFileStamp(recordingFileTime)
            if (!formattedTime.isNullOrEmpty()) {
                val recordingFileTimeInMilliSeconds = convertTimeToMilliseconds(formattedTime)
                val differenceOfTimeInMilliSeconds =
                    recordingFileTimeInMilliSeconds - sDateInMilliSeconds
                val differenceOfTimeInSeconds =
                    CallRecording.convertMillisecondsToSeconds(differenceOfTimeInMilliSeconds)
                // Logged at error level for every file that reaches this point, whether it matches
                // or not.
                Log.e("Recorder==>","differenceOfTimeInSeconds=>$differenceOfTimeInSeconds")
                if (differenceOfTimeInSeconds in (0..30)) {
                    val fileDuration = CallRecording.getRecordingFileDuration(file.absolutePath)
                    val durationDiff = totalTime.toLong() - fileDuration

                    // One wider than the 0..2 window used before the fallback.
                    if (durationDiff in (0L..3L)) {
                        return file
                    }
                }
            }

            return null
        }

        /**
         * For example, a start formatted as "24-03-15" returns "240315". The default time zone
         * applies, and non-numeric input throws.
         */
        private fun getFormattedDate(startTimeInMilliSeconds: String): String {
            val sdf = SimpleDateFormat("yy-MM-dd", Locale.ENGLISH)
            val date = Date(startTimeInMilliSeconds.toLong())
            val numberOnly= sdf.format(date.getTime())
            val result = numberOnly.replace("-","").trim()
            return result
        }

        /**
         * Every ".ext" occurrence is removed from the name, and result!! throws if
         * removeSuffixWithMinus gives null. When replaceAlphabeticCharacter returns usable text,
         * that whole string is the single list element and so the returned stamp.
         */
        private fun getLastStringFromFile(file: File): String?{
            val fileName = file.name
            val ext = file.extension
            val fileNameWithoutExtension = fileName.replace(".$ext", "")
            val result= CallRecording.removeSuffixWithMinus(fileNameWithoutExtension)

            val result2= CallRecording.replaceAlphabeticCharacter(result!!)
            var splitArray: List<String>? = result2?.let { listOf(it) }
            // The [""] default makes the function return "", which the caller skips, when the name
            // has neither separator or the split throws.
            if(result2.isNullOrEmpty() || result2 =="null"){
                splitArray = arrayListOf("")
                try {
                    // "_" is checked before "-", so a name containing both is split on "_".
                    if(result.contains("_")) {
                        val split = result.let {
                            CallRecording.splitStringInReverseOrder(
                                it, "_")
                        }
                        splitArray =split

                    }else if (result.contains("-")){
                        splitArray = result.let {
                            CallRecording.splitStringInReverseOrder(
                                it, "-")
                        }

                    }
                }catch (ex : Exception){
                    ex.printStackTrace()
                }

            }

             // Takes the last element of whichever list was built and trims it.
             return splitArray?.lastOrNull()?.trim()
        }


        /**
         * "09:05" gives 9*3600000 + 5*60000 = 32700000. Seconds are always zero, and input without
         * two numeric colon-separated parts throws.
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
         * For example, "2403150905" becomes "0905". A string shorter than four characters comes
         * back unchanged, and null stays null.
         */
        private fun getTimeFromString(dateTimeString: String?): String? {
            val numberOfDigits = 4
            return dateTimeString?.takeLast(numberOfDigits)
        }

    }
}
