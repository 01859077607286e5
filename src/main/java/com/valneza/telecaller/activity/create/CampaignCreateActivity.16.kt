package com.valneza.telecaller.activity.create

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.SearchFilterAdapter
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class CampaignCreateActivity : AppCompatActivity() {

    private var create_duplicate: Boolean = false
    internal lateinit var test_camp: ExtendedFloatingActionButton

    private lateinit var dbHandler: DBHandler
    private lateinit var db: DBDynamicForm

    private var Type: String? = null
    private var moduleName = "Campaign"
    internal val intervalText: String
        get() = resources.getStringArray(R.array.interval_type)[1]
    internal val intervalDatetime: String
        get() = resources.getStringArray(R.array.interval_type)[2]
    internal val intervalDate: String
        get() = resources.getStringArray(R.array.interval_type)[3]

    // Template
    private val templatedata: MutableList<Map<String, String>> = mutableListOf()
    private var templateShownAlertDialog: AlertDialog? = null
    private var templateShownListview: ListView? = null
    private var templateModulename: String = ""
    private var templateChecklist: List<Map<String, String>> = ArrayList()
    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    private lateinit var searchFilterAdapter: SearchFilterAdapter

    private fun showTemplateSelectionPOP(edtTemplate: EditText, relativeLayout: RelativeLayout, id: Int) {
        val helpBuilder: AlertDialog.Builder
        val mainView: View
        val context: Context = this@CampaignCreateActivity
        val inflater = LayoutInflater.from(context)
        mainView = inflater.inflate(R.layout.sms_template_list, null)
        templateShownListview = mainView.findViewById<View>(R.id.list_view) as ListView
        val inputSearch = mainView.findViewById<EditText>(R.id.inputSearch)
        val emptyView = mainView.findViewById<View>(R.id.txtEmpty) as TextView
        val syncCompleted = mainView.findViewById<View>(R.id.sms_temp_sync) as ImageView
        val txt_error_layout = relativeLayout.findViewById<TextView>(R.id.txt_error)
        syncCompleted.visibility = View.VISIBLE
        helpBuilder = AlertDialog.Builder(context)
        helpBuilder.setCustomTitle(
                Utils.getAlertHeaderView("Select Templates", this@CampaignCreateActivity))
        helpBuilder.setIcon(R.mipmap.ic_launcher)
        helpBuilder.setView(mainView)
        helpBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        templateShownAlertDialog = helpBuilder.create()
        searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
        // Set the ListView adapter
        templateShownListview?.adapter = searchFilterAdapter
        // A freshly created dialog is never showing, so the first branch always runs here and the
        // reload branch below is not reached on this path.
        templateShownAlertDialog?.let {
            if (!it.isShowing) it.show()
            else {
                templateChecklist = getTemplateSelectPOP(templateModulename)
                if (templateChecklist.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    templateShownListview?.emptyView = emptyView
                } else emptyView.visibility = View.GONE
                ToastMsgCustom.ShowSuccessMsg(context, getString(R.string.template_updated))
                // Set the ListView adapter
                searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
                templateShownListview?.adapter = searchFilterAdapter
                searchFilterAdapter.notifyDataSetChanged()
                if (templateChecklist.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    templateShownListview?.emptyView = emptyView
                } else emptyView.visibility = View.GONE
            }
        }
        // The search key filters immediately; the text watcher below also filters on every change.
        inputSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.filter.filter(inputSearch.text.toString())
                return@OnEditorActionListener true
            }
            false
        })

        // The position is looked up through the adapter, so it indexes the filtered results rather
        // than templatedata.
        templateShownListview?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            templateShownAlertDialog?.dismiss()
            val selectedTemplate = searchFilterAdapter.getItem(position)
            val s_title = selectedTemplate["title"].toString()
            val s_id = selectedTemplate["id"].toString()
            txt_error_layout.visibility = View.GONE
            edtTemplate.error = null
            edtTemplate.setText(FromHtml.getHtmlBoldUnderLine(s_title, false, false))
            edtTemplate.setTag(R.id.record_id, s_id)
            // Both the template id and its title are written into the sequence step at index id,
            // and each write resets "Deleted" to 0.
            updateSequenceArray(id, "template", s_id, 0)
            updateSequenceArray(id, "template_name", s_title, 0)
            edtTemplate.setTag(R.id.record_id, s_id)
            doSelectOrUnselect(id, relativeLayout, HashMap())
            test_camp.visibility = View.VISIBLE
        }
        // The sync runs in the background; the list refreshes only if updateTemplateSelectionPOP
        // is later called while the dialog is open.
        syncCompleted.setOnClickListener {
            ToastMsgCustom.ShowInfoMsg(this@CampaignCreateActivity, getString(R.string.Notify_completed))
            // trigger background sync
            Utils.SyncDataInBackgroundServices(this@CampaignCreateActivity, "BACKGROUND_TEMPLATES_SYNC", "Show")
        }
        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                searchFilterAdapter.filter.filter(inputSearch.text.toString())
            }

            override fun afterTextChanged(arg0: Editable) {}

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })
    }

    // This function is update sequence array using hashmap
    internal fun updateSequenceArray(id: Int, field_name: String, field_value: Any, deleted: Int) {
        // id must be a valid index into templateSequenceData, which must be initialised first;
        // otherwise this throws.
        val sequence_value = templateSequenceData[id]
        sequence_value[field_name] = field_value
        sequence_value["Deleted"] = deleted
        templateSequenceData[id] = sequence_value
    }

    // Template
    // Get templates
    private fun getTemplateSelectPOP(campaignType: String): List<Map<String, String>> {
        val list: ArrayList<HashMap<String, String>> = when {
            // The generic type clears templateModulename and asks for templates with the flag set;
            // a blank type keeps the previous templateModulename.
            campaignType == Constant.KEY_GENERIC -> {
                templateModulename = ""
                dbHandler.getcamapgintemplates(templateModulename.trim(), true)
            }

            campaignType.isNotEmpty() -> {
                templateModulename = campaignType
                dbHandler.getcamapgintemplates(templateModulename.trim(), false)
            }

            else                     -> dbHandler.getcamapgintemplates("", false)
        }
        // Cleared in place because the adapter holds this same list; the returned value is this
        // shared list, not a copy.
        templatedata.clear()
        for (i in list.indices) {
            val map = list[i]
            val templatetitlemap: MutableMap<String, String> = HashMap()
            // Missing keys become empty strings, so the adapter and click handler never see null
            // for these fields.
            val template_id = if (map.containsKey("template_id")) map["template_id"].toString() else ""
            val template_name = if (map.containsKey("name")) map["name"].toString() else ""
            val whatsapp_description = if (map.containsKey("whatsapp_description")) map["whatsapp_description"].toString() else ""
            val email_description = if (map.containsKey("email_description")) map["email_description"].toString() else ""
            val sms_description = if (map.containsKey("sms_description")) map["sms_description"].toString() else ""
            val template_type = if (map.containsKey("template_type")) map["template_type"].toString() else ""
            val target_model = if (map.containsKey("target_model")) map["target_model"].toString() else ""
            val is_gallabox_templates = if (map.containsKey("is_gallabox_templates")) map["is_gallabox_templates"].toString() else ""
            val email_template_subject = if (map.containsKey("email_template_subject")) map["email_template_subject"].toString() else ""
            val from_email_address = if (map.containsKey("from_email_address")) map["from_email_address"].toString() else ""
            templatetitlemap["title"] = template_name
            templatetitlemap["subtitle"] = whatsapp_description
            templatetitlemap["id"] = template_id
            templatetitlemap["email_description"] = email_description
            templatetitlemap["sms_description"] = sms_description
            templatetitlemap["template_type"] = template_type
            templatetitlemap["target_model"] = target_model
            templatetitlemap["is_gallabox_templates"] = is_gallabox_templates
            templatetitlemap["email_template_subject"] = email_template_subject
            templatetitlemap["from_email_address"] = from_email_address
            // Never false here, because ten keys are always put, so every database row becomes one
            // list entry even when its fields are all empty.
            if (templatetitlemap.isNotEmpty()) templatedata.add(templatetitlemap)
        }
        return templatedata
    }

    // Shows only the interval input that matches the selected interval option
    private fun getShowHideTemplateInterval(selectedOption: String, relativeLayout: RelativeLayout) {
        val ll_count = relativeLayout.findViewById<LinearLayout>(R.id.ll_count)
        val ll_dateTime = relativeLayout.findViewById<LinearLayout>(R.id.ll_dateTime)
        val ll_date = relativeLayout.findViewById<LinearLayout>(R.id.ll_date)

        // reset the values.
        updateSequenceArray(relativeLayout.id, "interval", selectedOption, 0)
        updateSequenceArray(relativeLayout.id, "interval-value", "", 0)

        // Exactly one block is shown when the option matches one of the three interval entries;
        // any other option hides all three.
        if (selectedOption == intervalText) ll_count.visibility = View.VISIBLE else ll_count.visibility = View.GONE
        if (selectedOption == intervalDatetime) ll_dateTime.visibility = View.VISIBLE else ll_dateTime.visibility = View.GONE
        if (selectedOption == intervalDate) ll_date.visibility = View.VISIBLE else ll_date.visibility = View.GONE
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_detail)

        val moduleName = db.getModuleName(moduleName, "module_name", "module_singular")
        // A duplicate of an existing record is titled as a create, not an edit.
        if ("EDIT_RECORD" == Type && !create_duplicate) toolbar.title = "Edit $moduleName"
        else toolbar.title = "Create $moduleName"
        setSupportActionBar(toolbar)

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Back presses from both the system and the toolbar arrow end here, finishing with the
        // activity's exit transition.
        onBackPressedDispatcher.addCallback(
                this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })
    }

    /**
     * Does nothing unless the template dialog is currently on screen, so a background sync
     * finishing later leaves a closed dialog untouched.
     */
    fun updateTemplateSelectionPOP() {
        try {
            if (templateShownAlertDialog != null) {
                if (templateShownAlertDialog!!.isShowing) {
                    templateListBasedOnCampaignType("")
                    // Set the ListView adapter
                    searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
                    templateShownListview?.let {
                        it.adapter = searchFilterAdapter
                        searchFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
