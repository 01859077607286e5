/*
 * Shows a list of duplicate records, each as a stack of "label : value" rows built in code inside
 * a LinearLayout. Each record is a map from field name to value; onBindViewHolder hands it to
 * ViewHolder.bindView, which asks getFieldTypeOrLabel for the field's display label and then its
 * type, both read from DBDynamicForm layout definitions. The type decides whether a value is
 * masked as an email or phone number, and the "name" field becomes a link that OnRecordClick turns
 * into a detail screen for the module. The db field is created in onCreateViewHolder, so it exists
 * before any bind or lookup runs.
 */
package com.valneza.telecaller.deDuplication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.details.CallDetailActivity
import com.valneza.telecaller.activity.details.CampaignDetailActivity
import com.valneza.telecaller.activity.details.ContactDetailActivity
import com.valneza.telecaller.activity.details.DynamicDetailsActivity
import com.valneza.telecaller.activity.details.EmailDetailActivity
import com.valneza.telecaller.quotation.QuotationMainActivity
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * Adapter over a possibly null list of record maps for one module; moduleName picks both the field
 * definitions used for labels and types and the detail screen opened from a record's name.
 */
class DuplicateRecordsAdapter(
    private val context: Context,
    private val RecordArrayList: List<Map<String, Any>>?,
    private val moduleName: String
) : RecyclerView.Adapter<DuplicateRecordsAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val myPreference: MySharedPreference
    /**
     * Set again in every onCreateViewHolder call, so the latest holder creation replaces the
     * instance that getFieldTypeOrLabel and bindView use; it is always set before the first bind
     * because RecyclerView creates a holder before binding it.
     */
    private lateinit var db: DBDynamicForm

    init {
        myPreference = MySharedPreference.getInstance(this@DuplicateRecordsAdapter.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.duplicate_items_view, parent, false)
        // A new DBDynamicForm is made for each created view; since getItemViewType returns the
        // position, this runs once per row rather than only a few times.
        db = DBDynamicForm(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list binds nothing; getItemCount already reports 0 in that case, so this is only
        // reached with a list.
        if (RecordArrayList != null) {
            holder.bindView(RecordArrayList[position])
        }

    }

    override fun getItemCount(): Int {
        return RecordArrayList?.size ?: 0
    }

    /**
     * Returns the field's display_label when labelOrTypeRequired is "label", and its type for any
     * other value, using the layout definition whose "name" matches the field. If a definition
     * exists but lacks the requested key, the result is "". If no definition exists, the field
     * name itself is returned with its first letter title-cased. For example, "status" with no
     * definition becomes "Status", and "phone_json" is first mapped to "phone" and becomes
     * "Phone".
     */
    private fun getFieldTypeOrLabel(
        module_name: String,
        field_name: String?,
        labelOrTypeRequired: String
    ): String {
        var res = ""// type, label
        var field_name: String? = field_name
        // Folds the primary, JSON and hidden variants of email, phone and address onto the base
        // field name, so they share one definition.
        if (field_name != null) when (field_name) {
            "email_primary" -> field_name = "email"
            "email_json" -> field_name = "email"
            "hidden_address" -> field_name = "address"
            "phone_primary" -> field_name = "phone"
            "phone_json" -> field_name = "phone"
        }
        val dbDetail = db.getLayoutFieldDefForSpecificField(
            module_name,
            field_name,
            "name"
        )
        if (dbDetail.size > 0) {
            if (labelOrTypeRequired == "label") {
                if (dbDetail.containsKey("display_label")) res =
                    dbDetail.get("display_label").toString()
            } else {
                if (dbDetail.containsKey("type")) res = dbDetail.get("type").toString()
            }
        } else {
            // A null field name turns into the text "null" here, so the result is "Null".
            res = field_name.toString()
            if(res.length > 0){
                val first = res[0]
                val capitalized = if (first.isLowerCase()) first.titlecase(Locale.getDefault()) else first.toString()
                res = capitalized + res.substring(1)
            }
        }
        return res
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder built for one position at another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lvMain: LinearLayout = itemView.findViewById(R.id.lvMain)
        /**
         * Clears the previous rows, then adds one row per map entry. Entries whose lookup gives
         * back the field name itself are skipped entirely, because the continue statements jump
         * past the final addView.
         */
        fun bindView(singleRecordMap: Map<String, Any>) {
            lvMain.removeAllViews()
            for ((key, value) in singleRecordMap) {
                val lnrLayout = LinearLayout(context)
                // The "id" entry gets no label or value; it is used only as the click target's
                // record id further down.
                if (key == "id") {

                } else {
                    var fieldType =
                        getFieldTypeOrLabel(moduleName, key, "label")

                    // The 3.0 weight sum is split 1.8 for the label and 1.2 for the value.
                    lnrLayout.weightSum = 3.0f
                    lnrLayout.orientation = LinearLayout.HORIZONTAL
                    lnrLayout.layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val txtName = TextView(context)
                    val lpName = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.8f
                    )
                    txtName.layoutParams = lpName
                    txtName.setPadding(3, 5, 0, 5)
                    txtName.setTypeface(null, Typeface.BOLD)
                    txtName.textSize = 12.0f
                    txtName.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    txtName.text = "$fieldType :"
                    lnrLayout.addView(txtName)

                    val txtValue = TextView(context)
                    txtValue.setPadding(0, 5, 3, 5)
                    txtValue.textSize = 13.0f
                    val lpValue = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.2f
                    )
                    txtValue.layoutParams = lpValue
                    txtValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    // A second lookup, this time of the field type, which drives the skip test and
                    // the masking below.
                    fieldType = getFieldTypeOrLabel(moduleName, key, "")
                    try {
                        // Values stored as a JSON array are shown one item per line
                        val jsonArray = JSONArray(value.toString())
                        var str_Dynamic_value = ""
                        val builder = StringBuilder()
                        // True when no layout definition exists for the key, because the lookup
                        // then returns the key with a capital letter. For example, "status" gives
                        // "Status", so the row is dropped. An aliased key such as "phone_json"
                        // gives "Phone" and is kept.
                        if(key.lowercase() == fieldType.lowercase()){
                            lnrLayout.removeView(txtName)
                            continue
                        }else {
                            for (i in 0 until jsonArray.length()) {
                                str_Dynamic_value = jsonArray[i].toString()


                                // Each array item of a team field is a team id, which is replaced
                                // by its name from the local database.
                                if(key.equals("team_id", ignoreCase = true)){
                                    str_Dynamic_value = db.getTeamName(str_Dynamic_value)
                                }


                                var isSet = false
                                // An item is masked as an email only when the field type is email
                                // or multi-email and the item matches the platform email pattern.
                                // The trimmed length and the setting key are passed to the masking
                                // helper.
                                if ((fieldType == "email" || fieldType == "multi-email") && Patterns.EMAIL_ADDRESS.matcher(
                                        str_Dynamic_value!!
                                    ).matches()
                                ) {
                                    isSet = true
                                    try {
                                        str_Dynamic_value = Utils.ApplyMaskingIfConfigured(
                                            context, str_Dynamic_value.trim { it <= ' ' }.length,
                                            str_Dynamic_value,
                                            "MASK_EMAIL_ADDRESS"
                                        )
                                    } catch (e: Exception) {
                                        // If masking fails, the item is shown unmasked.
                                        e.printStackTrace()
                                    }
                                }
                                // Phone masking needs at least 10 characters, a match against the
                                // platform phone pattern and a phone-like type. isSet stops an
                                // item that was already masked as an email from being masked
                                // again.
                                if (!isSet && str_Dynamic_value!!.length >= 10
                                    && Patterns.PHONE.matcher(str_Dynamic_value).matches()
                                    && (fieldType == "multi-phone" || fieldType == "phone" || fieldType == "whatsapp-number")
                                ) {
                                    isSet = true
                                    try {
                                        str_Dynamic_value = Utils.ApplyMaskingIfConfigured(
                                            context, str_Dynamic_value!!.trim { it <= ' ' }.length,
                                            str_Dynamic_value, "MASK_PHONE_NUMBER"
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                if (!isSet) {
                                    if (fieldType == "relate") {

                                    }
                                }
                                // Items are joined with " , " and a line break, so ["a","b"] shows
                                // as "a ," on one line and "b" on the next.
                                if (builder.length == 0) builder.append(str_Dynamic_value) else builder.append(
                                    " , \n$str_Dynamic_value"
                                )
                            }

                            str_Dynamic_value = builder.toString()
                            // An empty array gives "" and an array holding only a JSON null gives
                            // "null"; both are shown as "-".
                            if (str_Dynamic_value == "" || builder.toString() == "null") {
                                txtValue.text = "-"
                            } else {
                                txtValue.text = builder
                            }
                            lnrLayout.addView(txtValue)
                        }
                    } catch (e: JSONException) {
                        // Not a JSON array: show the plain value
                        e.printStackTrace()
                        // This is the same rule for skipping undefined fields as in the array
                        // branch, applied to plain values.
                        if(key.lowercase() == fieldType.lowercase()){
                            lnrLayout.removeView(txtName)
                            continue
                        }else{
                            var fieldID = ""
                            var fieldName = ""
                            // The record's own id and name are kept as tags on the value view, so
                            // the click handler can read them later; missing keys leave "".
                            if (singleRecordMap.containsKey("id")) fieldID = singleRecordMap["id"].toString()
                            if (singleRecordMap.containsKey("name")) fieldName = singleRecordMap["name"].toString()
                            txtValue.setTag(R.id.record_id, fieldID)
                            txtValue.setTag(R.id.name, fieldName)
                            var strValue = value.toString()

                            try {
                                if (key.equals("created_at", ignoreCase = true)) {
                                    // created_at is read in the "yyyy-MM-dd HH:mm:ss" pattern as
                                    // UTC and rewritten through Utility.getDateTime, which is
                                    // given the format and timezone keys to use.
                                    strValue = Utility.getDateTime(
                                        context,
                                        strValue,
                                        "yyyy-MM-dd HH:mm:ss",
                                        "CRM_DATETIME_FORMAT",
                                        "UTC",
                                        "LOGIN_TIMEZONE",
                                        ""
                                    )
                                } else if (key.equals("team_id", ignoreCase = true)) {
                                    val team_name = db.getTeamName(strValue)
                                    // A missing team name makes !! throw; the catch below then
                                    // blanks the value, and it is later shown as "-".
                                    strValue = team_name!!
                                }else if (key.equals("assigned_user_id", ignoreCase = true)) {
                                    // The assigned user's id is replaced by the name stored under
                                    // assigned_user_id_name in the same map; if that key is
                                    // absent, the text is "null", which later becomes "-".
                                    val assigned_user_id_name = singleRecordMap["assigned_user_id_name"]
                                        .toString()
                                    strValue = assigned_user_id_name
                                }
                            } catch (ignored: Exception) {
                                // Any failure in these conversions blanks the value instead of
                                // showing raw data.
                                strValue = ""
                            }


                            // The masking rules match the array branch. The phone check is tried
                            // only when the email check did not match, so a value is masked at
                            // most once.
                            if ((fieldType == "email" || fieldType == "multi-email") && Patterns.EMAIL_ADDRESS.matcher(
                                    strValue
                                ).matches()
                            ) {
                                try {
                                    strValue = Utils.ApplyMaskingIfConfigured(
                                        context, strValue.trim { it <= ' ' }.length,
                                        strValue, "MASK_EMAIL_ADDRESS"
                                    )
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            } else {
                                if (strValue.length >= 10
                                    && Patterns.PHONE.matcher(strValue).matches()
                                    && (fieldType == "multi-phone" || fieldType == "phone" || fieldType == "whatsapp-number")
                                ) {
                                    try {
                                        strValue = Utils.ApplyMaskingIfConfigured(
                                            context, strValue.trim { it <= ' ' }.length,
                                            strValue, "MASK_PHONE_NUMBER"
                                        )
                                    } catch (e2: Exception) {
                                        e2.printStackTrace()
                                    }
                                }
                            }

                            // The record name is drawn in the accent colour as bold, underlined
                            // HTML. Tapping it opens the record through OnRecordClick, using the
                            // id and name tags set above. This branch does not apply the "-"
                            // placeholder.
                            if (key == "name") {
                                txtValue.setTextColor(context.resources.getColor(R.color.colorAccent))
                                txtValue
                                    .text = FromHtml.getHtmlBoldUnderLine(strValue, false, true)

                                txtValue.setOnClickListener { OnRecordClick(txtValue.getTag(R.id.record_id).toString(), txtValue.getTag(R.id.name).toString(), module_name = moduleName) }
                            } else {
                                // Empty values and the literal text "null" are both shown as "-".
                                if (strValue != null) {
                                    if (strValue.isEmpty())
                                        strValue = "-"

                                    if(strValue == "null")
                                        strValue ="-"
                                }else
                                    strValue = "-"
                                txtValue.text = strValue
                            }
                            lnrLayout.addView(txtValue)
                        }
                    }
                }
                lvMain.addView(lnrLayout)
            }
        }

        /**
         * Opens a detail screen chosen by module name, passing record_id, module_name and
         * record_name as extras. Contact-like modules open ContactDetailActivity, Call and Message
         * open CallDetailActivity, Campaign, Email and Quotation open their own screens, and any
         * other module opens DynamicDetailsActivity. The only caller passes moduleName, so the
         * module_name argument and the field hold the same value.
         */
        private fun OnRecordClick(id: String, field_text: String, module_name: String) {
            when (module_name) {
                "Contact", "B2c", "Bulk", "Lead", "RefreshMart", "Account" -> {
                    val contactIntent =
                        Intent(context, ContactDetailActivity::class.java)
                    contactIntent.putExtra("record_id", id)
                    contactIntent.putExtra("module_name", module_name)
                    contactIntent.putExtra("record_name", field_text)
                    context.startActivity(contactIntent)
                }
                "Call", "Message" -> {
                    val callIntent =
                        Intent(context, CallDetailActivity::class.java)
                    callIntent.putExtra("record_id", id)
                    callIntent.putExtra("module_name", module_name)
                    callIntent.putExtra("record_name", field_text)
                    context.startActivity(callIntent)
                }
                "Campaign" -> {
                    val campaignIntent =
                        Intent(context, CampaignDetailActivity::class.java)
                    campaignIntent.putExtra("record_id", id)
                    campaignIntent.putExtra("module_name", module_name)
                    campaignIntent.putExtra("record_name", field_text)
                    context.startActivity(campaignIntent)
                }
                "Email" -> {
                    val emailIntent =
                        Intent(context, EmailDetailActivity::class.java)
                    emailIntent.putExtra("record_id", id)
                    emailIntent.putExtra("module_name", moduleName)
                    emailIntent.putExtra("record_name", field_text)
                    context.startActivity(emailIntent)
                }
                "Quotation" -> {
                    val quotationIntent =
                        Intent(context, QuotationMainActivity::class.java)
                    quotationIntent.putExtra("record_id", id)
                    quotationIntent.putExtra("module_name", moduleName)
                    quotationIntent.putExtra("record_name", field_text)
                    context.startActivity(quotationIntent)
                }
                else -> {
                    val dynamicIntent =
                        Intent(context, DynamicDetailsActivity::class.java)
                    dynamicIntent.putExtra("record_id", id)
                    dynamicIntent.putExtra("module_name", moduleName)
                    dynamicIntent.putExtra("record_name", field_text)
                    context.startActivity(dynamicIntent)
                }
            }

        }
    }
}
