/*
 * Validates dynamic form fields before they are saved. validationView first asks DBDynamicForm
 * whether the named field is marked required in the given table, and it passes any field not
 * flagged "1". Otherwise it picks a check by the view's class, sets an error and focus on the
 * failing view, and returns false. checkEmptyOrNot gives the same empty-text check for a single
 * EditText without the required lookup. The shared db field is set on every validationView call
 * and is read by checkFieldRequired.
 */
package com.valneza.telecaller.custom

import android.app.Activity
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.valneza.telecaller.R
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import jp.wasabeef.richeditor.RichEditor

class CustomValidation{

    companion object{

        /**
         * Shared across all callers, and null until validationView has run once.
         */
        var db: DBDynamicForm? = null

        fun validationView(activity: Activity, view: View, viewType : String, name : String, module :String, reqTableName:String):Boolean {
            db = DBDynamicForm.getInstance(activity)

            // A null db or a null lookup result is not "1", so the field passes; for example, a
            // field whose required column holds "0" returns true at once.
            var isRequired = db?.getQueryResult(reqTableName,"required",name)
            if (isRequired != "1") {
                return true
            }

            if (view is EditText) {
                var edit : EditText = view

                var findingText : String = edit.text.toString()
                if (TextUtils.isEmpty(findingText)) {
                    edit.error = activity.getString(R.string.Please_fill_this_field)
                    edit.requestFocus()
                    return  false
                }
                // The text is already known to be non-empty here, so each branch only checks its
                // format with the android.util.Patterns regexes, and unknown viewType values fall
                // to else.
                when (viewType) {
                    "url" -> {
                        if (!Patterns.WEB_URL.matcher(findingText).matches()) {
                            edit.error = activity.getString(R.string.valid_url)
                            edit.requestFocus()
                            return  false
                        }
                    }
                    "email" -> {
                        if (!Patterns.EMAIL_ADDRESS.matcher(findingText).matches()) {
                            edit.error = activity.getString(R.string.valid_email)
                            edit.requestFocus()
                            return false
                        }
                    }
                    "phone","whatsapp-number" -> {
                        if (!Patterns.PHONE.matcher(findingText).matches()) {
                            edit.error = activity.getString(R.string.valid_phone)
                            edit.requestFocus()
                            return  false
                        }
                    }
                    else -> {
                        if(TextUtils.isEmpty(findingText)){
                            edit.error = activity.getString(R.string.Please_fill_this_field)
                            edit.requestFocus()
                            return false
                        }
                    }
                }
            }
            else if (view is TextInputLayout){
                val editText = view.editText
                if (editText != null && TextUtils.isEmpty(editText.text)) {
                    editText.error = activity.getString(R.string.Please_fill_this_field)
                    editText.requestFocus()
                    return  false
                }
            }
            else if (view is CheckBox) {
                var checkBox = view
                if(!checkBox.isChecked) {
                    checkBox.error = activity.getString(R.string.Please_fill_this_field)
                    checkBox.requestFocus()
                    return false
                }
            }
            else if (view is RadioButton) {
                var radio = view
                if (!radio.isChecked) {
                    radio.error = activity.getString(R.string.Please_fill_this_field)
                    radio.requestFocus()
                    return  false
                }
            }
            else if (view is RichEditor){
                var richEditor = view
                // This fails when the editor content is empty, and it sets no error message.
                if (TextUtils.isEmpty(richEditor.html)){
                    richEditor.requestFocus()
                    return false
                }
            }
            else if (view is ListView){
                var listview = view
                // An empty adapter means no rows were added, and only focus is set, with no error
                // text.
                if (listview.adapter.count == 0){
                    listview.requestFocus()
                    return false
                }
            }
            else if(view is RelativeLayout){
                val viewRelated = view

                // Only multi-select layouts are checked. An empty record_id tag means no chip was
                // chosen, and the error goes on the first chip inside the first LinearLayout and
                // ChipGroup children, so that child order is assumed.
                if(viewType == "multi-select") {
                    val findingTagRecordMulti = viewRelated.getTag(R.id.record_id).toString()

                    // Hidden fields are skipped, so a required field that the form has hidden
                    // never blocks saving.
                    if (viewRelated.visibility == View.VISIBLE || viewRelated.isShown) {
                        if (TextUtils.isEmpty(findingTagRecordMulti)) {
                            val viewGroup = viewRelated.getChildAt(0) as LinearLayout
                            val viewGroup1 = viewGroup.getChildAt(0) as ChipGroup
                            val viewGroup2 = viewGroup1.getChildAt(0) as Chip

                            viewGroup2.error = activity.getString(R.string.Please_fill_this_field)
                            viewRelated.requestFocus()
                            return  false
                        }
                    }
                }
            }
            else if(view is LinearLayout){
                val viewRelated = view

                when (viewType) {
                    "custom-file", "file" -> {
                        // A missing record_id tag counts as "0", meaning no file is attached,
                        // which fails when the layout is visible.
                        val findingTagRecord = if (viewRelated.getTag(R.id.record_id) != null) {
                            viewRelated.getTag(R.id.record_id).toString()
                        }else{
                            "0"
                        }

                        if(viewRelated.visibility == View.VISIBLE || viewRelated.isShown) {
                            if (findingTagRecord == "0") {
                                viewRelated.requestFocus()
                                return  false
                            }
                        }
                    }
                    "relate" -> {

                        // Among relate fields, only team and team_set_id are enforced, and the
                        // error is shown on the EditText of the first child, which must be a
                        // TextInputLayout.
                        if ((name == "team" || name=="team_set_id") && TextUtils.isEmpty(viewRelated.getTag(R.id.record_id).toString())){
                            val textInputLayout = viewRelated.getChildAt(0) as TextInputLayout
                            val findingText = textInputLayout.editText!!

                            findingText.error = activity.getString(R.string.Please_fill_this_field)
                            viewRelated.requestFocus()
                            return   false
                        }
                    }
                }
            }


            // Reached when every check passed or when the view class or viewType has no rule, so
            // unhandled widgets count as valid.
            return true
        }


        private fun checkFieldRequired(name: String, module: String) : Boolean {
            // Reads the field definition for module and name, and returns true only when its
            // required entry renders as "1".
            val checkField = db?.getLayoutFieldDefForSpecificField(module, name, "")
            return if (checkField != null) {
                var isRequired = ""
                if (checkField.containsKey("required")) isRequired = "${checkField["required"]}"
                if (isRequired == "1"){
                    true
                }else{
                    false
                }
            } else{
                false
            }

        }

        /**
         * Does not consult the required flag, so callers decide when to call it; whitespace-only
         * text counts as filled because TextUtils.isEmpty checks length only.
         */
        fun checkEmptyOrNot(editText: EditText,activity: Activity): Boolean {

            if(TextUtils.isEmpty(editText.text.toString())){
                editText.error = activity.getString(R.string.Please_fill_this_field)
                editText.requestFocus()
                return false
            }else{
                return  true
            }
        }
    }
}
