package com.valneza.telecaller.kotlinRoom

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.valneza.telecaller.APIServices.BitlyAppUpdate
import com.valneza.telecaller.APIServices.SaveUserDetails
import com.valneza.telecaller.APIServices.WhatsappVerify
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.trainingVideos.YoutubePlayerBaseActivity
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.gson.Gson
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CheckConfig {
    companion object {
        // Define constants for status strings
        private const val SelfCancel = "Self-Canceled"
        const val PendingKey = "Pending"
        const val ApprovedKey = "Approved"
        const val DisApprovedKey = "Disapproved"

        interface ReturnAfterApproval {
            fun afterApprovalUpdate()
        }

        /**
         * Checks if a specific module is listed in the given feature configuration.
         *
         * @param context The context used to access shared preferences.
         * @param moduleName The name of the module to check.
         * @param featureConstant The feature constant you want to get.
         * @return `true` if the module configuration is applied; otherwise, `false`.
         *
         * @see MySharedPreference.getData
         */
        fun ifModuleConfigApplied(context: Context, moduleName: String, featureConstant: String): Boolean {
            val access = MySharedPreference.getInstance(context).getData(featureConstant)

            // Nothing configured for this feature
            if (access.isNullOrBlank()) {
                return false
            }

            // Create a JSON array from the access string
            val jsonArray = JSONArray(access)

            // Loop through the JSON array to find the module configuration
            for (i in 0 until jsonArray.length()) {
                val module = jsonArray.getString(i)
                if (module.trim() == moduleName.trim()) {
                    return true
                }
            }

            return false
        }

        fun ifApprovalStatusIsPending(
            context: Context,
            moduleName: String,
            approvalJobStatus: String,
            showApprovalType: String
        ): Boolean {
            return if (ifModuleConfigApplied(
                    context,
                    moduleName,
                    "APPROVAL_MANAGEMENT_CONFIG"
                )
            ) {
                // Pending counts only while the record is not awaiting this user's own decision.
                // When show_approval_type is "True", the approve/disapprove controls are shown
                // instead of the plain pending state.
                approvalJobStatus.equals(PendingKey, ignoreCase = true) && !showApprovalType.equals(
                    "True",
                    ignoreCase = true
                )
            } else {
                false
            }
        }

        /**
         * Same as ifApprovalStatusIsPending, but it ignores show_approval_type, so the approver
         * branch can still be reached from inside the pending block.
         */
        private fun checkIfApprovalStatusIsPending(
            context: Context,
            moduleName: String,
            approvalJobStatus: String
        ): Boolean {
            return if (ifModuleConfigApplied(
                    context,
                    moduleName,
                    "APPROVAL_MANAGEMENT_CONFIG"
                )
            ) {
                approvalJobStatus.equals(PendingKey, ignoreCase = true)
            } else {
                false
            }
        }

        fun validateApprovalProcessButtons(
            context: Activity,
            moduleName: String,
            arrayListAccounts: ArrayList<HashMap<String, String>>,
            view: View,
            returnApprovalStatus: ReturnAfterApproval
        ) {
            // The panel starts hidden and is shown only when a branch below recognizes the status.
            // An unknown status, an empty list or a module without approval config leaves it
            // hidden.
            view.visibility = View.GONE
            val sharedPreference = MySharedPreference.getInstance(context)
            val theme = sharedPreference.getDataInt("THEME_COLOR_PRIMARY_DARK")
            val dbDynamicForm = DBDynamicForm.getInstance(context)
            val UserId = sharedPreference.getData("LOGIN_USER_ID")

            // Check if configuration is applied and account data is available
            if (ifModuleConfigApplied(context, moduleName, "APPROVAL_MANAGEMENT_CONFIG") &&
                arrayListAccounts.isNotEmpty() && arrayListAccounts.size > 0
            ) {

                // Get the details of the first account in the list
                val mainmap = arrayListAccounts[0]
                // A missing id becomes "" rather than null, and that empty id is passed to the
                // comment dialog.
                val id = if (mainmap.containsKey("id")) mainmap["id"] else ""
                val approvalJobStatus = mainmap["approval_job_status"] ?: ""
                val jobId = mainmap["job_id"] ?: ""

                // Find views by ID
                val txtApprovalInfo =
                    view.findViewById<TextView>(R.id.txt_approvalInfo)
                val lvApprove = view.findViewById<LinearLayout>(R.id.lvApprove)
                val lvApproveInfo = view.findViewById<LinearLayout>(R.id.lvApproveInfo)
                val txtSelfCancelBy = view.findViewById<TextView>(R.id.txt_SelfCancelBy)

                // Check if approval status is pending
                if (checkIfApprovalStatusIsPending(context, moduleName, approvalJobStatus)) {
                    view.visibility = View.VISIBLE
                    val fieldName = "comment"
                    val comment =
                        dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName, fieldName, "name")
                    val show_approval_type = mainmap["show_approval_type"] ?: ""
                    val textTitle =
                        if (comment.containsKey("display_label")) comment["display_label"].toString() else ""

                    val txtDisApprove =
                        view.findViewById<TextView>(R.id.txt_DisApprove)
                    val txtApprove = view.findViewById<TextView>(R.id.txt_Approve)
                    val SelfCancelBY =
                        if (mainmap.containsKey("self_cancel_by")) mainmap["self_cancel_by"] else ""

                    // Handle approval logic
                    when {
                        (!SelfCancelBY.isNullOrEmpty()) && (SelfCancelBY == UserId) -> {
                            // Submitted by the current user: offer self-cancel
                            lvApprove.visibility = View.GONE
                            txtSelfCancelBy.visibility = View.VISIBLE
                            // The click handler is cleared because the expand/collapse toggle from
                            // the approver branch must not survive when this view is rebound.
                            lvApproveInfo.setOnClickListener(null)
                            txtApprovalInfo.text =
                                "Record has been submitted for the approval process. Would you like to cancel it?"
                            txtApprovalInfo.setTextColor(ContextCompat.getColor(context, theme))

                            val rotationDrawable =
                                ContextCompat.getDrawable(context, R.drawable.ic_rotate_pending)
                            txtApprovalInfo.setCompoundDrawablesWithIntrinsicBounds(
                                rotationDrawable, null, null, null
                            )

                            // The drawable's level is animated from 0 to 10000, the full range of
                            // a level-driven drawable, every 1200 ms and forever. The animator is
                            // not kept or cancelled here.
                            val rotatingDrawable = rotationDrawable
                            val animator =
                                ObjectAnimator.ofInt(rotatingDrawable, "level", 0, 10000)
                            animator.duration = 1200
                            animator.repeatCount = ObjectAnimator.INFINITE
                            animator.interpolator = LinearInterpolator()
                            animator.start()

                            txtSelfCancelBy.setOnClickListener {
                                context.runOnUiThread {
                                    val textTitleOnSelfNo = "Add $textTitle on (${txtSelfCancelBy.text})"

                                    Utils.CommentTypeFieldMethod(
                                        context, textTitle,
                                        "APPROVAL_MANAGEMENT_CONFIG", "", "comment",
                                        textTitleOnSelfNo, ArrayList(), moduleName, id,
                                        getApprovalDataMap(SelfCancel, jobId, UserId)
                                    ) { _, _, _, _ ->
                                        returnApprovalStatus.afterApprovalUpdate()
                                    }
                                }
                            }

                        }

                        show_approval_type.equals("True", ignoreCase = true) -> {
                            // Approval is pending on the current user
                            lvApprove.visibility = View.VISIBLE
                            txtSelfCancelBy.visibility = View.GONE
                            txtApprovalInfo.text = " Your approval is pending, please take a look."
                            txtApprovalInfo.setTextColor(ContextCompat.getColor(context, theme))
                            txtApprovalInfo.setCompoundDrawables(
                                IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle)
                                    .colorRes(theme)
                                    .sizeDp(17),
                                null,
                                IconicsDrawable(context)
                                    .icon(FontAwesome.Icon.faw_sort_asc)
                                    .colorRes(R.color.grey_500).sizeDp(14),
                                null
                            )
                            txtApprove.text = "\u2714 Approve"
                            txtDisApprove.text = "\u2718 Disapprove"

                            // The toggle shows or hides the approve row and flips the arrow icon
                            // to match: ascending when open, descending when closed.
                            lvApproveInfo.setOnClickListener {
                                if (lvApprove.visibility == View.VISIBLE) {
                                    lvApprove.visibility = View.GONE
                                    context.runOnUiThread {
                                        txtApprovalInfo.setCompoundDrawables(
                                            IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle)
                                                .colorRes(theme)
                                                .sizeDp(17),
                                            null,
                                            IconicsDrawable(context)
                                                .icon(FontAwesome.Icon.faw_sort_desc)
                                                .colorRes(R.color.grey_500)
                                                .sizeDp(14),
                                            null
                                        )
                                    }
                                } else {

                                    context.runOnUiThread {
                                        lvApprove.visibility = View.VISIBLE
                                        txtApprovalInfo.setCompoundDrawables(
                                            IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle)
                                                .colorRes(theme)
                                                .sizeDp(17),
                                            null,
                                            IconicsDrawable(context)
                                                .icon(FontAwesome.Icon.faw_sort_asc)
                                                .colorRes(R.color.grey_500)
                                                .sizeDp(14),
                                            null
                                        )
                                    }
                                }
                            }
                            txtApprove.setOnClickListener {
                                context.runOnUiThread {
                                    val textTitle1 = "Add $textTitle on (${txtApprove.text})"
                                    Utils.CommentTypeFieldMethod(
                                        context, textTitle,
                                        "APPROVAL_MANAGEMENT_CONFIG", "", "comment",
                                        textTitle1, ArrayList(), moduleName, id,
                                        getApprovalDataMap(ApprovedKey, jobId, UserId)
                                    ) { _, _, _, _ ->
                                        returnApprovalStatus.afterApprovalUpdate()
                                    }
                                }
                            }
                            txtDisApprove.setOnClickListener {
                                context.runOnUiThread {
                                    val textTitle1 = "Add $textTitle on (${txtDisApprove.text})"
                                    Utils.CommentTypeFieldMethod(
                                        context, textTitle,
                                        "APPROVAL_MANAGEMENT_CONFIG", "", "comment",
                                        textTitle1, ArrayList(), moduleName, id,
                                        getApprovalDataMap(DisApprovedKey, jobId, UserId)
                                    ) { _, _, _, _ ->
                                        returnApprovalStatus.afterApprovalUpdate()
                                    }
                                }
                            }
                        }

                        else -> {
                            // Default case
                            lvApprove.visibility = View.GONE
                            txtSelfCancelBy.visibility = View.GONE
                            txtApprovalInfo.text = context.resources.getString(R.string.pending)
                            txtApprovalInfo.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.checkoutcolor
                                )
                            )
                            txtApprovalInfo.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_pending
                                ),
                                null,
                                null,
                                null
                            )
                            // Waiting on someone else, so no toggle is offered.
                            lvApproveInfo.setOnClickListener(null)
                        }
                    }

                    // Handle additional approval statuses
                } else if (approvalJobStatus == ApprovedKey) {
                    // If already approved
                    view.visibility = View.VISIBLE
                    lvApprove.visibility = View.GONE
                    txtApprovalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    txtApprovalInfo.text = context.resources.getString(R.string.approved)
                    txtApprovalInfo.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.checkinGreen
                        )
                    )
                    lvApproveInfo.setOnClickListener(null)

                } else if (approvalJobStatus == DisApprovedKey) {
                    // If already disapproved
                    view.visibility = View.VISIBLE
                    lvApprove.visibility = View.GONE
                    txtApprovalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    txtApprovalInfo.text = context.resources.getString(R.string.disapproved)
                    txtApprovalInfo.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.checkoutRed
                        )
                    )
                    lvApproveInfo.setOnClickListener(null)

                } else if (approvalJobStatus == SelfCancel) {
                    // If self-canceled
                    view.visibility = View.VISIBLE
                    lvApprove.visibility = View.GONE
                    txtSelfCancelBy.visibility = View.GONE
                    txtApprovalInfo.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_close, 0, 0, 0
                    )
                    txtApprovalInfo.text = context.resources.getString(R.string.selfcanceled)
                    txtApprovalInfo.setTextColor(ContextCompat.getColor(context, theme))
                    lvApproveInfo.setOnClickListener(null)

                }
            }
        }

        /**
         * The statuses are mapped to the server's approval_resp verb and status. Any other value
         * yields only job_id and user_id.
         */
        private fun getApprovalDataMap(models: String, jobID: String, userID: String): Map<String, Any> {
            val hashMap = HashMap<String, Any>()
            hashMap["job_id"] = jobID
            hashMap["user_id"] = userID
            when (models) {
                ApprovedKey -> {
                    hashMap["approval_resp"] = "approve"
                    hashMap["approval_job_status"] = ApprovedKey
                }
                DisApprovedKey -> {
                    hashMap["approval_resp"] = "disapprove"
                    hashMap["approval_job_status"] = "Disapproved"
                }
                SelfCancel -> {
                    hashMap["approval_resp"] = "selfcancel"
                    hashMap["approval_job_status"] = SelfCancel
                }
            }
            return hashMap
        }

        /**
         * Sets up the LinkedIn profile image of a record, or its initials when no image is available.
         *
         * @param activity object.
         * @param moduleName for the activity.
         * @param mapAccounts for the record.
         * @param profileView Image View for the profile image.
         * @param imgLinkedIn icon showing the LinkedIn status.
         * @param txtInitials initials shown when there is no profile image.
         * @param txtBorder border around the initials (hidden for profile image).
         *
         */
        fun setLinkedInProfileImage(
            activity: Activity, moduleName: String, mapAccounts: HashMap<String, String>,
            profileView: CircleImageView, imgLinkedIn: ImageView, txtInitials: IconicsTextView,
            txtBorder: TextView
        ) {
            val sharedPreferences = MySharedPreference.getInstance(activity)

            // Retrieve the LinkedIn profile image URL from the account map or use an empty string if not available
            val linkedInProfileImg = mapAccounts.getOrDefault("linkedin_avatar_c", "")
            // Retrieve the LinkedIn enrichment status from the account map or use an empty string if not available
            val linkedInEnrichStatus = mapAccounts.getOrDefault("enrich_status_c", "")
            // Retrieve the LinkedIn account type from the account map or use an empty string if not available
            val linkedInAccountType = mapAccounts.getOrDefault("badge_c", "")
            // Retrieve the name from the account map or use an empty string if not available
            val name = mapAccounts.getOrDefault("name", "")
            // Helper function to check and handle null strings
            fun handleNullString(value: String?): String {
                // The literal text "null", as stored by some records, is treated as empty just
                // like a real null.
                return if (value == "null") "" else value ?: ""
            }

            // Handle null strings for image URL, enrichment status, and account type
            val imgUrl = handleNullString(linkedInProfileImg)
            val linkedInStatus = handleNullString(linkedInEnrichStatus)
            // The account type only has its "null" text cleared. It is compared exactly to
            // "Premium member" later.
            val accountType = if (linkedInAccountType == "null") "" else linkedInAccountType

            if (imgUrl.isNotEmpty()) {
                // Set the profile image view to visible and hide the initials and border text views
                profileView.visibility = View.VISIBLE
                txtInitials.visibility = View.GONE
                txtBorder.visibility = View.GONE
                // Load the profile image into the CircleImageView using Glide
                Glide.with(activity)
                    .load(imgUrl)
                    .listener(LinkedInImageListener(profileView, txtInitials, txtBorder, activity, name))
                    .into(profileView)
            } else {
                profileView.visibility = View.GONE
                txtInitials.visibility = View.VISIBLE
                txtBorder.visibility = View.VISIBLE
                if (name.trim().isNotEmpty()) {
                    Utils.SetBackgroundInitialsOnDetail(activity, txtInitials, name)
                } else {
                    txtInitials.background = null
                    txtInitials.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            sharedPreferences.getDataInt("THEME_COLOR_PRIMARY")
                        )
                    )
                    txtInitials.text = Utils.setStringIcons(moduleName)
                }
            }

            // Set the LinkedIn account type icons based on the enrichment status and account type
            setLinkedInAccountTypeIcons(activity, linkedInStatus, accountType, imgLinkedIn)
        }

        /**
         * Sets the LinkedIn account type icon based on the enrichment status and account type.
         *
         * @param activity The Activity context.
         * @param enrichStatus holds the status of the linkedIn profile.
         * @param linkedInAccountType holds the status of the linkedIn account type.
         * @param imgLinkedIn instance of ImageView.
         */
        fun setLinkedInAccountTypeIcons(
            activity: Activity, enrichStatus: String?,
            linkedInAccountType: String?, imgLinkedIn: ImageView
        ) {
            // Only "Available" and "Not Available" change the icon. Any other status, empty
            // included, leaves the icon's visibility and image as they were.
            if (enrichStatus == "Available") {
                imgLinkedIn.visibility = View.VISIBLE
                if (linkedInAccountType == "Premium member") {
                    imgLinkedIn.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_linkedin_premium
                        )
                    )
                } else {
                    imgLinkedIn.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_linkedin
                        )
                    )
                }
            } else if (enrichStatus == "Not Available") {
                imgLinkedIn.visibility = View.VISIBLE
                imgLinkedIn.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.ic_linkedin_notavailable
                    )
                )
            }
        }

        /**
         * Open YouTube Videos.
         *
         * @param activity object.
         * @param moduleView the view of the module.
         * @param moduleName to show the page youtube videos list
         */
        fun openYoutubeActivity(activity: Activity, moduleView: String, moduleName: String) {

            val intent = Intent(activity, YoutubePlayerBaseActivity::class.java)
            intent.putExtra("module_view", moduleView)
            intent.putExtra("module", moduleName)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_up
            )
        }

        /**
         * Considering Youtube is Available or not for the module.
         *
         * @param ctx object.
         * @param moduleView the view of the module.
         * @param module route name of the module.
         * @param icon either icon or badge.
         * @return Youtube Videos available or not.
         */
        fun isYoutubeVideoAvailable(
            ctx: Context, moduleView: String, module: String,
            icon: String
        ): Boolean {
            val dbHandler = DBHandler.getInstance(ctx)
            val dbForm = DBDynamicForm.getInstance(ctx)
            val moduleName = dbForm.getModuleName(module, "module_name", "route_name")
            // The lookup uses the module's display name resolved from its route name. A missing
            // icon key counts as not available.
            return dbHandler.isYoutubeIconVisible(moduleView, moduleName)[icon] ?: false
        }

        /**
         * Shows the Youtube icon in the menu unless white label branding is on.
         *
         * @param activity object.
         * @param moduleView the view of the module.
         * @param moduleName route name of the module.
         * @param menu object for showing Youtube Icon.
         */
        fun makeYoutubeIconVisible(
            activity: Activity,
            moduleView: String,
            moduleName: String,
            menu: Menu
        ) {
            val preference = MySharedPreference.getInstance(activity)
            // White-label branding hides the video icon whatever videos exist.
            if (!preference.getBooleanData("white_label_branding")) {
                if (isYoutubeVideoAvailable(
                        activity, moduleView, moduleName,
                        Constant.Icon
                    )
                ) {
                    menu.findItem(R.id.youtube).isVisible = true
                    if (isYoutubeVideoAvailable(
                            activity,
                            moduleView, moduleName,
                            Constant.Badge
                        )
                    ) {
                        val badgeDrawable = menu.findItem(R.id.youtube).icon
                        // The menu icon must be a LayerDrawable for the badge, or this cast
                        // throws.
                        Utils.setBadgeCount(
                            activity, badgeDrawable as LayerDrawable, DBHandler(activity)
                                .watchCount(moduleView, moduleName), "youtube"
                        )
                    } else {
                        menu.findItem(R.id.youtube).setIcon(R.drawable.ic_youtube_icon)
                            .isVisible = true
                    }
                }
            }
        }

        /**
         * Increase single Watch count.
         *
         * @param id to check the particular watch id.
         * @param context object.
         */
        fun increaseWatchCountIndB(id: String, context: Context) {
            val dbHandler = DBHandler(context)
            dbHandler.increaseWatchCount(id)
        }

        /**
         * Handle and fix a phone number, ensuring it has a country code and follows a specific format.
         *
         * @param phoneNumber The phone number to be verified and fixed.
         * @return A corrected phone number with a country code and format.
         */
        fun getPhoneNumberVerified(phoneNumber: String): String {
            var number = UniversalSingletons.escapeSpecialCharsFromNumber(phoneNumber)

            // Handle different scenarios based on the length and country code
            if (number.startsWith("91") && number.length > 10) {
                number = "+$number"
            }

            // "00" is read as an international prefix and replaced by "+". Example:
            // "00441234567890" becomes "+441234567890". This applies only when the number is
            // longer than 10 characters.
            if (number.startsWith("00") && number.length > 10) {
                // Remove the first two characters "00" and add a "+" prefix
                number = "+" + number.substring(2)
            } else if (number.startsWith("0") && number.length > 10) {
                // Remove the first "0" character
                number = number.substring(1)
            }

            // Add a default country code if the phone number does not start with "+" and is 10 digits long
            if (!number.startsWith("+") && number.length == 10) {
                number = "+91$number"
            }

            return number
        }

        /**
         * This Function is called When No Result is Found In List
         * and What Should Be Done.
         *
         * This will helps in apply  filter also we can set the
         * error for Appropriate Filer Applied.
         * @param context for api.
         * @param errorString is the string frame for Respective Error.
         * @param tvEmpty for showing the empty view or error view.
         * @param mainFilter the filter currently applied.
         */
        fun setTextViewError(
            context: Context,
            errorString: String, tvEmpty: TextView, mainFilter: String
        ) {
            try {
                // Errors are matched by exact localized text, so the mapping depends on callers
                // passing the same string resources.
                if (errorString == context.getString(R.string.no_internet_desc)
                ) {
                    tvEmpty.text = errorString
                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0)
                } else if (errorString == context.getString(R.string.no_result) || errorString == context.getString(
                        R.string.No_data_found)
                ) {

                    tvEmpty.text = when (mainFilter) {
                        context.getString(R.string.all_records) -> {
                            "No data found for applied filter of All Records."
                        }

                        context.getString(R.string.my_records) -> {
                            "No data found for applied filter of My Records."
                        }

                        context.getString(R.string.my_favorites) -> {
                            "No data found for applied filter of My Favorites."
                        }

                        "Advance Search" -> {
                            "No data found for applied Advance Search"
                        }

                        "Initial Filter" -> {
                            "No data found for applied Initial Filter"

                        }

                        else -> {
                            "No data found for applied filter of Save Search."
                        }
                    }
                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0)
                } else if (errorString == context.getString(R.string.Mobile_listview_is_not_set)) {
                    tvEmpty.text = context.getString(
                        R.string.no_layout_kept
                    )
                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0)
                } else if (errorString == context.getString(R.string.empty_response)) {
                    tvEmpty.text = context.getString(
                        R.string.empty_response
                    )
                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                } else {
                    tvEmpty.text = errorString
                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * To Update Verification Status Of Number.
         * @param context for api.
         * @param number a escaped number.
         * @param verificationStatus boolean value.
         */
        fun updateWhatsappNumVerificationStatus(context: Context, number: String, verificationStatus: Boolean) {
            WhatsappVerify.getInstance(context)
                .whatsAppVerify(number, verificationStatus, WhatsappVerifyListener())
        }

        /**
         * Bitly App Updater Verification.
         *
         * @param activity For the method
         * @param callFrom for updating display name.
         */
        fun checkAppUpdaterViaBitly(activity: Activity, callFrom: String) {
            val sharedPreference = MySharedPreference.getInstance(activity)
            BitlyAppUpdate().getInstance(activity)
                .checkAppUpdate(
                    activity, BitlyUpdateListener(
                        sharedPreference, activity,
                        callFrom
                    )
                )
        }

        /**
         * To Change StatusBar Color.
         *
         * @param activity For the status bar.
         */
        fun applyStatusBarColor(activity: Activity) {
            // Clear translucent status bar flag and let the window draw the system bar background
            try {
                val sp = MySharedPreference.getInstance(activity)
                val window = activity.window
                // The translucent flag must be cleared and the system bar background flag set, or
                // statusBarColor has no visible effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(activity, sp.getDataInt("THEME_COLOR_PRIMARY_DARK"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun insertCheckInDataInPreference(
            context: Context?, checkInTaskSubject: String,
            checkInParentModuleRecordID: String,
            checkInStartDate: String,
            checkInTaskRecordID: String, checkInParentModuleName: String
        ) {
            val sharedPreference = MySharedPreference.getInstance(context)

            // Put the data into a map
            val checkInData = HashMap<String, String>()

            checkInData["record_name"] = checkInTaskSubject
            checkInData["parent_module_id"] = checkInParentModuleRecordID
            checkInData["start_date"] = checkInStartDate
            checkInData["record_id"] = checkInTaskRecordID
            checkInData["parent_module_name"] = checkInParentModuleName

            // Convert data map to JSON and save it to shared preferences
            val jsonElement = Gson().toJson(checkInData)
            sharedPreference.saveData("check_in_data", jsonElement)
        }

        /**
         * Save User Details And Other Dates.
         *
         * @param context the activity.
         */
        fun saveUserDetails(context: Activity) {
            val sharedPreference = MySharedPreference.getInstance(context)

            // Create a map for user values
            val userValueList = LinkedHashMap<String, Any>()

            // Retrieve and process blacklist and whitelist from the database
            val blackListWhiteListData = Utils.BlackListWhiteListDataFromDB(context)
            // The first two entries of the list are assumed to hold the whitelist and the
            // blacklist, in that order. Fewer entries throw here.
            val whitelist = blackListWhiteListData[0]["enjay_whitelist_c"].toString()
            val blacklist = blackListWhiteListData[1]["enjay_blacklist_c"].toString()

            if (whitelist.isNotEmpty()) {
                // Brackets are stripped, so a JSON-style list is sent as a comma-separated string.
                userValueList["whitelist"] = whitelist.replace("[", "").replace("]", "")
            }
            if (blacklist.isNotEmpty()) {
                userValueList["blacklist"] = blacklist.replace("[", "").replace("]", "")
            }

            // Add default user dashboard configuration
            userValueList["dashboard_configuration"] = Utility.saveDefaultUserDashboard(context)

            // Create a map for user preferences
            val userPrefList = LinkedHashMap<String, String>()
            val getRegId = sharedPreference.getData(Constant.KEY_FIREBASE_REGID)
            userPrefList["notification_id"] = getRegId
            userValueList["user_preference"] = userPrefList

            // Set app tour status
            userValueList["app_tour"] = sharedPreference.getBooleanData("APP_TOUR_SKIP")

            // Check permissions and set their status
            val isContactReadPermissionGiven = if (ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.READ_CALL_LOG
                ) == PackageManager.PERMISSION_GRANTED
            ) "1" else "0"
            val isLocationPermissionGiven = if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) "1" else "0"
            val isOverlayPermissionGiven = if (Settings.canDrawOverlays(context)) "1" else "0"

            // Check SIM settings and call logging status
            val isDefaultSimSet =
                sharedPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || sharedPreference
                    .getBooleanData(
                    "ASK_EVERYTIME_SIM_2"
                )
            val isLogCall = if (isDefaultSimSet) "1" else "0"
            // Auto-logging is reported only if logging is on and CRM-only logging is set on either
            // SIM.
            val isAutoLogCall =
                if (isDefaultSimSet && (sharedPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || sharedPreference
                        .getBooleanData(
                            "LOG_CRM_NUMBERS_ONLY_SIM_2"
                        ))
                ) "1" else "0"

            // Check battery optimization status
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            val pMode = if (powerManager != null) {
                // The result is also saved as "showOptimization" so other screens can read it
                // without asking the system again.
                if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    sharedPreference.saveBooleanData("showOptimization", true)
                    "1"
                } else {
                    sharedPreference.saveBooleanData("showOptimization", false)
                    "0"
                }
            } else {
                "0"
            }

            // Create a map for statistics
            val statisticValueList = LinkedHashMap<String, Any>()
            statisticValueList["app_version"] = UniversalSingletons.getVersionName(context)
            // The first and last name are joined by two spaces.
            statisticValueList["name"] = "${sharedPreference.getData("LOGIN_FNAME")}  ${sharedPreference.getData(
                "LOGIN_LNAME"
            )}"
            statisticValueList["device_name"] = "${Build.MANUFACTURER} ${Build.MODEL}"
            statisticValueList["device_os"] = Build.VERSION.RELEASE
            statisticValueList["device_platform"] = "Android"
            statisticValueList["call_permission"] = isContactReadPermissionGiven
            // SMS fields are always reported as off here.
            statisticValueList["sms_permission"] = "0"
            statisticValueList["location_permission"] = isLocationPermissionGiven
            statisticValueList["display_over_other_app"] = isOverlayPermissionGiven
            statisticValueList["log_call_enable"] = isLogCall
            statisticValueList["auto_log_call_enable"] = isAutoLogCall
            statisticValueList["log_sms_enable"] = 0
            statisticValueList["auto_log_sms_enable"] = 0
            statisticValueList["battery_setting"] =
                pMode

            // Add statistics to user values
            userValueList["statistic_value_list"] = statisticValueList
            userValueList["userActivity_appstart_log"] = "1"

            // Create a request map
            val requestJson = LinkedHashMap<String, Any>()
            requestJson["module_name"] = "User"
            requestJson["name_value_list"] = userValueList

            // Create a log map
            val logMap = HashMap<String, Any>()
            logMap["from"] = "CheckConfig"

            // Call the saveUserDetails method with the request JSON and callback
            SaveUserDetails().getInstance(context).saveUserDetails(
                context, requestJson,
                SaveUserDetailsListener(logMap, context, sharedPreference)
            )
        }

        fun parseAttendanceInOut(context: Context, jsonObjAttendance: JSONObject) {
            val sharedPreference = MySharedPreference.getInstance(context)
            try {
                val id: String =
                    if (jsonObjAttendance.has("id")) jsonObjAttendance.getString("id") else ""
                val inTime: String =
                    if (jsonObjAttendance.has("in_time")) jsonObjAttendance.getString("in_time") else ""
                val outTime: String =
                    if (jsonObjAttendance.has("out_time")) jsonObjAttendance.getString("out_time") else ""
                val attendanceStatus: String =
                    if (jsonObjAttendance.has("attendance_status")) jsonObjAttendance.getString("attendance_status") else ""
                val isEmployeeAvailable: Boolean =
                    jsonObjAttendance.has("is_employee_available") && jsonObjAttendance.getBoolean("is_employee_available")
                sharedPreference.saveData("id", id)
                sharedPreference.saveData("in_time", inTime)
                sharedPreference.saveData("out_time", outTime)
                sharedPreference.saveData("attendance_status", attendanceStatus)
                sharedPreference.saveBooleanData(
                    "is_employee_available",
                    isEmployeeAvailable
                )

                // Checked in: mark the check-in reminder as done and cancel its notification
                if (sharedPreference.getData("in_time").length > 0) {
                    sharedPreference.saveBooleanData("ATTENDANCE_REMINDER_IN", true)
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notification id 600 is the check-in reminder, and 601 below is the check-out
                    // one. These must match whoever posts them.
                    notificationManager.cancel(Constant.KEY_ATTENDANCE_IN)
                }

                // Checked out: mark the check-out reminder as done and cancel its notification
                if (sharedPreference.getData("out_time").length > 0) {
                    sharedPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT", true)
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Store the Masking Values in the preference.
         *
         * @param context for the method.
         * @param jsonObj is the masking data.
         */
        @Throws(JSONException::class)
        fun storeMaskingInPreferences(context: Context, jsonObj: JSONObject){
            val supportlinks = MySharedPreference.getInstance(context)
            // Both masks are cleared first, so missing, non-object or empty masking data turns
            // masking off.
            supportlinks.saveData("MASK_PHONE_NUMBER", "")
            supportlinks.saveData("MASK_EMAIL_ADDRESS", "")
            if (jsonObj.has("masking") && jsonObj["masking"] is JSONObject) {
                val maskingJsonObj = jsonObj.getJSONObject("masking")
                if (maskingJsonObj.has("masking_phone") && maskingJsonObj["masking_phone"] is JSONObject) {
                    val maskingPhoneJsonObject = maskingJsonObj.getJSONObject("masking_phone")
                    if (maskingPhoneJsonObject.length() > 0) {
                        supportlinks.saveData("MASK_PHONE_NUMBER", maskingPhoneJsonObject.toString())
                    }
                }

                if (maskingJsonObj.has("masking_email") && maskingJsonObj["masking_email"] is JSONObject) {
                    val maskingEmailObject = maskingJsonObj.getJSONObject("masking_email")
                    if (maskingEmailObject.length() > 0) {
                        supportlinks.saveData("MASK_EMAIL_ADDRESS", maskingEmailObject.toString())
                    }
                }
            }
        }

        /**
         * Store the GeoFencing Values in the preference.
         *
         * @param context for the method.
         * @param jsonObj is the geofencing data.
         */
        @Throws(JSONException::class)
        fun storeGeoFencingPreferences(context: Context, jsonObj: JSONObject) {

            val getInstance = MySharedPreference.getInstance(context)
            getInstance.saveData(
                "GEOFENCING_RADIUS",
                if (jsonObj.has("geofence_radius")) jsonObj.getString("geofence_radius") else "200"
            )
            getInstance.saveData(
                "GEOFENCING_ERROR_TITLE",
                if (jsonObj.has("geofence_title")) jsonObj.getString("geofence_title") else ""
            )
            getInstance.saveData(
                "GEOFENCING_ERROR_MESSAGE",
                if (jsonObj.has("geofence_message")) jsonObj.getString("geofence_message") else ""
            )
            getInstance.saveData(
                "GEOFENCING_MODULES",
                if (jsonObj.has("geofence_modules")) jsonObj.getString("geofence_modules") else ""
            )

        }

        /**
         * Store the Email Configuration Values such as from Emails and Provider.
         *
         * @param context for the method.
         * @param jsonObj is the email configuration data.
         */
        @Throws(JSONException::class)
        fun storeEmailConfigurationPreferences(context: Context, jsonObj: JSONObject) {
            val instance = MySharedPreference.getInstance(context)
            if (jsonObj.has("from_email")) {
                // A from_email that is present but not an array leaves the old stored value
                // unchanged, while an absent one clears it.
                if (jsonObj["from_email"] is JSONArray) {
                    instance.saveData(
                        "from_email",
                        jsonObj.getJSONArray("from_email").toString()
                    )
                }
            } else {
                instance.saveData(
                    "from_email",
                    ""
                )
            }
            if (jsonObj.has("email_settings_from_email")) {
                instance.saveData(
                    "email_settings_from_email",
                    jsonObj.getString("email_settings_from_email").toString()
                )
            } else {
                instance.saveData(
                    "email_settings_from_email",
                    ""
                )
            }
            val provider_year = if (jsonObj.has("email_provider")) jsonObj.getString("email_provider") else ""
            val allowDomain = if (jsonObj.has("email_allow_domain")) jsonObj.getString("email_allow_domain") else ""
            val provider_type = if (jsonObj.has("email_licence")) jsonObj.getString("email_licence") else ""
            instance.saveData("email_licence", provider_type)
            instance.saveData("email_allow_domain", allowDomain)
            instance.saveData("email_provider", provider_year)
            // The paid flag is reset first, so it stays true only when a provider is set and the
            // licence is exactly "Paid".
            instance.saveBooleanData("SENDGRID_PAID_SUBSCRIPTION", false)

            if (!provider_year.isNullOrEmpty()) {
                // "ISEMPTY" is true when a provider is configured, the opposite of what its name
                // reads as.
                instance.saveBooleanData(
                    "ISEMPTY",
                    true
                )
                if (provider_type == "Paid") {
                    instance.saveBooleanData(
                        "SENDGRID_PAID_SUBSCRIPTION",
                        true
                    )
                }
            } else {
                instance.saveBooleanData(
                    "ISEMPTY",
                    false
                )
            }
        }

        /**
         * Getting the SaveSearch Name from ID when user clicked on the SaveSearch Filter
         * this will Run and Return SaveSearch Name in Mobile listview.
         *
         * @param context of the method.
         * @param saveSearchID the id of the saved search.
         * @param saveSearchList list of the saved searches.
         * @return String for SaveSearchName.
         */

        fun getSaveSearchNameFromId(context: Context, saveSearchID: String, saveSearchList: ArrayList<HashMap<String, String>>?): String {
            // Check if saveSearchList is not null and has at least one element
            if (saveSearchList != null && saveSearchList.size > 0) {

                // Iterate through each entry in saveSearchList
                for (map in saveSearchList) {
                    for ((key, value) in map) {
                        // Check if key is id and its value equals the trimmed saved search ID
                        if (key == "id" && saveSearchID.trim { it <= ' ' } == value) {
                            val saveSearchName = map.getOrDefault("name", "")
                            val saveSearchUserName = map.getOrDefault("user_name", "")

                            // Combine save search name with user name if available
                            return if (saveSearchUserName.isNotEmpty()) {
                                "$saveSearchName( $saveSearchUserName )"
                            } else {
                                saveSearchName
                            }
                        }
                    }
                }

                // No matching saved search
                return ""
            } else {
                // Return a default error message if saveSearchList is null or empty
                return context.resources.getString(R.string.saved_search_api_error)
            }
        }

        /**
         * Setting of MainFilter for Saved Name Or Saved Id When Clicked To Filter.
         * @param context for getting the preference.
         * @param searchByType for the check condition.
         * @param moduleName for the module name.
         * @return to return the saved name or id.
         */
        fun splitSaveSearchNameORId(context: Context, searchByType: String, moduleName: String): String {
            var idValue = ""
            var nameValue = ""

            try {
                // Retrieve the saved value from preferences
                val mSavedValue = MySharedPreference.getInstance(context).getData("MAIN_FILTER$moduleName")
                // The split is on the last "/", so a name that itself holds "/" keeps everything
                // up to the final slash. Example: "Hot/Leads/42" gives name "Hot/Leads" and id
                // "42". With no slash, index is -1, the name stays the whole trimmed value and the
                // id becomes the whole untrimmed value.
                val index = mSavedValue.trim().lastIndexOf("/")

                // Extract the name value
                nameValue = mSavedValue.trim()
                // The index comes from the trimmed string but is applied to the trimmed copy here
                // and the untrimmed value below. Leading spaces in the stored value would shift
                // where the id is cut.
                if (index >= 0 && index < mSavedValue.length) {
                    nameValue = nameValue.substring(0, index)
                }

                // Extract the ID value
                idValue = mSavedValue.substring(index + 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Return either nameValue or idValue based on searchByType
            return if (searchByType == "SavedSearchName ") {
                nameValue
            } else {
                idValue
            }
        }

        /**
         * Call Timer for Automation Call.
         * @param context for the getting calling the class.
         * @param counter for the count number.
         * @param txt_automation_timer for the text for showing the counter to calling.
         */
        fun startTimerForNextCall(context: Context?, counter: Long, txt_automation_timer: TextView) {
            context?.let {
                val nextCallText = "${it.resources.getString(R.string.next_call_in)} $counter Seconds"
                val spannableString = SpannableString(nextCallText)

                // The span colors only the "next call in" label black, and the counter keeps the
                // view's own color. Example: "Next call in 5 Seconds" colors the first 12
                // characters.
                val startIndexOfNextCall = nextCallText.indexOf(it.resources.getString(R.string.next_call_in))
                val endIndexOfNextCall = startIndexOfNextCall + it.resources.getString(R.string.next_call_in).length

                spannableString.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    startIndexOfNextCall,
                    endIndexOfNextCall,
                    0
                )

                txt_automation_timer.setText(spannableString)
            }
        }

        /**
         * This to showing the text in automation calling screen.
         * @param context for name.
         * @param name for showing the name.
         * @param txt_automation_timer for the text for showing the counter to calling.
         */
        fun setTextForCallingTo(context: Context?, name: String, txt_automation_timer: TextView) {
            context?.let {
                val nextCallText = "${it.resources.getString(R.string.call_to)} $name"
                val spannableString = SpannableString(nextCallText)

                // Same scheme: only the "call to" label is colored, not the name.
                val startIndexOfNextCall = nextCallText.indexOf(it.resources.getString(R.string.call_to))
                val endIndexOfNextCall = startIndexOfNextCall + it.resources.getString(R.string.call_to).length

                spannableString.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    startIndexOfNextCall,
                    endIndexOfNextCall,
                    0
                )

                txt_automation_timer.setText(spannableString)
            }
        }

        /**
         * This will get the List of a Fields with the dependent Field Name as Unique.
         *
         * @param context for it.
         * @param moduleName of a Module.
         * @param selectFields to return unique list.
         * @return unique as a list.
         */
        fun getUniqueArrayList(
            context: Context?, moduleName: String?, selectFields: List<String>
        ): ArrayList<String> {

            val uniqueList = HashSet<String>()
            val dbDynamicForm = DBDynamicForm.getInstance(context)

            for (data in selectFields) {
                // Dependents are looked up for every entry, including the ones skipped just below.
                val dependentFields = dbDynamicForm.GetAllDependentFields(moduleName, data)
                // Blank and already-collected fields are skipped, but a field first added as a
                // dependent of an earlier entry is also skipped. The result is a HashSet, so order
                // is not kept.
                if (data != "" && !uniqueList.contains(data)) {
                    if (!dependentFields.isEmpty()) {
                        uniqueList.addAll(dependentFields)
                    }
                    uniqueList.add(data)
                }
            }

            val newList = ArrayList(uniqueList)
            return newList
        }

    }
}
