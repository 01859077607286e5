/*
 * Provides a screen where the signed-in user changes their password. onCreate reads the password
 * policy (length limits and four 0/1 flags) from shared preferences, shows a hint line for each
 * active rule and binds the three fields. Tapping the button checks the fields against that policy
 * in a fixed order and stops at the first failure. When every check passes, it builds a nested
 * map, sends it through ChangePasswordAPI and handles the result on the UI thread. The policy
 * fields and request maps are set in onCreate or on submit and read later by the click handler and
 * callbacks.
 */
package com.valneza.telecaller.activity.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.ChangePasswordAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {
    /**
     * Holds module_name, id and name_value_list, and is nested under rest_data in mainHashMap. The
     * same map instances are kept for the activity's lifetime, and each successful submit
     * overwrites the same keys instead of building new maps.
     */
    private val restDataHashMap = HashMap<String, Any>()
    private val nameValueListHashMap = HashMap<String, String>()
    private val mainHashMap = HashMap<String, Any?>()
    private lateinit var textInputLayoutOldPass: TextInputLayout
    private lateinit var textInputLayoutNewPass: TextInputLayout
    private lateinit var textInputLayoutConfirmPass: TextInputLayout
    private lateinit var editTextOldPass: EditText
    private lateinit var editTextNewPass: EditText
    private lateinit var editTextConfirmPass: EditText
    private lateinit var sharedPreference: MySharedPreference
    /**
     * These defaults stay in effect only until onCreate replaces them with the stored preference
     * values. The four contains flags below turn on a rule only when they equal 1.
     */
    private var minimumChar = 1
    private var maximumChar = 5
    private var containsUpperCase = 0
    private var containsLowerCase = 0
    private var containsSpecialChar = 0
    private var containsDigit = 0
    private lateinit var txtMinMaxChar: TextView
    private lateinit var txtUpperCase: TextView
    private lateinit var txtLowerCase: TextView
    private lateinit var txtSpecialChar: TextView
    private lateinit var txtOneDigit: TextView

    private lateinit var changePassword: ChangePasswordAPI

    companion object {
        /**
         * Each pattern is wrapped in .* because String.matches needs the whole string to match, so
         * the check works as "contains at least one". For example, "abC1" matches through its
         * single C.
         */
        private const val upperCaseRegex = ".*[A-Z].*"
        private const val lowerCaseRegex = ".*[a-z].*"
        /**
         * Only the characters listed in this class count as special, with the escaped hyphen taken
         * literally. A password whose only symbol is a period or question mark fails this rule.
         */
        private const val specialCharRegex = ".*[~!@#$%^&*()_+\\-={},|].*"
        private const val numberRegex = ".*[0-9].*"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the inflated views pick it up. For the same
        // reason, the language selection below also runs before inflation.
        sharedPreference = MySharedPreference.getInstance(this)
        setTheme(sharedPreference.getDataInt("Theme"))

        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_change_password)
        CheckConfig.applyStatusBarColor(this)

        changePassword = ChangePasswordAPI().getInstance(this)

        textInputLayoutOldPass = findViewById(R.id.current_password_layout)
        textInputLayoutNewPass = findViewById(R.id.new_password_layout)
        textInputLayoutConfirmPass = findViewById(R.id.confirm_password_layout)
        editTextOldPass = findViewById(R.id.current_password)
        editTextNewPass = findViewById(R.id.new_password)
        editTextConfirmPass = findViewById(R.id.confirm_password)
        txtMinMaxChar = findViewById(R.id.txtMinMaxChar)
        txtUpperCase = findViewById(R.id.txtUpperCase)
        txtLowerCase = findViewById(R.id.txtLowerCase)
        txtSpecialChar = findViewById(R.id.txtSpecialChar)
        txtOneDigit = findViewById(R.id.txtOneDigit)

        minimumChar = sharedPreference.getDataInt("minimum_length")
        maximumChar = sharedPreference.getDataInt("maxmimum_length")
        containsUpperCase = sharedPreference.getDataInt("contain_one_upper_case")
        containsLowerCase = sharedPreference.getDataInt("contain_one_lower_case")
        containsSpecialChar = sharedPreference.getDataInt("contain_one_special_character")
        containsDigit = sharedPreference.getDataInt("contain_one_number")

        // A value of -1 in either length preference leaves the min/max hint text as set in the
        // layout. The submit check below treats -1 as the maximum as no upper limit.
        if (!(minimumChar == -1 || maximumChar == -1)) {
            // With a minimum of 8 and a maximum of 16, this reads "• Minimum 8 and Maximum 16
            // character".
            txtMinMaxChar.text =
                "• Minimum ".plus(minimumChar).plus(" and Maximum ").plus(maximumChar).plus(" character")
        }

        // When a flag is anything other than 1, its hint keeps whatever visibility and text the
        // layout gives it.
        if (containsUpperCase == 1) {
            txtUpperCase.visibility = View.VISIBLE
            txtUpperCase.text = resources.getString(R.string.upper_case_text)
        }
        if (containsLowerCase == 1) {
            txtLowerCase.visibility = View.VISIBLE
            txtLowerCase.text = resources.getString(R.string.lower_case_text)
        }
        if (containsSpecialChar == 1) {
            txtSpecialChar.visibility = View.VISIBLE
            txtSpecialChar.text = resources.getString(R.string.special_characters)
        }
        if (containsDigit == 1) {
            txtOneDigit.visibility = View.VISIBLE
            txtOneDigit.text = resources.getString(R.string.number_text)
        }

        val buttonReset: Button = findViewById(R.id.btnReset)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.change_password)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon =
            IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        // The toolbar arrow goes through the dispatcher, so it reaches the callback below and
        // behaves the same as the system back action.
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // This callback is registered enabled and tied to this activity's lifecycle. It closes the
        // screen without saving anything.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            },
        )

        // Touch-mode focusability lets the requestFocus calls in the click handler move focus to
        // the field whose check failed.
        editTextOldPass.isFocusableInTouchMode = true
        editTextNewPass.isFocusableInTouchMode = true
        editTextConfirmPass.isFocusableInTouchMode = true

        // Each watcher clears its field's error once the text becomes non-empty. If the field is
        // emptied again, the error stays until the next submit sets it.
        editTextOldPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutOldPass)
            }

            override fun afterTextChanged(s: Editable) {}
        })

        editTextNewPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutNewPass)
            }

            override fun afterTextChanged(s: Editable) {}
        })

        editTextConfirmPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutConfirmPass)
            }

            override fun afterTextChanged(s: Editable) {}
        })


        // Inputs are trimmed before they are checked and sent, so spaces at either end are neither
        // validated nor submitted. The checks run in order and only the first failure is shown, so
        // a later error appears only after the earlier ones are fixed.
        buttonReset.setOnClickListener {
            val oldPass = editTextOldPass.text.toString().trim()
            val newPass = editTextNewPass.text.toString().trim()
            val confirmPass = editTextConfirmPass.text.toString().trim()
            // The ID is read on every tap, but it is only needed in the final branch, where the !!
            // throws if no value is stored.
            val userId = sharedPreference.getData("LOGIN_USER_ID")

            if (oldPass.isEmpty()) {
                textInputLayoutOldPass.error = resources.getString(R.string.err_required)
                editTextOldPass.requestFocus()
            } else if (newPass.isEmpty()) {
                textInputLayoutNewPass.error = resources.getString(R.string.err_required)
                editTextNewPass.requestFocus()
            } else if (!newPass.matches(upperCaseRegex.toRegex()) && containsUpperCase == 1) {
                textInputLayoutNewPass.error = resources.getString(R.string.err_upper_case_required)
                editTextNewPass.requestFocus()
            } else if (!newPass.matches(lowerCaseRegex.toRegex()) && containsLowerCase == 1) {
                textInputLayoutNewPass.error = resources.getString(R.string.err_lower_case_required)
                editTextNewPass.requestFocus()
            } else if (!newPass.matches(specialCharRegex.toRegex()) && containsSpecialChar == 1) {
                textInputLayoutNewPass.error = resources.getString(R.string.err_special_character_required)
                editTextNewPass.requestFocus()
            } else if (!newPass.matches(numberRegex.toRegex()) && containsDigit == 1) {
                textInputLayoutNewPass.error = resources.getString(R.string.err_number_required)
                editTextNewPass.requestFocus()
            } else if (!(newPass.length >= minimumChar && (maximumChar == -1 || newPass.length <= maximumChar))) {
                textInputLayoutNewPass.error =
                    "Minimum ".plus(minimumChar).plus(" and maximum ").plus(maximumChar).plus(" character required")
                editTextNewPass.requestFocus()
            } else if (confirmPass.isEmpty()) {
                textInputLayoutConfirmPass.error = resources.getString(R.string.err_required)
                editTextConfirmPass.requestFocus()
            } else if (newPass != confirmPass) {
                textInputLayoutConfirmPass.error = resources.getString(R.string.password_not_matched)
                editTextConfirmPass.requestFocus()
            } else {
                // The request body ends up shaped as rest_data → {module_name, id, name_value_list
                // → {old_password, password, confirm_password}}.
                nameValueListHashMap["old_password"] = oldPass
                nameValueListHashMap["password"] = newPass
                nameValueListHashMap["confirm_password"] = confirmPass
                restDataHashMap["module_name"] = "User"
                restDataHashMap["id"] = userId!!
                restDataHashMap["name_value_list"] = nameValueListHashMap
                mainHashMap["rest_data"] = restDataHashMap
                // The progress dialog opened here is dismissed on every path in both callbacks
                // below before any message is shown.
                AlertDialogCustom.showProgressDialog(this,"Loading...",false)

                // Both callbacks wrap their work in runOnUiThread so dialogs and toasts are
                // touched on the main thread, whichever thread delivers the result.
                changePassword.requestChangePassword(this,mainHashMap, object : ChangePasswordAPI.VolleyResponseListener{
                    override fun onError(message: String) {
                        this@ChangePasswordActivity.runOnUiThread {
                            (AlertDialogCustom.dismissDialog(this@ChangePasswordActivity))
                            APIErrorHandling.displayHttpErrorHandling(this@ChangePasswordActivity, message)
                        }
                    }

                    override fun onResponse(response: String) {
                        this@ChangePasswordActivity.runOnUiThread {
                            // A blank body or the literal text "null" is treated as an empty
                            // response and shows the empty_response error instead of being parsed.
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val mainJsonObject = JSONObject(response)
                                    // The value from get is compared with the Int 200 through
                                    // equals. A numeric status of 200 passes, while a string "200"
                                    // goes to the non-200 handler.
                                    if (mainJsonObject["status"] == 200) {
                                        // A 200 status that still carries error_message is shown
                                        // as a warning. The screen stays open so the user can
                                        // correct the input and retry.
                                        if (mainJsonObject.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(this@ChangePasswordActivity)
                                            AlertDialogCustom.showDialog(
                                                this@ChangePasswordActivity,
                                                resources.getString(R.string.warning),
                                                mainJsonObject.getString("error_message"),
                                                "MESSAGE_WARNING_TYPE"
                                            )
                                        } else {
                                            AlertDialogCustom.dismissDialog(this@ChangePasswordActivity)
                                            ToastMsgCustom.ShowSuccessMsg(
                                                this@ChangePasswordActivity,
                                                resources.getString(R.string.msg_password_success)
                                            )
                                            // Only this success branch closes the activity. Every
                                            // other outcome leaves the fields filled in.
                                            finish()
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(this@ChangePasswordActivity)
                                        APIErrorHandling.handleAPIResponseWithout200StatusCode(
                                            this@ChangePasswordActivity, mainJsonObject
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Catches malformed JSON and a missing status key, since
                                    // JSONObject throws for both. It also catches any exception
                                    // raised inside the branches above, and shows a generic error.
                                    AlertDialogCustom.dismissDialog(this@ChangePasswordActivity)
                                    AlertDialogCustom.showDialog(
                                        this@ChangePasswordActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }
                            }else{
                                AlertDialogCustom.dismissDialog(this@ChangePasswordActivity)
                                AlertDialogCustom.showDialog(
                                    this@ChangePasswordActivity, resources.getString(R.string.error),
                                    resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Turning error display on, clearing the error and then turning it off removes the message and
     * the space the layout reserved for it. Nothing happens for empty text, and every caller
     * passes a non-null layout, which the !! relies on.
     */
    private fun removeErrorFromTextInputLayout(s: String, textInputLayout: TextInputLayout?) {
        if (s.isNotEmpty()) {
            textInputLayout!!.isErrorEnabled = true
            textInputLayout.error = null
            textInputLayout.isErrorEnabled = false
        }
    }
}
