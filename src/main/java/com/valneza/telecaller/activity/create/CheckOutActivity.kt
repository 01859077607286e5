package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.CheckoutAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.singleton.TagModuleConcept
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Check-out form for the open check-in kept in DBHandler's check_in_out row. The check-in Task gets
 * the fields of the Task "checkin-checkout" layout and the checked-in record those of its own
 * module's layout; both go to the server in one checkout call.
 */
class CheckOutActivity : AppCompatActivity() {

    private lateinit var myPreference: MySharedPreference
    private lateinit var dbHandler: DBHandler
    private lateinit var db: DBDynamicForm
    private val taskViews = ArrayList<View>()
    private val parentViews = ArrayList<View>()
    private var checkIn: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_check_out)
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.checkout_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        dbHandler = DBHandler(this)
        db = DBDynamicForm.getInstance(this)
        checkIn = dbHandler.recordsCheckInOut
        if (checkIn["response_id"].isNullOrEmpty()) {
            ToastMsgCustom.ShowInfoMsg(applicationContext, getString(R.string.checkout_already_done))
            finish()
            return
        }
        val parentType = checkIn["parent_type"] ?: ""
        val checkInDate = Utility.getDateTime(this, checkIn["checkin_date"] ?: "", "yyyy-MM-dd HH:mm:ss",
            "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "")
        findViewById<TextView>(R.id.txt_checkin_record).text = getString(R.string.checkout_record,
            checkIn["record_name"] ?: "", db.getModuleName(parentType, "module_name", "module_singular").ifEmpty { parentType }, checkInDate)

        createFields(findViewById(R.id.linear_task_fields), "Task", taskViews)
        val parentHeader = findViewById<TextView>(R.id.txt_parent_header)
        if (parentType.isNotEmpty() && parentType != "Task") {
            parentHeader.text = db.getModuleName(parentType, "module_name", "module_singular").ifEmpty { parentType }
            createFields(findViewById(R.id.linear_parent_fields), parentType, parentViews)
        }
        parentHeader.visibility = if (parentViews.isEmpty()) View.GONE else View.VISIBLE

        findViewById<Button>(R.id.btn_checkout).setOnClickListener { checkOut() }
    }

    /** One input per field of the module's check-in/out layout; the view's tag is its field definition. */
    private fun createFields(container: LinearLayout, module: String, views: ArrayList<View>) {
        for (field in db.getLayout(module, "checkin_checkout")) {
            val type = field["type"]?.toString() ?: "text"
            val label = (field["display_label"] ?: field["name"])?.toString() ?: ""
            val required = field["required"]?.toString().let { it == "1" || it == "true" }
            val view: View = when (type) {
                "select", "radio", "multi-select", "dynamicenum" -> {
                    val options = Utils.GetSpinnerData(this, "", field["options"]?.toString() ?: "", field["function"]?.toString() ?: "")
                    val spinner = Spinner(this)
                    spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("") + options.values)
                    spinner.setTag(R.id.checkout_options, options)
                    spinner
                }
                "checkbox" -> CheckBox(this).apply { text = label }
                "tag" -> TextView(this).apply {
                    hint = label
                    setPadding(8, 24, 8, 24)
                    val selected = ArrayList<HashMap<String, String>>()
                    setTag(R.id.checkout_options, selected)
                    setOnClickListener {
                        TagModuleConcept.TagSelectedListPOP(this@CheckOutActivity, "multi-choice", label, module, "", selected, { list ->
                            selected.clear()
                            selected.addAll(list)
                            text = list.joinToString(", ") { it["name"] ?: "" }
                        }, true, false, false)
                    }
                }
                else -> EditText(this).apply {
                    hint = if (required) "$label *" else label
                    when (type) {
                        "number", "currency", "decimal" -> inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        "textarea" -> { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3 }
                        "date", "datetime" -> { isFocusable = false; setOnClickListener { pickDate(this, type == "datetime") } }
                    }
                }
            }
            view.tag = field
            if (view is Spinner) container.addView(TextView(this).apply { text = if (required) "$label *" else label })
            container.addView(view)
            views.add(view)
        }
    }

    private fun pickDate(editText: EditText, withTime: Boolean) {
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            val date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)
            if (!withTime) {
                editText.setText(date)
                return@DatePickerDialog
            }
            TimePickerDialog(this, { _, hour, minute ->
                editText.setText(String.format(Locale.ENGLISH, "%s %02d:%02d:00", date, hour, minute))
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Field values by name; null when a required field is empty (its view is flagged). */
    @Suppress("UNCHECKED_CAST")
    private fun values(views: List<View>): HashMap<String, Any?>? {
        val values = HashMap<String, Any?>()
        var valid = true
        for (view in views) {
            val field = view.tag as HashMap<String, Any>
            val name = field["name"]?.toString() ?: continue
            val required = field["required"]?.toString().let { it == "1" || it == "true" }
            val value: Any? = when (view) {
                is Spinner -> Utils.GetKeyBasedOnDomValue(view.selectedItem?.toString() ?: "",
                    view.getTag(R.id.checkout_options) as LinkedHashMap<String, String>) ?: ""
                is CheckBox -> if (view.isChecked) "1" else "0"
                is EditText -> view.text.toString().trim()
                else -> ArrayList(view.getTag(R.id.checkout_options) as ArrayList<HashMap<String, String>>)
            }
            if (required && (value == null || value.toString().isEmpty() || value is List<*> && value.isEmpty())) {
                valid = false
                if (view is EditText) view.error = getString(R.string.checkout_required) else
                    ToastMsgCustom.ShowWarningMsg(this, getString(R.string.checkout_required_field, field["display_label"] ?: name))
            }
            values[name] = value
        }
        return if (valid) values else null
    }

    private fun checkOut() {
        val taskValues = values(taskViews) ?: return
        val parentValues = values(parentViews) ?: return
        val location = lastLocation(this)
        val now = Utility.getDateTime(this, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Calendar.getInstance().time),
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC", "UTC", "")
        taskValues["end_date"] = now
        taskValues["check_out"] = true
        taskValues["checkout_latitude"] = location?.latitude?.toString() ?: ""
        taskValues["checkout_longitude"] = location?.longitude?.toString() ?: ""
        taskValues["checkout_accuracy"] = (location?.accuracy?.toString() ?: "") + " Meters"

        val taskId = checkIn["response_id"] ?: ""
        val parentType = checkIn["parent_type"] ?: ""
        val parentId = if (parentType == "Task") "" else checkIn["parent_id"] ?: ""
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false)
        CheckoutAPI().getInstance(this).checkOutApi(this, "Task", taskId, taskValues, parentId, if (parentId.isEmpty()) "" else parentType,
            parentValues, object : CheckoutAPI.VolleyResponseListener {
                override fun onError(message: String?) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@CheckOutActivity)
                        APIErrorHandling.displayHttpErrorHandling(this@CheckOutActivity, message ?: "")
                    }
                }

                override fun onResponse(response: String?) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@CheckOutActivity)
                        try {
                            val jsonObject = JSONObject(response ?: "")
                            if (jsonObject["status"] == 200) {
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.showDialog(this@CheckOutActivity, getString(R.string.warning),
                                        jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                } else {
                                    dbHandler.deleteRecordCheckInOut()
                                    myPreference.saveData("check_in_data", "")
                                    Utils.Call_Checkout_reminder_notification(this@CheckOutActivity, false)
                                    val event: MutableMap<String, Any> = HashMap()
                                    event["RecordId"] = taskId
                                    event["Time"] = now
                                    UniversalSingletons.intercomEventCall(this@CheckOutActivity, "Lat-CheckOut-SuccessFull", event)
                                    ToastMsgCustom.ShowSuccessMsg(applicationContext, getString(R.string.checkout_success))
                                    finish()
                                }
                            } else {
                                APIErrorHandling.handleAPIResponseWithout200StatusCode(this@CheckOutActivity, jsonObject)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AlertDialogCustom.showDialog(this@CheckOutActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * The newest last known fix of the enabled providers; null without the location permission
         * or a fix. Check-out and the detail screens' check-in send it.
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun lastLocation(context: Context): Location? {
            if (!AskPermission.getInstance().CheckPermission(context, Constant.PERMISSION_LOCATION)) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }
    }
}
