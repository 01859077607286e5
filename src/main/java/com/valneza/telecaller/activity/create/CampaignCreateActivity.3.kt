package com.valneza.telecaller.activity.create

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.CampaignOverviewActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.gson.Gson
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

class CampaignCreateActivity : AppCompatActivity() {

    /**
     * Keys that updateCardUI uses to pick which header card it is binding.
     */
    companion object {
        const val HEADER_CREATE_CAMPAIGN: String = "1"
        const val HEADER_TARGET_AUDIENCE: String = "2"
        const val HEADER_TEMPLATE: String = "3"
        const val HEADER_OVERVIEW: String = "4"
    }

    private lateinit var db: DBDynamicForm
    private lateinit var sub_title: TextView
    private lateinit var sub_title1: TextView
    private lateinit var sub_title2: TextView
    private lateinit var arrow_iconic_view: IconicsTextView
    private lateinit var arrow_iconic_view1: IconicsTextView
    private lateinit var arrow_iconic_view2: IconicsTextView
    private lateinit var arrow_iconic_view3: IconicsTextView
    private var Type: String? = null
    private var create_duplicate: Boolean = false
    private lateinit var txt_type: EditText
    private lateinit var rl_select_tag: RelativeLayout

    /**
     * Binds one header card by its HEADER_* key: image, title, and an info tooltip. For the first
     * three headers it also keeps that card's sub_title and arrow views in the numbered fields,
     * which the expand/collapse code uses later. A null card is skipped, and that leaves those
     * fields unassigned.
     */
    private fun updateCardUI(linearCardView: RelativeLayout?, header: String) {
        if (linearCardView != null) {
            val cardImageView = linearCardView.findViewById<ImageView>(R.id.card_image_view)
            val cardTitle = linearCardView.findViewById<TextView>(R.id.card_title)
            val infocamp = linearCardView.findViewById<IconicsTextView>(R.id.info_camp)
            when(header){
                HEADER_CREATE_CAMPAIGN -> {
                    sub_title = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.campaign))
                    cardTitle.setText(R.string.create_campaign)
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp,"Set Campaign Subject, Target module, and Start/End dates easily." )
                    }
                }
                HEADER_TARGET_AUDIENCE -> {
                    sub_title1 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view1 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.target_audience)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.target_audience))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp," Define who receives your Campaign Messages or Notifications. ")
                    }
                }
                HEADER_TEMPLATE -> {
                    sub_title2 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view2 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.template)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.template))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp," Use pre-designed layouts to create professional-looking Campaign content." )
                    }
                }
                // The overview card has no expandable section. Its subtitle is hidden, and its
                // arrow is stored only in arrow_iconic_view3.
                HEADER_OVERVIEW -> {
                    val sub_title3 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    sub_title3.visibility = View.GONE
                    arrow_iconic_view3 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.overview)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.analytics))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp,"Preview Campaign, check Email/Phone counts, and Import/Export Contacts." )
                    }
                }
            }
        }
    }


    /**
     * Sets up the three expandable sections as an accordion. Opening one section collapses the
     * other two, and tapping an open section collapses just that one. The overview card opens a
     * new screen instead of expanding.
     */
    private fun manageHeaders() {
        val campaign_card = findViewById<RelativeLayout>(R.id.linearCardview)
        val tag_card = findViewById<RelativeLayout>(R.id.linear_expandable2)
        val template_card = findViewById<RelativeLayout>(R.id.linear_expandable3)
        val overview_card = findViewById<RelativeLayout>(R.id.linear_expandable4)

        // Update card UI using the helper function
        updateCardUI(campaign_card, HEADER_CREATE_CAMPAIGN)
        updateCardUI(tag_card, HEADER_TARGET_AUDIENCE)
        updateCardUI(template_card, HEADER_TEMPLATE)
        updateCardUI(overview_card, HEADER_OVERVIEW)
        val campaign = findViewById<RelativeLayout>(R.id.campaign)
        val tag = findViewById<RelativeLayout>(R.id.tag)
        val template = findViewById<RelativeLayout>(R.id.template)
        // These calls read the arrow_iconic_view fields, which updateCardUI assigns. This is why
        // the four updateCardUI calls must come first; otherwise the lateinit fields would throw.
        updateVisibilityAndArrow(campaign,arrow_iconic_view,View.VISIBLE,R.string.faw_angle_down)
        updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
        updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)

        campaign_card?.setOnClickListener {
            toggleCampaignSection(campaign,this,R.string.faw_angle_right, R.string.faw_angle_down,tag,template,it)
        }
        // tag_card and template_card are dereferenced without a null check, unlike campaign_card.
        // These views must exist in the layout.
        tag_card.setOnClickListener {
            if (tag.visibility == View.VISIBLE){
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
            }
            else{
                updateVisibilityAndArrow(campaign,arrow_iconic_view,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.VISIBLE,R.string.faw_angle_down)
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)

            }
        }
        template_card.setOnClickListener {
            if (template.visibility == View.VISIBLE){
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)
            }
            else{
                updateVisibilityAndArrow(campaign,arrow_iconic_view,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.VISIBLE,R.string.faw_angle_down)

            }
        }

    // The activity is captured before the run block, so the dialog gets the Activity itself rather
    // than a value that could change inside the listener lambda.
    val activity = this
        this.run {
            overview_card.setOnClickListener {
                // The selected tag ids are read from the view tag stored under R.id.record_id on
                // rl_select_tag. If that tag is missing or not an ArrayList, it counts as an empty
                // selection and the warning dialog is shown.
                val selectedTagsIdList =rl_select_tag
                    .getTag(R.id.record_id)
                        as? ArrayList<String> ?: arrayListOf()
                if (selectedTagsIdList.isEmpty()) {
                    AlertDialogCustom.showDialog(activity,
                        "No tag Selected!",
                        "Please add some tag to view the campaign overview.",
                        "MESSAGE_WARNING_TYPE"
                    )
                } else {
                    // The tag ids are sent as a JSON array string under "tags", not as a list
                    // extra. CampaignOverviewActivity has to parse that string back.
                    val selectedTagIds = Gson().toJson(selectedTagsIdList)
                    val overviewScreen = Intent(this, CampaignOverviewActivity::class.java)
                    overviewScreen.putExtra("tags", selectedTagIds)
                    // The generic type is passed through as typed. Any other value is mapped
                    // through db.getModuleName from the module_plural column to module_singular
                    // before it goes to the overview screen.
                    val campaignType = if(Constant.KEY_GENERIC == txt_type.text.toString())
                        txt_type.text.toString()
                    else db.getModuleName(txt_type.text.toString(), "module_plural", "module_singular")
                    overviewScreen.putExtra("campaign_type", campaignType)
                    startActivity(overviewScreen)
                }
            }
        }
        // This repeats the collapsed state set through updateVisibilityAndArrow above, leaving
        // only the campaign section open at start.
        tag.visibility = View.GONE
        template.visibility = View.GONE
    }
    /**
     * Sets a section's visibility and its header arrow glyph together, so the arrow always matches
     * whether the section is open.
     */
    private fun updateVisibilityAndArrow(
        view: View,
        arrowView: TextView,
        visibility: Int,
        arrowResource: Int
    ) {
        view.visibility = visibility
        arrowView.setText(arrowResource)
    }


    /**
     * This is the campaign section's accordion toggle. If the section is open, only it collapses.
     * If it is closed, it opens and tag and template collapse. The right/down resources are the
     * collapsed and expanded arrow glyphs.
     */
    private fun toggleCampaignSection(
        campaign: RelativeLayout,
        activity: CampaignCreateActivity,
        rightStringResId: Int,
        downStringResId: Int,
        tag: RelativeLayout,
        template: RelativeLayout,
        view: View
    ) {
        if (campaign.visibility == View.VISIBLE) {
            updateVisibilityAndArrow(campaign, activity.arrow_iconic_view, View.GONE, rightStringResId)
        } else {
            updateVisibilityAndArrow(campaign, activity.arrow_iconic_view, View.VISIBLE, downStringResId)
            updateVisibilityAndArrow(tag, activity.arrow_iconic_view1, View.GONE, rightStringResId)
            updateVisibilityAndArrow(template, activity.arrow_iconic_view2, View.GONE, rightStringResId)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu is cleared before inflating so that rebuilding it does not stack a second copy
        // of search_item's entries.
        menu.clear()
        menuInflater.inflate(R.menu.search_item, menu)
        menu.findItem(R.id.Campaign_Live).setVisible(true)
        menu.findItem(R.id.search).setVisible(false)
        // A plain edit relabels the Live item as "Save". An edit made as a duplicate keeps the
        // Live title, because a new record is created.
        if (Type == "EDIT_RECORD" && !create_duplicate) {
            menu.findItem(R.id.Campaign_Live).setTitle("Save")
        }

        // Create mode, or an edit that is producing a duplicate, shows the Draft and Help items
        // and recolours the overflow icon. Every other case hides Draft and the overflow item.
        if ("CREATE_RECORD" == Type || (create_duplicate && "EDIT_RECORD" == Type)) {
            menu.findItem(R.id.Campaign_Draft).setVisible(true)
            menu.findItem(R.id.Campaign_help).setVisible(true)
            val context: Context = this
            menu.findItem(R.id.Campaign_help).setIcon(
                IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_help).colorRes(Utils.getAttr(context, "colorAccent")).sizeDp(18)
            )
            menu.findItem(R.id.action_more).setIcon(
                IconicsDrawable(
                    context
                )
                    .icon(CommunityMaterial.Icon.cmd_dots_vertical).colorRes(R.color.white).sizeDp(18)
            )
            menu.findItem(R.id.Campaign_Draft).setIcon(
                IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_content_save_all).colorRes(Utils.getAttr(context,"colorAccent")).sizeDp(18)
            ).setVisible(true)
        } else {
            menu.findItem(R.id.action_more).setVisible(false)
            menu.findItem(R.id.Campaign_Draft).setVisible(false)
            // The menu is invalidated here, inside onCreateOptionsMenu, on every non-create pass.
            // Each rebuild then comes back through this branch.
            invalidateOptionsMenu()


        }
        return true
    }
}
