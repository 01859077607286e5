/*
 * Lists the audio files in the call-recording folder. onCreate sets up the toolbar, the back
 * handling and the RecyclerView layout manager, then scans the folder once. Each top-level file
 * whose extension passes checkAudioFileExtensions is wrapped as a file Uri in AudioDataModel. The
 * list is handed to AudioPickerAdapter and its size is shown as the total count.
 */
package com.valneza.telecaller.calllogs

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.callRecordings.CallRecording
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.io.File

class CallRecordingFeatureActivity : AppCompatActivity() {
    /**
     * The list is filled once, in onCreate, through getAllAudioRecordingList.
     */
    private val selectedAudio = ArrayList<AudioDataModel>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var audioPickerAdapter: AudioPickerAdapter
    private lateinit var toolbar: Toolbar
    private lateinit var myPreferences: MySharedPreference
    private lateinit var totalAudioSize: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_recording_feature)
        recyclerView = findViewById(R.id.recyclerView)
        toolbar = findViewById(R.id.include)
        totalAudioSize = findViewById(R.id.totalAudioSize)
        myPreferences = MySharedPreference.getInstance(this)
        setSupportActionBar(toolbar)
        supportActionBar?.title="Call Recording List"
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        val icon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        toolbar.navigationIcon = icon
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // The layout manager is set before the scan attaches the adapter.
        recyclerView.layoutManager=LinearLayoutManager(this)
        getAllAudioRecordingList()

    }

    private fun getAllAudioRecordingList() {
        val folder = File(CallRecording.getFolderPath(this))
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the count shows "0".
        val allFiles = folder.listFiles()
        if (allFiles != null) {
            for (file in allFiles) {
                CallLogSingleton.getCallStartDateTime(this, file.lastModified().toString())
                // Subfolders are skipped and not searched.
                if (file.isFile) {
                    // Kotlin's extension is the text after the last dot, so "rec.MP3" gives "MP3",
                    // which matches. A name with no dot gives an empty string, which matches
                    // nothing.
                    val isAudio = checkAudioFileExtensions(file.extension)
                    if (isAudio) {
                        val uri = Uri.fromFile(file)
                        selectedAudio.add(AudioDataModel(uri))
                    }
                }
            }
        }
        audioPickerAdapter = AudioPickerAdapter(selectedAudio)
        recyclerView.adapter = audioPickerAdapter
        // The count is the number of accepted files, not a size in bytes.
        totalAudioSize.text = selectedAudio.size.toString()
    }

    /**
     * The match ignores case: "mp3" and "MP3" both match, as do "WAV" and "wav".
     */
    private fun checkAudioFileExtensions(extension: String): Boolean {
        // The list is rebuilt on every call, once for each file scanned.
        val audioExtensions = ArrayList<String>()
        audioExtensions.add("mp3")
        audioExtensions.add("mp2")
        audioExtensions.add("m4a")
        audioExtensions.add("WAV")
        audioExtensions.add("AAC")
        audioExtensions.add("AIFF")
        audioExtensions.add("PCM")
        audioExtensions.add("VOC")
        audioExtensions.add("AC3")
        audioExtensions.add("3GP")
        return audioExtensions.any { it.equals(extension, ignoreCase = true) }
    }
}
