/*
 * Plays one remote audio track with start and stop buttons and a seek bar that both shows and sets
 * the playback position. Start resets the single shared MediaPlayer, loads the track
 * asynchronously and, once it is prepared, sets the seek bar range to the track duration and
 * starts playback. Start also begins a Handler loop that copies the current position into the seek
 * bar every 50 ms. onDestroy releases the player and drops any pending loop callbacks.
 */
package com.valneza.telecaller.Actions

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import java.io.IOException

class AudioPlayerActivity : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var seekBar: SeekBar
    private lateinit var btnStart: Button
    private lateinit var btnStop: Button
    private val AUDIO_URL = "https://www2.cs.uic.edu/~i101/SoundFiles/BabyElephantWalk60.wav"
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_player)

        seekBar = findViewById(R.id.seekBar)
        btnStart = findViewById(R.id.btnStart)
        btnStop = findViewById(R.id.btnStop)
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )

        btnStart.setOnClickListener {
            playAudio()
        }

        btnStop.setOnClickListener {
            mediaPlayer.stop()
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek the player. The polling loop also sets progress and
                // fires this callback, and it must not seek back.
                if (fromUser) {
                    mediaPlayer.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun playAudio() {
        try {
            // reset returns the player to idle, so setDataSource can run again on a second start
            // press or after stop.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(AUDIO_URL) // Set data source
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener {
                seekBar.max = it.duration
                it.start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        updateSeekBar()
    }

    private fun updateSeekBar() {
        runOnUiThread {
            seekBar.progress = mediaPlayer.currentPosition
            handler.postDelayed({ updateSeekBar() }, 50)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
        handler.removeCallbacksAndMessages(null)
    }
}
