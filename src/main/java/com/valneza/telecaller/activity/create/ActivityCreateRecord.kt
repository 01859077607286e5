/*
 * Builds the grid of record types a user can create. Module rows from DBDynamicForm are filtered
 * and given icons. They are then keyed by plural name, sorted on that plural and mapped back to
 * module names, with moduleNameList and moduleIconList kept aligned by index. When the
 * KEY_IS_ELICA_CRM flag is off, Import Prospect and WhatsApp tiles are inserted at the front. The
 * lists are copied into arrays for CreateRecordAdapter, which also gets importContact.
 * contactPermission and onActivityResult both dereference importContact, so it must be set in
 * onCreate first.
 */
package com.valneza.telecaller.activity.create

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.GridLayoutAnimationController
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.CreateRecordAdapter
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.ImportContact
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedList

class ActivityCreateRecord : AppCompatActivity() {
    private val moduleNameList: ArrayList<String> = ArrayList()
    private val moduleIconList: ArrayList<Any> = ArrayList()
    private var importContact: ImportContact? = null
    /**
     * Handed to redirectToDynamicCreate with each import result; this class only reads it.
     */
    var type = "None"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


            // Set before setContentView so the inflated layout uses the stored theme.
            setTheme(
                MySharedPreference.getInstance(this).getDataInt("Theme")
            )

        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_create_record)
        CheckConfig.applyStatusBarColor(this)
        UniversalSingletons.intercomLauncherVisibility(false, this)
        importContact = ImportContact().getInstance(this)
        // When the preference is on, FLAG_SECURE keeps the window content out of screenshots and
        // the recent-apps preview.
        if (MySharedPreference.getInstance(this).getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        val gridview1 = findViewById<GridView>(R.id.gridView1)
        val obj: DBDynamicForm = DBDynamicForm.getInstance(this)
        val tmpModuleList: ArrayList<HashMap<String, String>> = obj.getModuleNameAll(true)
        var map: HashMap<String, String>
        var module_name: String?
        for (a in tmpModuleList.indices) {
            map = tmpModuleList[a]
            // A row without a module_name key yields an empty name, which is not among the
            // excluded names below.
            module_name = if (map.containsKey("module_name")) {
                map["module_name"]
            } else {
                ""
            }
            if(module_name != null && (module_name != "User") && (module_name!= "EmailEvent") &&
                (module_name != "EmailRecipient") && (module_name!= "CheckList") && (module_name!= "OpportunityLineItem")
                && (module_name!= "QuotationLineItem") && (module_name != "Whatsapp") && (module_name != "Attendance")){
                // With the KEY_IS_ELICA_CRM flag on, Ticket and Task are hidden as well. Names and
                // icons are still added in pairs, so both lists stay index-aligned.
                if(MySharedPreference.getInstance(this).getBooleanData(Constant.KEY_IS_ELICA_CRM)){
                    if(module_name != "Ticket" && module_name != "Task") {
                        moduleNameList.add(module_name)
                        moduleIconList.add(
                            Utils.setFontAwesomeIcons(
                                module_name,
                                R.color.white,
                                this,
                                15
                            )
                        )}
                }else {
                    moduleNameList.add(module_name)
                    moduleIconList.add(
                        Utils.setFontAwesomeIcons(
                            module_name,
                            R.color.white,
                            this,
                            15
                        )
                    )
                }
            }
        }
        val unsorted: HashMap<Any, Any> = HashMap()
        for (i in moduleNameList.indices) {
            for (j in 0 until moduleIconList.size) {
                // Each icon is keyed by the module's plural name, looked up from its module name.
                // Modules that share a plural collapse into one entry, and the later icon wins.
                unsorted[obj.getModuleName(moduleNameList[i], "module_name", "module_plural")] =
                    moduleIconList[i]
            }
        }
        // The returned map iterates in ascending order of plural name, so the grid is alphabetical
        // by plural, not by module name.
        val sorted = sortByValue(unsorted)
        moduleNameList.clear()
        moduleIconList.clear()
        for (entry in sorted) {
            val key: Any = entry.key
            val value: Any = entry.value
            val moduleName = key.toString()
            // Maps the plural back to the module name so the adapter receives module names.
            moduleNameList.add(obj.getModuleName(moduleName, "module_plural", "module_name"))
            moduleIconList.add(value)
        }
        // The Import Prospect tile is offered only if Contact or Lead has a non-empty singular
        // name.
        val with_module_name =
            obj.getModuleName("Contact", "module_name", "module_singular").isNotEmpty() ||
                    obj.getModuleName("Lead", "module_name", "module_singular").isNotEmpty()
        if (with_module_name){
            if (!MySharedPreference.getInstance(this).getBooleanData(Constant.KEY_IS_ELICA_CRM)) {

                moduleNameList.add(0, "Import Prospect")
                moduleIconList.add(
                    0, IconicsDrawable(this).icon(FontAwesome.Icon.faw_reply)
                        .colorRes(R.color.white)
                        .sizeDp(15)
                )
            }
        }
        if (!MySharedPreference.getInstance(this).getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
            // WhatsApp goes second when any tile exists, otherwise first. For example, [Import
            // Prospect, Account] becomes [Import Prospect, WhatsApp, Account].
            if (1 <= moduleNameList.size && 1 <= moduleIconList.size) {
                moduleNameList.add(1, "WhatsApp")
                moduleIconList.add(
                    1, IconicsDrawable(this).icon(FontAwesome.Icon.faw_whatsapp)
                        .colorRes(R.color.white)
                        .sizeDp(15)
                )
            } else {
                moduleNameList.add(0, "WhatsApp")
                moduleIconList.add(
                    0, IconicsDrawable(this).icon(FontAwesome.Icon.faw_whatsapp)
                        .colorRes(R.color.white)
                        .sizeDp(15)
                )
            }
        }
        // Both arrays are sized from moduleNameList and filled by the same index, which relies on
        // the two lists having equal length.
        val moduleNameArray = arrayOfNulls<String>(moduleNameList.size)
        val moduleIconArray = arrayOfNulls<Any>(moduleNameList.size)
        for (index in moduleNameList.indices) {
            moduleNameArray[index] = moduleNameList[index]
            moduleIconArray[index] = moduleIconList[index]
        }
        gridview1.setAdapter(CreateRecordAdapter(this, moduleNameArray, moduleIconArray, importContact))
        val aniController = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in)
        val controller =
            GridLayoutAnimationController(aniController, 0.2f, 0.2f)
        gridview1.setLayoutAnimation(controller)
    }

    override fun onDestroy() {
        super.onDestroy()
        UniversalSingletons.intercomLauncherVisibility(true, this)
    }

    override fun onResume() {
        super.onResume()
        UniversalSingletons.intercomLauncherVisibility(false, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 178 that carries data is forwarded to
        // importContact, together with type.
        if (requestCode == 178 && resultCode == RESULT_OK) {
            if (data != null) {
                importContact!!.redirectToDynamicCreate(this, data, type)
            }
        }
    }

    /**
     * Requests the contact permissions through the activity result registry. If every permission
     * is granted, the import intent is launched. If any is denied, the rationale check is shown
     * for the map of results.
     */
    fun contactPermission(): Boolean {
        val askPermission: AskPermission = AskPermission.getInstance()
        val permissions = askPermission.returnPermissionArray(Constant.PERMISSION_CONTACT)
        askPermission.requestPermissions(
            this,
            permissions,
            activityResultRegistry
        ) { aBoolean: Map<String, Boolean> ->
            if (!aBoolean.containsValue(false)) {
                importContact!!.callImportContactIntent(this)
            } else {
                Utils.getArrayForRationalPermissionsCheck(this, aBoolean)
            }
        }
        // The grant result arrives later in the callback, so this call always returns false.
        return false
    }

    companion object {
        /**
         * Orders entries by the string form of their keys, not by their values. The result is a
         * LinkedHashMap, so iteration follows that order even though the declared type is HashMap.
         * For example, keys "Leads" and "Accounts" come out as Accounts, then Leads.
         */
        fun sortByValue(hm: HashMap<Any, Any>): HashMap<Any, Any> {
            // Create a list from elements of HashMap
            val list: MutableList<Map.Entry<Any, Any>> = LinkedList(hm.entries)

            // Sort the list by key
            Collections.sort(
                list,
                Comparator { o1: Map.Entry<Any, Any>, o2: Map.Entry<Any, Any> ->
                    val s1 = o1.key.toString()
                    val s2 = o2.key.toString()
                    s1.compareTo(s2)
                })

            // put data from sorted list to hashmap
            val temp = LinkedHashMap<Any, Any>()
            // Inserting in sorted order is what fixes the iteration order of the LinkedHashMap.
            for (aa in list) {
                temp[aa.key] = aa.value
            }
            return temp
        }
    }
}
