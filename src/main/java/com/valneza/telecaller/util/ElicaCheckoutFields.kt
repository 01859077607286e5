/*
 * Picks an ordered list of checkout field names for an appliance category, and reports which
 * fields of the full checklist are absent from a given visible set. It also drives dropdown
 * ("select") fields in a dynamic form. AllFields is the master list behind both getCheckoutFields
 * and ifCheckoutFieldsContains. setStatusSpinnerValue turns a selected reason into a status
 * through getStatusFromReasonInProcess, which reads the field's dropdown entries through
 * UniversalSingletons and Utils, then writes that status into the matching select EditText among
 * the given views. enableDisableSpinner walks the same kind of view list to toggle one such field.
 * Both view walks rely on the R.id.name and R.id.view_type tags already being set on each
 * EditText.
 */
package com.valneza.telecaller.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.google.android.material.textfield.TextInputLayout

/**
 * The private constructor means instances come only from getInstance, and every other member lives
 * in the companion object, so callers never need an instance to use the field helpers.
 */
class ElicaCheckoutFields private constructor() {

    companion object {

        /**
         * The master checklist holds 34 names, and every name any category branch in
         * checkoutFields adds appears here. Its order fixes the order of the list
         * getCheckoutFields returns, and any membership test in ifCheckoutFieldsContains is an
         * exact, case-sensitive match against these entries.
         */
        val AllFields: List<String> =
            listOf<String>(
                "packaging_damage_c",
                "dent_c",
                "scratch_c",
                "transit_damage_c",
                "accessories_missing_c",
                "user_manual_warranty_manual_c",
                "demo_given_c",
                "modification_c",
                "mains_cord_damage_c",
                "gas_leakage_tested_c",
                "water_inlet_leakage_c",
                "water_drain_leakage_c",
                "dry_c",
                "well_ventilated_c",
                "machine_levelling_c",
                "direct_sunlight_on_machine_c",
                "visible_signs_of_water_hard_c",
                "water_pressure_at_inlet_c",
                "machine_tested_for_proper_c",
                "cleaning_maintenance_care_c",
                "external_water_filter_cleani_c",
                "service_test_program_run_c",
                "door_closing_properly_c",
                "ventilation_air_in_air_out_c",
                "leveling_alignment_of_door_c",
                "cooling_freezing_c",
                "inlet_filter_cleaning_explai_c",
                "drain_filter_cleaning_explai_c",
                "spray_arms_cleaning_explaine_c",
                "descaling_frequency_explaine_c",
                "cleaning_performance_explain_c",
                "explained_on_correct_deterge_c",
                "gas_tube_secured_properly_c",
                "cleaning_of_grids_burners_c"
            )

        /**
         * Holds the single instance once getInstance has run; it stays null until then.
         */
        private var sInstance: ElicaCheckoutFields? = null
        /**
         * The instance is created lazily on the first call and the same object is returned
         * afterwards; the null check and the assignment are not wrapped in any lock.
         */
        fun getInstance(): ElicaCheckoutFields {
            if (sInstance == null) {
                sInstance = ElicaCheckoutFields()
            }
            // The cast only turns the nullable property back into a non-null type; by this point
            // it has just been set if it was null.
            return sInstance as ElicaCheckoutFields
        }

        /**
         * return list of checkout fields for the given category
         * @param category
         * @return checkoutField
         */
        @JvmStatic
        fun checkoutFields(category: String?): java.util.ArrayList<String> {
            // A new list is built on every call, so callers may change it freely without touching
            // later results.
            val checkoutField: java.util.ArrayList<String> = java.util.ArrayList<String>()
            // A null category skips the when block and returns an empty list.
            if (category != null) {
                // Matching is exact and case-sensitive, and there is no else branch, which is why
                // several spellings of one category are listed side by side. For example,
                // "Refrigerator" yields 21 names, while "refrigerator" falls through and yields an
                // empty list.
                when (category) {
                    "Juicer" -> {
                        // Every branch opens with the same nine names in the same order
                        // (packaging_damage_c through mains_cord_damage_c). Every branch also
                        // includes dry_c, direct_sunlight_on_machine_c,
                        // machine_tested_for_proper_c, cleaning_maintenance_care_c and
                        // service_test_program_run_c, so any category list shares these fourteen
                        // names.
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("direct_sunlight_on_machine_c") //11
                        checkoutField.add("machine_tested_for_proper_c") //12
                        checkoutField.add("cleaning_maintenance_care_c") //13
                        checkoutField.add("service_test_program_run_c") //14
                    }
                    "Cooking_Range" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("gas_leakage_tested_c") //10
                        checkoutField.add("dry_c") //11
                        checkoutField.add("well_ventilated_c") //12
                        checkoutField.add("machine_levelling_c") //13
                        checkoutField.add("direct_sunlight_on_machine_c") //14
                        checkoutField.add("machine_tested_for_proper_c") //15
                        checkoutField.add("cleaning_maintenance_care_c") //16
                        checkoutField.add("service_test_program_run_c") //17

                        // Category-specific extras are appended after service_test_program_run_c,
                        // so they always sit at the end of the list for that category.
                        checkoutField.add("gas_tube_secured_properly_c") //18
                        checkoutField.add("cleaning_of_grids_burners_c") //19
                    }
                    "DRYER" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("well_ventilated_c") //11
                        checkoutField.add("machine_levelling_c") //12
                        checkoutField.add("direct_sunlight_on_machine_c") //13
                        checkoutField.add("machine_tested_for_proper_c") //14
                        checkoutField.add("cleaning_maintenance_care_c") //15
                        checkoutField.add("external_water_filter_cleani_c") //16
                        checkoutField.add("service_test_program_run_c") //17

                        // These six explanation names appear only in the DRYER and dish washer
                        // branches; coffee machines reuse just the descaling one.
                        checkoutField.add("inlet_filter_cleaning_explai_c") //18
                        checkoutField.add("drain_filter_cleaning_explai_c") //19
                        checkoutField.add("spray_arms_cleaning_explaine_c") //20
                        checkoutField.add("descaling_frequency_explaine_c") //21
                        checkoutField.add("cleaning_performance_explain_c") //22
                        checkoutField.add("explained_on_correct_deterge_c") //23
                    }
                    "Cook_Tops", "Built_In_HOB", "Built_In_Hob", "COOKTOP" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("gas_leakage_tested_c") //10
                        checkoutField.add("dry_c") //11
                        checkoutField.add("well_ventilated_c") //12
                        checkoutField.add("direct_sunlight_on_machine_c") //13
                        checkoutField.add("machine_tested_for_proper_c") //14
                        checkoutField.add("cleaning_maintenance_care_c") //15
                        checkoutField.add("service_test_program_run_c") //16

                        checkoutField.add("gas_tube_secured_properly_c") //17
                        checkoutField.add("cleaning_of_grids_burners_c") //18
                    }
                    "WINE_COOLER", "Wine_Cooler" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("well_ventilated_c") //11
                        checkoutField.add("machine_levelling_c") //12
                        checkoutField.add("direct_sunlight_on_machine_c") //13
                        checkoutField.add("machine_tested_for_proper_c") //14
                        checkoutField.add("cleaning_maintenance_care_c") //15
                        checkoutField.add("service_test_program_run_c") //16
                    }
                    "INDUCTION_HOB", "Barbeque", "Built_In_Oven", "BUILT_IN_MICROWAVE_OVEN", "Warming_Drawer", "BARBEQUE", "STEAM_OVEN", "BUILT_IN_OVEN", "BUILT_IN_MICROWAVE", "MHC", "Built_In_Microwaves", "FRYER", "Fryer", "WARMING_DRAWER", "Combo_Oven" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("well_ventilated_c") //11
                        checkoutField.add("direct_sunlight_on_machine_c") //12
                        checkoutField.add("machine_tested_for_proper_c") //13
                        checkoutField.add("cleaning_maintenance_care_c") //14
                        checkoutField.add("service_test_program_run_c") //15
                    }
                    "Kitchen_Hoods", "KITCHEN_HOODS" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("machine_levelling_c") //11
                        checkoutField.add("direct_sunlight_on_machine_c") //12
                        checkoutField.add("machine_tested_for_proper_c") //13
                        checkoutField.add("cleaning_maintenance_care_c") //14
                        checkoutField.add("service_test_program_run_c") //15
                    }
                    "REFRIGERATOR", "Refrigerator", "BUILT_IN_FREEZER" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("gas_leakage_tested_c") //10
                        checkoutField.add("dry_c") //11
                        checkoutField.add("well_ventilated_c") //12
                        checkoutField.add("machine_levelling_c") //13
                        checkoutField.add("direct_sunlight_on_machine_c") //14
                        checkoutField.add("machine_tested_for_proper_c") //15
                        checkoutField.add("cleaning_maintenance_care_c") //16
                        checkoutField.add("service_test_program_run_c") //17

                        // These four door and cooling names are added only in this branch.
                        checkoutField.add("door_closing_properly_c") //18
                        checkoutField.add("ventilation_air_in_air_out_c") //19
                        checkoutField.add("leveling_alignment_of_door_c") //20
                        checkoutField.add("cooling_freezing_c") //21
                    }
                    "DISH_WASHER", "Dish_Washer" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("water_inlet_leakage_c") //10
                        checkoutField.add("water_drain_leakage_c") //11
                        checkoutField.add("dry_c") //12
                        checkoutField.add("well_ventilated_c") //13
                        checkoutField.add("machine_levelling_c") //14
                        checkoutField.add("direct_sunlight_on_machine_c") //15
                        checkoutField.add("visible_signs_of_water_hard_c") //16
                        checkoutField.add("water_pressure_at_inlet_c") //17
                        checkoutField.add("machine_tested_for_proper_c") //18
                        checkoutField.add("cleaning_maintenance_care_c") //19
                        checkoutField.add("external_water_filter_cleani_c") //20
                        checkoutField.add("service_test_program_run_c") //21

                        checkoutField.add("inlet_filter_cleaning_explai_c") //22
                        checkoutField.add("drain_filter_cleaning_explai_c") //23
                        checkoutField.add("spray_arms_cleaning_explaine_c") //24
                        checkoutField.add("descaling_frequency_explaine_c") //25
                        checkoutField.add("cleaning_performance_explain_c") //26
                        checkoutField.add("explained_on_correct_deterge_c") //27
                    }
                    "Coffee_Machine", "COFFEE_MACHINE" -> {
                        checkoutField.add("packaging_damage_c") //1
                        checkoutField.add("dent_c") //2
                        checkoutField.add("scratch_c") //3
                        checkoutField.add("transit_damage_c") //4
                        checkoutField.add("accessories_missing_c") //5
                        checkoutField.add("user_manual_warranty_manual_c") //6
                        checkoutField.add("demo_given_c") //7
                        checkoutField.add("modification_c") //8
                        checkoutField.add("mains_cord_damage_c") //9
                        checkoutField.add("dry_c") //10
                        checkoutField.add("well_ventilated_c") //11
                        checkoutField.add("direct_sunlight_on_machine_c") //12
                        checkoutField.add("machine_tested_for_proper_c") //13
                        checkoutField.add("cleaning_maintenance_care_c") //14
                        checkoutField.add("service_test_program_run_c") //15

                        checkoutField.add("descaling_frequency_explaine_c") //16
                    }
                }
            }
            // An unknown category reaches this line with the list still empty, the same result as
            // a null category.
            return checkoutField
        }

        /**
         * return checkout fields which are not in the given visible fields
         * @param activity
         * @param VisibleFields
         */
        @JvmStatic
        fun getCheckoutFields(
            activity: Activity,
            VisibleFields: java.util.ArrayList<String>
        ): java.util.ArrayList<String> {
            //get missing fields
            val missingFields: java.util.ArrayList<String> = java.util.ArrayList<String>()
            DBDynamicForm.getInstance(activity)
            // Each AllFields entry is kept if VisibleFields lacks it, so the result follows
            // AllFields order. Names in VisibleFields that are not in AllFields are ignored, and
            // an empty VisibleFields returns all 34. For example, passing checkoutFields("Juicer")
            // (14 names) returns the other 20.
            for (i in 0..AllFields.size - 1) {
                // contains on an ArrayList is a linear scan, so the whole loop costs AllFields
                // size times VisibleFields size comparisons.
                if (!VisibleFields.contains(AllFields.get(i))) {
                    missingFields.add(AllFields.get(i))
                }
            }
            return missingFields
        }

        /***
         * check whether the field is one of the checkout fields
         * @param fieldName
         * @return
         */
        @JvmStatic
        fun ifCheckoutFieldsContains(fieldName: String): Boolean {
            // The match is exact and case-sensitive, with no trimming, so a name with stray spaces
            // or different casing returns false.
            return AllFields.contains(fieldName)
        }


        // maps the selected reason to a status value from the field's dropdown list
        private fun getStatusFromReasonInProcess(
            reason: String,
            fieldName: String,
            context: Context
        ): String {
            // Preferences are read only in the closed-reason branch, where the login designation
            // picks between two status keys.
            val preference = MySharedPreference.getInstance(context)
            // Reasons in this list map to the "Pending" status key. All matching in this method is
            // exact string equality, so "Spare Pending" matches but "Spare_Pending" does not.
            val arrSpareReason = java.util.ArrayList<String>()
            arrSpareReason.add("Spare Not Available")
            arrSpareReason.add("Spare Pending")
            arrSpareReason.add("Pending_for_spares_order")
            arrSpareReason.add("Technicians Lack Of Knowledge")
            arrSpareReason.add("Wrong Product Delivered")
            arrSpareReason.add("Wrong Spare Received")
            arrSpareReason.add("Delayed from service center")
            arrSpareReason.add("Spares_inTransit")
            // Reasons in this list map to the "Customer Side Pending" status key.
            val arrCustomerSideReason = java.util.ArrayList<String>()
            arrCustomerSideReason.add("Delay from customer")
            arrCustomerSideReason.add("Site Not Ready")
            arrCustomerSideReason.add("Customer Not At Home")
            arrCustomerSideReason.add("Customer Not Ready To Pay Charges")
            arrCustomerSideReason.add("Customer Not Picking Up Phone")
            arrCustomerSideReason.add("Not Connecting")
            arrCustomerSideReason.add("Not Visted Customer")
            arrCustomerSideReason.add("Warranty Details Not Received")
            arrCustomerSideReason.add("No response from customer")
            arrCustomerSideReason.add("Customer_Call_Back")
            arrCustomerSideReason.add("Customer_has_cancelled_the_call")
            arrCustomerSideReason.add("Incorrect_contact_details")
            // Reasons in this list map to a closed-type status, and the exact key depends on who
            // is logged in.
            val arrClosedReason = java.util.ArrayList<String>()
            arrClosedReason.add("All Issues Solved Customer Satisfied")
            arrClosedReason.add("Order_cancelled_by_Customer")
            arrClosedReason.add("Customer_has_done_Self_Installation_of_product")
            arrClosedReason.add("Duplicate_case")
            // The single reason in this list maps to the "Pre_Assigned" status key.
            val arrPreAssignedReason = java.util.ArrayList<String>()
            arrPreAssignedReason.add("Product_not_delivered_PND")
            // Fetches the dropdown entries for the given field of the "Ticket" form. Every branch
            // below casts the result to LinkedHashMap, so this lookup must return a LinkedHashMap
            // or the cast throws.
            val pickpreData: HashMap<String, String>? =
                UniversalSingletons.getDomListFromFieldName(context, "Ticket", fieldName)
            // The reason lists hold no shared entries, so the order of the checks does not change
            // the outcome, and any reason in none of them falls to "Assigned". For example, "Site
            // Not Ready" resolves through the "Customer Side Pending" key. The trailing !! throws
            // NullPointerException if the lookup returns null.
            return (if (arrSpareReason.contains(
                reason
            )
            ) {
                Utils.GetValueBasedOnDomKey("Pending", pickpreData as LinkedHashMap<String, String>)
            } else if (arrCustomerSideReason.contains(
                    reason
                )
            ) {
                Utils.GetValueBasedOnDomKey("Customer Side Pending", pickpreData as LinkedHashMap<String, String>)
            } else if (arrClosedReason.contains(
                    reason
                )
            ) {
                // Only the exact designation "Technician" gets "Close Request". A null, empty or
                // any other designation gets "Closed".
                val designation = preference.getData("LOGIN_DESIGNATION")
                if (designation != null && designation != "") {
                    if (designation == "Technician") {
                        Utils.GetValueBasedOnDomKey("Close Request", pickpreData as LinkedHashMap<String, String>)
                    } else {
                        Utils.GetValueBasedOnDomKey("Closed", pickpreData as LinkedHashMap<String, String>)
                    }
                } else {
                    Utils.GetValueBasedOnDomKey("Closed", pickpreData as LinkedHashMap<String, String>)
                }
            } else if (arrPreAssignedReason.contains(
                    reason
                )
            ) {
                Utils.GetValueBasedOnDomKey("Pre_Assigned", pickpreData as LinkedHashMap<String, String>)
            } else {
                Utils.GetValueBasedOnDomKey("Assigned", pickpreData as LinkedHashMap<String, String>)
            })!!
        }

        fun enableDisableSpinner(
            FieldName: String,
            enableDisable: Boolean,
            allViews: List<View>
        ) {
            // Visits the views in order and stops at the first select-type field whose name
            // matches, so only one field is changed even if several share a name.
            for (view in allViews) {
                // The check compares the simple class name reported by Utils.getClassName,
                // case-insensitively, against "TextInputLayout" rather than using an instanceof
                // test.
                if (Utils.getClassName(view.javaClass).equals(
                        "TextInputLayout",
                        ignoreCase = true
                    )
                ) {
                    val layout = view as TextInputLayout
                    if (layout.getEditText() != null) {
                        // A missing R.id.name tag turns into the string "null" through Kotlin's
                        // nullable toString, so such a field can only match a FieldName of "null".
                        val componentName =
                            layout.getEditText()!!.getTag(R.id.name).toString()
                        // Only fields tagged as "select" are considered, so a text field with the
                        // same name is never toggled.
                        if (layout.getEditText()!!.getTag(R.id.view_type).toString() == "select") {
                            // Both names are trimmed of leading and trailing characters at or
                            // below the space character before the exact, case-sensitive
                            // comparison.
                            if (FieldName.trim { it <= ' ' } == componentName.trim { it <= ' ' }) {
                                // The enabled state is set on the inner EditText, not on the
                                // TextInputLayout that wraps it.
                                layout.getEditText()!!.isEnabled = enableDisable
                                break
                            }
                        }
                    }
                }
            }
        }



        /**
         * FieldID serves twice: as the field name for the dropdown lookup in
         * getStatusFromReasonInProcess, and as the name of the view whose text gets replaced.
         */
        fun setStatusSpinnerValue(
            activity: Activity,
            selectedReason: String?,
            FieldID: String,
            allViews: List<View>
        ) {
            // A null reason leaves every view untouched and skips the status lookup entirely.
            if (selectedReason != null) {

                //get status for field according to the reason
                val status: String =
                    getStatusFromReasonInProcess(selectedReason, FieldID, activity)
                for (view in allViews) {
                    if (Utils.getClassName(view.javaClass).equals("TextInputLayout", ignoreCase = true)) {
                        val layout = view as TextInputLayout
                        if (layout.editText != null) {
                            val componentName = layout.editText!!.getTag(R.id.name).toString()

                            // As in enableDisableSpinner, only select-type EditTexts are eligible,
                            // matched by trimmed R.id.name against FieldID.
                            if (layout.editText!!.getTag(R.id.view_type).toString() == "select") {
                                if (FieldID.trim { it <= ' ' } == componentName.trim { it <= ' ' }) {
                                    // Writes whatever string Utils.GetValueBasedOnDomKey returned
                                    // for the chosen status key, then stops the search at this
                                    // first match.
                                    layout.editText!!.setText(status)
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
