/*
 * Lets the user choose which fields a dynamic list shows for each module, and in what order, then
 * save that choice or fall back to the layout's default fields. A spinner lists module plural
 * names from DBDynamicForm. Picking one maps the plural back to its module key and loads that
 * module's fields through Utils.GetFieldsList into a RecyclerView whose rows can be dragged and
 * filtered by the search box. Drag callbacks arrive in onMove, which reorders fieldsList in step
 * with the adapter. The toolbar's save and default items each confirm in a dialog, then store a
 * field list under the module key and, on success, close the activity.
 */
package com.valneza.telecaller.activity.dynamicList

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.util.Collections

/**
 * Acts as the DragRVTouchHelper listener, so the touch helper attached in onCreate reports row
 * moves to onMove.
 */
class ListViewFieldsConfiguration : AppCompatActivity(), DragRVTouchHelper.DragRVTouchHelperListener {

    private lateinit var dbDynamicForm: DBDynamicForm
    private lateinit var recyclerView: RecyclerView
    /**
     * Null until a module with at least one field is selected; each such selection replaces it
     * with a new adapter.
     */
    private var draggableAdapter: DraggableAdapter? = null
    private var modulesAdapter: ArrayAdapter<String>? = null
    private var selectedModuleName: String? = null
    /**
     * Module key of the current spinner choice, derived from the plural name; both menu actions
     * read it when saving.
     */
    var moduleNameKey: String? = null
    private val modulesList = ArrayList<String>()
    /**
     * Fields of the selected module; the same list object is handed to the adapter and reordered
     * in place by onMove.
     */
    private var fieldsList: ArrayList<FieldsList> = ArrayList()
    private lateinit var inputSearch: EditText
    private lateinit var tvEmpty: TextView
    private lateinit var flEmpty: FrameLayout
    private lateinit var myPreference: MySharedPreference
    private lateinit var lvMain: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The theme is set before setContentView so that the views inflated from the layout pick
        // it up.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_fields_selection)
        CheckConfig.applyStatusBarColor(this)

        dbDynamicForm = DBDynamicForm.getInstance(this)
        val dbHandler = DBHandler.getInstance(this)

        val spinner = findViewById<Spinner>(R.id.spinnerModule)
        recyclerView = findViewById(R.id.drag_recyclerview)
        inputSearch = findViewById(R.id.inputSearch)
        lvMain = findViewById(R.id.lvMain)
        tvEmpty = findViewById(R.id.tv_empty)
        flEmpty = findViewById(R.id.fl_empty)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.isNestedScrollingEnabled = false

