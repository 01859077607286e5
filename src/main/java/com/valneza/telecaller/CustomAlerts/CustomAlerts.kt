/*
 * Shows a modal dialog built from the custom layout, with a title, a message and two buttons that
 * report clicks to a listener the caller supplies. The type argument picks the header.
 * SUCCESS_TYPE and ERROR_TYPE replace the given title with a fixed label and set an icon. Any
 * other value keeps the caller's title and the layout's own image.
 */
package com.valneza.telecaller.CustomAlerts

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.valneza.telecaller.R

class CustomAlerts {

    interface onClickListners{
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }
    companion object{

       fun AlertShow(context: Context, title: String, subject: String?, type: Int, listener: onClickListners) {

           val dialog = Dialog(context)
           val inflater = LayoutInflater.from(context)
           val v = inflater.inflate(R.layout.custom, null)
           dialog.setContentView(v)

           val Logo: TextView = v.findViewById(R.id.custom_title)
           val imgLogo : ImageView = v.findViewById(R.id.alert_logo)

           val subTitle: TextView = v.findViewById(R.id.sub_title)
           val positive_btn = v.findViewById<TextView>(R.id.positive_btn)
           val negative_btn = v.findViewById<TextView>(R.id.negative_btn)

           Logo.text = title
           subTitle.text = subject

           if (type == SUCCESS_TYPE) {
               Logo.text = "SUCCESS"
               imgLogo.setImageResource(R.drawable.ic_check)
           } else if (type == ERROR_TYPE) {
               Logo.text = "ERROR"
               imgLogo.setImageResource(R.drawable.intercom_ic_error)
           }
           // Each button calls the listener before dismissing, so the callback runs while the
           // dialog is still on screen.
           positive_btn.setOnClickListener {

               listener.onPositiveButtonClick()
               dialog.dismiss()
           }
           negative_btn.setOnClickListener {

               listener.onNegativeButtonClick()
               dialog.dismiss()
           }


           dialog.show()
       }


        /**
         * AlertShow checks only ERROR_TYPE and SUCCESS_TYPE. Every other code here leaves the
         * dialog with the plain title.
         */
        val NORMAL_TYPE = 0
        val ERROR_TYPE = 1
        val SUCCESS_TYPE = 2
        val WARNING_TYPE = 3
        val CUSTOM_IMAGE_TYPE = 4
        val PROGRESS_TYPE = 5
        val TYPE_QUESTION = 6
        val TYPE_INFO = 7
        val TYPE_LOADING = 8
    }




}
