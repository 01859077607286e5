/*
 * Handles the update prompt for one SIM's number: yes saves the entered number for that slot
 * through Utils and, on success, shows it in the bound TextView and closes the dialog; no clears
 * both SIM ask-every-time preferences.
 */
package com.valneza.telecaller.calllogs

import android.graphics.Typeface
import android.widget.EditText
import android.widget.TextView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.util.Utils

class UpdateSimCardClick(private val activity: CallSMSSettingActivity, private val simIndex: Int, private val txtNumber: TextView) : Utils.Alertdialog_Click {

    override fun ClickOnYes(number: String, userInput: EditText) {
        val cardNumber = simIndex
        val saveCardResponse: Utils.NumberSaveOnProfile = object : Utils.NumberSaveOnProfile{
            override fun OnSaveEvent(number: String) {
                txtNumber.text = number;
                // Resets the typeface to normal and the colour to black, replacing whatever style
                // the label had before the number was saved.
                txtNumber.setTypeface(null, Typeface.NORMAL);
                txtNumber.setTextColor(activity.getColor(R.color.black));
                AlertDialogCustom.dismissDialog(activity)
            }

            override fun OnErrorEvent(error: String) {
            }
        }
        Utils.saveUserDetails(activity, number, cardNumber, saveCardResponse);
    }

    override fun ClickOnNo() {
        activity.myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false)
        activity.myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false)
    }

}
