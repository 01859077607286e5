package com.valneza.telecaller.custom

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.valneza.telecaller.APIServices.EmailVerificationAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.mikepenz.iconics.view.IconicsTextView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no instance state: every member sits in the companion object and is called through the class
 * name, so all callers share the one activity field below.
 */
class MultiFieldSingletonUI {


    companion object {
        /**
         * Activity shared by every call; it is null until createMultiFieldFieldUI runs, and each
         * later call to that method replaces it. removePreviousView dereferences it with !!, and
         * the phone and email save helpers pass it to Utils.CheckIfMasking.
         */
        var activity: Activity? = null

        /**
         * Builds one row by wrapping the multi_field_singleton layout in a new LinearLayout; the
         * wrapper, mainLiner and each control inside get the definition tags for the (from,
         * viewType) field. The returned wrapper is not added to mainLiner, so the caller attaches
         * it. The three icon views also get an R.id.view tag that getViewReturn matches by exact
         * string, so these names and the caller's lookup strings must stay equal.
         */
        fun createMultiFieldFieldUI(
            activity: Activity?,
            from: String?,
            viewType: String?,
            mainLiner: LinearLayout
        ): LinearLayout {
            // Replaces mainLiner's layout params on every call with full width and content height,
            // dropping any weight or margins set on it before.
            mainLiner.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Stored in the shared field first, so the lookups below and later calls to
            // removePreviousView use this activity.
            this.activity = activity
            // Field definition row for this field, read here only for the hint; applyAllTagOnView
            // runs the same lookup again for each view it tags.
            val layoutValue =
                DBDynamicForm.getInstance(this.activity)
                    .getLayoutFieldDefForSpecificField(from, viewType, "")
            val innerLiner = LinearLayout(this.activity)
            // Throws if the activity argument was null, since the shared field was just set from
            // it.
            val l_inflater = this.activity!!.layoutInflater
            // Inflated with no parent, so the layout root's layout_* attributes are not applied;
            // addView then gives it default LinearLayout params.
            val v = l_inflater.inflate(R.layout.multi_field_singleton, null)
            innerLiner.addView(v)
            // Tags the wrapper itself, so code holding only the row wrapper can read name, type,
            // module, mappings, label and fieldAccess from it.
            applyAllTagOnView(
                this.activity,
                innerLiner,
                viewType,
                from
            )
            // mainLiner gets the same tags; with several rows for one field, each call writes the
            // same values again.
            applyAllTagOnView(this.activity, mainLiner, viewType, from)

            // The casts throw if the layout lacks these ids or they have other view types; each
            // control is tagged so the field definition can be read from the control alone.
            val btnPrimary = innerLiner.findViewById(R.id.primary_radio_btn) as RadioButton
            applyAllTagOnView(this.activity, btnPrimary, viewType, from)
            val editText = innerLiner.findViewById(R.id.edt) as EditText
            applyAllTagOnView(this.activity, editText, viewType, from)
            // The hint is the field's display_label, or empty when the definition has no such key.
            editText.hint = getMapData(layoutValue, "display_label")
            val imgEmailStatusVerify =
                innerLiner.findViewById(R.id.email_status_icon) as IconicsTextView
            applyAllTagOnView(this.activity, imgEmailStatusVerify, viewType, from)
            // The second tag, under R.id.view, names the icon's role; getViewReturn(row,
            // "email_status_icon") finds it by this exact string.
            applyTagOnView(imgEmailStatusVerify, "email_status_icon", R.id.view)
            val imgAddRemove_view =
                innerLiner.findViewById(R.id.add_remove_view) as IconicsTextView
            applyAllTagOnView(this.activity, imgAddRemove_view, viewType, from)
            applyTagOnView(imgAddRemove_view, "ADD_Remove_view", R.id.view)
            val pop_menu = innerLiner.findViewById(R.id.pop_menu) as IconicsTextView
            applyAllTagOnView(this.activity, pop_menu, viewType, from)
            // "POP_MENU" is the string getViewReturn must be given to reach this icon; R.id.view
            // is a separate key from R.id.name, so both tags survive.
            applyTagOnView(pop_menu, "POP_MENU", R.id.view)
            // The wrapper's first child is the inflated row, the order getViewReturn relies on
            // when it walks child 0.
            return innerLiner
        }

        /**
         * Copies seven entries of the field definition into view tags under fixed resource-id
         * keys. A missing key stores "", while a key present with a null value stores the text
         * "null", because getMapData calls toString on it. The database is queried once per call,
         * so tagging n views runs n identical lookups.
         */
        private fun applyAllTagOnView(
            activity: Activity?,
            view: View,
            viewType: String?,
            from: String?
        ) {
            val layoutValue =
                DBDynamicForm.getInstance(activity)
                    .getLayoutFieldDefForSpecificField(from, viewType, "")
            applyTagOnView(
                view,
                getMapData(layoutValue, "name"),
                R.id.name
            )
            applyTagOnView(
                view,
                getMapData(layoutValue, "type"),
                R.id.view_type
            )
            applyTagOnView(
                view,
                getMapData(layoutValue, "module"),
                R.id.relate_module
            )
            applyTagOnView(
                view,
                getMapData(
                    layoutValue,
                    "mapping_fields"
                ), R.id.mapping
            )
            applyTagOnView(
                view,
                getMapData(
                    layoutValue,
                    "mapping_relationship"
                ), R.id.mapping_relationship
            )
            applyTagOnView(
                view,
                getMapData(
                    layoutValue,
                    "display_label"
                ), R.id.display_label
            )
            applyTagOnView(
                view,
                getMapData(
                    layoutValue,
                    "fieldAccess"
                ), R.id.fieldAccess
            )


        }

        /**
         * Returns the entry as text, or "" when the key is absent. Example: {name=phone} gives
         * "phone" for "name" and "" for "type".
         */
        private fun getMapData(
            hashMap: HashMap<*, *>,
            key: String
        ): String {
            return if (hashMap.containsKey(key)) hashMap[key].toString() else ""
        }


        /**
         * Public wrapper around View.setTag(int, Object); Android rejects keys that are not
         * application resource ids with IllegalArgumentException, which is why R.id values are
         * used as keys throughout.
         */
        fun applyTagOnView(
            view: View,
            tagValue: String?,
            tag: Int
        ) {
            view.setTag(tag, tagValue)
        }


        /**
         * Resets the EditText background tint to R.color.faint, as removePreviousView does after
         * clearing a row. editText must not be null, because the !! below throws otherwise.
         */
        fun edittextPlatColorChange(
            context: Context,
            editText: EditText?,
            clrString: ColorStateList?
        ) {
            val clrGreyFaint = ColorStateList.valueOf(context.resources.getColor(R.color.faint))
            ViewCompat.setBackgroundTintList(editText!!, clrGreyFaint)
        }

        /**
         * Starts email verification for one row and returns the same list object at once. A field
         * whose own R.id.email_status tag is "forcevalid" is left as it is, and no request is
         * made. Otherwise, for non-empty text, the popup icon is swapped for the progress bar and
         * the request runs. The callback writes the status into arrayhashMap in place, so the
         * caller sees it only after the response arrives.
         */
        fun emailVerification(
            context: Activity,
            edt: EditText,
            arrayhashMap: ArrayList<HashMap<String, Any?>>,
            progressBar: ProgressBar,
            popupButton: IconicsTextView,
            originalString: String
        ): ArrayList<HashMap<String, Any?>> {

            if (edt.getTag(R.id.email_status) == "forcevalid") {
                return arrayhashMap
            } else {
                // The API instance is obtained even when the field is empty and no request
                // follows.
                val emailVerificationAPI = EmailVerificationAPI().getInstance(
                    context
                )
                if (edt.text.isNotEmpty()) {
                    //Email Status Verification API
                    popupButton.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    // The request carries originalString rather than edt.text, so what is verified
                    // is the value the caller passed, which can differ from a masked display
                    // value.
                    emailVerificationAPI.emailVerification(
                        context,
                        originalString, object : EmailVerificationAPI.VolleyResponseListener {
                            // On error the progress bar is hidden and the popup icon comes back,
                            // but no status or list entry is changed.
                            override fun onError(message: String) {
                                progressBar.visibility = View.GONE
                                popupButton.visibility = View.VISIBLE
                            }

                            // The whole response string is used as the status word, e.g. "Valid",
                            // which setEmailVerifyViewData lowercases. edt.id is passed as the
                            // list position, so the row's EditText id must equal its index in
                            // arrayhashMap.
                            override fun onResponse(response: String) {
                                progressBar.visibility = View.GONE
                                popupButton.visibility = View.VISIBLE
                                setEmailVerifyViewData(
                                    context,
                                    edt,
                                    edt.id,
                                    response.toString(),
                                    arrayhashMap,
                                    popupButton
                                )
                            }
                        }
                    )
                }
            }
            // Reached right after the request is queued, before either callback runs.
            return arrayhashMap
        }

        /**
         * Applies a status word to one row: lowercases it, recolours the EditText text and styles
         * popupButton through getEmailStatusBasedColor, tags popupButton, and records Email_Status
         * in list entry posID. Example: status "Invalid" for posID 1 in a 3-row list stores
         * "invalid" in row 1. With posID 3 in that list, the views change but the list is left
         * untouched.
         */
        fun setEmailVerifyViewData(
            context: Activity,
            edt: EditText,
            posID: Int,
            emailStatus: String,
            arrayhashMap: ArrayList<HashMap<String, Any?>>,
            popupButton: IconicsTextView
        ): ArrayList<HashMap<String, Any?>> {
            val emailStatusLower = emailStatus.lowercase(Locale.getDefault())
            // Reads the current text before it is replaced, so the recoloured Spanned keeps the
            // same characters.
            val emailStatusBasedColor =
                getEmailStatusBasedColor(context, emailStatusLower, edt.text.toString(), popupButton)
            // Set again here after getEmailStatusBasedColor, so the tag holds the status even for
            // "notverified" and unknown words, whose branches do not set it.
            popupButton.setTag(R.id.email_status, emailStatusLower)
            // Replaces the text with the coloured Spanned; any TextWatcher on edt sees this as a
            // change.
            edt.setText(emailStatusBasedColor)


            if (arrayhashMap.size > 0 && arrayhashMap.size > posID) {
                val addHashmap = arrayhashMap[posID]
                addHashmap["Email_Status"] =
                    emailStatusLower
                // addHashmap is the map already held at posID, so the put above has already
                // changed the list entry; this assignment stores the same object.
                arrayhashMap[posID] = addHashmap
            }
            return arrayhashMap
        }

        /**
         * Chooses the colour and icon for a status and returns value as coloured text. "valid" and
         * "forcevalid" show the check-circle icon, while "dnd", "unsubscribed", "invalid" and
         * "unknown" show the warning triangle. In each of these branches the icon takes the status
         * colour at 16 sp, is made visible and is tagged with the status. "notverified" and any
         * other word only colour the text and leave popButton as it was.
         */
        private fun getEmailStatusBasedColor(
            context: Context,
            emailStatus: String,
            value: String,
            popButton: IconicsTextView
        ): Spanned {
            // Lowercased here as well, so a status such as "Valid" from a caller that did not
            // lowercase it, like setText_EdiText_MultiField, still matches.
            when (emailStatus.lowercase(Locale.getDefault())) {
                "valid" -> {
                    // The colour int is passed to FromHtml.getTextColoredSpanned as the decimal
                    // string produced by toString.
                    val value_spanned = FromHtml.getTextColoredSpanned(
                        value,
                        ContextCompat.getColor(context, R.color.email_valid).toString()
                    )
                    popButton.setText(R.string.faw_check_circle)
                    popButton.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_valid
                        )
                    )
                    // setTextSize(float) takes scaled pixels, so the icon is 16 sp in each of the
                    // five styled statuses.
                    popButton.setTextSize(16f)
                    popButton.visibility = View.VISIBLE
                    // Both the status tag and the name tag get the status word;
                    // setEmailVerifyViewData sets R.id.email_status again after this returns.
                    popButton.setTag(R.id.email_status, emailStatus)
                    popButton.setTag(R.id.name, emailStatus)

                    return value_spanned
                }
                "forcevalid" -> {
                    val value_spanned = FromHtml.getTextColoredSpanned(
                        value,
                        ContextCompat.getColor(context, R.color.email_Force_Valid).toString()
                    )
                    popButton.setText(R.string.faw_check_circle)
                    popButton.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_Force_Valid
                        )
                    )
                    popButton.setTextSize(16f)
                    popButton.visibility = View.VISIBLE
                    popButton.setTag(R.id.email_status, emailStatus)
                    popButton.setTag(R.id.name, emailStatus)
                    return value_spanned
                }
                "dnd", "unsubscribed" -> {
                    // "dnd" and "unsubscribed" share this branch and the email_UnSubscribe_DND
                    // colour.
                    val value_spanned = FromHtml.getTextColoredSpanned(
                        value,
                        ContextCompat.getColor(context, R.color.email_UnSubscribe_DND).toString()
                    )
                    popButton.setText(R.string.faw_exclamation_triangle)
                    popButton.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_UnSubscribe_DND
                        )
                    )
                    popButton.setTextSize(16f)
                    popButton.visibility = View.VISIBLE
                    popButton.setTag(R.id.email_status, emailStatus)
                    popButton.setTag(R.id.name, emailStatus)
                    return value_spanned
                }
                "invalid" -> {
                    // Holds the email_Invalid colour, read once for the text and again for the
                    // icon.
                    var clrGreyFaint = ContextCompat.getColor(context, R.color.email_Invalid)
                    val value_spanned = FromHtml.getTextColoredSpanned(value, clrGreyFaint.toString())
                    popButton.setText(R.string.faw_exclamation_triangle)
                    clrGreyFaint = ContextCompat.getColor(context, R.color.email_Invalid)
                    popButton.setTextColor(clrGreyFaint)
                    popButton.setTextSize(16f)
                    popButton.visibility = View.VISIBLE
                    popButton.setTag(R.id.email_status, emailStatus)
                    popButton.setTag(R.id.name, emailStatus)
                    return value_spanned
                }
                "unknown" -> {
                    var clrGreyFaint = ContextCompat.getColor(context, R.color.email_Unknown)
                    val value_spanned = FromHtml.getTextColoredSpanned(value, clrGreyFaint.toString())
                    popButton.setText(R.string.faw_exclamation_triangle)
                    clrGreyFaint = ContextCompat.getColor(context, R.color.email_Unknown)
                    popButton.setTextColor(clrGreyFaint)
                    popButton.setTextSize(16f)
                    popButton.visibility = View.VISIBLE
                    popButton.setTag(R.id.email_status, emailStatus)
                    popButton.setTag(R.id.name, emailStatus)
                    return value_spanned
                }
                "notverified" -> {
                    // No icon change here: the popup button keeps whatever text, colour and
                    // visibility an earlier call gave it.
                    var clrGreyFaint = ContextCompat.getColor(context, R.color.email_notverified)
                    return FromHtml.getTextColoredSpanned(value, clrGreyFaint.toString())
                }
                else -> {
                    // Any unrecognised word, including an empty status, falls back to the
                    // notverified colour.
                    var clrGreyFaint = ContextCompat.getColor(context, R.color.email_notverified)
                    return FromHtml.getTextColoredSpanned(value, clrGreyFaint.toString())
                }
            }
        }

        /**
         * Linear search for the row whose "Index" equals selPos, returning its addressOfmap entry.
         * That entry can be null when the matched row has none, while no matching row yields a new
         * empty map. Example: rows with Index 0 and 1 and selPos 1 return row 1's map; selPos 5
         * returns {}.
         */
        fun getAddressOfMapForMultiSelect(
            selPos: Int,
            arrayhashMapAddress: java.util.ArrayList<HashMap<String, Any>>
        ): HashMap<String, String?>? {
            val arrayHashmapSize = arrayhashMapAddress.size
            for (i in 0 until arrayHashmapSize) {
                if (arrayhashMapAddress[i]["Index"] == selPos) {
                    // Unchecked cast: the stored map is assumed to hold String keys and String?
                    // values, and a wrong type surfaces only when an entry is read.
                    return arrayhashMapAddress[i]["addressOfmap"] as HashMap<String, String?>?
                }
            }
            return HashMap<String, String?>()
        }

        /**
         * Returns true when any live row is empty or malformed, and sets an error on each such
         * EditText. The checked value is the EditText text, except for phone and email rows not
         * from CREATE_RECORD or IMPORT_RECORD while masking is on. Those rows check the stored
         * phone_number or email_address instead, since the field may show a masked value. Phones
         * need at least 10 characters and a Patterns.PHONE match, emails a Patterns.EMAIL_ADDRESS
         * match, and address rows only need to be non-empty.
         */
        fun checkAllEdittextEmptyOrNot(
            context: Context,
            arrayhashMap: ArrayList<HashMap<String, Any?>>,
            type: String
        ): Boolean {
            val isDummyData: ArrayList<Boolean> = ArrayList()
            // Each row must carry a non-null EditText under "EditText"; a missing "Deleted" counts
            // as 0, that is, live.
            arrayhashMap.forEach {
                //check the deleted view
                val deleted = if (it.containsKey("Deleted")) it["Deleted"] as Int else 0
                if (deleted == 0) {
                    // A row without "from" gives the text "null", which contains neither marker,
                    // so it takes the masking path.
                    var fromValue = it["from"].toString()
                    val editText = it["EditText"] as EditText
                    var inputValue = editText.text.toString()
                    var valueForMesk: String = inputValue
                    //check from which module data display
                    if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                            "IMPORT_RECORD"
                        )
                        && type != "multi-address"
                    ) {

                        if (type == "multi-phone") {
                            if (Utils.CheckIfMasking(context, "MASK_PHONE_NUMBER")) {
                                valueForMesk = if (it.containsKey("phone_number")) {
                                    it["phone_number"].toString()
                                } else {
                                    ""
                                }
                            }

                        } else if (type == "multi-email") {
                            if (Utils.CheckIfMasking(context, "MASK_EMAIL_ADDRESS")) {
                                valueForMesk = if (it.containsKey("email_address")) {
                                    it["email_address"].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        valueForMesk = inputValue
                    }

                    // An empty row gets the required-field error and focus; when several rows are
                    // empty, focus ends on the last one.
                    if (TextUtils.isEmpty(valueForMesk)) {
                        editText.error = context.getString(R.string.Please_fill_this_field)
                        editText.requestFocus()
                        isDummyData.add(true)
                    } else if (type == "multi-phone") {
                        // Example: "98765" has 5 characters and fails the length test before the
                        // pattern is consulted; a value of 10 or more characters must still match
                        // Patterns.PHONE.
                        if (valueForMesk.isNotEmpty() && (valueForMesk.length < 10 || !Patterns.PHONE.matcher(
                                valueForMesk
                            ).matches())
                        ) {
                            editText.error = context.getString(R.string.valid_phone)
                            isDummyData.add(true)
                        } else {
                            isDummyData.add(false)
                        }
                    } else if (type == "multi-email") {
                        if (valueForMesk.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                                valueForMesk
                            ).matches()
                        ) {
                            editText.error = context.getString(R.string.valid_email)
                            isDummyData.add(true)
                        } else {
                            isDummyData.add(false)
                        }
                    }

                }
            }

            // One true entry anywhere makes the whole check fail; a non-empty live address row
            // adds no entry at all.
            return isDummyData.contains(true)
        }

        fun checkDuplicateOnly(
            context: Context,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            type: String,
            value: String
        ): Boolean {
            arrayhashMapAdd.forEach {
                val deleted = if (it.containsKey("Deleted")) it["Deleted"] as Int else 0
                if (deleted == 0) {
                    val fromValue = it["from"].toString()
                    val editText = it["EditText"] as EditText
                    val inputValue: String = editText.text.toString()
                    var valueForMesk: String = inputValue


                    //check from which module data display
                    if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                            "IMPORT_RECORD"
                        )) {

                        if (type == "multi-phone") {
                            if (Utils.CheckIfMasking(context, "MASK_PHONE_NUMBER")) {
                                valueForMesk = if (it.containsKey("phone_number")) {
                                    it["phone_number"].toString()
                                } else {
                                    ""
                                }
                            }

                        } else if (type == "multi-email") {
                            if (Utils.CheckIfMasking(context, "MASK_EMAIL_ADDRESS")) {
                                valueForMesk = if (it.containsKey("email_address")) {
                                    it["email_address"].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        valueForMesk = inputValue
                    }
                    //Check Similar Value Lready entered or not?
                    if (valueForMesk.isNotEmpty() && value.isNotEmpty()) {
                        // If normalising throws, the raw strings are compared exactly instead.
                        try {
                            if (value.lowercase(Locale.getDefault())
                                    .trim()
                                    .replace("\\s".toRegex(), "") == valueForMesk.lowercase(Locale.getDefault())
                                    .trim()
                                    .replace("\\s".toRegex(), "")
                            ) {
                                return true
                            }
                        } catch (e: Exception) {
                            if (value == valueForMesk) {
                                return true
                            }
                        }
                    }
                }

            }

            return false
        }

        /**
         * Marks a row deleted by replacing it with a copy that has "Deleted" = 1. The row is found
         * by its "Index" value, with a missing one counting as 0, but the copy is stored at list
         * position posID, so Index and position must agree. Only the first match changes, and an
         * empty list or no match leaves the list as it was. Code still holding the old map object
         * does not see the flag. Example: posID 2, where row 2 holds Index 2, puts a flagged copy
         * back at position 2.
         */
        fun updateArrayListAfterRemove(
            arrayhashMap: java.util.ArrayList<HashMap<String, Any?>>,
            posID: Int
        ) {
            if (arrayhashMap.size != 0) {
                val arrayHashmapSize = arrayhashMap.size
                for (i in 0 until arrayHashmapSize) {
                    val hashmap = arrayhashMap[i]
                    val addHashmap = HashMap<String, Any?>()
                    val indexValue = if (hashmap.containsKey("Index")) {
                        hashmap["Index"] as Int
                    } else {
                        0
                    }

                    if (indexValue == posID) {
                        val entrySet = hashmap.entries
                        for ((key, value) in entrySet) {
                            // Each value is copied as it is, so a null value stays null.
                            addHashmap[key.toString()] = value
                        }
                        addHashmap["Deleted"] = 1
                        arrayhashMap[posID] = addHashmap
                        break
                    }

                }
            }
        }

        /**
         * Runs for row posID being made primary. If that row's Value map has primary = true, all
         * live rows are scanned, and when none is primary by the last row, row 0's "primary" key
         * is set true, provided row 0 is live. Nothing happens when the list is null or empty, or
         * when row posID's flag is false or missing. Every row must carry an Int "Deleted", which
         * has no default here.
         */
        fun checkPrimaryExistsOrNot(
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>?,
            posID: Int
        ) {
            if (arrayhashMapAdd != null) {
                //check if you click to make primary then assing all other to false
                if (arrayhashMapAdd.isNotEmpty()) {
                    var isClickedPrimary = false
                    // Unchecked cast; a row without "Value" yields null and leaves
                    // isClickedPrimary false.
                    var primaryFlag = arrayhashMapAdd[posID]["Value"] as HashMap<String, Boolean>?
                    primaryFlag?.forEach {
                        val (key, value) = it
                        if (key == "primary") {
                            isClickedPrimary = value
                        }
                    }
                    // Row posID is itself flagged primary, so the fallback below fires only when
                    // that row is deleted. Example: row 2 is deleted but still flagged, and no
                    // live row is primary, so row 0 is set.
                    if (isClickedPrimary) {
                        var isPrimaryExists: Boolean = false
                        arrayhashMapAdd.forEachIndexed { index, hashMap ->
                            val deleted = hashMap["Deleted"] as Int
                            if (deleted == 0) {
                                primaryFlag = arrayhashMapAdd[index]["Value"] as HashMap<String, Boolean>?
                                if (primaryFlag != null) {
                                    for ((key, value) in primaryFlag!!) {
                                        if ((key == "primary") && value) {
                                            isPrimaryExists = true
                                        }

                                    }

                                }
                            }
                            // This check runs once, at the last row, after every row has been
                            // looked at.
                            if (index == arrayhashMapAdd.size - 1 && !isPrimaryExists) {
                                // Only an existing "primary" key is set, so a Value map without it
                                // is left alone, and a deleted row 0 gets nothing; changing an
                                // existing key's value is not a structural change, so it is
                                // allowed during iteration.
                                val deleted = arrayhashMapAdd[0]["Deleted"] as Int
                                if (deleted == 0) {
                                    val primaryFlag =
                                        arrayhashMapAdd[0]["Value"] as HashMap<String, Boolean>?
                                    if (primaryFlag != null) {
                                        for ((key) in primaryFlag) {
                                            if (key == "primary") {
                                                primaryFlag[key] = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * Redraws each row view from its list entry, pairing child i of the container with entry i
         * and skipping children beyond the list. Deleted entries hide their view. Live ones have
         * their EditText restyled through setText_EdiText_MultiField, using a flag name from
         * Utils.GetFlagForEditTextMultiField. Each child must be a LinearLayout, as the cast below
         * throws otherwise.
         */
        fun multiField_getValue_from_array(
            context: Context,
            type: String,
            linearMultifieldLayout: LinearLayout,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            popupButton: IconicsTextView
        ) {

            val linearLayoutCount = linearMultifieldLayout.childCount
            for (i in 0 until linearLayoutCount) {
                val innerLiner = linearMultifieldLayout.getChildAt(i) as LinearLayout

                if (arrayhashMapAdd.size > i) {

                    val hashmap = arrayhashMapAdd[i]
                    val deleted =
                        if (hashmap.containsKey("Deleted")) hashmap["Deleted"] as Int else 0

                    // An entry with no Email_Status passes "", which setText_EdiText_MultiField
                    // treats as no status.
                    val emailStatus =
                        if (hashmap.containsKey("Email_Status")) hashmap["Email_Status"].toString() else ""

                    if (deleted != 1) {
                        // getViewReturn walks the row's fixed child chain; a null result, when the
                        // structure differs, skips the restyle.
                        val edt = getViewReturn(innerLiner, "Edittext") as EditText?
                        val btnPrimary =
                            getViewReturn(innerLiner, "RadioButton") as RadioButton?
                        if (edt != null) {
                            // The flags come from the entry whose "Index" equals i, parsed back
                            // from the Value map's text by hashMapFlagValue.
                            val flag =
                                Utils.GetFlagForEditTextMultiField(type, hashMapFlagValue(i, arrayhashMapAdd))
                            setText_EdiText_MultiField(
                                context,
                                edt,
                                flag,
                                type,
                                emailStatus,
                                popupButton,
                                btnPrimary,
                                arrayhashMapAdd
                            )
                        }

                    } else {
                        // Hidden, not removed, so child positions and list positions stay aligned.
                        innerLiner.visibility = View.GONE
                    }
                }

            }
        }

        /**
         * Finds a control inside one row by walking a fixed chain: the row's child 0, that
         * layout's child 0 if it is a RelativeLayout, then that layout's children. "RadioButton"
         * and "Edittext" (exact case) match the first such direct child. Inside nested
         * LinearLayouts, "ProgressBar" matches the first ProgressBar, and any other string matches
         * an IconicsTextView whose R.id.view tag equals it, such as "POP_MENU". Anything else, or
         * a different chain, gives null.
         */
        fun getViewReturn(innerLiner: LinearLayout?, button: String): View? {
            if (innerLiner != null) {
                var mainLiner: LinearLayout?
                var innerWrapLiner: RelativeLayout?
                if (innerLiner.childCount >= 1) {
                    // Throws ClassCastException if the row's first child is not a LinearLayout;
                    // only the RelativeLayout level is type-checked.
                    mainLiner = innerLiner.getChildAt(0) as LinearLayout
                    if (mainLiner.getChildAt(0) is RelativeLayout) {
                        innerWrapLiner = mainLiner.getChildAt(0) as RelativeLayout
                        val count = innerWrapLiner.childCount
                        for (i in 0 until count) {
                            // Each child is tested against one type only, RadioButton first, so a
                            // RadioButton is never returned for another name.
                            if (innerWrapLiner.getChildAt(i) is RadioButton) {
                                if ((button == "RadioButton")) {
                                    return innerWrapLiner.getChildAt(i)
                                }
                            } else if (innerWrapLiner.getChildAt(i) is EditText) {
                                if ((button == "Edittext")) {
                                    return innerWrapLiner.getChildAt(i)
                                }
                            } else {
                                if (innerWrapLiner.getChildAt(i) is LinearLayout) {
                                    val childLinear =
                                        innerWrapLiner.getChildAt(i) as LinearLayout
                                    val Count1 = childLinear.childCount
                                    for (j in 0 until Count1) {
                                        if (childLinear.getChildAt(j) is ProgressBar) {
                                            if ((button == "ProgressBar")) {
                                                return childLinear.getChildAt(j)
                                            }
                                        } else if (childLinear.getChildAt(j) is IconicsTextView) {
                                            val imgStatus = childLinear.getChildAt(j) as IconicsTextView
                                            // Icons without an R.id.view tag are skipped;
                                            // createMultiFieldFieldUI sets that tag on the three
                                            // row icons.
                                            if (imgStatus.getTag(R.id.view) != null) {
                                                if (imgStatus.getTag(R.id.view) == button) {
                                                    return childLinear.getChildAt(j)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Merges flags into hashMapFlag and rebuilds the entry for row view ll. Only "invalid",
         * "unsubscribed" and "primary" are copied from invalid_unSubscribed. For the entry whose
         * "Index" equals ll.id, its own keys are copied over hashmap, then EditText, Value and
         * Index are set, and hashmap is stored at position ll.id. Example: hashmap {a=1, from=X}
         * with entry {from=Y, Index=2} and ll.id 2 gives {a=1, from=Y, Index=2, EditText, Value}
         * at position 2. A null ll leaves the list unchanged.
         */
        fun multiFieldHashmapValueUpdate(
            hashmap: HashMap<String, Any?>,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            edt: EditText?,
            ll: LinearLayout?,
            invalid_unSubscribed: HashMap<String, Boolean>,
            hashMapFlag: HashMap<String, Boolean>
        ): ArrayList<HashMap<String, Any?>> {
            // hashMapFlag is changed in place and then stored as the entry's Value, so the
            // caller's map object becomes the row's flags.
            invalid_unSubscribed.forEach {
                when (it.key) {
                    "invalid" -> {
                        hashMapFlag["invalid"] = it.value
                    }
                    "unsubscribed" -> {
                        hashMapFlag["unsubscribed"] = it.value
                    }
                    "primary" -> {
                        hashMapFlag["primary"] = it.value
                    }
                }

            }

            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {
                val addHashmap = arrayhashMapAdd[i]
                val indexValue = if (addHashmap.containsKey("Index")) {
                    addHashmap["Index"] as Int
                } else {
                    0
                }
                if (ll != null) {
                    if (indexValue == ll.id) {
                        for ((key, value) in addHashmap) {
                            hashmap[key] = value
                        }
                        hashmap["EditText"] = edt
                        hashmap["Value"] = hashMapFlag
                        hashmap["Index"] = ll.id
                        // ll.id must be a valid list position; the stored object is the caller's
                        // hashmap itself, not a copy.
                        arrayhashMapAdd[ll.id] = hashmap
                    }
                }
            }


            return arrayhashMapAdd
        }

        /**
         * Stamps "verified_at" with the current time as yyyy-MM-dd HH:mm:ss (24-hour) on the entry
         * whose "Index" equals ll.id, then stores that entry at position ll.id.
         * getMultiPhoneSaveData sends this value. A null ll changes nothing.
         */
        fun multiField_phone_verify_ValueUpdate(
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            posID: Int,
            ll: LinearLayout?
        ): ArrayList<HashMap<String, Any?>> {
            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {
                val addHashmap = arrayhashMapAdd[i]
                if (ll != null) {
                    if (addHashmap["Index"] == ll.id) {
                        for ((key, value) in addHashmap) {
                            addHashmap[key] = value
                        }
                        // SimpleDateFormat without a Locale or time zone uses the device defaults,
                        // so the stamp is local device time.
                        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val currentTime = df.format(Date())
                        df.parse(currentTime)
                        addHashmap["verified_at"] = currentTime
                        arrayhashMapAdd[ll.id] = addHashmap

                    }
                }
            }


            return arrayhashMapAdd
        }

        /**
         * Clears the primary flag on every live row, setting true values in each Value map to
         * false; deleted rows and rows without Value keep theirs. Every row needs an Int
         * "Deleted".
         */
        fun checkPreviousPrimaryFlag(arrayhashMapAdd: ArrayList<HashMap<String, Any?>>) {
            var primaryFlag: HashMap<String, Boolean>?
            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {

                val deleted = arrayhashMapAdd[i]["Deleted"] as Int
                if (deleted == 0) {
                    primaryFlag = arrayhashMapAdd[i]["Value"] as HashMap<String, Boolean>?
                    if (primaryFlag != null) {
                        for ((key, value) in primaryFlag) {
                            if (key == "primary") {
                                if (value) {
                                    // Replacing the value of an existing key is not a structural
                                    // change, so it is allowed while iterating.
                                    primaryFlag[key] = false
                                }
                            }

                        }

                    }
                }
            }
        }

        /**
         * Returns the address sub-field descriptors in display order: street, area, city, state,
         * country, postal code, then type. Each map has name, label_value, enable, required and an
         * input type: "textarea" for street and area, "number" for postal code, "text" otherwise.
         * "required" holds the given string for every field except type, whose "required" is the
         * Boolean false, so readers must handle both types.
         */
        fun addressFieldMap(
            activity: Activity,
            moduleName: String,
            required: String
        ): ArrayList<HashMap<String, Any?>> {
            val arrayhashMapAdd = ArrayList<HashMap<String, Any?>>()
            val hashmapType = HashMap<String, Any?>()
            hashmapType["name"] = "type"
            hashmapType["label_value"] = "Address Type"
            hashmapType["enable"] = true
            hashmapType["required"] = false
            hashmapType["type"] = "text"

            val hashmapCountry = HashMap<String, Any?>()
            hashmapCountry["name"] = "country"
            hashmapCountry["label_value"] = "Country"
            hashmapCountry["enable"] = true
            hashmapCountry["required"] = required
            hashmapCountry["type"] = "text"

            val hashmapState = HashMap<String, Any?>()
            hashmapState["name"] = "state"
            hashmapState["label_value"] = "State"
            hashmapState["enable"] = true
            hashmapState["required"] = required
            hashmapState["type"] = "text"


            val hashmapCity = HashMap<String, Any?>()
            hashmapCity["name"] = "city"
            hashmapCity["label_value"] = "City"
            hashmapCity["enable"] = true
            hashmapCity["required"] = required
            hashmapCity["type"] = "text"

            val hashmapSuburb = HashMap<String, Any?>()
            hashmapSuburb["name"] = "area"
            hashmapSuburb["label_value"] = "Area"
            hashmapSuburb["enable"] = true
            hashmapSuburb["required"] = required
            hashmapSuburb["type"] = "textarea"

            val hashmapStreet = HashMap<String, Any?>()
            hashmapStreet["name"] = "street"
            hashmapStreet["label_value"] = "Street"
            hashmapStreet["enable"] = true
            hashmapStreet["required"] = required
            hashmapStreet["type"] = "textarea"

            val hashmapPostalCode = HashMap<String, Any?>()
            hashmapPostalCode["name"] = "postal_code"
            hashmapPostalCode["label_value"] = "Postal Code"
            hashmapPostalCode["enable"] = true
            hashmapPostalCode["required"] = required
            hashmapPostalCode["type"] = "number"


            // Insertion order here, not the order in which the maps were built above, sets the
            // order of the returned list.
            arrayhashMapAdd.add(hashmapStreet)
            arrayhashMapAdd.add(hashmapSuburb)
            arrayhashMapAdd.add(hashmapCity)
            arrayhashMapAdd.add(hashmapState)
            arrayhashMapAdd.add(hashmapCountry)
            arrayhashMapAdd.add(hashmapPostalCode)
            arrayhashMapAdd.add(hashmapType)


            return arrayhashMapAdd

        }


        /**
         * Appends pop-up menu labels for row posID to items and returns the same list. The base
         * labels come from the row's flags: "Subscribed" when unsubscribed is true, else
         * "Unsubscribed", and "Invalid" when invalid is true, else "Valid". Phones then swap the
         * validity label for the WhatsApp wording, emails drop both labels, and addresses drop
         * only the subscription label. Example: a phone with both flags false gets
         * ["Unsubscribed", "Available Whatsapp"].
         */
        fun get_Phone_Address_pop_menuList(
            posID: Int,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            items: ArrayList<String>?,
            viewType: String
        ): ArrayList<String> {
            var invalid = false
            var unsubscribe = false

            for ((key, value) in hashMapFlagValue(posID, arrayhashMapAdd)) {
                if (key == "invalid") {
                    invalid = value
                } else if (key == "unsubscribed") {
                    unsubscribe = value
                }
            }
            if (unsubscribe) {
                // items must not be null; labels are appended, so passing a list from an earlier
                // call adds them again.
                items!!.add("Subscribed")
            } else {
                items!!.add("Unsubscribed")
            }
            if (invalid) {
                items.add("Invalid")
            } else {
                items.add("Valid")
            }
            // remove drops the first equal element, which can be an entry the caller put in items
            // before this call.
            when (viewType) {
                "multi-phone" -> {
                    //Update pop up Name
                    if (items.contains("Valid")) {
                        items.remove("Valid")
                        items.add("Available Whatsapp")
                    }
                    //Update pop up Name
                    if (items.contains("Invalid")) {
                        items.remove("Invalid")
                        items.add("Not Available Whatsapp")
                    }
                }
                "multi-email", "multi-address" -> {

                    //Update pop up Name
                    if (items.contains("Subscribed")) {
                        // Exactly one subscription label was added above, so one of these removes
                        // takes it out again.
                        items.remove("Subscribed")
                    } else {
                        items.remove("Unsubscribed")
                    }
                    if (viewType == "multi-email") {
                        //Update pop up Name

                        if (items.contains("Valid")) {
                            items.remove("Valid")
                        } else {
                            items.remove("Invalid")
                        }
                    }
                }
            }
            return items
        }

        /**
         * Rebuilds row posID's flag map by parsing the text of its Value map, e.g. "{primary=true,
         * invalid=false}" becomes primary → true and invalid → false. The first and last
         * characters are cut off and remaining braces removed. The rest is split on commas and
         * then on "=", with each side trimmed. toBoolean gives true only for "true" in any case.
         * Each piece must contain "=": an empty or missing Value leaves a piece without it, and
         * entry[1] is then out of range.
         */
        fun hashMapFlagValue(
            posID: Int,
            arrayhashMapAdd: java.util.ArrayList<HashMap<String, Any?>>
        ): HashMap<String, Boolean> {
            val hashMapFlag = HashMap<String, Boolean>()
            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {
                val addHashmap = arrayhashMapAdd[i]
                // Index is compared as an object, so a row without Index never matches; with
                // several matching rows, later ones overwrite earlier keys.
                val indexValue = addHashmap["Index"]
                if (indexValue == posID) {
                    val useAgain =
                        addHashmap["Value"].toString()
                            .substring(1, addHashmap["Value"].toString().length - 1)           //remove curly brackets
                    val keyValuePairs =
                        useAgain.replace("{", "").replace("}", "").trim().split(",".toRegex())
                            .toTypedArray() //split the string to creat key-value pairs
                    for (pair in keyValuePairs) //iterate over the pairs
                    {
                        val entry = pair.split("=".toRegex()).toTypedArray() //split the pairs to get key and value
                        val key = entry[0].trim()
                        val value = entry[1].trim()
                        hashMapFlag[key] = value.toBoolean()
                    }
                }
            }
            return hashMapFlag
        }

        /**
         * Rebuilds an email row's pop-up menu: the menu is cleared, and "Force Valid" in the
         * email_Force_Valid colour is added only for the status "invalid" or "unknown". The
         * comparison is case-sensitive, so the status must already be lowercase, as
         * setEmailVerifyViewData stores it. Any other status leaves the menu empty.
         */
        fun get_Only_email_pop_menuList(
            context: Context,
            posID: Int,
            popupButton: IconicsTextView?,
            popupMenu: PopupMenu,
            emailStatus: String
        ) {
            //Check Email Status
            if (popupMenu.menu != null) {
                //clear all popup menu
                popupMenu.menu.clear()
            }
            if (emailStatus == "invalid" || emailStatus == "unknown") {
                // The span covers the whole title, so the item text shows in one colour.
                val FOLLOWING_GREY_TACK = SpannableString("Force Valid")
                FOLLOWING_GREY_TACK.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.email_Force_Valid)),
                    0,
                    FOLLOWING_GREY_TACK.length,
                    0
                )
                popupMenu.menu.add(FOLLOWING_GREY_TACK)
            }
            return
        }

        /**
         * Restyles one row's EditText from a flag name (string) and the view type, reading the row
         * entry at list position edt.id. The current text is saved in the R.id.originalString tag
         * and the radio button is reset to unchecked with R.id.primary = 0. Phone text from rows
         * not created or imported is masked when configured. Emails then check the radio for
         * "primary" and recolour by status; other types take text colour, strike-through and radio
         * state from the flag name. Any exception is printed and the method stops there, leaving
         * the styling partly applied.
         */
        fun setText_EdiText_MultiField(
            activity: Context,
            edt: EditText,
            string: String,
            viewType: String,
            emailStatus: String?,
            popupButton: IconicsTextView,
            btnPrimary: RadioButton?,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>
        ) {
            try {

                val hashmap = arrayhashMapAdd[edt.id]
                //check from which module data display
                val fromValue = hashmap["from"].toString()
                var value = edt.text.toString()

                // Saved before masking, so the tag holds the text as it was when this method was
                // entered.
                edt.setTag(R.id.originalString, value)
                // Reset first, so each flag branch below only has to turn the radio on; a flag
                // with no radio branch ends unchecked.
                btnPrimary?.isChecked = false
                btnPrimary?.setTag(R.id.primary, 0)
                if (viewType == "multi-phone") {
                    // Rows from CREATE_RECORD or IMPORT_RECORD keep their text unmasked; others go
                    // through masking, with the trimmed text's length passed as the length.
                    if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                            "IMPORT_RECORD"
                        )
                    ) {
                        try {
                            value = Utils.ApplyMaskingIfConfigured(
                                activity,
                                value.trim().length,
                                value,
                                "MASK_PHONE_NUMBER"
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                when {
                    viewType == "multi-email" -> {
                        if (btnPrimary != null) {
                            if (string == "primary") {
                                btnPrimary.isChecked = true
                                btnPrimary.setTag(R.id.primary, 1)
                            }
                        }
                        //Check Email Status
                        if (!emailStatus.isNullOrEmpty() && edt.id == popupButton.id) {
                            // Recoloured only when a status exists and edt and popupButton share
                            // an id; the value, masked when configured, then goes through
                            // getEmailStatusBasedColor, which also sets the icon. With no status
                            // the email text is left as it is.
                            try {
                                if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                                        "IMPORT_RECORD"
                                    )
                                ) {
                                    value = Utils.ApplyMaskingIfConfigured(
                                        activity,
                                        value.length,
                                        value,
                                        "MASK_EMAIL_ADDRESS"
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            edt.setText(
                                getEmailStatusBasedColor(
                                    activity,
                                    emailStatus,
                                    value,
                                    popupButton
                                )
                            )
                        }
                    }
                    else -> {
                        // THEME_COLOR_PRIMARY must hold a colour resource id, since the value is
                        // passed to ContextCompat.getColor rather than used as a colour.
                        val mySharedPreference =
                            MySharedPreference.getInstance(activity)
                        // Flag styles: "invalid" is faint without strike, and "primary" takes the
                        // theme colour with the radio on. "unsubscribed" is black with strike, and
                        // "Unsubscribe_invalid" faint with strike. "primary_Unsubscribe" takes the
                        // theme colour with strike and radio on, and "primary_invalid" is faint
                        // with the radio on. "else" and "AllFalse" are plain black, and "AllTrue"
                        // is faint with strike and radio on. The last two primary variants call
                        // getHtmlBoldUnderLine with true as the first flag, and unknown names
                        // leave the text untouched.
                        when (string) {
                            "invalid" -> {
                                edt.setText(FromHtml.getHtmlBoldUnderLine(value, false, false))
                                edt.setTextColor(activity.resources.getColor(R.color.faint))
                                // Clearing the strike-through bit matters because paintFlags
                                // persist on the view, so a row restyled after "unsubscribed"
                                // would otherwise keep the line.
                                edt.paintFlags = edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                            }
                            "primary" -> {
                                edt.setText(FromHtml.getHtmlBoldUnderLine(value, false, false))
                                edt.setTextColor(
                                    ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))
                                )
                                edt.paintFlags =
                                    edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                btnPrimary?.let {
                                    it.isChecked = true
                                    it.setTag(R.id.primary,1)
                                }
                            }
                            "unsubscribed" -> {
                                edt.setText(FromHtml.getHtmlBoldUnderLine(value, false, false))
                                edt.setTextColor(activity.resources.getColor(R.color.black))
                                // OR sets the strike-through bit without touching the other paint
                                // flags.
                                edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            }
                            "Unsubscribe_invalid" -> {
                                edt.setText(
                                    FromHtml.getHtmlBoldUnderLine(
                                        value, false, false
                                    )
                                )
                                edt.setTextColor(activity.resources.getColor(R.color.faint))
                                edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            }
                            "primary_Unsubscribe" -> {
                                edt.setText(FromHtml.getHtmlBoldUnderLine(value, false, false))
                                edt.setTextColor(
                                    ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))
                                )
                                edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                btnPrimary?.let {
                                    it.isChecked = true
                                    it.setTag(R.id.primary,1)
                                }
                            }
                            "primary_invalid" -> {
                                edt.setText(
                                    FromHtml.getHtmlBoldUnderLine(
                                        value, true, false
                                    )
                                )
                                edt.setTextColor(activity.resources.getColor(R.color.faint))
                                edt.paintFlags =
                                    edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                btnPrimary?.let {
                                    it.isChecked = true
                                    it.setTag(R.id.primary,1)
                                }
                            }
                            "else", "AllFalse" -> {
                                edt.setText(FromHtml.getHtmlBoldUnderLine(value, false, false))
                                edt.setTextColor(activity.resources.getColor(R.color.black))
                                edt.paintFlags =
                                    edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                            }
                            "AllTrue" -> {
                                edt.setText(
                                    FromHtml.getHtmlBoldUnderLine(
                                        value, true, false
                                    )
                                )
                                edt.setTextColor(activity.resources.getColor(R.color.faint))
                                edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                btnPrimary?.let {
                                    it.isChecked = true
                                    it.setTag(R.id.primary,1)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Hides rows that are deleted and, when isMapping is true, rows whose "from" equals from,
         * marking them deleted in the list. Rows 1 upward are visited from the last child down.
         * Row 0 is never hidden; instead its EditText is cleared and its tint reset, and for
         * emails the extra children of row 0 are hidden. A missing "from" counts as
         * "CREATE_RECORD". The list needs an entry for every child index visited, because
         * arrayhashMapAdd[i] is read before any size check.
         */
        fun removePreviousView(
            linearLayout: LinearLayout,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>?,
            viewType: String,
            isMapping: Boolean,
            from: String
        ) {
            var hashmap: HashMap<String, Any?>
            val linearLayoutCount = linearLayout.childCount
            if (!arrayhashMapAdd.isNullOrEmpty()) {
                val arrayHashmapSize = arrayhashMapAdd.size
                val fromCreate = "CREATE_RECORD"
                // Rows above 0 are visited only when the list has two or more entries; a
                // single-entry list goes straight to the row 0 handling.
                if (arrayHashmapSize > 1) {
                    // Counting down from the last child to 1 leaves row 0 to the separate handling
                    // below.
                    for (i in (linearLayoutCount - 1) downTo 1) {
                        hashmap = arrayhashMapAdd[i]
                        val deleted =
                            if (hashmap.containsKey("Deleted")) hashmap["Deleted"] as Int else 0
                        val fromValue: String? = if (hashmap.containsKey("from")) {
                            hashmap["from"] as String?
                        } else {
                            fromCreate
                        }
                        if (deleted == 1) {
                            val innerLiner = linearLayout.getChildAt(i) as LinearLayout
                            val count1 = innerLiner.childCount
                            if (arrayhashMapAdd.size > i) {
                                // Replaces entry i with a copy flagged deleted; this relies on
                                // entry i having Index i, since updateArrayListAfterRemove
                                // searches by Index.
                                updateArrayListAfterRemove(
                                    arrayhashMapAdd,
                                    i
                                )
                            }


                            for (j in (count1 - 1) downTo 0) {
                                // The view is hidden, not removed, so child positions still match
                                // list positions.
                                linearLayout.getChildAt(i).visibility = View.GONE
                            }
                        } else if (isMapping && from == fromValue) {
                            // With isMapping set, live rows filled from the same source as from
                            // are cleared out the same way as deleted ones.
                            val innerLiner = linearLayout.getChildAt(i) as LinearLayout
                            val count1 = innerLiner.childCount
                            if (arrayhashMapAdd.size > i) {
                                updateArrayListAfterRemove(
                                    arrayhashMapAdd,
                                    i
                                )
                            }

                            for (j in (count1 - 1) downTo 0) {
                                linearLayout.getChildAt(i).visibility = View.GONE
                            }
                        }


                    }

                }

                hashmap = arrayhashMapAdd[0]
                val deleted = if (hashmap.containsKey("Deleted")) hashmap["Deleted"] as Int else 0
                var fromValue: String? = if (hashmap.containsKey("from")) {
                    hashmap["from"].toString()
                } else {
                    fromCreate
                }

                // Row 0 stays in place as the first input; here it is only emptied, never marked
                // deleted.
                if (deleted == 1 || (from == fromValue && isMapping)) {
                    val emailMainLiner = linearLayout.getChildAt(0) as LinearLayout
                    // The container, not row 0, is passed, so getViewReturn walks the container's
                    // child-0 chain.
                    val edtField = getViewReturn(linearLayout, "Edittext") as EditText?
                    if (edtField != null) {
                        edtField.setText("")
                        // Needs the shared activity set by createMultiFieldFieldUI; the !! throws
                        // if it was never set.
                        edittextPlatColorChange(activity!!, edtField, null)
                        if (viewType == "multi-email") {
                            for (i in (emailMainLiner.childCount - 1) downTo 1) {
                                emailMainLiner.getChildAt(i).visibility = View.GONE
                            }
                        }
                    }

                }

            }
        }

        /**
         * Returns a new list of copied entries in which rows whose "from" equals from are undone.
         * Rows after 0 get Deleted = 1, while row 0 keeps its place with its EditText cleared. The
         * copies are shallow, so EditText and Value objects stay shared with the input list. The
         * result then passes through checkPrimaryFlagProperOrNot. Example: three rows all from
         * "X", with from "X", give rows 1 and 2 deleted and row 0 emptied, and clearEntered stays
         * false because there are three entries.
         */
        fun checkPreviousData(
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            from: String,
            isFromRemoveRelationship: Boolean
        ): ArrayList<HashMap<String, Any?>> {
            val addArrayHashMap = ArrayList<HashMap<String, Any?>>()
            val arrayHashmapSize = arrayhashMapAdd.size
            var clearEntered = false
            if (arrayHashmapSize > 0) {


                for (i in 0 until arrayHashmapSize) {
                    val hashmap = arrayhashMapAdd[i]
                    val addHashmap = HashMap<String, Any?>()
                    for ((key, value) in hashmap) {
                        addHashmap[key] = value
                    }
                    val hashmapFrom = if (addHashmap.containsKey("from")) {
                        addHashmap["from"].toString()
                    } else {
                        ""
                    }
                    // Rows without "from" give "" and are never matched, even when from is empty.
                    if (hashmapFrom.isNotEmpty() && hashmapFrom == from) {
                        if (i != 0) {
                            addHashmap["Deleted"] = 1
                        } else {
                            val edt = if (addHashmap.containsKey("EditText")) {
                                addHashmap["EditText"] as EditText?
                            } else {
                                null
                            }
                            if (edt != null) {
                                edt.setText("")
                            }
                            // clearEntered is set only when the single row was just emptied, so
                            // the primary check still counts that empty row 0.
                            if (arrayHashmapSize <= 1) {
                                clearEntered = true
                            }
                        }
                        if (isFromRemoveRelationship) {
                            // The save helpers skip deleted rows that carry this flag entirely,
                            // instead of sending them with deleted = true.
                            addHashmap["is_from_remove_relationship"] = isFromRemoveRelationship
                        }
                    }
                    addArrayHashMap.add(addHashmap)
                }
            } else {
                clearEntered = false
            }

            // The primary fix is made on the copies, but the Value maps are shared, so the change
            // is also visible through the caller's original entries.
            return checkPrimaryFlagProperOrNot(addArrayHashMap, clearEntered)
        }

        /**
         * Ensures some row is primary. The first pass stops at the first live row whose primary
         * flag is true and that has text, or is row 0 while clearEntered is true. If none is
         * found, the first live row whose Value map has a "primary" key gets it set true, text or
         * not. Example: row 0 is deleted and primary, and row 1 is live with text but not primary,
         * so row 1 becomes primary. Every entry needs an Int "Deleted", and every live entry a
         * non-null EditText.
         */
        private fun checkPrimaryFlagProperOrNot(
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            clearEntered: Boolean
        ): ArrayList<HashMap<String, Any?>> {
            //PRIMARY
            var isPrimaryTrueAlwaysForCreate = false
            //check is proper assign
            if (arrayhashMapAdd.isNotEmpty()) {
                arrayhashMapAdd.forEachIndexed { index, hashMap ->
                    if (isPrimaryTrueAlwaysForCreate) {
                        // return@forEachIndexed only ends the current row's lambda; later rows are
                        // still visited but return here at once.
                        return@forEachIndexed
                    }
                    val deleted = arrayhashMapAdd[index]["Deleted"] as Int
                    if (deleted == 0) {
                        val edt = hashMap["EditText"] as EditText
                        val newValue = edt.text.toString()
                        if (newValue.isNotEmpty() || (index == 0 && clearEntered)) {
                            val primaryFlag =
                                arrayhashMapAdd[index]["Value"] as HashMap<String, Boolean>?
                            if (primaryFlag != null) {
                                for ((key, value) in primaryFlag) {
                                    if (key == "primary") {
                                        if (value) {
                                            isPrimaryTrueAlwaysForCreate = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This fallback ignores text, so an empty live row can become primary.
                if (!isPrimaryTrueAlwaysForCreate) {
                    for (index in 0 until arrayhashMapAdd.size) {
                        val deleted = arrayhashMapAdd[index]["Deleted"] as Int
                        if (deleted == 0) {
                            val primaryFlag =
                                arrayhashMapAdd[index]["Value"] as HashMap<String, Boolean>?
                            if (primaryFlag != null) {
                                for ((key) in primaryFlag) {
                                    if (key == "primary") {
                                        primaryFlag[key] = true
                                        return arrayhashMapAdd
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return arrayhashMapAdd
        }

        /**
         * Clears the top-level "primary" entry, not the Value map, on every row, deleted or not. A
         * value other than the Boolean true is left as it is, and a row without the key is
         * skipped.
         */
        fun checkPreviousPrimaryForEdit(
            arrayhashMapPhoneEdit: java.util.ArrayList<HashMap<String, Any?>>
        ) {
            val arrayHashmapSize = arrayhashMapPhoneEdit.size
            for (i in 0 until arrayHashmapSize) {
                val addHashmap = arrayhashMapPhoneEdit[i]
                var deleted: Boolean
                val entrySet = addHashmap.entries
                for ((key, value) in entrySet) {
                    if (key == "primary") {
                        // as? Boolean == true treats null and non-Boolean values as false.
                        deleted = value as? Boolean == true
                        if (deleted) {
                            addHashmap["primary"] = false
                        }
                    }
                }

            }
        }

        /**
         * Rebuilds list entry 0 from save data, only when arrayhashMapEdit is non-null; its
         * contents are not read. The old entry is copied and every response entry laid over it.
         * Then the fixed keys are written: type, edit_id, from, Email_Status, Value, addressOfmap
         * for addresses, Deleted = 0, and the raw inputValue as phone_number or email_address.
         * Because the fixed keys come last, a response key such as "type" or "from" is
         * overwritten. The list must not be empty.
         */
        fun updateFirstPositionOnArrayMap(
            type: String,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            arrayhashMapEdit: ArrayList<HashMap<String, Any?>>?,
            hashMapFlag: HashMap<String, Boolean>?,
            addressOfmap: HashMap<String, String>?,
            from: String?,
            relationId: String?,
            postData: String?,
            response: HashMap<String, Any?>,
            inputValue: String?
        ): java.util.ArrayList<HashMap<String, Any?>> {
            if (arrayhashMapEdit != null) {
                //check previous data
                val hashmap = arrayhashMapAdd[0]
                val addHashmap = HashMap<String, Any?>()

                val entrySet = hashmap.entries
                for ((key, value) in entrySet) {
                    addHashmap[key] = value
                }

                for ((key, value) in response) {
                    addHashmap[key] = value
                }
                addHashmap["type"] = type

                // A response "id" present with a null value gives the text "null", which is not
                // empty and is stored as edit_id.
                val edit_id = if (response.containsKey("id")) {
                    response["id"].toString()
                } else {
                    ""
                }

                if (edit_id.isNotEmpty()) {
                    addHashmap["edit_id"] = edit_id
                } else {
                    addHashmap["edit_id"] = ""
                }
                addHashmap["from"] = from
                if (!postData.isNullOrEmpty() && postData.isNotEmpty()) {
                    addHashmap["Email_Status"] =
                        postData
                } else {
                    addHashmap["Email_Status"] = ""
                }
                // hashMapFlag is stored by reference, so later changes to that map show up in this
                // row.
                addHashmap["Value"] = hashMapFlag
                if (type == "multi-address") {
                    addHashmap["addressOfmap"] = addressOfmap
                }
                // Reset to 0, so the row counts as live even if it was deleted before.
                addHashmap["Deleted"] = 0

                if (type == "multi-phone") {
                    // The unmasked value is kept here because the validation and save helpers read
                    // it instead of the EditText when masking is on.
                    addHashmap["phone_number"] = inputValue
                } else if (type == "multi-email") {
                    addHashmap["email_address"] = inputValue
                }
                arrayhashMapAdd[0] = addHashmap

            }
            return arrayhashMapAdd
        }

        /**
         * Builds the phone payload: one ordered map per row, with number, optional id and
         * relation_id, verified_at and flags. Rows whose final number is empty are left out unless
         * they carry an id.
         */
        fun getMultiPhoneSaveData(
            arrayHashMap: ArrayList<HashMap<String, Any?>>,
            createDuplicate: Boolean,
            action: String
        ): ArrayList<HashMap<String, Any?>> {
            // inputValue and edit_id are declared outside the loop, so a row that does not assign
            // them keeps the value from an earlier row.
            val tempArray = ArrayList<HashMap<String, Any?>>()
            var inputValue = ""
            var edit_id: String = ""

            val arrayHashmapSize = arrayHashMap.size
            for (i in 0 until arrayHashmapSize) {
                val hashmap = arrayHashMap[i]
                // Every row must carry an Int "Deleted"; there is no default here.
                val deleted = hashmap["Deleted"] as Int
                val addHashmap = LinkedHashMap<String, Any?>()
                // A deleted row is left out when it was removed through a relationship change or
                // its edit_id text is empty; other deleted rows go out with deleted = true. A row
                // with no edit_id key gives the text "null", which is not empty.
                if (deleted == 1) {
                    val isDeletedProper = if (hashmap.containsKey("is_from_remove_relationship")) {
                        hashmap["is_from_remove_relationship"] as Boolean
                    } else {
                        false
                    }
                    if (isDeletedProper || hashmap["edit_id"].toString().isEmpty()) {
                        continue
                    }
                    addHashmap["deleted"] = true
                }
                val edtSales = hashmap["EditText"] as EditText?
                if (edtSales != null) {
                    inputValue = edtSales.text.toString()
                }
                val fromValue = hashmap["from"].toString()
                // For rows not created or imported, with phone masking on, the stored phone_number
                // replaces the EditText text, which setText_EdiText_MultiField may have masked.
                if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                        "IMPORT_RECORD"
                    )
                ) {
                    // Uses the shared activity field set by createMultiFieldFieldUI.
                    if (Utils.CheckIfMasking(
                            this.activity,
                            "MASK_PHONE_NUMBER"
                        )
                    ) {
                        inputValue = if (hashmap.containsKey("phone_number")) {
                            hashmap["phone_number"].toString()
                        } else {
                            ""
                        }
                    }
                }
                addHashmap["phone_number"] = UniversalSingletons.escapeSpecialCharsFromNumber(inputValue)

                // An id is sent only when editing without createDuplicate and the row has a
                // non-empty edit_id; with createDuplicate every row goes out without an id.
                if (!createDuplicate && action == "EDIT_RECORD" && hashmap.containsKey("edit_id") && hashmap["edit_id"] != null && hashmap["edit_id"] != "") {
                    edit_id = hashmap["edit_id"].toString()
                    addHashmap["id"] = edit_id
                }
                if (hashmap.containsKey("relation_id")) {
                    val relation_id = hashmap["relation_id"].toString()
                    addHashmap["relation_id"] = relation_id
                }
                // A saved row whose number was erased is sent as deleted, and when the payload
                // number is empty the stored phone_number is sent with it.
                if (edit_id.isNotEmpty() && inputValue.isEmpty()) {
                    addHashmap["deleted"] = true
                    if (addHashmap["phone_number"].toString().isEmpty()) {
                        addHashmap["phone_number"] = hashmap["phone_number"].toString()
                    }
                }


                // verified_at is the stamp written by multiField_phone_verify_ValueUpdate, or ""
                // when the row has none.
                if (hashmap.containsKey("verified_at")) {
                    addHashmap["verified_at"] = hashmap["verified_at"].toString()
                } else {
                    addHashmap["verified_at"] = ""
                }


                // Only the three known flag keys are copied, in the flag map's iteration order.
                // Payload order follows LinkedHashMap insertion, where a re-put key keeps its
                // first place: deleted, phone_number, id, relation_id, verified_at, then flags.
                val btnPrimary = hashmap["Value"] as HashMap<String, Boolean>?
                // Primary checked
                if (btnPrimary != null) {
                    for ((key, value) in btnPrimary) {
                        when (key) {
                            "invalid" -> {
                                addHashmap["invalid"] = value
                            }
                            "unsubscribed" -> {
                                addHashmap["unsubscribed"] = value
                            }
                            "primary" -> {
                                addHashmap["primary"] = value
                            }
                        }

                    }
                }
                // Rows with no number are added only when they carry an id, so the server removes
                // them.
                if (inputValue.isNotEmpty() || addHashmap.containsKey("id")) {
                    tempArray.add(
                        addHashmap
                    )
                }

            }

            return tempArray
        }

        /**
         * Builds the email payload like getMultiPhoneSaveData, with some differences. Every row
         * must hold a non-null EditText. verified_at comes from the EditText's
         * R.id.email_status_verify_time tag through Utility.getDateTime, and status from
         * Email_Status. suppression is always "", only the primary flag is copied, and the address
         * is sent without escaping.
         */
        fun getMultiEmailSaveData(
            arrayHashMap: ArrayList<HashMap<String, Any?>>,
            createDuplicate: Boolean,
            action: String,
            contexty: Context?
        ): ArrayList<HashMap<String, Any?>> {
            val tempArray = ArrayList<HashMap<String, Any?>>()
            var inputValue = ""
            var edit_id = ""
            var verifiedAt: String
            val arrayHashmapSize = arrayHashMap.size
            for (i in 0 until arrayHashmapSize) {
                val hashmap = arrayHashMap[i]
                val deleted = hashmap["Deleted"] as Int
                val addHashmap = LinkedHashMap<String, Any?>()
                if (deleted == 1) {
                    val isDeletedProper = if (hashmap.containsKey("is_from_remove_relationship")) {
                        hashmap["is_from_remove_relationship"] as Boolean
                    } else {
                        false
                    }
                    if (isDeletedProper || hashmap["edit_id"].toString().isEmpty()) {
                        continue
                    }
                    addHashmap["deleted"] = true
                }
                val edtSales = hashmap["EditText"] as EditText
                // A missing tag gives "", which is passed to Utility.getDateTime as it is.
                verifiedAt = if (edtSales.getTag(R.id.email_status_verify_time) != null) {
                    edtSales.getTag(R.id.email_status_verify_time).toString()
                } else {
                    ""
                }
                inputValue = edtSales.text.toString()
                val fromValue = hashmap["from"].toString()
                if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                        "IMPORT_RECORD"
                    )
                ) {
                    if (Utils.CheckIfMasking(
                            this.activity,
                            "MASK_EMAIL_ADDRESS"
                        )
                    ) {
                        inputValue = if (hashmap.containsKey("email_address")) {
                            hashmap["email_address"].toString()
                        } else {
                            ""
                        }
                    }
                }
                // The address is sent as read, with no trimming or case change.
                addHashmap["email_address"] = inputValue
                if (hashmap.containsKey("relation_id")) {
                    val relation_id = hashmap["relation_id"].toString()
                    addHashmap["relation_id"] = relation_id
                }

                // The arguments name the CRM_DATETIME_FORMAT and LOGIN_TIMEZONE preference keys,
                // the yyyy-MM-dd HH:mm:ss pattern and UTC; the conversion itself is done by
                // Utility.getDateTime.
                val tempDate = Utility.getDateTime(
                    contexty,
                    verifiedAt,
                    "CRM_DATETIME_FORMAT",
                    "yyyy-MM-dd HH:mm:ss",
                    "LOGIN_TIMEZONE",
                    "UTC",
                    ""
                )
                // Stored as the raw entry value, which is null when the row has no Email_Status.
                addHashmap["status"] = hashmap["Email_Status"]
                addHashmap["verified_at"] = tempDate
                addHashmap["suppression"] = ""
                if (!createDuplicate && action == "EDIT_RECORD" && hashmap.containsKey("edit_id") && hashmap["edit_id"] != null && hashmap["edit_id"] != "") {
                    edit_id = hashmap["edit_id"].toString()
                    addHashmap["id"] = edit_id
                }
                // As for phones, a saved address that was erased goes out as deleted, with the
                // stored email_address when the payload one is empty.
                if (edit_id.isNotEmpty() && inputValue.isEmpty()) {
                    addHashmap["deleted"] = true
                    if (addHashmap["email_address"].toString().isEmpty()) {
                        addHashmap["email_address"] = hashmap["email_address"].toString()
                    }
                }
                val btnPrimary = hashmap["Value"] as HashMap<String, Boolean>?
                // Primary checked
                if (btnPrimary != null) {
                    for ((key, value) in btnPrimary) {
                        if (key == "primary") {
                            addHashmap["primary"] = value
                        }

                    }
                }
                // Rows with no address are sent only when they carry an id.
                if (inputValue.isNotEmpty() || addHashmap.containsKey("id")) {
                    tempArray.add(
                        addHashmap
                    )
                }

            }

            return tempArray
        }

        /**
         * Validates every row with an enabled EditText and returns {Invalid, Duplicate}. Only row
         * 0 is required, when DBDynamicForm reports "1" for the field named in the EditText's
         * R.id.name tag. Phones must match Patterns.PHONE and emails Patterns.EMAIL_ADDRESS, with
         * no 10-character minimum here, while addresses face only the required rule. Each live
         * phone or email value is compared, after trimming, with the text of every later live row,
         * and the later row gets the duplicate error. Deleted rows are skipped.
         */
        fun checkDuplicateAndDeletedOrNot(
            context: Context,
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>,
            type: String,
            module: String?
        ): HashMap<String, Boolean> {
            val map = HashMap<String, Boolean>()
            val numberInvalidIsDummyData: ArrayList<Boolean> = ArrayList()
            val numberDuplicate: ArrayList<Boolean> = ArrayList()
            var isDummyData = false
            var isDuplicate = false
            var value = ""
            var arrayhashMapAddSize = arrayhashMapAdd.size


            for (i in 0 until arrayhashMapAddSize) {
                val hashmap = arrayhashMapAdd[i]
                val deleted = if (hashmap.containsKey("Deleted")) hashmap["Deleted"] as Int else 0
                // Rows without an EditText, or with a disabled one, are not checked at all.
                val edt = hashmap["EditText"] as EditText?
                if (edt != null) {
                    if (edt.isEnabled) {
                        val fromValue = hashmap["from"].toString()
                        // Trimmed first, so surrounding spaces neither count as content nor affect
                        // matching.
                        var inputValue: String = edt.text.toString().trim()
                        var valueForMesk = inputValue
                        //check from which module data display
                        if (!fromValue.contains("CREATE_RECORD") && !fromValue.contains(
                                "IMPORT_RECORD"
                            )
                            && type != "multi-address"
                        ) {
                            if (type == "multi-phone") {
                                if (Utils.CheckIfMasking(
                                        context,
                                        "MASK_PHONE_NUMBER"
                                    )
                                ) {
                                    valueForMesk = if (hashmap.containsKey("phone_number")) {
                                        hashmap["phone_number"].toString()
                                    } else {
                                        ""
                                    }
                                }
                            } else if (type == "multi-email") {
                                if (Utils.CheckIfMasking(
                                        context,
                                        "MASK_EMAIL_ADDRESS"
                                    )
                                ) {
                                    valueForMesk = if (hashmap.containsKey("email_address")) {
                                        hashmap["email_address"].toString()
                                    } else {
                                        ""
                                    }
                                }
                            }
                        } else {
                            valueForMesk = inputValue
                        }
                        if (deleted == 0) {
                            // The R.id.name tag is the field name set by applyAllTagOnView; a
                            // missing tag gives "null".
                            val mValue = edt.getTag(R.id.name).toString()
                            val isRequiredData = DBDynamicForm.getInstance(context)
                                .getQueryResult(
                                    module,
                                    "required",
                                    mValue
                                )

                            // Example: with required "1", an empty row 0 gets err_required, while
                            // an empty row 1 passes, as only i == 0 is checked.
                            var dummyData =
                                if (i == 0 && isRequiredData == "1" && valueForMesk.isEmpty()) {
                                    true
                                } else {
                                    false
                                }
                            when (type) {
                                "multi-phone" -> {
                                    if (dummyData) {
                                        edt.error = context.getString(R.string.err_required)
                                        dummyData = true
                                    } else if (valueForMesk.isNotEmpty() && !Patterns.PHONE.matcher(
                                            valueForMesk
                                        ).matches()
                                    ) {
                                        edt.error = context.getString(R.string.valid_phone)
                                        dummyData = true
                                    } else {
                                        dummyData = false
                                    }
                                    numberInvalidIsDummyData.add(dummyData)
                                }
                                "multi-email" -> {
                                    if (dummyData) {
                                        edt.error = context.getString(R.string.err_required)
                                        dummyData = true
                                    } else if (valueForMesk.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                                            valueForMesk
                                        ).matches()
                                    ) {
                                        edt.error = context.getString(R.string.valid_email)
                                        dummyData = true
                                    } else {
                                        dummyData = false
                                    }
                                    numberInvalidIsDummyData.add(dummyData)
                                }
                                "multi-address" -> {
                                    if (dummyData) {
                                        edt.error = context.getString(R.string.err_required)
                                        dummyData = true
                                    } else {
                                        dummyData = false
                                    }
                                    numberInvalidIsDummyData.add(dummyData)
                                }
                            }
                            // Duplicate checks need at least two entries; with one entry nothing
                            // is added to numberDuplicate.
                            if (arrayhashMapAddSize > 1) {
                                //For Duplicate Module and Address Module
                                if (type != "multi-address") {
                                    var index = i + 1
                                    while (index < arrayhashMapAddSize) {
                                        val hashmap2 = arrayhashMapAdd[index]
                                        val deleted2 =
                                            if (hashmap2.containsKey("Deleted")) hashmap2["Deleted"] as Int else 0
                                        if (deleted == 0 && deleted2 == 0) {
                                            val edt2 = hashmap2["EditText"] as EditText?
                                            value = edt2?.text?.toString()?.trim() ?: ""
                                            if (valueForMesk.isEmpty() || valueForMesk != value.trim()) {
                                                isDuplicate = false
                                            } else {
                                                if (edt2 != null) {
                                                    // The error goes on the later row, so every repeat
                                                    // after the first occurrence is marked.
                                                    edt2.error = context.getString(R.string.err_duplicate_value)
                                                }
                                                isDuplicate = true
                                                numberDuplicate.add(isDuplicate)
                                            }
                                        }
                                        index++
                                    }
                                } else {
                                    isDuplicate = false
                                    numberDuplicate.add(false)
                                }
                            }

                        }


                    }
                }
            }

            // The results come from the collected lists, so the last loop values of the flags do
            // not matter: one true anywhere sets the result.
            isDummyData = numberInvalidIsDummyData.contains(true)
            isDuplicate = numberDuplicate.contains(true)

            map["Invalid"] = isDummyData
            map["Duplicate"] = isDuplicate

            return map

        }

        /**
         * Builds the address payload. Each row's address map fields are copied, with label keys
         * and formatted_address blanked. Primary and invalid flags are added. Rows whose EditText
         * text is empty are left out unless they carry an id, and deleted server rows are kept, as
         * for phones.
         */
        fun getMultiAddressSaveData(
            arrayHashMap: ArrayList<HashMap<String, Any?>>,
            createDuplicate: Boolean,
            action: String
        ): ArrayList<HashMap<String, Any?>> {
            val tempArray = ArrayList<HashMap<String, Any?>>()
            // As in the phone helper, inputValue and edit_id keep values from earlier rows when a
            // row does not set them.
            var inputValue = ""
            var edit_id: String = ""

            val arrayHashmapSize = arrayHashMap.size
            for (i in 0 until arrayHashmapSize) {
                val hashmap = arrayHashMap[i]
                val addHashmap = LinkedHashMap<String, Any?>()
                var deleted = hashmap["Deleted"] as Int
                if (deleted == 1) {
                    val isDeletedProper = if (hashmap.containsKey("is_from_remove_relationship")) {
                        hashmap["is_from_remove_relationship"] as Boolean
                    } else {
                        false
                    }
                    if (isDeletedProper || hashmap["edit_id"].toString().isEmpty()) {
                        continue
                    }
                    addHashmap["deleted"] = true
                }
                val edtSales = hashmap["EditText"] as EditText?
                if (edtSales != null) {
                    inputValue = edtSales.text.toString()
                }
                // Unchecked cast; a row with no addressOfmap adds no address fields.
                val addressOfmap = hashmap["addressOfmap"] as HashMap<String, String?>?

                if (!createDuplicate && action == "EDIT_RECORD" && hashmap.containsKey("edit_id") && hashmap["edit_id"] != null && hashmap["edit_id"] != "") {
                    edit_id = hashmap["edit_id"].toString()
                    addHashmap["id"] = edit_id
                }
                // A saved address whose text was erased is flagged deleted, but its address fields
                // are still copied below.
                if (edit_id.isNotEmpty() && inputValue.isEmpty()) {
                    addHashmap["deleted"] = true
                }
                if (hashmap.containsKey("relation_id")) {
                    val relation_id = hashmap["relation_id"].toString()
                    addHashmap["relation_id"] = relation_id
                }
                // Address code value
                if (addressOfmap != null) {
                    // Field values that are null or the text "null" are sent as "".
                    for ((key, value) in addressOfmap) {
                        if (!(key.endsWith("_label")) && key != "formatted_address") {
                            if (addHashmap.containsKey("deleted") && addHashmap["deleted"] != true) {
                                addHashmap[key] = ""
                            } else {
                                if (value != null && value != "null") {
                                    addHashmap[key] = value
                                } else {
                                    addHashmap[key] = ""
                                }
                            }
                        } else {
                            addHashmap[key] = ""
                        }
                    }
                }

                // Only primary and invalid are copied; unsubscribed is not sent for addresses.
                val btnPrimary = hashmap["Value"] as HashMap<String, Boolean>?
                // Primary checked
                if (btnPrimary != null) {
                    for ((key, value) in btnPrimary) {
                        if (key == "primary") {
                            addHashmap["primary"] = value
                        } else if (key == "invalid") {
                            addHashmap["invalid"] = value
                        }
                    }
                }
                if (inputValue.isNotEmpty() || addHashmap.containsKey("id")) {
                    tempArray.add(
                        addHashmap
                    )
                }


            }
            return tempArray
        }

        /**
         * Returns true when any live row has primary = true in its Value map, stopping at the
         * first one. Every row needs an Int "Deleted".
         */
        fun checkFirstIndex(arrayhashMapAdd: ArrayList<HashMap<String, Any?>>, posID: Int): Boolean {
            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {
                val deleted = arrayhashMapAdd[i]["Deleted"] as Int
                if (deleted == 0) {
                    val primaryFlag = arrayhashMapAdd[i]["Value"] as HashMap<String, Boolean>?
                    if (primaryFlag != null) {
                        var isPrimaryassigned = false
                        var isPrimary = true
                        for ((key, value) in primaryFlag) {
                            if (key == "primary") {
                                if (value) {
                                    isPrimaryassigned = true
                                    break
                                }
                            }
                        }
                        if (isPrimary && isPrimaryassigned) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Makes sure some live row is primary. It falls back to row 0 when none is found, with the
         * check made once after the last row, as in checkPrimaryExistsOrNot.
         */
        fun alwaysCheckPrimaryExistsOrNot(
            arrayhashMapAdd: ArrayList<HashMap<String, Any?>>
        ) {
            //check if you click to make primary then assing all other to false
            var isPrimaryexists = false
            // An empty list runs no iteration and changes nothing.
            val arrayHashmapSize = arrayhashMapAdd.size
            for (i in 0 until arrayHashmapSize) {
                val deleted = arrayhashMapAdd[i]["Deleted"] as Int
                if (deleted == 0) {
                    val primaryFlag = arrayhashMapAdd[i]["Value"] as HashMap<String, Boolean>?
                    if (primaryFlag != null) {
                        for ((key, value) in primaryFlag) {
                            if (key == "primary") {
                                if (value) {
                                    isPrimaryexists = true
                                }

                            }

                        }

                    }
                }
                // Example: two live rows, neither primary, so at i = 1 the flag is still false and
                // row 0's "primary" key is set true. If row 0 is deleted, nothing is set.
                if (i == arrayHashmapSize - 1 && !isPrimaryexists) {
                    val deleted = arrayhashMapAdd[0]["Deleted"] as Int
                    if (deleted == 0) {
                        val primaryFlag = arrayhashMapAdd[0]["Value"] as HashMap<String, Boolean>?
                        if (primaryFlag != null) {
                            for ((key) in primaryFlag) {
                                if (key == "primary") {
                                    primaryFlag[key] = true
                                    break
                                }
                            }
                        }
                    }
                }

            }
        }

        //for multi-select
        fun displayTeamData(
            activity: Activity,
            chipHash: HashMap<String, String>,
            mainTeamsLiner: RelativeLayout,
            mapTeamDataFromDatabase: HashMap<String, String>
        ) {
            // Shows the chosen teams as chips under mainTeamsLiner. When the container already
            // holds ids in R.id.record_id, the new keys are appended without repeats, and chipHash
            // is rebuilt as id → name for the whole list. The joined ids are stored back, every
            // chip except child 0 is removed, and one closable chip is added per entry. Example:
            // stored "1,2" with chipHash {3} gives "1,2,3" and three team chips.
            val mySharedPreference = MySharedPreference.getInstance(
                activity
            )
            // Key order follows HashMap iteration, not the order in which teams were picked.
            var teamDataString = TextUtils.join(",", chipHash.keys)

            // Fixed path: container child 0 (RelativeLayout), its child 0 (LinearLayout), then its
            // child 0 (ChipGroup); the casts throw if the layout from createTeam differs.
            val liner_all_records = mainTeamsLiner.getChildAt(0) as RelativeLayout
            val mainLiner = liner_all_records.getChildAt(0) as LinearLayout
            val Chipgroup = mainLiner.getChildAt(0) as ChipGroup
            val dbHandler = DBDynamicForm.getInstance(
                activity
            )
            if (mainTeamsLiner.getTag(R.id.record_id) != null) {
                //Convert
                val oldIds = mainTeamsLiner.getTag(R.id.record_id).toString()
                val oldLeistOfId = Utils.ConvertStringToList(oldIds, ",") as ArrayList<String>
                val mapsIds = Utils.ConvertStringToList(teamDataString, ",") as ArrayList<String>
                for (item in mapsIds) {
                    // Membership is tested on the trimmed id; ids already stored keep their order.
                    if (!oldLeistOfId.contains(item.trim())) {
                        oldLeistOfId.add(item)
                    }
                }
                teamDataString = TextUtils.join(",", oldLeistOfId)
                chipHash.clear()

                val arrayHashmapSize = oldLeistOfId.size
                for (i in 0 until arrayHashmapSize) {
                    val id = oldLeistOfId[i].trim()
                    val value: String? = if (mapTeamDataFromDatabase.isNotEmpty()) {
                        // An id missing from the map shows as the text "null"; in the database
                        // branch, a null from getTeamName throws at value!!.
                        mapTeamDataFromDatabase[id].toString()
                    } else {
                        dbHandler.getTeamName(id.trim())
                    }

                    chipHash[id] = value!!
                }
            }
            // Written on every call, so the first call stores the initial selection that later
            // calls merge into.
            mainTeamsLiner.setTag(R.id.record_id, teamDataString)

            // Add the chip in a Loop on Fly
            Chipgroup.clipToOutline = true
            val size = chipHash.size
            val chipCount = Chipgroup.childCount
            // Child 0 is the "+ Select" chip from createTeam; removing from the end keeps the
            // remaining indexes valid.
            for (i in (chipCount - 1) downTo 1) {
                Chipgroup.removeViewAt(i)
            }

            for (i in 0 until size) {
                // elementAt walks the key set each time, so chip order is the map's iteration
                // order, and the first chip is whichever key it yields first.
                val strData = chipHash.keys.elementAt(i)
                // Create a Chip
                val myChip = Chip(
                    activity
                )
                Utils.generalizeFont(myChip, activity)
                // 2 dp converted to pixels for this screen's density.
                val px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f, activity.resources.displayMetrics
                ).toInt()
                //setting padding dynamically
                myChip.setPadding(px, px, px, px)
                myChip.text = chipHash.getValue(strData)
                myChip.tag = strData
                // The later assignments win, so the chip ends with start padding 2 and end padding
                // 18.
                myChip.chipStartPadding = 1f
                myChip.chipEndPadding = 1f
                myChip.setCloseIconResource(R.drawable.ic_close)
                myChip.chipEndPadding = 18f
                myChip.chipStartPadding = 2f
                myChip.ellipsize = TextUtils.TruncateAt.END
                myChip.textSize = 14f
                myChip.isCloseIconVisible = true
                myChip.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                myChip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                myChip.chipStrokeWidth = 2f
                myChip.setChipBackgroundColorResource(android.R.color.transparent)
                // Removes this chip's id from the stored list and redraws. chipHash is rebuilt
                // from exactly the remaining ids, so the merge step in the recursive call adds
                // nothing back.
                myChip.setOnCloseIconClickListener { v ->
                    val oldIds = mainTeamsLiner.getTag(R.id.record_id).toString()
                    val oldLeistOfId = Utils.ConvertStringToList(oldIds, ",") as ArrayList<String>
                    // The chip's tag is its id key, set above; only the first equal entry is
                    // removed.
                    oldLeistOfId.remove(v.tag.toString())
                    mainTeamsLiner.setTag(
                        R.id.record_id,
                        TextUtils.join(",", oldLeistOfId)
                    )
                    chipHash.clear()

                    val arrayHashmapSize = oldLeistOfId.size
                    for (j in 0 until arrayHashmapSize) {
                        val id = oldLeistOfId[j].trim()
                        val value: String? = if (mapTeamDataFromDatabase.isNotEmpty()) {
                            mapTeamDataFromDatabase[id].toString()
                        } else {
                            dbHandler.getTeamName(id.trim())
                        }
                        chipHash[id] = value!!
                    }

                    displayTeamData(activity, chipHash, mainTeamsLiner, mapTeamDataFromDatabase)
                }
                // first Index
                if (i == 0) {
                    // The first chip gets theme-coloured text; its icon tint and stroke repeat the
                    // values every chip already has.
                    myChip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))))
                    myChip.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                    myChip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                }
                // Add the Chip to the LinearLayout
                Chipgroup.addView(myChip)

            }
        }

        /**
         * Builds a team picker field: it inflates multiselect_create_page_ui into mainTeam, loads
         * every team into an id → name map and labels the field from the team_id definition, or
         * "Team". It then adds a "+ Select" chip in a new ChipGroup inside R.id.ll, shows the
         * user's default teams, and opens a single-choice picker on click. displayTeamData later
         * finds this ChipGroup by position, so it must end up as the first child along mainTeam's
         * child-0 chain.
         */
        fun createTeam(
            activity: Activity,
            mainTeam: RelativeLayout,
            module: String
        ) {
            val mySharedPreference = MySharedPreference.getInstance(activity)
            // Inflated with no parent and then added to mainTeam; when mainTeam starts empty it
            // becomes child 0, the position displayTeamData reads.
            val mainLiner = activity.layoutInflater.inflate(R.layout.multiselect_create_page_ui, null)

            mainTeam.addView(mainLiner)
            mainTeam.setPadding(2, 0, 2, 0)
            val dbHandler = DBDynamicForm.getInstance(
                activity
            )
            val records = dbHandler.teams
            val teamDataMap = HashMap<String, String>()
            val eventCount = records.size
            for (i in 0 until eventCount) {
                // Keys and values are stringified, so a team with a null name maps to the text
                // "null".
                teamDataMap[records[i]["id"].toString()] = records[i]["name"].toString()
            }
            val txt_label = mainTeam.findViewById(R.id.txt_lable) as TextView
            val linear_label_one = mainTeam.findViewById(R.id.ll) as LinearLayout

            val layoutValue =
                dbHandler.getLayoutFieldDefForSpecificField(
                    module,
                    "team_id",
                    ""
                )
            // A definition row with a null display_label gives the text "null", not the default.
            var teamName: String = if (layoutValue.containsKey("display_label")) {
                (layoutValue["display_label"]).toString()
            } else {
                "Team"
            }
            txt_label.text = teamName
            // The label is also tagged on R.id.ll and on mainTeam, where the click handlers read
            // it for the picker.
            linear_label_one.setTag(R.id.display_label, teamName)
            mainTeam.setTag(R.id.display_label, teamName)
            //  set view
            val myChip = Chip(
                activity
            )
            Utils.generalizeFont(myChip, activity)
            myChip.chipEndPadding = 8f
            myChip.textSize = 14f

            // This chip stays at index 0; displayTeamData removes only the chips after it.
            myChip.text = "+ Select"
            myChip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))))
            myChip.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
            myChip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
            myChip.chipStrokeWidth = 2f
            myChip.setChipBackgroundColorResource(android.R.color.transparent)
            val Chipgroup = ChipGroup(
                activity
            )
            linear_label_one.addView(Chipgroup)
            Chipgroup.addView(myChip)

            /**
             * Display chip data
             */
            displayTeamData(
                activity,
                defaultTeam(activity, teamDataMap),
                mainTeam,
                teamDataMap
            )

            // Each click reads the shown ids from the R.id.record_id tag and passes them as the
            // preselected list; an empty result from the picker changes nothing.
            myChip.setOnClickListener { v ->
                var oldLeistOfId: ArrayList<String> = ArrayList()
                if (mainTeam.getTag(R.id.record_id) != null && mainTeam.getTag(R.id.record_id)
                        .toString().isNotEmpty()
                ) {
                    //Convert
                    val oldIds = mainTeam.getTag(R.id.record_id).toString()
                    oldLeistOfId = Utils.ConvertStringToList(
                        oldIds,
                        ","
                    ) as ArrayList<String>
                }

                ItemsSelectedListPOP.Items_Selected_List_POP(
                    activity,
                    "single-choice",
                    linear_label_one.getTag(R.id.display_label).toString(),
                    Utils.GetListFromMap(teamDataMap),
                    oldLeistOfId,
                    HashMap()
                ) { returnValue: HashMap<String, String> ->
                    linear_label_one.requestFocus()
                    // A non-empty result is merged into the stored ids by displayTeamData rather
                    // than replacing them.
                    if (returnValue.size > 0) {

                        displayTeamData(activity, returnValue, mainTeam, teamDataMap)
                    }
                }


            }
        }

        /**
         * The "+ Select" click of a team field built by createTeam: opens the picker over valueMap
         * (team id to name) with the shown teams checked, and shows the chosen teams as chips.
         */
        fun onFieldClick(
            layout: RelativeLayout, valueMap: HashMap<*, *>, labelMap: HashMap<*, *>, form: DBDynamicForm?,
            activity: Activity, v: View
        ) {
            // Keys and values are stringified, so the picker and displayTeamData receive String
            // entries.
            val teamDataMap = HashMap<String, String>()
            for ((key, value) in valueMap) {
                teamDataMap[key.toString()] = value.toString()
            }
            var oldLeistOfId: ArrayList<String> = ArrayList()
            // An absent or empty tag means nothing is preselected.
            if (layout.getTag(R.id.record_id) != null && layout.getTag(R.id.record_id).toString().isNotEmpty()) {
                oldLeistOfId = Utils.ConvertStringToList(layout.getTag(R.id.record_id).toString(), ",") as ArrayList<String>
            }
            ItemsSelectedListPOP.Items_Selected_List_POP(
                activity, "single-choice", layout.getTag(R.id.display_label).toString(),
                Utils.GetListFromMap(teamDataMap), oldLeistOfId, HashMap()
            ) { returnValue: HashMap<String, String> ->
                if (returnValue.size > 0) {
                    displayTeamData(activity, returnValue, layout, teamDataMap)
                }
            }
        }

        /**
         * Turns the USER_DEFAULT_TEAM preference into id → name entries through
         * Utils.GetDefaultTeamList; an id not in the team map shows as "null".
         */
        private fun defaultTeam(
            activity: Activity,
            mapTeamDataFromDatabase: HashMap<String, String>
        ): HashMap<String, String> {
            val mySharedPreference = MySharedPreference
                .getInstance(activity)
            val teams = mySharedPreference.getData("USER_DEFAULT_TEAM")
            val assignTo = Utils.GetDefaultTeamList(activity, teams)
            val chipHash = HashMap<String, String>()
            for (s in assignTo) {
                chipHash[s] = mapTeamDataFromDatabase[s].toString()
            }
            return chipHash
        }

    }
}
