/*
 * Supplies the data for an advanced search screen: the comparison operators allowed for a field's
 * view type, the option values for choice fields, and the table that stores a field. All functions
 * sit in the companion object, so callers use them without an instance. Operator and option maps
 * are LinkedHashMaps, whose insertion order is the display order. getListFromMap turns such a map
 * into a list of one-entry maps. Option values and table names come from the DBDynamicForm
 * instance.
 */
package com.valneza.telecaller.advanceSearch

import android.app.Activity
import android.content.Context
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils

class AdvanceSearchClassRoom {

    companion object{

        /**
         * Builds a new map from operator key to display label for the given view type. Types
         * matching no branch fall to the final branch.
         */
        fun getOperandsFromViewType(
            ViewType: String,
            relate_module: String?
        ): LinkedHashMap<String, String> {
            val mydata: LinkedHashMap<String, String>
            when (ViewType) {
                "text-relationship", "text", "comment" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["begins_with"] = "Begins With"
                    mydata["not_begins_with"] = "Not Begins With"
                    mydata["contains"] = "Contains"
                    mydata["not_contains"] = "Not Contains"
                    mydata["ends_with"] = "Ends With"
                    mydata["not_ends_with"] = "Not Ends With"
                    return mydata
                }
                "relate" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["contains"] = "Contains"

                    // The "User" match is case-sensitive. Any other module, or null, gets only the
                    // five base operators.
                    if (relate_module != null) {
                        if (relate_module == "User") {
                            mydata["IN"] = "Is One Of"
                            mydata["NOT IN"] = "Is Not One Of"
                        }
                    }
                    return mydata
                }
                "multi-email", "multi-phone", "address", "multi-address", "email", "phone" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["begins_with"] = "Begins With"
                    mydata["not_begins_with"] = "Not Begins With"
                    mydata["contains"] = "Contains"
                    mydata["not_contains"] = "Not Contains"
                    mydata["ends_with"] = "Ends With"
                    mydata["not_ends_with"] = "Not Ends With"
                    // Only multi-email gets the extra IN key, labelled Status rather than Is One
                    // Of. The other five types in this branch share the ten text operators.
                    if (ViewType == "multi-email") mydata["IN"] =
                        "Status"
                    return mydata
                }
                "number", "currency" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["<"] = "Less"
                    mydata["<="] = "Less Or Equal"
                    mydata[">"] = "Greater"
                    mydata[">="] = "Greater Or Equal"
                    mydata["BETWEEN"] = "Between"
                    mydata["NOT BETWEEN"] = "Not Between"
                    return mydata
                }
                "date", "datetime" -> {
                    // Date types use the contains and not_contains keys for Is and Is Not instead
                    // of = and !=. They then add range keys and relative-period keys such as TODAY
                    // or LAST 7 DAYS, for 28 entries in all.
                    mydata = LinkedHashMap()
                    mydata["contains"] = "Is"
                    mydata["not_contains"] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["<"] = "Less"
                    mydata["<="] = "Less Or Equal"
                    mydata[">"] = "Greater"
                    mydata[">="] = "Greater Or Equal"
                    mydata["BETWEEN"] = "Between"
                    mydata["NOT BETWEEN"] = "Not Between"
                    mydata["TODAY"] = "Today"
                    mydata["YESTERDAY"] = "Yesterday"
                    mydata["TOMORROW"] = "Tomorrow"
                    mydata["THIS YEAR"] = "This Year"
                    mydata["LAST YEAR"] = "Last Year"
                    mydata["NEXT YEAR"] = "Next Year"
                    mydata["THIS MONTH"] = "This Month"
                    mydata["LAST MONTH"] = "Last Month"
                    mydata["NEXT MONTH"] = "Next Month"
                    mydata["LAST 7 DAYS"] = "Last 7 Days"
                    mydata["NEXT 7 DAYS"] = "Next 7 Days"
                    mydata["LAST 30 DAYS"] = "Last 30 Days"
                    mydata["AFTER"] = "After"
                    mydata["BEFORE"] = "Before"
                    mydata["BEFORE TODAY"] = "Before Today"
                    mydata["AFTER TODAY"] = "After Today"
                    mydata["BEFORE 7 DAYS"] = "Before 7 Days"
                    mydata["AFTER 7 DAYS"] = "After 7 Days"
                    return mydata
                }
                "checkbox", "radio", "url" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    return mydata
                }
                "select" -> {
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["IN"] = "Is One Of"
                    mydata["NOT IN"] = "Is Not One Of"
                    return mydata
                }
                "team_relate" -> {
                    // team_relate labels = as Exact and IN as Any. It is the only type with
                    // at_least, and it has no != key.
                    mydata = LinkedHashMap()
                    mydata["="] = "Exact"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["IN"] = "Any"
                    mydata["at_least"] = "At Least"
                    return mydata
                }
                else -> {
                    // The default branch is the select operators with Contains added, seven
                    // entries in all.
                    mydata = LinkedHashMap()
                    mydata["="] = "Is"
                    mydata["!="] = "Is Not"
                    mydata["=''"] = "Is Empty"
                    mydata["!=''"] = "Is Not Empty"
                    mydata["IN"] = "Is One Of"
                    mydata["NOT IN"] = "Is Not One Of"
                    mydata["contains"] = "Contains"
                    return mydata
                }
            }
        }

        /**
         * Options are returned only when exactly one of optionsName and function is non-empty. If
         * both are set or both are empty, the result is an empty map.
         */
        fun getSpinnerData(
            activity: Activity?,
            optionsName: String,
            function: String
        ): LinkedHashMap<String, String> {
            val db: DBDynamicForm = DBDynamicForm.getInstance(activity)
            var spinner: LinkedHashMap<String, String> = LinkedHashMap()
            // Options come either from a named dom list or from the list mapped to a function
            if (optionsName.isNotEmpty() && function.isEmpty()) {
                // The literal name "undefined" counts as no list and keeps the empty map.
                if (optionsName != "undefined") spinner =
                    db.getDomListValueKey(optionsName)
            } else if (optionsName.isEmpty() && function.isNotEmpty()) {
                // The function is first mapped to an option list name by
                // Utils.GetFunctionToOptionName, and that name is then looked up as a dom list.
                val feature_name_ = Utils.GetFunctionToOptionName(function)
                spinner = db.getDomListValueKey(feature_name_)
            }
            return spinner
        }

        /**
         * Splits a map into a list of one-entry maps, in the map's order. For example,
         * {"=":"Is","!=":"Is Not"} becomes [{"=":"Is"},{"!=":"Is Not"}]. An empty map gives an
         * empty list.
         */
        fun getListFromMap(linkedHashMap: LinkedHashMap<String, String>): ArrayList<LinkedHashMap<String, String>>{
            val innerList = ArrayList<LinkedHashMap<String, String>>()

            for((key, value) in linkedHashMap){
                val temp = LinkedHashMap<String, String>()
                temp[key] = value
                innerList.add(temp)
            }
            return innerList
        }

        /**
         * Finds the table that stores a field. It looks up the field's layout definition by module
         * and field key with "name", takes the module's table name, and appends "_cstm" when the
         * field is custom. It returns an empty string when no definition is found.
         */
        fun getTableNameFromModuleName(context: Context?, selectedFieldBackEndKey: String?, moduleBackEndKey: String?): String {
            val db = DBDynamicForm.getInstance(context)
            val fieldLayoutDefs = db.getLayoutFieldDefForSpecificField(
                moduleBackEndKey,
                selectedFieldBackEndKey,
                "name"
            )
            var tablename = ""
            var is_custom = ""
            if (fieldLayoutDefs != null) {
                // Without an is_custom entry the field counts as non-custom, and the base table
                // name is kept. Example: table "leads" with is_custom "1" gives "leads_cstm".
                if (fieldLayoutDefs.containsKey("is_custom")) {
                    is_custom = fieldLayoutDefs["is_custom"].toString()
                }
                tablename = db.getLayoutTableName(moduleBackEndKey)
                if (is_custom == "1") tablename += "_cstm"
            }
            return tablename
        }

    }
}
