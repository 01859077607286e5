package com.valneza.telecaller.activity.create

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.json.JSONArray

class CampaignCreateActivity : AppCompatActivity() {
    private lateinit var campaign_status: String
    private lateinit var db: DBDynamicForm
    lateinit var myPreference: MySharedPreference
    private lateinit var rl_select_tag: RelativeLayout
    private var moduleName = "Campaign"
    private var templateChecklist: List<Map<String, String>>? = null
    private var allTemplateData: List<Map<String, String>>? = null

    /**
    Display Tag data
     */
    private fun displayTagData(lArray: ArrayList<HashMap<String, String>>) {
        val textViewTag: LinearLayout = rl_select_tag.findViewById(R.id.ll) as LinearLayout
        val chipGroup = textViewTag.getChildAt(0) as ChipGroup
        chipGroup.chipSpacingHorizontal = 5
        chipGroup.chipSpacingVertical = 0
        // The list is stored on the layout under R.id.record_id, and the close handler reads it
        // back from there to stay in sync with the chips shown.
        rl_select_tag.setTag(R.id.record_id, lArray)

        val loop = lArray.size
        // keep the first child, drop the previously added chips
        run {
            // Counts down from the last child to index 1 so removals don't shift the indices still
            // to visit; child 0 is kept. With one or no children the loop does nothing.
            var i = chipGroup.childCount - 1
            while (i >= 1) {
                chipGroup.removeViewAt(i)
                i--
            }
        }
        var i = 0
        while (i < loop) {
            val tag = lArray[i]

            val chip = Chip(this@CampaignCreateActivity)
            Utils.generalizeFont(chip, this@CampaignCreateActivity)
            // Converts 1dp to pixels for the current density, e.g. 3 px at density 3.0, truncated
            // by toInt().
            val paddingDp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f,
                this@CampaignCreateActivity.resources.displayMetrics
            )
                .toInt()
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
            chip.text = tag.getValue("name")
            chip.setTag(R.id.record_id, tag.getValue("id").toString())
            chip.chipStartPadding = 1f
            chip.chipEndPadding = 1f
            chip.setCloseIconResource(R.drawable.ic_close)
            // These overwrite the 1f paddings set a few lines above, so the effective values are
            // 2f start and 6f end.
            chip.chipEndPadding = 6f
            chip.chipStartPadding = 2f
            chip.ellipsize = TextUtils.TruncateAt.END
            chip.textSize = 14f
            chip.isCloseIconVisible = true
            chip.closeIconTint = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@CampaignCreateActivity,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            chip.setChipStrokeColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@CampaignCreateActivity,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY")
                    )
                )
            )
            chip.chipStrokeWidth = 2f
            chip.setChipBackgroundColorResource(android.R.color.transparent)
            // Removal reads the list back from the layout tag rather than capturing lArray, so
            // each close acts on the current list after earlier removals. While campaign_status is
            // "pause" the chip stays and the list is unchanged.
            chip.setOnCloseIconClickListener { v ->
                if (campaign_status != "pause") {
                    var lArray = ArrayList<HashMap<String, String>>()
                    if (rl_select_tag.getTag(R.id.record_id) != null) {
                        lArray =
                            rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
                    }
                    val index = v.getTag(R.id.record_id).toString()
                    var tempIndex = 0
                    if (index.isNotEmpty()) {
                        // Removes only the first entry whose "id" matches the chip's tag and then
                        // breaks, so the list is never modified after removal during iteration.
                        // Duplicate ids leave later copies in place.
                        for (i in lArray) {
                            if (i["id"].toString() == index) {
                                lArray.removeAt(tempIndex)
                                break
                            }
                            tempIndex++
                        }
                    }
                    rl_select_tag.setTag(R.id.record_id, lArray)
                    chipGroup.removeView(v)
                    update2ndHeader()
                }
            }
            chipGroup.addView(chip)
            // Runs once per added chip, so the header is refreshed n times for n tags. With an
            // empty list it never runs here.
            update2ndHeader()
            i++
        }
    }
    private fun campaignTypeData(): LinkedHashMap<String, String> {
        val getCampaignList: String = myPreference.getData("campaign_modules_list")
        val campaignData = LinkedHashMap<String, String>()
        // The generic entry is always inserted first, and LinkedHashMap keeps insertion order, so
        // it leads the list even when parsing fails.
        campaignData[Constant.KEY_GENERIC] = Constant.KEY_GENERIC
        try {
            val jdata = JSONArray(getCampaignList)
            for (i in 0 until jdata.length()) {
                val campaignTypeModule = jdata.getString(i)
                val getModuleDisplayName = db.getModuleName(campaignTypeModule,"module_name","module_plural")
                // A module with a display name maps to that name. "User" with no display name maps
                // to itself. Other modules with no name are skipped, and repeated modules keep
                // their first entry.
                if (getModuleDisplayName.isNotEmpty() && !campaignData.containsKey(campaignTypeModule)){
                    campaignData[campaignTypeModule] = getModuleDisplayName
                }else if (campaignTypeModule == "User" && !campaignData.containsKey(campaignTypeModule)){
                    campaignData[campaignTypeModule] = campaignTypeModule
                }

            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return campaignData
    }

    private fun templateListBasedOnCampaignType(campaignType:String = ""){
        // An empty type fills the full template list; any other type fills only the checklist,
        // leaving the other list untouched.
        if (campaignType.isEmpty()){
            allTemplateData = getTemplateSelectPOP(campaignType)
        }else{
            templateChecklist = getTemplateSelectPOP(campaignType)
        }
    }

    fun createErrorSpannable(errorText: String): SpannableString {
        val errorString = SpannableString(errorText)
        // Colours the whole text; an empty string gives a zero-length span.
        errorString.setSpan(ForegroundColorSpan(Color.RED), 0, errorText.length, 0)
        return errorString
    }


    //selected template WABA validation
    private val templatedata: List<MutableMap<String, String>>? = listOf()
    private fun checkSelectedTemplateWABA(selectedTemplateId: String): Boolean {

        if (templatedata != null && templatedata!!.size > 0) {
            for (i in templatedata!!.indices) {
                // Matches only when the template id equals selectedTemplateId and its
                // "is_gallabox_templates" value is exactly "1"; a missing key reads as "null" and
                // fails.
                if (templatedata!![i]["id"].toString() == selectedTemplateId && templatedata!![i]["is_gallabox_templates"].toString().length > 0
                    && templatedata!![i]["is_gallabox_templates"].toString() == "1"
                ) {
                    return true
                }
            }
        }

        return false
    }

}
