/*
 * Records microphone audio into a 3GP file under the app's external files directory and returns
 * that file's path to the calling activity as a result. onCreate wires four buttons whose enabled
 * flags form a small state machine: idle (only start), recording (only stop), stopped (play and
 * start), playing (only stop-playing). The start handler checks RECORD_AUDIO, builds the save
 * path, has mediaRecorderReady configure a fresh MediaRecorder, then prepares and starts it. The
 * shared field audioSavePathInDevice must be set before mediaRecorderReady runs, because the
 * recorder's output file and the later playback both read it.
 */
package com.valneza.telecaller.scopeStorage

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AudioRecordActivity : AppCompatActivity() {

    /**
     * Null until the first start press; mediaRecorderReady replaces it with a new instance each
     * time it runs.
     */
    var mediaRecorder: MediaRecorder? = null
    /**
     * A new player is created on every play press.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    val requestPermissionCode = 1
    /**
     * Computed once when the activity is constructed, giving "AudioRecord_" plus a 15-character
     * stamp, so every recording made in one activity instance gets the same name.
     */
    var fileName = "AudioRecord_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
        Date()
    )


    /**
     * Absolute path of the current recording, e.g. "<externalFilesDir>/AudioRecord_<stamp>.3gp";
     * null until start is first pressed with permission granted.
     */
    private var audioSavePathInDevice: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_record)

        val buttonStart = findViewById<Button>(R.id.button)
        val buttonStop = findViewById<Button>(R.id.button2)
        val buttonPlayLastRecordAudio = findViewById<Button>(R.id.button3)
        val buttonStopPlayingRecording = findViewById<Button>(R.id.button4)
        // Start is the only button enabled at first.
        buttonStop.setEnabled(false)
        buttonPlayLastRecordAudio.setEnabled(false)
        buttonStopPlayingRecording.setEnabled(false)
        val androidDataStorage = AndroidDataStorage().getInstance(this)
        buttonStart.setOnClickListener(View.OnClickListener {
            if (checkPermission()) {
                // The subdirectory is two getStorageFolders results joined by "/"; the !! throws
                // if external storage yields no directory.
                val externalFilesDir: File = this.getExternalFilesDir(
                    androidDataStorage.getStorageFolders(this, "App For TeleCaller")
                            + "/" + androidDataStorage.getStorageFolders(
                        this,
                        " Files"
                    )
                )!!
                audioSavePathInDevice =
                    externalFilesDir.getPath().toString() + "/" + createRandomAudioFileName() + ".3gp"
                // Must follow the path assignment, since setOutputFile reads
                // audioSavePathInDevice.
                mediaRecorderReady()
                try {
                    // prepare must come before start; on failure the recorder is released and the
                    // buttons stay in the idle state.
                    mediaRecorder!!.prepare()
                    mediaRecorder!!.start()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    mediaRecorder!!.release()
                    return@OnClickListener
                } catch (e: IOException) {
                    e.printStackTrace()
                    mediaRecorder!!.release()
                    return@OnClickListener
                }
                // Buttons switch to the recording state only after prepare and start both succeed.
                buttonStart.setEnabled(false)
                buttonStop.setEnabled(true)
                Toast.makeText(this@AudioRecordActivity, "Recording started", Toast.LENGTH_LONG)
                    .show()
            } else {
                // Nothing is recorded on this press; the user must press start again once
                // permission is granted.
                requestPermission()
            }
        })
        buttonStop.setOnClickListener(View.OnClickListener {
            mediaRecorder!!.stop()
            buttonStop.setEnabled(false)
            // Playing becomes possible only once a recording has been stopped.
            buttonPlayLastRecordAudio.setEnabled(true)
            buttonStart.setEnabled(true)
            buttonStopPlayingRecording.setEnabled(false)
            Toast.makeText(this@AudioRecordActivity, "Recording Completed", Toast.LENGTH_LONG)
                .show()
        })
        buttonPlayLastRecordAudio.setOnClickListener(View.OnClickListener {
            buttonStop.setEnabled(false)
            buttonStart.setEnabled(false)
            buttonStopPlayingRecording.setEnabled(true)
            mediaPlayer = MediaPlayer()
            try {
                mediaPlayer!!.setDataSource(audioSavePathInDevice)
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            mediaPlayer!!.start()
            Toast.makeText(
                this@AudioRecordActivity,
                "Recording Playing",
                Toast.LENGTH_LONG
            ).show()
            // The result carries a display name, echoes the caller's field_name extra back, and
            // gives the absolute stored path.
            val returnIntent = Intent()
            returnIntent.putExtra("filename", "$fileName.mp3")
            returnIntent.putExtra("field_name", intent.getStringExtra("field_name"))
            returnIntent.putExtra("stored_path", audioSavePathInDevice)
            setResult(RESULT_OK, returnIntent)
            finish()
        })
        buttonStopPlayingRecording.setOnClickListener(View.OnClickListener {
            buttonStop.setEnabled(false)
            buttonStart.setEnabled(true)
            buttonStopPlayingRecording.setEnabled(false)
            buttonPlayLastRecordAudio.setEnabled(true)
            // Guards against pressing stop-playing when no player was ever created.
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                // Prepares a new recorder aimed at the same path for the next recording.
                mediaRecorderReady()
            }
        })
    }

    /**
     * Sets source, output format, encoder and output file in that order; the caller still has to
     * call prepare and start.
     */
    private fun mediaRecorderReady() {
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder!!.setOutputFile(audioSavePathInDevice)
    }

    /**
     * Returns the fixed fileName, so repeated calls give the same value.
     */
    private fun createRandomAudioFileName(): String {
        return fileName
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.RECORD_AUDIO), requestPermissionCode)
    }

    /**
     * Only reports the outcome by toast; recording does not resume on its own.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults array, as from a cancelled request, shows nothing.
            requestPermissionCode -> if (grantResults.size > 0) {
                val StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (StoragePermission) {
                    ToastMsgCustom.ShowSuccessMsg(this, "Permission Granted")
                } else {
                    ToastMsgCustom.ShowErrorMsg(this, "Permission Denied")
                }
            }
        }
    }

    private fun checkPermission(): Boolean {
        val result =
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.RECORD_AUDIO)
        return result == PackageManager.PERMISSION_GRANTED
    }



}
