/*
 * Looks through a recordings folder for the audio file that belongs to one call. The call's start
 * time and duration come either from a call-log entry or from a details map.
 * getXiaomiPlusRecordings lists the folder newest first, reads a digit stamp from each audio
 * file's name and compares it with a yyMMdd date followed by the call's time digits. When that
 * comparison fails, getFileFromTime compares only the time of day, taken from the stamp's last six
 * digits. A file matches only if its stamp is 0 to 30 past the call start and its duration is
 * close to the call's; the first match is returned, otherwise null.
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

class Xiaomi {
    companion object {
        fun getXiaomiPlusRecordings(context: Context,folderPath: String,callLogsList: CallogsList?,callDetailsMap: HashMap<String, Any>?): File? {
            // && binds tighter than ||, so the search runs when a call-log entry is given or when
            // the details map has entries.
            if (callLogsList != null || callDetailsMap != null && callDetailsMap.isNotEmpty()) {
                var sDate : String = ""
                var totalTime : String = ""

                // A non-empty details map takes precedence over the call-log entry; the entry is
                // used only when the map is null or empty.
                if (callDetailsMap.isNullOrEmpty() && callLogsList != null){
                    sDate = callLogsList.sDate
                    totalTime = callLogsList.totalTime
                }else{
                    sDate = callDetailsMap?.get("date_start").toString()
                    totalTime = callDetailsMap?.get("duration").toString()
                }

                if (folderPath.isNotEmpty()) {
                    val fileNameToSearch = CallRecording.getTimeInSeconds(context, sDate)
                    val date = fileNameToSearch.replace(":", "")
                    // numberDate is the yyMMdd start date followed by the time digits with colons
                    // removed, so a time of "10:30:00" adds "103000". This lets it be subtracted
                    // from the numeric stamp read out of a file name.
                    val numberDate = getFormattedDate(sDate).plus(date)
                    // listFiles gives null when the path is not a readable directory, and the
                    // search then ends with null.
                    val fileArray: Array<File> = File(folderPath).listFiles() ?: return null
                    Logger.addRecordToLog(context,"${Calendar.getInstance().time}FileSize : ${fileArray.size}")
                    // Newest files are checked first, so when several files match, the most
                    // recently modified one is returned.
                    val sortedFileArray = fileArray.sortedByDescending { it.lastModified() }
                    for (file in sortedFileArray) {
                        val extension = file.extension
                        if (CallRecording.checkAudioFileExtensions(extension)) {
                            val fileNameToCheck = getLastStringFromFile(context,file)
                                ?: continue // Skip this file and move on to the next one

                            if (fileNameToCheck.isNullOrEmpty() || fileNameToCheck == "null") {
                                continue // Skip this file and move on to the next one
                            }
                            // A file whose stamp is not a number is skipped. A result of 0..30
                            // means the file is stamped at most 30 units after the call start and
                            // never before it.
                            val needAbsoluteDiff: Long = ((fileNameToCheck.toLongOrNull() ?: continue) - (numberDate.toLong()))
                            if (needAbsoluteDiff in 0..30) {
                                val filePath = file.absolutePath
                                val recordingDuration = CallRecording.getRecordingFileDuration(filePath)
                                // The call's length minus the file's duration must be 0 to 2. A
                                // file longer than the call, or more than 2 shorter, falls through
                                // to the time-of-day check.
                                val absoluteDiff: Long = totalTime.toLong().minus(recordingDuration)
                                if (absoluteDiff in 0..2) {
                                    return file
                                } else {
                                    // The stamp is close but the duration is off, so retry with
                                    // the time-of-day comparison, which allows a duration gap of
                                    // up to 3.
                                    getFileFromTime(file,fileNameToSearch,fileNameToCheck,totalTime)?.let { return it }
                                }
                            } else {
                                // The full stamp is too far from the call start, for example when
                                // the date digits differ, so compare times of day only.
                                getFileFromTime(file,fileNameToSearch,fileNameToCheck,totalTime)?.let { return it }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Fallback match that ignores the date. The call's time (fileNameToSearch, colon
         * separated) and the last six digits of the file stamp, read as HH:mm:ss, are turned into
         * milliseconds of the day and subtracted. The file passes when it starts 0 to 30 seconds
         * after the call and the call's length minus its duration is 0 to 3. Otherwise it returns
         * null, including when the stamp's time part has an odd length.
         */
        private fun getFileFromTime(file:File, fileNameToSearch : String, fileNameToCheck : String, totalTime : String) : File?{
            val timeInMillis = convertTimeToMilliseconds(fileNameToSearch)
            val fileNameTimeInMillis = insertColonInFileStamp(getTimeFromString(fileNameToCheck))
            if (!fileNameTimeInMillis.isNullOrEmpty()) {
                val timeDifference = (convertTimeToMilliseconds(fileNameTimeInMillis) - timeInMillis)
                val timeDifferenceInSeconds = CallRecording.convertMillisecondsToSeconds(timeDifference)
                if (timeDifferenceInSeconds in 0..30) {
                    val filePath = file.absolutePath
                    val recordingDuration = CallRecording.getRecordingFileDuration(filePath)
                    val absoluteDiff = totalTime.toLong().minus(recordingDuration)
                    if (absoluteDiff in 0..3) {
                        return file
                    }
                }
            }
            return null
        }

        /**
         * Splits the input into pairs, so "103000" becomes "10:30:00". Returns null when the input
         * has an odd length.
         */
        private fun insertColonInFileStamp(input: String?): String? {
            if (input.isNullOrEmpty() || input.length % 2 != 0) {
                return null
            }

            val formattedString = StringBuilder()

            for (i in 0..input.length - 1 step 2) {
                val substring = input.substring(i, i + 2)
                formattedString.append(substring)

                // No colon is added after the last pair, so six digits give exactly two colons.
                if (i + 2 < input.length) {
                    formattedString.append(":")
                }
            }

            return formattedString.toString()
        }

        /**
         * Accepts "HH:mm" or "HH:mm:ss", and a two-part time counts zero seconds. For "10:30:15"
         * the result is (36000 + 1800 + 15) * 1000 = 37815000.
         */
        private fun convertTimeToMilliseconds(time: String): Long {
            val timeych = time.split(":")
            val hours = timeych[0].toInt()
            val minutes = timeych[1].toInt()
            val seconds = if (timeych.size == 3) timeych[2].toInt() else 0

            return (hours * 3600 + minutes * 60 + seconds) * 1000L
        }

        /**
         * Turns epoch milliseconds into a six-digit yyMMdd string in the device's default time
         * zone, by formatting with dashes and then stripping them.
         */
        private fun getFormattedDate(startTimeInMilliSeconds: String): String {
            val mFormat = SimpleDateFormat("yy-MM-dd", Locale.ENGLISH)
            val cal = Date(startTimeInMilliSeconds.toLong())
            var formattedDate = mFormat.format(cal.time)
            formattedDate = formattedDate.replace("-", "").trim()
            return formattedDate
        }
        /**
         * Reads the stamp out of a file name by stripping the extension, cutting the minus suffix,
         * then applying replaceAlphabeticCharacter. If that yields nothing, it splits the name on
         * underscores, or on minus when there are none, and takes the last element. The result may
         * be empty, and the caller skips such files.
         */
        private fun getLastStringFromFile(context:Context,file: File): String? {
            val fullFileName: String = file.name
            val ext = fullFileName.replace(".${file.extension}", "") // get file without extension
            val fileNametoBe = CallRecording.removeSuffixWithMinus(ext) // remove minus(-) and its suffix
            var fileNameToCheck = CallRecording.replaceAlphabeticCharacter(fileNametoBe!!)
            // Holds a single element, with a null or "null" result stored as an empty string, so
            // lastOrNull below still finds a value when no split happens.
            var fileNameToCheckKOT : List<String>? = listOf(if (fileNameToCheck == null || fileNameToCheck == "null") "" else fileNameToCheck)

            if (fileNameToCheck.isNullOrEmpty() || fileNameToCheck == "null") {
                try {
                    val charsToFind = "_"
                    if (fileNametoBe.contains(charsToFind)) {
                        fileNameToCheckKOT = CallRecording.splitStringInReverseOrder(fileNametoBe, charsToFind)
                    } else {
                        val charsToFind = "-"
                        // no underscore in the name, fall back to splitting on minus(-)
                        if (fileNametoBe.contains(charsToFind)) {
                            fileNameToCheckKOT = CallRecording.splitStringInReverseOrder(fileNametoBe, charsToFind)
                        }
                    }
                } catch (e: Exception) {
                    // A failed split is only printed, and the single-element list built above is
                    // kept.
                    e.printStackTrace()
                }
            }
            val dateTimeFromFile = fileNameToCheckKOT?.lastOrNull()?.trim()
            return dateTimeFromFile
        }

        /**
         * Keeps the last six characters, the HHmmss part of a stamp ending in "103000"; shorter
         * input comes back whole.
         */
        private fun getTimeFromString(dateTimeString: String?): String? {
            return dateTimeString?.takeLast(6)
        }
    }
}
