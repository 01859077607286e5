/*
 * Static helpers shared across the app: reading the app version, applying language and server
 * preferences, cleaning phone numbers and free text, driving the Intercom support chat, storing
 * attendance state and scheduling alarms. Most helpers talk to each other through
 * MySharedPreference keys rather than return values. For example, userPreference writes
 * LOGIN_LANGUAGE and the date and time formats that languageSelection and other screens read
 * later. The Intercom helpers share one gate: user ids "1" and "2" and the IS_DEMO_CRM flag skip
 * every SDK call. addUpdateIntercomUserDetails calls intercomInitialize first, so initialization
 * comes before its client calls. The alarm helpers branch on API level, so the exact-alarm
 * permission is only consulted where the platform defines it.
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.activity.others.SplashScreenActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.github.angads25.toggle.widget.LabeledSwitch

import io.intercom.android.sdk.Company
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Holds no state of its own; every helper lives in the companion object, so callers use
 * UniversalSingletons.name without creating an instance.
 */
class UniversalSingletons {

    companion object {

        /**
         * A null activity makes the call a no-op, and a null menu item skips it inside the
         * UI-thread block. Each call builds a new 60x60 pixel indeterminate ProgressBar with a 50
         * px right margin, sets it as the item's action view and tints it white. Only the item's
         * visibility depends on showOrHide, so a hide call still replaces the action view first.
         */
        fun showHideMenuRefreshProgressBar(refreshProgress: MenuItem?, activity: Activity?, showOrHide: Boolean) {
            activity?.runOnUiThread {
                if (refreshProgress != null) {
                    val foregroundProgressIndicator = ProgressBar(activity)
                    val params = LinearLayout.LayoutParams(60, 60)
                    params.setMargins(0, 0, 50, 0)

                    foregroundProgressIndicator.layoutParams = params
                    foregroundProgressIndicator.setPadding(0, 0, 10, 0)

                    refreshProgress.actionView = foregroundProgressIndicator
                    foregroundProgressIndicator.isIndeterminate = true

                    val drawable = foregroundProgressIndicator.indeterminateDrawable
                    // Uses the Drawable extension below, which picks the tint API by SDK level.
                    drawable.setColorFilterTo(Color.WHITE)
                    refreshProgress.isVisible = showOrHide
                }
            }
        }

        /**
         * Uses the PackageInfoFlags overload from API 33 (TIRAMISU) and the int-flags overload
         * before that, both with no extra flags, for this app's own package.
         */
        private fun getPackageInfo(context: Context): PackageInfo {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0)) else context.packageManager.getPackageInfo(context.packageName, 0)
        }

        /**
         * From API 28 the long version code is narrowed to Int, which keeps only the low 32 bits;
         * before that the int versionCode is read directly.
         */
        fun getVersionCode(context: Context): Int {
            val pInfo = getPackageInfo(context)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                pInfo.versionCode
            }
        }

        /**
         * The PackageInfo versionName field can be null, and orEmpty turns that into an empty
         * string, so callers always get a non-null String.
         */
        fun getVersionName(context: Context): String {
            val pInfo = getPackageInfo(context)
            return pInfo.versionName.orEmpty()
        }

        /**
         * From API 29 the drawable is tinted with a BlendModeColorFilter in SRC_ATOP mode; earlier
         * versions use the PorterDuff MULTIPLY overload of setColorFilter. Because the extension
         * is declared inside the companion, callers need it in scope through
         * UniversalSingletons.Companion.
         */
        fun Drawable.setColorFilterTo(color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                @Suppress("DEPRECATION")
                setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }

        /**
         * Only the exact string "ON" turns the switch on. Any other value turns it off, including
         * "on", an empty string or unexpected text. labelOn is set to the matching state text in
         * both branches, and any exception from the widget is printed rather than thrown.
         */
        fun switchToggle(switchBtn: LabeledSwitch, status: String) {
            try {
                if (status == "ON") {
                    switchBtn.isOn = true
                    switchBtn.labelOn = "ON"
                } else {
                    switchBtn.isOn = false
                    switchBtn.labelOn = "OFF"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Builds a Locale from the stored language code ("en" when userPreference found none),
         * makes it the JVM default and writes it into this context's Resources through a new
         * Configuration. Later string lookups through these resources then use that language.
         */
        fun languageSelection(context: Context) {
            val mySharedPreference = MySharedPreference.getInstance(context)
            // The key read here is the same "LOGIN_LANGUAGE" key that
            // userPreference saves.
            val language = mySharedPreference.getData("LOGIN_LANGUAGE")
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.locale = locale
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }

        /**
         * Works in a fixed order: letters, then backslashes, then all whitespace, then the
         * punctuation set in patern, then a trim. Characters outside those sets stay, such as '+'
         * and digits. Example: "+91 (98) 765-432" loses its spaces to give "+91(98)765-432", then
         * the brackets and hyphen to give "+9198765432". Null or empty input returns an empty
         * string.
         */
        fun escapeSpecialCharsFromNumber(str: String?): String {
            val alpha = Pattern.compile("[a-zA-Z]")
            val patern = Pattern.compile("[!\"#\$%&'()*,-./:;<=>?@\\[\\]^_`{|}~]")
            if (str.isNullOrEmpty()) {
                return ""
            } else {
                var newVal = alpha.matcher(str).replaceAll("")
                newVal = newVal.replace(Regex("\\\\"), "")
                newVal = newVal.replace(Regex("\\s"), "")
                newVal = patern.matcher(newVal).replaceAll("")
                newVal = newVal.trim()
                return newVal
            }
        }

        /**
         * Works in three stages, each in its own try. First it strips the punctuation set in
         * patern, then it turns every '/' into '|', then it removes backslashes and trims. If a
         * stage throws, the text produced by the earlier stages is returned. Unlike the number
         * variant, letters, spaces and characters such as '$', '&', '(', ')', '-', '.', '@', '_'
         * and '~' are kept. Example: "x/y: z!" becomes "x|y z".
         */
        fun escapeSpecialCharsFromString(str: String): String {
            var newVal: String
            try {
                val patern = Pattern.compile("[!\"#%'*,:;<=>?\\[\\]^`{}]")
                // Empty input returns at once. A blank string passes through and ends up trimmed
                // to empty in the last stage.
                if (str.isEmpty()) return ""
                newVal = patern.matcher(str).replaceAll("")
            } catch (e: Exception) {
                e.toString()
                return str
            }
            try {
                newVal = newVal.replace(Regex("/"), "|")
            } catch (e: Exception) {
                e.toString()
                return newVal
            }
            try {
                newVal = newVal.replace(Regex("\\\\"), "")
                newVal = newVal.trim()
            } catch (e: Exception) {
                e.toString()
                return newVal
            }
            return newVal
        }

        /**
         * Strips spaces, hyphens, asterisks and parentheses, then keeps at most the last 10
         * characters. Other characters such as '+' or '.' are not removed, so they count toward
         * the length. Example: "+91 98765-43210" becomes "+919876543210" (13 characters), then
         * "9876543210". Results shorter than 10 are returned unchanged, and null or empty input
         * gives an empty string.
         */
        fun getLast10digit(phoneNumber: String?): String {
            var finalPhoneNumber: String = ""
            if (!phoneNumber.isNullOrEmpty()) {
                finalPhoneNumber = phoneNumber.replace(Regex(" "), "")
                finalPhoneNumber = finalPhoneNumber.replace(Regex("-"), "")
                finalPhoneNumber = finalPhoneNumber.replace(Regex("\\*"), "")
                finalPhoneNumber = finalPhoneNumber.replace(Regex("\\("), "")
                finalPhoneNumber = finalPhoneNumber.replace(Regex("\\)"), "")
                if (finalPhoneNumber.length == 10) {
                    return finalPhoneNumber
                } else if (finalPhoneNumber.length > 10) {
                    finalPhoneNumber = finalPhoneNumber.substring(finalPhoneNumber.length - 10)
                    return finalPhoneNumber
                }
            }
            return finalPhoneNumber
        }

        /**
         * Copies the server's user preference JSON into shared preferences and the dynamic-form
         * database, using a default for each missing key. The whole body sits in one try. A step
         * that throws, for example getBoolean on a non-boolean "app_tour", stops every step after
         * it, and only the stack trace is printed. Which activity calls it matters: currency and
         * app_tour are stored only from LoginActivity, and layout definitions only from
         * MainActivity or SplashScreenActivity.
         */
        fun userPreference(context: Activity, userPreferenceJson: JSONObject) {
            try {
                val mySharedPreference = MySharedPreference.getInstance(context)
                val db1 = DBDynamicForm.getInstance(context)

                // When check_in_data is missing, the stored value is cleared, the checkout
                // reminder helper is called with false and the local check_in_out table is
                // emptied. A failure in that table cleanup is caught here, so the remaining
                // preferences are still saved.
                if (userPreferenceJson.has("check_in_data")) {
                    mySharedPreference.saveData("check_in_data", userPreferenceJson.get("check_in_data").toString())
                } else {
                    mySharedPreference.saveData("check_in_data", "")
                    Utils.Call_Checkout_reminder_notification(context, false)
                    val dbHandler = DBHandler.getInstance(context)
                    try {
                        if (dbHandler.numberOfRows("check_in_out") > 0) {
                            dbHandler.deleteTable("check_in_out")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Other callers keep whatever currency was stored at login; en_IN is the default
                // when the key is absent.
                if (context is LoginActivity) {
                    mySharedPreference.saveData("LOGIN_CURRENCY", if (userPreferenceJson.has("currency")) userPreferenceJson.getString("currency") else "en_IN")            }
                // Missing keys fall back to 2 significant digits, display currency "n", language
                // "en" and timezone Asia/Kolkata.
                mySharedPreference.saveData("LOGIN_CURRENCY_SIGNIFICANT_DIGITS", if (userPreferenceJson.has("currency_significant_digits")) userPreferenceJson.getString("currency_significant_digits") else "2")
                mySharedPreference.saveData("LOGIN_DISPLAY_CURRENCY", if (userPreferenceJson.has("display_currency")) userPreferenceJson.getString("display_currency") else "n")
                mySharedPreference.saveData("LOGIN_LANGUAGE", if (userPreferenceJson.has("language")) userPreferenceJson.getString("language") else "en")
                mySharedPreference.saveData("LOGIN_TIMEZONE", if (userPreferenceJson.has("timezone")) userPreferenceJson.getString("timezone") else "Asia/Kolkata")

                // Both raw formats are stored under LOGIN_CRM_* exactly as received, even when the
                // server sends an empty string.
                val timeFormat = if (userPreferenceJson.has("time_format")) userPreferenceJson.getString("time_format") else "h:i A"
                val dateFormat = if (userPreferenceJson.has("date_format")) userPreferenceJson.getString("date_format") else "d/m/Y"
                mySharedPreference.saveData("LOGIN_CRM_TIME_FORMAT", timeFormat)
                mySharedPreference.saveData("LOGIN_CRM_DATE_FORMAT", dateFormat)
                // Only when both formats are non-empty are they passed to Utility.TimeDateFormat
                // and the six saved date-filter selections removed, which discards filters chosen
                // earlier. If either format is empty, TIME_FORMAT and DATE_FORMAT get the defaults
                // instead, while the LOGIN_CRM_* keys keep the empty value.
                if (dateFormat.isNotEmpty()) {
                    if (timeFormat.isNotEmpty()) {
                        Utility.TimeDateFormat(dateFormat, timeFormat, context)
                        mySharedPreference.removeSharedPreference("DATE_CUSTOM_START_DATE_RESULT")
                        mySharedPreference.removeSharedPreference("DATE_CUSTOM_END_DATE_RESULT")
                        mySharedPreference.removeSharedPreference("SELECTED_DATE_FILTER_RESULT")
                        mySharedPreference.removeSharedPreference("SELECTED_DATE_FILTER_PERIODIC")
                        mySharedPreference.removeSharedPreference("DATE_CUSTOM_START_DATE_PERIODIC")
                        mySharedPreference.removeSharedPreference("DATE_CUSTOM_END_DATE_PERIODIC")
                    } else {
                        mySharedPreference.saveData("TIME_FORMAT", "h:i A")
                        mySharedPreference.saveData("DATE_FORMAT", "d/m/Y")
                    }
                } else {
                    mySharedPreference.saveData("TIME_FORMAT", "h:i A")
                    mySharedPreference.saveData("DATE_FORMAT", "d/m/Y")
                }

                val blackList = if (userPreferenceJson.has("blacklist")) userPreferenceJson.getString("blacklist") else ""
                val whitelist = if (userPreferenceJson.has("whitelist")) userPreferenceJson.getString("whitelist") else ""

                // The block list table is emptied before saving, so each call replaces both lists
                // rather than appending to them.
                if (db1.numberOfRows("block_list_table") > 0) {
                    db1.deleteTable("block_list_table")
                }

                // Splits on commas with any whitespace around them and drops trailing empty
                // entries only. Example: "111, 222 ," gives ["111", "222"], an empty string gives
                // an empty list, and ",111" still keeps a leading empty entry.
                val blackListArray = blackList.split(Regex("\\s*,\\s*")).dropLastWhile { it.isEmpty() }
                val whitelistArray = whitelist.split(Regex("\\s*,\\s*")).dropLastWhile { it.isEmpty() }
                db1.saveBlackWhiteList(ArrayList(blackListArray), ArrayList(whitelistArray))

                // The infix `and` does not short-circuit, so both sides are evaluated, but the
                // result is the same as &&.
                if (userPreferenceJson.has("app_tour") and (context is LoginActivity)) {
                    mySharedPreference.saveBooleanData("APP_TOUR_SKIP", userPreferenceJson.getBoolean("app_tour"))
                }
                // Layout definitions are saved under KEY_LIST_CONFIGURATION and then passed
                // through Utils.ValidateListConfiguration with the same activity.
                if (userPreferenceJson.has("user_mobile_layout_defs") and ((context is MainActivity) or (context is SplashScreenActivity))) {
                    mySharedPreference.saveData("KEY_LIST_CONFIGURATION", if (userPreferenceJson.has("user_mobile_layout_defs")) userPreferenceJson.getString("user_mobile_layout_defs") else "")
                    Utils.ValidateListConfiguration(context)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Looks up the field definition by module and by the "name" attribute, then passes its
         * "options" and "function" entries to Utils.GetDataFromDatabase with type "select". An
         * absent entry becomes an empty string. A key that is present with a null value becomes
         * the text "null", because of toString().
         */
        fun getDomListFromFieldName(context: Context, moduleName: String, fieldName: String): HashMap<String, String> {
            val db = DBDynamicForm.getInstance(context)
            val layoutFieldDefs = db.getLayoutFieldDefForSpecificField(moduleName, fieldName, "name")

            return Utils.GetDataFromDatabase(context, "select", if (layoutFieldDefs.containsKey("options")) layoutFieldDefs["options"].toString() else "",
                    if (layoutFieldDefs.containsKey("function")) layoutFieldDefs["function"].toString() else "")
        }

        /**
         * Initializes the SDK first. Then, for users outside the excluded group, it logs in an
         * identified user, attaches the company and user attributes, and logs a "Lat-App-Start"
         * event carrying settings and permission states. The final saveUserDetails call is outside
         * that group check, so it runs for every user while the "MainActivity rich first time"
         * flag reads false.
         */
        fun addUpdateIntercomUserDetails(activity: Activity) {
            intercomInitialize(activity)
            val context: Context = activity
            val mPrefs = MySharedPreference.getInstance(context)
            val fullname = mPrefs.getData("LOGIN_FULL_NAME")
            val site_url = mPrefs.getData("SITE_URL")
            val email = mPrefs.getData("LOGIN_EMAIL")
            val mobile = mPrefs.getData("LOGIN_PHONE_MOBILE")
            val user_Id = mPrefs.getData("LOGIN_USER_ID")
            val mFNAME = mPrefs.getData("LOGIN_FNAME")
            val mLNAME = mPrefs.getData("LOGIN_LNAME")
            val mUSERNAME = mPrefs.getData("LOGIN_USERNAME")

            if (!(user_Id == "1" || user_Id == "2" || mPrefs.getBooleanData("IS_DEMO_CRM"))) {
                // The launcher is shown only when INTERCOM_ENABLE is true; otherwise its current
                // visibility is left untouched.
                if (mPrefs.getBooleanDataTrue("INTERCOM_ENABLE")) {
                    intercomLauncherVisibility(true, context)
                }

                var siteURL = Regex("^(https?://www\\.|https?://|www\\.)").replaceFirst(site_url, "")
                siteURL = siteURL.lowercase(Locale.getDefault())
                // The Intercom user id is the MD5 hex of name, user id and site; the company id is the MD5 hex of the site
                var userHashString: String? = (fullname + user_Id + siteURL).lowercase(Locale.getDefault())
                // If MD5 were unavailable, md would stay null, both digests would be empty arrays
                // and both hex ids would come out with no characters.
                var md: MessageDigest? = null
                try {
                    md = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
                // digest() also resets md, so the same instance can hash the site next. Each byte
                // is masked to 0..255 and written as two lowercase hex digits, with a leading 0
                // below 0x10, so 16 MD5 bytes give 32 characters. Example: byte -1 masks to 255
                // and gives "ff", and byte 10 gives "0a".
                val digest = md?.digest(userHashString!!.toByteArray()) ?: ByteArray(0)
                val hexString = StringBuffer()
                for (value in digest) {
                    if ((value.toInt() and 0xFF) < 0x10) {
                        hexString.append("0").append(Integer.toHexString(value.toInt() and 0xFF))
                    } else {
                        hexString.append(Integer.toHexString(value.toInt() and 0xFF))
                    }
                }
                userHashString = hexString.toString()
                val digestCompany = md?.digest(siteURL.toByteArray()) ?: ByteArray(0)

                val hexStringCompany = StringBuffer()
                for (value in digestCompany) {
                    if ((value.toInt() and 0xFF) < 0x10) {
                        hexStringCompany.append("0").append(Integer.toHexString(value.toInt() and 0xFF))
                    } else {
                        hexStringCompany.append(Integer.toHexString(value.toInt() and 0xFF))
                    }
                }

                // The hashed id is the only identity sent at login; name, email and phone follow
                // later in updateUser.
                val registration = Registration.create().withUserId(userHashString)
                Intercom.client().loginIdentifiedUser(registration)
                // The company id is the site hash, so every user of the same site maps to one
                // company, while the readable host is used as its name.
                val company = Company.Builder().withName(siteURL).withCustomAttribute("sangam_crm", true).withCompanyId(hexStringCompany.toString()).build()

                // The two branches differ only in the name suffix. admin_user is sent as the
                // stored string, not as a boolean.
                val userAttributes: UserAttributes = if (mPrefs.getBooleanData("IS_FREE_CRM")) {
                    UserAttributes.Builder().withName("$fullname - Free Sangam CRM").withEmail(email).withPhone(mobile).withCompany(company).withCustomAttribute("sangam_user", true).withCustomAttribute("admin_user", mPrefs.getData("IS_USER_ADMIN")).build()
                } else {
                    UserAttributes.Builder().withName("$fullname - Sangam CRM").withEmail(email).withPhone(mobile).withCompany(company).withCustomAttribute("sangam_user", true).withCustomAttribute("admin_user", mPrefs.getData("IS_USER_ADMIN")).build()
                }

                Intercom.client().updateUser(userAttributes)

                // isIgnoringBatteryOptimizations is true when the app is exempt from battery
                // optimization; that case is reported as "Not Optimize".
                val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                val batteryOptimization = if (pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                    "Not Optimize"
                } else {
                    "Optimize"
                }

                // Values are booleans except play_store and Battery_Optimization, which are
                // strings. Each permission entry records whether that permission is granted at the
                // moment of this call.
                val metadata = mutableMapOf<String, Any>()
                metadata["play_store"] = "True"
                metadata["ask_everyTime_sim1"] = mPrefs.getBooleanData("ASK_EVERYTIME_SIM_1")
                metadata["ask_everyTime_sim2"] = mPrefs.getBooleanData("ASK_EVERYTIME_SIM_2")
                metadata["CRM_call_log_only_sim1"] = mPrefs.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1")
                metadata["CRM_call_log_only_sim2"] = mPrefs.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")
                metadata["LOG_ALL_CALLS_SIM_1"] = mPrefs.getBooleanData("LOG_ALL_CALLS_SIM_1")
                metadata["LOG_ALL_CALLS_SIM_2"] = mPrefs.getBooleanData("LOG_ALL_CALLS_SIM_2")
                metadata["CRM_ALL_CALL_LOGGING_ENABLED"] = mPrefs.getBooleanData("auto_call_log")
                metadata["Battery_Optimization"] = batteryOptimization
                metadata["CALL_LOG"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                metadata["DISPLAY_POP_UP"] = Settings.canDrawOverlays(context)
                metadata["CALL_PHONE"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                metadata["LOCATION"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                metadata["READ_STORAGE"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                metadata["CAMERA"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                metadata["READ_CONTACTS"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                metadata["WRITE_CONTACTS"] = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED

                // This call goes through intercomEventCall, which repeats the exclusion check and
                // prints SDK errors instead of throwing them.
                intercomEventCall(context, "Lat-App-Start", metadata)

            }
            if (!mPrefs.getBooleanData("MainActivity rich first time")) {
                CheckConfig.saveUserDetails(activity)
            }
        }

        /**
         * Changes the launcher only when context is non-null, INTERCOM_ENABLE is true, the CRM is
         * not a demo and the user id is neither "1" nor "2"; otherwise it does nothing. SDK
         * exceptions are printed, not rethrown.
         */
        fun intercomLauncherVisibility(setVisible: Boolean, context: Context?) {
            if (context != null) {
                val mPrefs = MySharedPreference.getInstance(context)
                if (mPrefs.getBooleanDataTrue("INTERCOM_ENABLE") && !mPrefs.getBooleanData("IS_DEMO_CRM")) {
                    val mUserId = mPrefs.getData("LOGIN_USER_ID")
                    if (!(mUserId == "1" || mUserId == "2")) {
                        try {
                            if (setVisible) {
                                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
                            } else {
                                Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        /**
         * Unlike intercomLauncherVisibility, this ignores INTERCOM_ENABLE, so callers decide that
         * flag themselves. A visibility of 1 shows the launcher, opens the messenger with
         * present() and allows in-app messages. Any other value hides all three.
         */
        fun intercomVisibility(context: Context, visibility: Int) {
            val mPrefs = MySharedPreference.getInstance(context)
            val mUserId = mPrefs.getData("LOGIN_USER_ID")
            if (!(mUserId == "1" || mUserId == "2" || mPrefs.getBooleanData("IS_DEMO_CRM"))) {
                try {
                    if (visibility == 1) {
                        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
                        Intercom.client().present()
                        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
                    } else {
                        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
                        Intercom.client().hideIntercom()
                        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Picks the free or the regular key pair by IS_FREE_CRM. Excluded users never reach
         * initialize, and every other Intercom helper here applies the same exclusion before using
         * the client.
         */
        fun intercomInitialize(activity: Activity) {
            val mPrefs = MySharedPreference.getInstance(activity)
            val user_Id = mPrefs.getData("LOGIN_USER_ID")
            if (!(user_Id == "1" || user_Id == "2" || mPrefs.getBooleanData("IS_DEMO_CRM"))) {
                if (mPrefs.getBooleanData("IS_FREE_CRM")) {
                    Intercom.initialize(activity.application, "INTERCOM_FREE_API_KEY", "INTERCOM_FREE_APP_ID")
                } else {
                    Intercom.initialize(activity.application, "INTERCOM_API_KEY", "INTERCOM_APP_ID")
                }
            }
        }

        /**
         * The event name and data are forwarded unchanged. Preference or SDK exceptions are caught
         * and printed, so callers never see a failure.
         */
        fun intercomEventCall(context: Context, eventName: String, eventData: Map<String, Any?>) {
            try {
                val mPrefs = MySharedPreference.getInstance(context)
                val user_Id = mPrefs.getData("LOGIN_USER_ID")
                if (!(user_Id == "1" || user_Id == "2" || mPrefs.getBooleanData("IS_DEMO_CRM"))) {
                    Intercom.client().logEvent(eventName, eventData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Offers the opposite of the current INTERCOM_ENABLE state: disable when it is on, enable
         * when it is off. On yes, the dialog closes, the new flag is saved and only then is
         * intercomVisibility applied. On no, only the dialog closes.
         */
        fun intercomChatEnableDisable(activity: Activity) {
            val context: Context = activity
            val mPrefs = MySharedPreference.getInstance(context)
            if (mPrefs.getBooleanDataTrue("INTERCOM_ENABLE")) {
                AlertDialogCustom.showQuestionDialog(context, activity.getString(R.string.yes), activity.getString(R.string.no), "Do you want to DISABLE your support chat service ?", "", object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        AlertDialogCustom.dismissDialog(activity)
                        mPrefs.saveBooleanData("INTERCOM_ENABLE", false)
                        intercomVisibility(activity, 0)
                    }

                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity)
                    }
                })
            } else {
                AlertDialogCustom.showQuestionDialog(context, activity.getString(R.string.yes), activity.getString(R.string.no), "Do you want to ENABLE your support chat service ?", "", object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        AlertDialogCustom.dismissDialog(activity)
                        mPrefs.saveBooleanData("INTERCOM_ENABLE", true)
                        intercomVisibility(activity, 1)
                    }

                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity)
                    }
                })
            }
        }

        /**
         * Saves the attendance fields under plain keys, using an empty string or false when a key
         * is missing. is_employee_available is true only when present and true; a non-boolean
         * value throws, and the catch then skips all the saves. A non-empty in_time or out_time
         * marks that reminder as done and cancels its notification by the matching Constant id.
         */
        fun parseAttendanceInOut(context: Context, jsonObjAttendance: JSONObject) {
            val mPrefs = MySharedPreference.getInstance(context)
            try {
                val id = if (jsonObjAttendance.has("id")) jsonObjAttendance.getString("id") else ""
                val in_time = if (jsonObjAttendance.has("in_time")) jsonObjAttendance.getString("in_time") else ""
                val out_time = if (jsonObjAttendance.has("out_time")) jsonObjAttendance.getString("out_time") else ""
                val attendance_status = if (jsonObjAttendance.has("attendance_status")) jsonObjAttendance.getString("attendance_status") else ""
                val is_employee_available = jsonObjAttendance.has("is_employee_available") && jsonObjAttendance.getBoolean("is_employee_available")

                mPrefs.saveData("id", id)
                mPrefs.saveData("in_time", in_time)
                mPrefs.saveData("out_time", out_time)
                mPrefs.saveData("attendance_status", attendance_status)
                mPrefs.saveBooleanData("is_employee_available", is_employee_available)

                // Reads back the value saved just above, so this tests the in_time from this JSON.
                if (mPrefs.getData("in_time").isNotEmpty()) {
                    mPrefs.saveBooleanData("ATTENDANCE_REMINDER_IN", true)
                    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mNotificationManager.cancel(Constant.KEY_ATTENDANCE_IN)
                }

                if (mPrefs.getData("out_time").isNotEmpty()) {
                    mPrefs.saveBooleanData("ATTENDANCE_REMINDER_OUT", true)
                    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mNotificationManager.cancel(Constant.KEY_ATTENDANCE_OUT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns true only when the trimmed LOGIN_URL equals one list entry exactly, with the
         * same case and no scheme or path.
         */
        fun isCallWhatsappSMSIconHide(context: Context): Boolean {
            val url_list: MutableList<String> = ArrayList()
            url_list.add("customer-one.crm.example")
            url_list.add("customer-two.crm.example")
            val mPrefs = MySharedPreference.getInstance(context)
            val CRM_URL = mPrefs.getData("LOGIN_URL")

            return url_list.contains(CRM_URL.trim())
        }

        fun searchBasedSearchFieldChange(search: String, selectFieldsForSearch: ArrayList<String>): ArrayList<String> {
            val selectFieldsForSearchArrayList = ArrayList<String>()
            selectFieldsForSearchArrayList.addAll(selectFieldsForSearch)
            if (Patterns.EMAIL_ADDRESS.matcher(search.trim()).matches()) {
                if (selectFieldsForSearch.contains("email_json")) {
                    selectFieldsForSearchArrayList.clear()
                    selectFieldsForSearchArrayList.add("email_json")
                    selectFieldsForSearchArrayList.add("email_primary")
                }
            }
            return selectFieldsForSearchArrayList
        }

        /**
         * Reads the default display's metrics into a new DisplayMetrics and returns the height in
         * pixels.
         */
        fun getScreenHeight(activity: Activity): Int {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.heightPixels
        }

        /**
         * From API 33 the typed overload is used, and !! throws NullPointerException when the key
         * is missing. Before that the cast to T is unchecked because of erasure, so a value of the
         * wrong class only fails where the caller uses it as T.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : Serializable> getSerializable(intent: Intent, key: String, mClass: Class<T>): T {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(key, mClass)!!
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(key) as T
            }
        }

        /**
         * The exact-alarm check exists from API 31 (S); earlier versions always return true.
         */
        fun canScheduleAlarms(activity: Activity): Boolean {
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.canScheduleExactAlarms()
            } else true
        }

        /**
         * Acts only on API 31 and later, and only while exact alarms are not allowed. It shows a
         * warning dialog whose action closes the dialog and opens the system exact-alarm settings
         * screen for this package.
         */
        fun requestAlarmSchedulePermission(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!canScheduleAlarms(activity)) {
                    AlertDialogCustom.showDialogWithInterfaceMethods(activity, "Permission Alert!", "Grant alarm permission for timely notifications and stay updated on our mobile app.", "MESSAGE_WARNING_TYPE") {
                        AlertDialogCustom.dismissDialog(activity)
                        val packageInfo = getPackageInfo(activity)
                        activity.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${packageInfo.packageName}")))
                    }
                }
            }
        }

        /**
         * Cancels the alarm first, then the PendingIntent itself. On API 31 and later, both steps
         * run only while exact alarms are allowed.
         */
        fun cancelAlarmManager(context: Context, alarmIntent: PendingIntent) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.cancel(alarmIntent)
                    alarmIntent.cancel()
                }
            } else {
                alarmManager.cancel(alarmIntent)
                alarmIntent.cancel()
            }
        }

        /**
         * Schedules alarmIntent. An ELAPSED_REALTIME_WAKEUP type sets a single alarm at
         * timeInMilliSeconds, counted from boot. Any other type sets an inexact daily repeat
         * starting at that time. On API 31 and later nothing is scheduled while exact alarms are
         * not allowed.
         */
        fun checkAlarmSchedulePermission(context: Context, alarmType: Int, timeInMilliSeconds: Long, alarmIntent: PendingIntent) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    if (alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                        alarmManager.set(alarmType, timeInMilliSeconds, alarmIntent)
                    } else {
                        alarmManager.setInexactRepeating(alarmType, timeInMilliSeconds, AlarmManager.INTERVAL_DAY, alarmIntent)
                    }
                }
            } else {
                if (alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                    alarmManager.set(alarmType, timeInMilliSeconds, alarmIntent)
                } else {
                    alarmManager.setInexactRepeating(alarmType, timeInMilliSeconds, AlarmManager.INTERVAL_DAY, alarmIntent)
                }
            }
        }
    }
}
