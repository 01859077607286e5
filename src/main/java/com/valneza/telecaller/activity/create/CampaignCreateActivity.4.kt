package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.singleton.TagModuleConcept
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CampaignCreateActivity : AppCompatActivity() {

    private lateinit var db: DBDynamicForm
    private var moduleName = "Campaign"
    lateinit var myPreference: MySharedPreference
    private lateinit var sub_title: TextView
    private lateinit var rl_select_tag: RelativeLayout
    private lateinit var txt_type: EditText
    private lateinit var txtSubject: TextInputLayout
    private lateinit var etBegin: EditText
    private lateinit var etEnd: EditText
    lateinit var llAddTemplateSelection: LinearLayout
    private lateinit var campaignTypeMap: LinkedHashMap<String, String>
    private var recordId: String? = null
    private var Type: String? = null
    private lateinit var campaign_status: String



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val itemId1 = item.itemId
        if (itemId1 == R.id.Campaign_Draft) {
            validateSubmit("draft")
        }
        if (itemId1 == R.id.Campaign_help) {
            showHelp()
        }
        if (itemId1 == R.id.Campaign_Live) {

            // Going live needs every required field to pass. Saving a draft skips that check.
            if(isValidate()) {
                validateSubmit("save")
            }else{
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    this.resources.getString(R.string.alert),
                    this.resources.getString(R.string.required_fields_star),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }

        // The superclass call also runs after the campaign items have been handled, so other menu
        // items, such as home, keep their default behaviour.
        return super.onOptionsItemSelected(item)
    }

    private fun showHelp() {
        val view = layoutInflater.inflate(R.layout.campaign_help, null)
        val dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setContentView(view)
        // BottomSheetBehavior is attached to the sheet container that BottomSheetDialog wraps
        // around the content view, so the parent view is used here. STATE_EXPANDED opens the help
        // text at full height instead of peeking.
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }



    private fun campaignTypeFieldClick(from: String,txt_type: EditText) {

        var title = " Campaign Type"
        if(from == "CampaignTest"){
            // remove generic module
            title = " Module"
            // This removes the generic entry from the shared campaignTypeMap itself, not from a
            // copy, so a later " Campaign Type" picker will not offer it either.
            campaignTypeMap.remove(Constant.KEY_GENERIC)
        }
        ItemsSelectedListPOP.Items_Selected_List_POP(
            this, "single-choice",title,
            Utils.GetListFromMap(campaignTypeMap),
            ArrayList(),
             HashMap<String,String>()){ arrayList->
                txt_type.error = null
                if (arrayList.size > 0) {

                    // Ask before switching the type when templates have already been set up
                    if (from != "CampaignTest" && ((llAddTemplateSelection.childCount == 1 && !checkValidationForSequence(
                            false
                        )) || llAddTemplateSelection.childCount > 1)
                    ) {
                        AlertDialogCustom.showQuestionDialog(this,
                            getString(R.string.proceed),
                            getString(R.string.cancel),
                            "Confirmation",getString(R.string.campaignTypeRemovemsg),
                            CampaignTypeFieldClickListener(this, from, txt_type, arrayList))
                    } else {
                        handleClickCampaignType(from,txt_type,arrayList)
                    }
                }
        }
    }

     fun handleClickCampaignType(from:String,txt_type: EditText, arrayList:HashMap<String,String>){
        // The picker is single-choice, so this map normally holds one entry. With more entries,
        // the last one iterated decides the shown text and the record_id tag, and a template load
        // starts for each entry.
        for ((key, value) in arrayList) {
            txt_type.setText(value)
            txt_type.setTag(R.id.record_id, key)
            if(from != "CampaignTest") {
                // The template lookup runs off the main thread, so the subtitle below updates
                // before the template list has been rebuilt.
                GlobalScope.launch {
                    templateListBasedOnCampaignType(key)
                }
                updateHeader1subTitle()
            }
        }
    }
    /**
     * This holds the picker result until the user confirms. Choosing No leaves the previous type
     * and its templates unchanged.
     */
    private open class CampaignTypeFieldClickListener(
        val activity: CampaignCreateActivity, val from: String, val txt_type: EditText, val arrayList: HashMap<String, String>)
        : AlertDialogCustom.AlertDialogClickListener{
        override fun onYesClick() {
            activity.handleClickCampaignType(from,txt_type,arrayList)
        }

        override fun onNoClick() {
        }

    }

    /**
     * The subtitle is "name \ntype | begin To end" when a name is set, otherwise "type | begin To
     * end". For example "Promo", "SMS", "01/02" and "05/02" give "Promo  \nSMS |  01/02 To 05/02".
     * The end date only appears when both dates are set.
     */
    private fun updateHeader1subTitle() {
        var campaign_name:String = txtSubject.editText?.text.toString().trim()
        if(campaign_name.isNotEmpty()){
            campaign_name = "$campaign_name "
        }
        var campaign_Type:String = txt_type.text.toString().trim()
        if(campaign_Type.isNotEmpty()){
            campaign_Type = "$campaign_Type | "
        }
        var begin_date:String = etBegin.text.toString().trim()
        val end_date:String = etEnd.text.toString().trim()

        if(end_date.isNotEmpty() && begin_date.isNotEmpty()){
            begin_date = "$begin_date To $end_date"
        }
        if(campaign_name.isEmpty()){
            campaign_name = "$campaign_Type $begin_date"
            sub_title.text = campaign_name
        }else{
            campaign_name = "$campaign_name \n$campaign_Type $begin_date"
            sub_title.text = campaign_name
        }
    }

    @SuppressLint("ResourceType")


    private fun createTagField(){
        val inflater: LayoutInflater = layoutInflater
        val convertView: View =
            inflater.inflate(R.layout.multiselect_create_page_ui, null)
        rl_select_tag.addView(convertView)
        rl_select_tag.setPadding(2, 0, 2, 0)

        val fieldLabel: TextView = rl_select_tag.findViewById(R.id.txt_lable)
        val tagChipLayout: LinearLayout = rl_select_tag.findViewById(R.id.ll)
        var iconSubText: IconicsTextView = rl_select_tag.findViewById(R.id.info)
        iconSubText.visibility = View.VISIBLE
        iconSubText.setOnClickListener {
            val toolTip = TooltipWindows(this)
            toolTip.showToolTip(iconSubText, " Specify Your Audience: \n Choose who receives your messages or notifications in this step. Define your target by providing tag. ")
        }

        val hmForTag:HashMap<String, Any?>  = db.getLayoutFieldDefForSpecificField(
            moduleName,
            "tag",
            ""
        )

        var tag_label  = "Target Audience *"
        // The default label keeps the asterisk that marks a required field. A display_label from
        // the layout definition replaces it as it is.
        if (hmForTag.containsKey("display_label")) {
            tag_label = hmForTag["display_label"].toString()

        }
        fieldLabel.text = tag_label
        // The label is stored as a tag on both the chip container and the outer layout, so other
        // code can report this field by name.
        tagChipLayout.setTag(R.id.display_label, tag_label)
        rl_select_tag.setTag(R.id.display_label, tag_label)

        val fieldContext: Context = this
        val chip1 = Chip(fieldContext)
        Utils.generalizeFont(chip1, fieldContext)
        chip1.chipEndPadding = 4F
        chip1.textSize = 14F
        chip1.text = "+ " + getString(R.string.select)
        // In an edited record that is live or paused, the add chip is hidden so the audience
        // cannot be changed.
        if(Type == "EDIT_RECORD") {
            if(campaign_status=="live"){
                chip1.visibility = View.GONE
            }else if(campaign_status=="pause"){
                chip1.visibility = View.GONE
            }
        }

            chip1.setTextColor(
                ColorStateList.valueOf( ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            )

        chip1.closeIconTint =
                ColorStateList.valueOf(ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))

        chip1.chipStrokeColor =
                ColorStateList.valueOf(ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))

        chip1.chipStrokeWidth = 2F
        chip1.setChipBackgroundColorResource(android.R.color.transparent)

        // Create ChipGroup and add Chip
        val chipGroup = ChipGroup(fieldContext)
        tagChipLayout.addView(chipGroup)
        chipGroup.addView(chip1)

        // A paused campaign also gets a disabled chip. Together with the hiding above, the chip is
        // only usable for new records or for records in other statuses.
        if(campaign_status=="pause"){
            chip1.isEnabled=false
            chip1.isClickable=false
        }else{
            chip1.isEnabled=true
            chip1.isClickable=true
        }


        chip1.setOnClickListener {
            var alreadySeDta =arrayListOf<HashMap<String,String>>()
             // The record_id tag on rl_select_tag holds the currently selected tags as a list of
             // maps. When nothing is selected yet, the picker opens with an empty selection.
             if(rl_select_tag.getTag(R.id.record_id) != null){
                 val tag = rl_select_tag.getTag(R.id.record_id)
                 alreadySeDta = tag as ArrayList<HashMap<String, String>>
             }

            TagModuleConcept.TagSelectedListPOP(
                this,"multi-choice","Tag",moduleName,recordId,alreadySeDta,{ selectTagList: ArrayList<HashMap<String, String>> ->
                        if(selectTagList.size>0){
                            displayTagData(selectTagList)
                        }
                },true, false ,false)


        }

    }

    /**
     * Each map is expected to carry an "id" key. If one does not, the string "null" is added for
     * it.
     */
    fun getAllTagIds(list: ArrayList<HashMap<String, String>>):List<String>{
         val slectedTagIdList = arrayListOf<String>()
        for (hm in list) {
            slectedTagIdList.add(hm["id"].toString())
        }
        return slectedTagIdList
    }


}
