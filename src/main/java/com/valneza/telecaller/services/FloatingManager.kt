package com.valneza.telecaller.services

import android.content.Context
import android.view.View
import android.view.WindowManager

/**
 * One WindowManager for the overlay views. Adding a view that is already shown only moves it.
 */
class FloatingManager private constructor(context: Context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun addView(view: View, params: WindowManager.LayoutParams?): Boolean = try {
        if (view.parent == null) windowManager.addView(view, params) else windowManager.updateViewLayout(view, params)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun updateView(view: View, params: WindowManager.LayoutParams?): Boolean = try {
        windowManager.updateViewLayout(view, params)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    companion object {
        @Volatile
        private var instance: FloatingManager? = null

        fun getInstance(context: Context): FloatingManager =
            instance ?: synchronized(this) {
                instance ?: FloatingManager(context.applicationContext).also { instance = it }
            }
    }
}
