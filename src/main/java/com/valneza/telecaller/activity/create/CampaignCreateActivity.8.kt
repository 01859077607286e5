package com.valneza.telecaller.activity.create

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.BaseActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.MultiFieldSingletonUI
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.list.RecordsListActivity
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBEmailList
import com.valneza.telecaller.util.Utils
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class CampaignCreateActivity : AppCompatActivity() {

    lateinit var myPreference: MySharedPreference
    private lateinit var rl_select_tag: RelativeLayout
    private var moduleName = "Campaign"
    private lateinit var db: DBDynamicForm

    private lateinit var txt_type: EditText
    private lateinit var txtSubject: TextInputLayout
    private lateinit var txt_msg_owner: TextInputLayout
    private lateinit var etUser: EditText
    private lateinit var etAssignUserId:EditText
    private lateinit var txtUser: TextInputLayout
    private lateinit var etBegin: EditText
    private lateinit var etEnd: EditText
    private lateinit var crossBtnBegin: IconicsTextView
    private lateinit var crossBtnEnd: IconicsTextView
    private lateinit var rel_team: RelativeLayout

    private lateinit var btnAddTemplate: TextView
    private lateinit var typeListMsgOwner: HashMap<String, String>

    private var Type: String? = null
    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    private var count: Int = 0


    private lateinit var fieldActivityResultLauncher: ActivityResultLauncher<Intent>

    // Builds the form: wires the template, time, user and owner controls,
    // and places the team view.
    private fun createForm() {
        templateSequenceData = ArrayList()

        createAddTemplateNew(HashMap(), "CREATE_RECORD")

        btnAddTemplate.setOnClickListener(View.OnClickListener {

            btnAddTemplate.requestFocus()
            btnAddTemplate.isFocusableInTouchMode = true
            btnAddTemplate.isFocusable = true


            // checkValidationForSequence returns true when the current sequence fails validation,
            // so no new template block is added and count is left unchanged.
            if (checkValidationForSequence(true)) {
                return@OnClickListener
            }
            // count is raised before the new block is built, so each added template gets the next
            // index after the initial one.
            count++
            createAddTemplateNew(HashMap(), "CREATE_RECORD")
        })

        val dbEmailList: DBEmailList = DBEmailList.getInstance(this)
        // The email-list table is read on the IO dispatcher, and the shared module list is
        // refilled on Main so UI code reading it stays on one thread.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            dbEmailList.createTable(moduleName)
            // The list is cleared before refilling so opening the form again does not stack
            // duplicate module entries.
            BaseActivity.moduleList.clear()
            val arrModule = JSONArray()
            val jsonObject = JSONObject()
            val listConfig = dbEmailList.getAllPopulate(moduleName)
            jsonObject.put(moduleName, listConfig)

            arrModule.put(jsonObject)
            val list = Utils().setList(arrModule)
            withContext(Main) {
                BaseActivity.moduleList.addAll(list)
            }
        }

        rl_select_tag.setTag(R.id.name, "tag_selection")
        /*Message to owner*/
        typeListMsgOwner = LinkedHashMap()
        typeListMsgOwner["Record Owner"] = "Record Owner"
        typeListMsgOwner["Tag Applier"] = "Tag Applier"
        typeListMsgOwner["User"] = "User"

        txt_msg_owner.editText?.setOnClickListener { messageOwnerListener() }
        txt_msg_owner.setOnClickListener { messageOwnerListener() }
        txt_msg_owner.setTag(R.id.name, "campaign_select_number")
        txt_msg_owner.setTag(R.id.display_label, getString(R.string.message_sender))
        // record_id starts empty and is only filled with a default in the create branch below.
        txt_msg_owner.setTag(R.id.record_id,"")
        // Type is nullable; String?.equals on null returns false, so a missing type gets neither
        // the create defaults nor the edit load.
        if (Type.equals("CREATE_RECORD")) {
            txt_msg_owner.editText!!.setText(getString(R.string.user))

            txt_msg_owner.setTag(R.id.record_id, getString(R.string.user))
            val us_id = myPreference.getData("LOGIN_USER_ID")
            val us_name =
                myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData(
                    "LOGIN_LNAME"
                )
            txtUser.visibility = View.VISIBLE
            etUser.setText(us_name)
            // The logged-in user id is kept as a tag while the field shows the full name, so later
            // reads take the id from the tag.
            etUser.setTag(R.id.record_id, us_id)
            txt_type.setText(Constant.KEY_GENERIC)

            update2ndHeader()



            val format = myPreference.getData("TIME_FORMAT")
            val sdfs = SimpleDateFormat(format)
            var dt: Date?
            var dNow = Calendar.getInstance()
            dNow[Calendar.HOUR] = 19
            dNow[Calendar.MINUTE] = 0
            dt = dNow.time

            var currentTime: String? = sdfs.format(dt!!)

            // Defaults are written only into empty fields, so a time already present is kept.
            if (etBegin.text.toString() == "") {
                etBegin.setText(currentTime)
            }
            dNow = Calendar.getInstance()
            dNow[Calendar.HOUR] = 9
            dNow[Calendar.MINUTE] = 30
            dt = dNow.time

            currentTime = sdfs.format(dt!!)

            if (etEnd.text.toString() == "") {
                etEnd.setText(currentTime)
            }

        }

        etUser.setOnClickListener {
            // The current assignee id is passed so the picker can mark it; an empty string is sent
            // when none is set.
            val userId = if (etAssignUserId.getTag(R.id.record_id) != null) {
                etAssignUserId.getTag(R.id.record_id).toString()
            } else {
                ""
            }
            val i = Intent(applicationContext, RecordsListActivity::class.java)
            i.putExtra("relate_module", "User")
            i.putExtra("name", "etUser")
            i.putExtra("record_id", userId)
            i.putExtra("field_text", "")
            i.putExtra("LIST_TYPE", "RELATE_LIST")
            // The chosen user comes back through fieldActivityResultLauncher, tagged with the name
            // "etUser".
            fieldActivityResultLauncher.launch(i)

        }


        etBegin.setOnClickListener {

            Utils.SelectTimeFragment(this, etBegin, LinearLayout(this), "day_begin", "", "", "")
                .show(supportFragmentManager, "TimePicker")

            // Picking a new begin time clears the end time, so the end is always chosen again
            // after the begin.
            etEnd.setText("")
        }

        etEnd.setOnClickListener {

            Utils.SelectTimeFragment(this, etEnd, LinearLayout(this), "day_end", "", "", "")
                .show(supportFragmentManager, "TimePicker")
            updateHeader1subTitle()
        }


        etEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val beginTime = etBegin.text.toString().trim()
                val endTime = etEnd.text.toString().trim()

                // Parsing expects the "hh:mm a" pattern; text that does not match, including an
                // empty field, throws ParseException, which is caught, and then neither the range
                // check nor the subtitle update runs.
                val sdf = SimpleDateFormat("hh:mm a")

                try {
                    val dateBegin = sdf.parse(beginTime)
                    val dateEnd = sdf.parse(endTime)

                    // A begin time later than the end time is rejected with a warning and the end
                    // field is emptied.
                    if (dateBegin.after(dateEnd)) {
                        AlertDialogCustom.showDialog(
                            this@CampaignCreateActivity,
                            getString(R.string.invalid_time),
                            getString(R.string.invalid_time_desc),
                            "MESSAGE_WARNING_TYPE"
                        )

                        // Clearing the field runs this watcher again with empty text, which fails
                        // to parse and stops there.
                        etEnd.setText("")


                    }
                    updateHeader1subTitle()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
        })


        txtSubject.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The header subtitle is refreshed on every change to the subject text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateHeader1subTitle()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        crossBtnBegin.setOnClickListener {

            // With nothing to clear, only a warning is shown and the header is left as is.
            if (etBegin.text.toString() == "") {
                ToastMsgCustom.ShowWarningMsg(this, "No Time Selected.")
            } else {
                etBegin.setText("")
                updateHeader1subTitle()
            }

        }
        crossBtnEnd.setOnClickListener {

            if (etEnd.text.toString() == "") {
                ToastMsgCustom.ShowWarningMsg(this, "No Time Selected.")
            } else {
                etEnd.setText("")
                updateHeader1subTitle()
            }
        }


        if (Type.equals("EDIT_RECORD")) {
            // The record details load 500 ms later on the main thread rather than straight away.
            Handler(Looper.getMainLooper()).postDelayed({
                getRecordDetails(moduleName)
            }, 500)
            // When editing, team and tag selection are disabled; only create allows changing them.
            rel_team.isEnabled = false
            rl_select_tag.isEnabled = false
        } else {
            rel_team.isEnabled = true
            rl_select_tag.isEnabled = true
        }

        val moduleSingular =
            db.getModuleName(moduleName, "module_name", "module_singular")
        // The !! throws if no singular module name is stored for this module.
        MultiFieldSingletonUI.createTeam(this, rel_team, moduleSingular!!)
        updateHeader1subTitle()
    }


}
