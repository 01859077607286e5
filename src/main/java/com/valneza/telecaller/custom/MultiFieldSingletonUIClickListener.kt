/*
 * Forwards each click to MultiFieldSingletonUI.onFieldClick along with the clicked view, the
 * layout, the value and label maps, the optional form and the activity given at construction.
 */
package com.valneza.telecaller.custom

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.valneza.telecaller.sqlitedb.DBDynamicForm

class MultiFieldSingletonUIClickListener(
    val layout: RelativeLayout,
    val valueMap: HashMap<*, *>,
    val labelMap: HashMap<*, *>,
    val form: DBDynamicForm?,
    val activity: Activity
) : View.OnClickListener {
    override fun onClick(v: View) {
        MultiFieldSingletonUI.onFieldClick(
            layout,
            valueMap,
            labelMap,
            form,
            activity,
            v
        )
    }
}
