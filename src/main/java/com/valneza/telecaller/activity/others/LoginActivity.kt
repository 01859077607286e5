package com.valneza.telecaller.activity.others

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.valneza.telecaller.APIServices.Login
import com.valneza.telecaller.APIServices.MobileModules
import com.valneza.telecaller.APIServices.SyncMobileLayouts
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.DynamicDomainSelectionAdapter
import com.valneza.telecaller.appLogin.ForgotPasswordActivity
import com.valneza.telecaller.appLogin.SignupActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Signs in with the CRM's address, user name and password, saves the session and the user's
 * details, stores the module list and then syncs the layouts, which opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var myPreference: MySharedPreference
    private lateinit var etLoginUrl: EditText
    private lateinit var etUserName: InstantAutoCompleteDomain
    private lateinit var etPassword: EditText
    private lateinit var cbRememberMe: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The theme has to be applied before setContentView inflates the layout.
        setTheme(myPreference.getDataInt("Theme"))
        setContentView(R.layout.activity_login)

        // This flag is saved by the previous login, so a change from the server takes effect the
        // next time this screen opens.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        etLoginUrl = findViewById(R.id.etLoginUrl)
        etUserName = findViewById(R.id.etLoginUserName)
        etPassword = findViewById(R.id.etLoginPassword)
        cbRememberMe = findViewById(R.id.cbRememberMe)

        // These keys survive ClearAllSharedPreferences, so the form comes back filled in.
        etLoginUrl.setText(myPreference.getData("LOGIN_URL"))
        cbRememberMe.isChecked = myPreference.getBooleanData("REMEMBER_ME")
        if (cbRememberMe.isChecked) {
            etUserName.setText(myPreference.getData("LOGIN_USERNAME"))
            etPassword.setText(myPreference.getData("LOGIN_PASSWORD"))
        }
        // Typing "name@" offers the e-mail domains after the "@".
        etUserName.setAdapter(DynamicDomainSelectionAdapter(this, ArrayList(resources.getStringArray(R.array.login_email_domains).asList())))

        findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<TextView>(R.id.txtForgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<TextView>(R.id.txtSignup).setOnClickListener {
            startActivity(Intent(this, SignupActivity::class.java))
        }
    }

    private fun login() {
        // The API classes append "/api/v1/..." to LOGIN_URL, so it is kept without a trailing "/".
        var loginUrl = etLoginUrl.text.toString().trim().trimEnd('/')
        if (loginUrl.isNotEmpty() && !loginUrl.contains("://")) {
            loginUrl = "https://$loginUrl"
        }
        val userName = etUserName.text.toString().trim()
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        val password = etPassword.text.toString()

        // Checks run in field order, and only the first failing field gets an error and the focus.
        if (loginUrl.isEmpty()) {
            showFieldError(etLoginUrl, R.string.login_url_required)
        } else if (loginUrl.toHttpUrlOrNull() == null) {
            showFieldError(etLoginUrl, R.string.login_url_invalid)
        } else if (userName.isEmpty()) {
            showFieldError(etUserName, R.string.login_user_name_required)
        } else if (password.isEmpty()) {
            showFieldError(etPassword, R.string.login_password_required)
        } else {
            // The dialog cannot be cancelled and stays open through login, the module list and the
            // layout sync; every failure path dismisses it.
            AlertDialogCustom.showProgressDialog(this, getString(R.string.login_progress), false)
            Login().getInstance(this).loginAPI(this, loginUrl, userName, password, object : Login.VolleyResponseListener {
                override fun onError(message: String?) {
                    // Callbacks may arrive off the main thread, so dialogs are touched inside
                    // runOnUiThread.
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@LoginActivity)
                        APIErrorHandling.displayHttpErrorHandling(this@LoginActivity, message ?: "")
                    }
                }

                override fun onResponse(response: String?) {
                    runOnUiThread {
                        try {
                            // A null or malformed response throws JSONException and ends in the
                            // generic error dialog.
                            val jsonObject = JSONObject(response ?: "")
                            // Only an Int 200 matches; a status sent as the text "200" takes the
                            // non-200 branch.
                            if (jsonObject.get("status") == 200) {
                                // A status of 200 can still carry a refusal in error_message,
                                // which is shown as a warning and nothing is saved.
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(this@LoginActivity)
                                    AlertDialogCustom.showDialog(this@LoginActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                } else {
                                    saveLoginDetails(loginUrl, userName, password, jsonObject)
                                    // The progress dialog stays up here; getModuleList or the
                                    // layout sync dismisses it.
                                    getModuleList()
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@LoginActivity)
                                APIErrorHandling.handleAPIResponseWithout200StatusCode(this@LoginActivity, jsonObject)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showCatchError()
                        }
                    }
                }
            })
        }
    }

    private fun showFieldError(field: EditText, message: Int) {
        field.error = getString(message)
        field.requestFocus()
    }

    /**
     * This also dismisses the progress dialog, because a parse failure can happen while it is
     * open.
     */
    private fun showCatchError() {
        AlertDialogCustom.dismissDialog(this)
        AlertDialogCustom.showDialog(this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
    }

    /**
     * Saves the session and the user's details under the keys the rest of the app reads.
     */
    @Throws(JSONException::class)
    private fun saveLoginDetails(loginUrl: String, userName: String, password: String, jsonObject: JSONObject) {
        // entry_list is read before any write, so a response without it saves nothing; a missing
        // token throws after LOGIN_URL is already stored.
        val entryList = jsonObject.getJSONObject("entry_list")

        myPreference.saveData("LOGIN_URL", loginUrl)
        myPreference.saveData("LOGIN_TOKEN", jsonObject.getString("token"))
        myPreference.saveData("LOGIN_USERNAME", userName)
        myPreference.saveBooleanData("REMEMBER_ME", cbRememberMe.isChecked)
        // Unchecking the box also removes any stored password.
        if (cbRememberMe.isChecked) {
            myPreference.saveData("LOGIN_PASSWORD", password)
        } else {
            myPreference.removeSharedPreference("LOGIN_PASSWORD")
        }

        myPreference.saveData("LOGIN_USER_ID", entryList.optString("user_id"))
        // An empty site_url falls back to the login address, stored without a trailing "/".
        myPreference.saveData("SITE_URL", entryList.optString("site_url").ifEmpty { loginUrl }.trimEnd('/'))
        myPreference.saveData("LOGIN_FNAME", entryList.optString("first_name"))
        myPreference.saveData("LOGIN_LNAME", entryList.optString("last_name"))
        myPreference.saveData("LOGIN_FULL_NAME", entryList.optString("full_name"))
        myPreference.saveData("LOGIN_EMAIL", entryList.optString("email"))
        myPreference.saveData("LOGIN_PHONE_MOBILE", entryList.optString("phone_mobile"))
        myPreference.saveData("LOGIN_DESIGNATION", entryList.optString("designation"))
        myPreference.saveData("LOGIN_USER_COMPANY", entryList.optString("company"))
        myPreference.saveData("IS_USER_ADMIN", entryList.optString("is_admin"))
        // A missing team value is stored as "[]".
        myPreference.saveData("USER_DEFAULT_TEAM", idList(entryList.opt("default_team")))
        myPreference.saveData("USER_TEAMS", idList(entryList.opt("teams")))
        myPreference.saveData("dashboard_enabled_modules", entryList.optString("dashboard_enabled_modules"))
        myPreference.saveData("dashboard_amount_setting", entryList.optString("dashboard_amount_setting"))
        myPreference.saveData("CALLING_SERVICES_TYPE", entryList.optString("calling_services_type"))
        // The services are keys of the getEnableIVR list: the phone's own calls, or an IVR service.
        val callingServices = entryList.optString("calling_services_type").replace("[", "").replace("]", "")
                .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // The list is read from text: brackets are removed, the text is split on commas and blanks
        // are dropped, so "[a, b]" gives a and b.
        myPreference.saveBooleanData("IS_DEVICE_CALLING_ENABLED", Constant.PHONE_DEVICE_CALL in callingServices)
        // Any service other than the phone's own calls turns on IVR calling; an empty list leaves
        // both flags false.
        myPreference.saveBooleanData("IS_SYNAPSE_CALLING_ENABLED", callingServices.any { it != Constant.PHONE_DEVICE_CALL })
        // Read as the text "true".
        myPreference.saveData("TRUE_NUMBER_ENABLE", flag(entryList, "true_number_enable").toString())

        myPreference.saveBooleanData("IS_DEMO_CRM", flag(entryList, "is_demo_crm"))
        myPreference.saveBooleanData("IS_FREE_CRM", flag(entryList, "is_free_crm"))
        myPreference.saveBooleanData("tele_crm", flag(entryList, "tele_crm"))
        myPreference.saveBooleanData("white_label_branding", flag(entryList, "white_label_branding"))
        myPreference.saveBooleanData("tally_configured", flag(entryList, "tally_configured"))
        myPreference.saveBooleanData("APP_SCREEN_SECURED", flag(entryList, "app_screen_secured"))
        myPreference.saveBooleanData("auto_call_log", flag(entryList, "auto_call_log"))

        val passwordPolicy = entryList.optJSONObject("password_policy")
        // Only the keys the policy contains are written; keys it omits are left unchanged here.
        if (passwordPolicy != null) {
            for (key in arrayOf("minimum_length", "maxmimum_length", "contain_one_lower_case", "contain_one_upper_case",
                    "contain_one_number", "contain_one_special_character")) {
                if (passwordPolicy.has(key)) myPreference.saveDataInt(key, passwordPolicy.optInt(key))
            }
        }

        CheckConfig.storeEmailConfigurationPreferences(this, entryList)
        // Timezone, date and time formats, currency (taken at login only) and the app tour flag.
        if (entryList.has("user_preference")) {
            UniversalSingletons.userPreference(this, entryList.getJSONObject("user_preference"))
        }
    }

    /** true for true, 1, "1" and "true". */
    private fun flag(entryList: JSONObject, key: String): Boolean {
        val value = entryList.optString(key)
        // Any other value, including a missing key, gives false.
        return value == "1" || value.equals("true", ignoreCase = true)
    }

    /** Team ids as the JSON array text that the team fields parse; a list may come as "1,2". */
    private fun idList(value: Any?): String {
        // An array is kept as sent; any other value is split on commas, so 5 gives ["5"] and "1,
        // 2" gives ["1","2"], with the ids as strings.
        if (value is JSONArray) return value.toString()
        val ids = JSONArray()
        value?.toString()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { ids.put(it) }
        return ids.toString()
    }

    /**
     * Stores the module list (menus and layouts are built from it), then syncs the layouts with
     * "Login": on success SyncMobileLayouts dismisses the dialog, opens MainActivity and finishes
     * this screen.
     */
    private fun getModuleList() {
        MobileModules().getInstance(this).getModulesList(this, object : MobileModules.VolleyResponseListener {
            override fun onError(message: String?) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@LoginActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@LoginActivity, message ?: "")
                }
            }

            override fun onResponse(response: String?) {
                runOnUiThread {
                    try {
                        val jsonObject = JSONObject(response ?: "")
                        // Unlike login, any response that has error_message is shown as a warning,
                        // whatever its status.
                        if (jsonObject.get("status") == 200 && !jsonObject.has("error_message")) {
                            val db = DBDynamicForm.getInstance(this@LoginActivity)
                            // Another CRM's modules must not stay in the list.
                            if (db.numberOfRows("module_list") > 0) {
                                db.deleteTable("module_list")
                            }
                            // module_list is read after the old rows are deleted, so a response
                            // without it leaves the table empty.
                            db.insertModuleListLayout(jsonObject.getJSONArray("module_list"))
                            SyncMobileLayouts().getInstance(this@LoginActivity).saveLayoutStructure(this@LoginActivity, "Login")
                        } else if (jsonObject.has("error_message")) {
                            AlertDialogCustom.dismissDialog(this@LoginActivity)
                            AlertDialogCustom.showDialog(this@LoginActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                        } else {
                            AlertDialogCustom.dismissDialog(this@LoginActivity)
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@LoginActivity, jsonObject)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showCatchError()
                    }
                }
            }
        })
    }
}