        // drag directions: up and down, no swipe
        val callback = DragRVTouchHelper(this, 3, 0)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)

        // Used only to look up the user's start-screen module for the spinner's initial choice.
        val userId = myPreference.getData("LOGIN_USER_ID")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        inputSearch.hint=resources.getString(R.string.search_With_arg,"Fields")
        inputSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> //for soft keyboard search button
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search filter runs against the current adapter, if one has been created.
                draggableAdapter?.filter?.filter(inputSearch.text.toString())
                val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(inputSearch.windowToken, 0)
                return@OnEditorActionListener true
            } else {
                return@OnEditorActionListener false
            }
        })

        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // for filter
                draggableAdapter?.filter?.filter(inputSearch.text.toString())
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Only modules accepted by Utils.IsDynamicListModule are offered, and the spinner shows
        // their plural names. Entries whose name or plural value is null are skipped, and a
        // missing key counts as an empty string.
        val modulesData: List<Map<String, String?>> = dbDynamicForm.getModuleNameAll(true)
        for (i in modulesData.indices) {
            val module_name=if(modulesData[i].containsKey("module_name")) modulesData[i]["module_name"] else ""
            val module_plural=if(modulesData[i].containsKey("module_plural")) modulesData[i]["module_plural"] else ""
            if (module_name!=null && Utils.IsDynamicListModule(module_name)) {
                if (module_plural != null) {
                    modulesList.add(module_plural)
                }
            }
        }

        modulesAdapter = ArrayAdapter(this@ListViewFieldsConfiguration, android.R.layout.simple_spinner_item, modulesList)
        modulesAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = modulesAdapter

        // Preselects the user's start-screen module, stored as a module key, by converting it to
        // its plural name and finding that name's position in the spinner adapter.
        val landingModule = dbHandler.getRecordsStartScreen(userId)
        if (landingModule != null && !landingModule.equals("")) {
            val landingModuleName = dbDynamicForm.getModuleName(landingModule, "module_name", "module_plural")
            spinner.setSelection(modulesAdapter!!.getPosition(landingModuleName))
        }

        // The spinner reports its current choice here once it is laid out, so the preselected or
        // first module's fields load without any user action.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, v: View, position: Int, id: Long) {
                selectedModuleName = adapter.getItemAtPosition(position).toString()
                // Reverses the earlier lookup: plural name in, module_name key out.
                moduleNameKey = dbDynamicForm.getModuleName(selectedModuleName, "module_plural", "module_name")
                fieldsList = ArrayList()
                fieldsList = Utils.GetFieldsList(this@ListViewFieldsConfiguration, moduleNameKey)
                // Empties the previous module's adapter. When the new module has no fields, that
                // cleared adapter stays attached beneath the empty-state message.
                draggableAdapter?.clear()
                if (fieldsList.size > 0) {
                    flEmpty.visibility = View.GONE
                    setupRecyclerView(fieldsList)
                } else {
                    flEmpty.visibility = View.VISIBLE
                    tvEmpty.setText(R.string.no_layout_kept)
                    tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0)
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }

    }

    /**
     * Builds a new adapter over the given list on every call; the search listeners reach it
     * through draggableAdapter.
     */
    fun setupRecyclerView(list: ArrayList<FieldsList>) {
        draggableAdapter = DraggableAdapter(this,list)
        recyclerView.adapter = draggableAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.dynamic_list_menu, menu)
        val item = menu.findItem(R.id.save_list)
        val itemDefaultList = menu.findItem(R.id.default_list)
        item.setOnMenuItemClickListener {
            // Setting empty text fires the TextWatcher, which refilters the adapter with an empty
            // query before the confirmation dialog opens.
            inputSearch.setText("")
            AlertDialogCustom.showQuestionDialog(this@ListViewFieldsConfiguration,getString(R.string.yes),"Cancel",String.format(resources.getString(R.string.change_list_description), selectedModuleName),"",object :AlertDialogCustom.AlertDialogClickListener{
                override fun positiveClickListener() {
                    dynamicListFields(moduleNameKey)
                }

                override fun negativeClickListener() {
                    AlertDialogCustom.dismissDialog(this@ListViewFieldsConfiguration)
                }


            })
            // Returning false leaves the click unconsumed, so the framework still passes it on to
            // normal options-item handling.
            false
        }
        itemDefaultList.setOnMenuItemClickListener {
            AlertDialogCustom.showQuestionDialog(this,getString(R.string.yes),getString(R.string.no),getString(R.string.change_default_list_title),getString(R.string.change_default_list_desc),object: AlertDialogCustom.AlertDialogClickListener {
                override fun positiveClickListener() {
                    defaultListFields(moduleNameKey)
                    AlertDialogCustom.dismissDialog(this@ListViewFieldsConfiguration)
                    ToastMsgCustom.ShowSuccessMsg(this@ListViewFieldsConfiguration,getString(R.string.default_list_save))
                    // The default fields are stored and the screen closes without any check on the
                    // number of fields, unlike the save path.
                    finish()
                }

                override fun negativeClickListener() {
                    AlertDialogCustom.dismissDialog(this@ListViewFieldsConfiguration)
                }

            })
            false
        }
        return true
    }

    /**
     * Validates the adapter's selection and, if it passes, saves the selected field keys for the
     * module under KEY_DYNAMIC_LIST and closes the activity. Nothing happens while no adapter
     * exists.
     */
    fun dynamicListFields(moduleNameKey:String?){
        draggableAdapter?.let{
            if (it.getSelected().size > 0) {
                val selected = it.getSelected()
                var hashKey = HashMap<String, String>().keys
                var hashValue : MutableCollection<String> =  HashMap<String, String>().values
                // Each pass replaces the previous keys and values, so only the last map returned
                // by getSelected supplies the saved keys and the counted values.
                for (hash in selected) {
                    hashValue = hash.values
                    hashKey = hash.keys
                }
                val arrayKey = ArrayList(hashKey)
                val arrayValue = ArrayList(hashValue)

                // Counts from 2 up to the stored LISTVIEW_MAXIMUM_FIELDS pass, and a count equal
                // to the maximum slips past the inner check. With a maximum of 5: a count of 1
                // gives MIN_FIELD_ERROR, 3 or 5 saves, and 6 gives MAX_FIELD_ERROR.
                if (arrayValue.size >= myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") || arrayValue.size < 2) {
                    if (arrayValue.size != myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                        if (arrayValue.size < 2) {
                            Utils.GetFieldsErrorString(this@ListViewFieldsConfiguration, lvMain,"MIN_FIELD_ERROR")
                        } else if (arrayValue.size > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                            Utils.GetFieldsErrorString(this@ListViewFieldsConfiguration, lvMain,"MAX_FIELD_ERROR")
                        }
                        return
                    }
                }
                // Saves the keys, while the size checks above used the values of the same map.
                Utils.SaveListConfiguration(this@ListViewFieldsConfiguration,moduleNameKey,arrayKey,"KEY_DYNAMIC_LIST")
                AlertDialogCustom.dismissDialog(this@ListViewFieldsConfiguration)
                ToastMsgCustom.ShowSuccessMsg(this@ListViewFieldsConfiguration,getString(R.string.dynamic_list_save))
                finish()
            }
            else{
                // An adapter with nothing selected is treated the same as too few fields.
                Utils.GetFieldsErrorString(this@ListViewFieldsConfiguration, lvMain,"MIN_FIELD_ERROR")
            }
        }

    }

    /**
     * Restores the module's default columns by reading each field of its "list" layout in layout
     * order and saving the names under KEY_DEFAULT_LIST. A field with no name entry is stored as
     * an empty string.
     */
    fun defaultListFields(moduleNameKey:String?){
        val arrayValue = ArrayList<String>()
        val fields: ArrayList<Map<String, String>> = dbDynamicForm.getLayout(moduleNameKey, "list") as ArrayList<Map<String, String>>
        for (i in fields.indices) {
            val hash = fields[i] as HashMap<*,*>
            val name = if(hash.containsKey("name")) hash["name"]!!.toString() else ""
            // Index i always equals the current size, so this appends.
            arrayValue.add(i,name)
        }
        Utils.SaveListConfiguration(this@ListViewFieldsConfiguration,moduleNameKey,arrayValue,"KEY_DEFAULT_LIST")
    }

    /**
     * Moves an item one step at a time with adjacent swaps, notifying the adapter of each
     * single-step move so the rows animate along the path.
     */
    override fun onMove(originalPos: Int, newPos: Int) {
        if (originalPos < newPos) {
            // Dragging down, e.g. from 1 to 3, swaps 1 with 2 and then 2 with 3. The dragged item
            // ends at 3 and the items in between shift up by one.
            for (i in originalPos until newPos) {
                Collections.swap(fieldsList, i, i + 1)
                draggableAdapter!!.notifyItemMoved(i, i + 1)
            }
        } else if (originalPos > newPos) {
            if (newPos + 1 <= originalPos) {
                // Dragging up, e.g. from 3 to 1, swaps 3 with 2 and then 2 with 1. The item ends
                // at 1 and the others shift down by one.
                for (i in originalPos downTo newPos + 1) {
                    Collections.swap(fieldsList, i, i - 1)
                    draggableAdapter!!.notifyItemMoved(i, i - 1)
                }
            }
        }
    }
}
