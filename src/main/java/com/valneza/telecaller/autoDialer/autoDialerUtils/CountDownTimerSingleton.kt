/*
 * Runs a countdown that reports whole seconds left to a tick callback once per second and calls a
 * finish callback at the end. A caller can stop it early, which also clears a timer label.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.os.CountDownTimer
import android.view.View
import android.widget.ListView
import android.widget.TextView

/**
 * Holds at most one timer. A new start cancels the previous one, so cancelCountDown reaches the
 * only running timer.
 */
object CountDownTimerSingleton {

    private var instance: CountDownTimer? = null

    fun startCountDown(countdownDuration: Long, onTimerTick: (Long) -> Unit, onTimerFinished: () -> Unit) {
         instance?.cancel()
         instance = object : CountDownTimer(countdownDuration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 4500 ms left is reported as 4.
                val seconds= millisUntilFinished / 1000
                onTimerTick(seconds)
            }

            override fun onFinish() {
                onTimerFinished()
            }
        }
        instance?.start()
    }

    /**
     * A cancelled CountDownTimer does not call onFinish, so the finish callback is skipped when
     * the countdown is stopped this way.
     */
    fun cancelCountDown(timerTv: TextView) {
        instance?.cancel()
        timerTv.text=""
        timerTv.visibility=View.VISIBLE

        // Clearing the reference makes a later cancel do nothing until a new countdown starts.
        instance = null
    }

    // Function to get view by position
    private fun getViewByPosition(pos: Int, listView: ListView): View {
        // Rows on screen are child views counted from the first visible one. For example, if the
        // first visible is 10, position 12 is child 2; other positions get a view built by the
        // adapter.
        val firstListItemPosition = listView.firstVisiblePosition
        val lastListItemPosition = firstListItemPosition + listView.childCount - 1

        return if (pos in firstListItemPosition..lastListItemPosition) {
            listView.getChildAt(pos - firstListItemPosition)
        } else {
            listView.adapter.getView(pos, null, listView)
        }
    }
}
