/*
 * Builds and shows a bottom sheet where the user sets how many calls the auto dialer makes and the
 * break between them. The chained setters only store the title, content and callbacks; show()
 * reads them when it inflates the sheet, so they must be set first. Start checks the
 * draw-over-other-apps permission, then the call permission. Only with both granted does it read
 * the two fields, save the interval, invoke the start callback and close the sheet. Otherwise it
 * requests whichever permission is missing, going through a confirmation dialog first for
 * draw-over.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout

class BottomSheetBuilder(private val context: Context) {

    private var title: String? = null
    private var content: String? = null
    /**
     * The arguments are the number of calls, the break in seconds and a third value that show()
     * always passes as 5.
     */
    private var onStartClick: ((executionInt: Int, intervalinSeconds: Int, remainder: Int) -> Unit)? =
        null
    private var onCancelClick: (() -> Unit)? = null


    fun setTitle(title: String): BottomSheetBuilder {
        this.title = title
        return this
    }

    fun setContent(content: String): BottomSheetBuilder {
        this.content = content
        return this
    }

    fun setOnStartClickListener(onClick: (Int, Int, Int) -> Unit): BottomSheetBuilder {
        this.onStartClick = onClick
        return this
    }

    fun setOnCancelClickListener(onClick: () -> Unit): BottomSheetBuilder {
        this.onCancelClick = onClick
        return this
    }

    /**
     * Sets the same field as setOnCancelClickListener, so whichever is called last wins.
     */
    fun onCancelClickListener(onCancel: () -> Unit): BottomSheetBuilder {
        onCancelClick = onCancel
        return this
    }

    fun show() {
        val sheetView = LayoutInflater.from(context).inflate(R.layout.automation_settings_dialog, null)
        val sheetDialog = BottomSheetDialog(context)
        sheetDialog.setContentView(sheetView)
        val myPreference = MySharedPreference.getInstance(context)
        val askPermission = AskPermission.getInstance()

        val textViewTitle = sheetView.findViewById<TextView>(R.id.txtPopupTitle)
        val textViewDesc = sheetView.findViewById<TextView>(R.id.txtPopupDesc)
        val textConfigTitle = sheetView.findViewById<TextView>(R.id.configTitle)
     val batchesCheckBox = sheetView.findViewById<CheckBox>(R.id.batches_checkbox)
        val startButton = sheetView.findViewById<Button>(R.id.button_start)
        val cancelButton = sheetView.findViewById<TextView>(R.id.button_cancel)

        val textInputLayout_execution =
            sheetView.findViewById<TextInputLayout>(R.id.executionNumberTextInputLayout)
        val textInputLayout_interval =
            sheetView.findViewById<TextInputLayout>(R.id.til_whatsapp_interval)
        val executionNumberEditText = sheetView.findViewById<EditText>(R.id.ExecutionNumber)
        val etWhatsappInterval = sheetView.findViewById<EditText>(R.id.edt_whatsapp_interval)
       val permission_layout = sheetView.findViewById<CardView>(R.id.permission_layout)


        textViewTitle.text = title
        textViewDesc.text = content
        textConfigTitle.text= "$title Setting"
        textInputLayout_execution.hint = "\uD83D\uDCDE Number of Calls "
        textInputLayout_interval.hint = "\uD83D\uDD52 Break between each Call "
        // The batches option and the permission card are hidden in this sheet.
        batchesCheckBox.visibility=View.GONE
        permission_layout.visibility=View.GONE

        startButton.setOnClickListener {
            if (askPermission.CheckPermission(
                    context,
                    Constant.PERMISSION_DISPLAYOVER
                )
            ) {    //7-permission_number of draw_over_other_apps
                if (askPermission.CheckPermission(context, Constant.PERMISSION_CALL)) {

                    // Empty or non-numeric input becomes 0; for example "12" gives 12 and "abc"
                    // gives 0.
                    val executionNumber: Int =
                        executionNumberEditText.text.toString().toIntOrNull() ?: 0
                    val intervalinSeconds: Int = etWhatsappInterval.text.toString().toIntOrNull() ?: 0

                    // The interval is saved before the callback runs, so code started by the
                    // callback can read it from preferences.
                    myPreference.saveDataInt("auto_dialer_interval", intervalinSeconds)
                    onStartClick?.invoke(executionNumber, intervalinSeconds, 5)
                    // The sheet closes only on this path; when a permission is missing it stays
                    // open, so Start can be tapped again once the permission is granted.
                    sheetDialog.dismiss()

                } else {
                    // The context passed to the constructor must be an Activity here, because the
                    // permission request casts it.
                    askPermission.TakePermission(
                        context as Activity,
                        Constant.PERMISSION_CALL
                    )
                }

            } else {

                // Positive closes the dialog and then requests the draw-over permission; negative
                // only closes the dialog and leaves the sheet open.
                AlertDialogCustom.showQuestionDialog(
                    context,
                    "OK",
                    "Cancel",
                    context.resources.getString(R.string.display_over_app),
                    "Display over the app permission is required for the Auto Dialer feature to work.",

                    object : AlertDialogCustom.AlertDialogClickListener {
                        override fun positiveClickListener() {
                            AlertDialogCustom.dismissDialog(context)
                            askPermission.TakePermission(
                                context as Activity,
                                Constant.PERMISSION_DISPLAYOVER
                            )

                        }


                        override fun negativeClickListener() {
                            AlertDialogCustom.dismissDialog(context)

                        }

                    })


            }

        }

        // The cancel callback runs before the sheet is dismissed.
        cancelButton.setOnClickListener {
            onCancelClick?.invoke()
            sheetDialog.dismiss()
        }

        sheetDialog.show()
    }
}
