/*
 * Returns a DeDuplicationViewModel built from the activity and module name whatever modelClass
 * asks for; the unchecked cast to T is trusted to match.
 */
package com.valneza.telecaller.deDuplication

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class DeDuplicationViewModelFactory(private val context: Activity,private val Module_name: String = "") : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DeDuplicationViewModel(context,Module_name) as T
    }
}
