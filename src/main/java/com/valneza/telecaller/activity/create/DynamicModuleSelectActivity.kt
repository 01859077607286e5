/*
 * Shows a list of modules to choose from, built by matching a module-name-to-label map from
 * DBDynamicForm against the module rows it stores. The extras from the launching intent are kept
 * in fields and passed with each list entry to DynamicModuleListAdapter. Pressing back, from the
 * toolbar arrow or the system, returns those same extras with result code 1 and closes the screen.
 */
package com.valneza.telecaller.activity.create

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ListView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.DynamicModuleListAdapter
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.DynamicModuleList
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class DynamicModuleSelectActivity : AppCompatActivity() {
    /**
     * Filled once in onCreate and handed to the adapter by reference, so the adapter shows exactly
     * what the loop leaves in it.
     */
    private val moduleList: MutableList<DynamicModuleList?> =
        ArrayList()
    /**
     * Copied from the intent extras in onCreate and sent back by the back handler; nothing else in
     * this class writes them.
     */
    private var defaultModule: String? = null
    private var fieldId: String? = null
    private var fieldText: String? = null
    private var recordId: String? = null
    private var editTextID = 0
    private var fromModuleName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val myPreference =
            MySharedPreference.getInstance(this)
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(myPreference.getDataInt("Theme"))

        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_select_module_dynamic)

        val screenSecured = myPreference.getBooleanData("APP_SCREEN_SECURED")

        // FLAG_SECURE blocks screenshots and display on non-secure screens when the app preference
        // asks for it.
        if (screenSecured) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        val dbDynamicForm =
            DBDynamicForm.getInstance(this@DynamicModuleSelectActivity)

        val moduleListview = findViewById<ListView>(R.id.moduleList)

        CheckConfig.applyStatusBarColor(this@DynamicModuleSelectActivity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Select Module"
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(toolbar)

        val back_btn =
            IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white)
                .sizeDp(15)
        toolbar.navigationIcon = back_btn
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val resultIntent = Intent()
                    resultIntent.putExtra("name", fieldId)
                    resultIntent.putExtra("record_id", recordId)
                    resultIntent.putExtra("field_text", fieldText)
                    resultIntent.putExtra("module_name", defaultModule)
                    resultIntent.putExtra("editText_ID", editTextID)
                    // Result code 1 is a plain value, not RESULT_OK, so the caller must compare
                    // against 1.
                    setResult(1, resultIntent)
                    finish()
                }
            }
        )

        val intent = intent

        // Each extra defaults to "" when absent, but getStringExtra can still return null when the
        // key is present without a string value; only fromModuleName is reset to "" in that case.
        defaultModule = ""; if (intent.hasExtra("relate_module")) defaultModule =
            intent.getStringExtra("relate_module")

        fieldId = ""; if (intent.hasExtra("name")) fieldId = intent.getStringExtra("name")

        fieldText = ""; if (intent.hasExtra("field_text")) fieldText =
            intent.getStringExtra("field_text")

        recordId = ""; if (intent.hasExtra("record_id")) recordId =
            intent.getStringExtra("record_id")

        editTextID = 0; if (intent.hasExtra("editText_ID"))
            editTextID = intent.getIntExtra("editText_ID", 0)

        fromModuleName = ""; if (intent.hasExtra("module_name"))
            fromModuleName = intent.getStringExtra("module_name")
        if (fromModuleName == null) {
            fromModuleName = ""
        }

        var listType: String? = ""; if (intent.hasExtra("LIST_TYPE")) {
            listType = intent.getStringExtra("LIST_TYPE")
        }

        // Maps module name to label; the function-specific list is used only when the main one is
        // null or empty.
        var domListkey: MutableMap<String, String>? =
            dbDynamicForm.getDomListValueKey(Constant.FLEX_RELATE_DOM_LIST) as MutableMap<String, String>?

        if (domListkey.isNullOrEmpty()) {
            domListkey =
                dbDynamicForm.getDomListValueKey(Constant.FLEX_RELATE_DOM_LIST_FUNCTION) as MutableMap<String, String>?
        }

        val arrayList: ArrayList<HashMap<String, String>> =
            dbDynamicForm.getModuleNameAll(true)

        // Map keys are unique, so each module row matches at most one key and the list keeps the
        // row order of getModuleNameAll; a key with an empty label is skipped. Example: map
        // {Leads=Lead, Calls=""} with rows Leads, Calls, Notes gives one entry for Leads, and none
        // if the screen was opened from Leads.
        for (i in arrayList.indices) {

            val currentMap: Map<String, String> = arrayList[i]
            val module_name: String? = currentMap.getOrDefault("module_name", "")

            for (key: String in domListkey!!.keys) {

                if (domListkey[key] != "" && module_name != null && module_name == key) {
                    val dynamicModuleList = DynamicModuleList(
                        domListkey[key], key, recordId, fieldId, fieldText
                    )

                    // The entry is added and then taken out again on a case-sensitive name match,
                    // so an empty fromModuleName keeps every entry.
                    moduleList.add(dynamicModuleList)

                    // The module the picker was opened from is not offered as a target
                    if (fromModuleName!!.isNotEmpty() &&
                        fromModuleName.equals(module_name, ignoreCase = false)
                    ) {
                        moduleList.remove(dynamicModuleList)
                    }
                }
            }
        }

        // listType is "" when the LIST_TYPE extra was not supplied.
        val adapter = DynamicModuleListAdapter(
            this@DynamicModuleSelectActivity,
            moduleList,
            defaultModule,
            listType
        )

        moduleListview.adapter = adapter
    }
}
