package com.valneza.telecaller.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Holds the module field list that the campaign form fills for its template pickers.
 */
open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * One list for the whole process, shared by every activity and never cleared here.
         */
        @JvmField
        val moduleList = ArrayList<Any?>()
    }
}
