/*
 * Caches server-supplied form configuration in one SQLite file so screens can be built offline:
 * module lists, per-module layouts with their field definitions, dropdown option lists, field
 * dependencies, parent dropdowns, team data, selected team members and a phone block/allow list.
 * Writers take JSON payloads and store the nested parts as JSON text, mostly through
 * insertWithOnConflict with CONFLICT_REPLACE inside one transaction per batch, so a column
 * declared UNIQUE decides whether a row is replaced or added. Readers parse that text back into
 * HashMaps, lists or JSONArrays, and several join a view's ordered list of field names to the
 * module's field definitions by their "name" key. Callers share one helper through getInstance,
 * and createTable must run before insertCreateLayout because it sets the static table name that
 * method writes to.
 */
package com.valneza.telecaller.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens and versions the database; onCreate builds the fixed tables from the static CREATE
 * statements below, while createTable adds caller-named tables at run time.
 */
public class DBDynamicForm extends SQLiteOpenHelper {
    // Database Version
    private final static int DATABASE_VERSION = 1;
    private final static String DB_NAME = "tele_crm_dynamic_form.db";
    /**
     * These three tables share one schema; insertSelectedUserTeamJSON and the two selected-team
     * getters choose among them by the module strings "Dashboard", "attendance" and "Report".
     */
    private static final String TABLE_SELECTED_USERS_TEAM = "selected_users_team";
    private static final String TABLE_SELECTED_ATTENDANCE_USERS_TEAM = "selected_attendance_users_team";
    private static final String TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM = "selected_attendance_report_user_team";
    private static final String TABLE_BLOCK_LIST = "block_list_table";
    private static final String TABLE_MODULE_LIST_LAYOUT = "module_list";
    private static final String TABLE_USERS_TEAM = "users_team";
    private static final String TABLE_DROPDOWN_VALUE_LIST = "dropdown_value_list";
    private static final String TABLE_LAYOUT = "layout";
    private static final String TABLE_DASHBOARD = "dashboard";
    private static final String TABLE_TEAM_LIST = "active_team_list";
    private static final String TABLE_DYNAMIC_LIST_LAYOUT = "dynamic_list_layout";
    private static final String TABLE_STATUS_LEGEND = "status_legend";
    private static final String TABLE_CONVERT_LEAD_LAYOUT = "convertLead_fields";
    private static final String TABLE_DOM_LIST = "dom_list";
    private static final String TABLE_FILTER_LIST = "filter_list";
    private static final String TABLE_CALLWHITELIST = "TABLE_CALLWHITELIST";
    private static final String TABLE_PARENT_DROPDOWN = "parent_dropdown";
    private static final String TABLE_FIELD_DEPENDENCY = "field_dependency";
    private static final String TABLE_MULTI_INITIAL_FILTER = "multi_initial_filter";
    /**
     * The DOM enable CREATE statement, insertDomEnable and GetDomEnable spell the literal
     * "dom_enable"; this constant is only read by onUpgrade, so renaming it alone would not move
     * the table.
     */
    private static final String TABLE_DOM_ENABLE = "dom_enable";

    private static final String KEY_PHONE_NUMBER_FIELD = "phone_number_field";
    private static final String KEY_B_WLIST_FIELD = "b_wlist_field";
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_RESPONSE_JSON = "response_json";
    private static final String KEY_DROPDOWN_KEY = "dropdown_key";
    /**
     * The string is the column name stored on disk; a new value would only reach databases created
     * afterwards, because onCreate runs once per file.
     */
    private static final String KEY_DROPDOWN_VALUE = "fropdown_value";
    private static final String KEY_DATE_FIELD = "date_field";
    private static final String KEY_DROPDOWN_FIELD = "dropdown_field";
    private static final String KEY_DOM_NAME_FIELD = "dom_name";
    private static final String KEY_CURRENCY_FIELD = "currency_field";
    private static final String KEY_STATUS_KEY = "status_key";
    private static final String KEY_STATUS_LABEL = "status_label";
    private static final String KEY_STATUS_COLOR = "status_color";
    private static final String KEY_TEAM_ID = "team_id";
    private static final String KEY_TEAM_NAME = "team_name";
    private static final String KEY_TEAM_DESCRIPTION = "team_description";
    private static final String KEY_DOM_VALUE_FIELD = "dom_value";
    private static final String KEY_FIELD_NAME = "field_name";
    private static final String KEY_FIELD_VALUE = "field_value";
    private static final String KEY_FIELD_ID = "field_id";
    private static final String KEY_SELECTED_LIST = "selected_list";
    private static final String KEY_DOM_VALUES = "dom_values";
    private static final String KEY_SELECTED_TEAM_USER_ID = "selected_team_user_id";
    private static final String KEY_SELECTED_TEAM_ID = "selected_team_id";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_MODULE_TABLE_NAME = "table_name";
    /**
     * Doubles as the JSON key read from a module's layoutdefs in insertLayoutAll and as the view
     * name "list" in getLayout.
     */
    private static final String KEY_LIST_FIELD = "list";
    private static final String KEY_CONVERT_LEAD_FIELDS_LIST = "convert_Lead_field_list";
    /**
     * The column is "checkin_checkout", but insertLayoutAll reads its value from the JSON key
     * "checkin-checkout", while getLayout accepts the view name "checkin_checkout".
     */
    private static final String KEY_CHECKIN_CHECKOUT_FIELD = "checkin_checkout";
    private static final String KEY_FIELD_DEF_FIELD = "field_def";
    private static final String KEY_CONVERT_LEAD_FIELDS_DEF = "convert_Lead_field_def";
    private static final String KEY_EDIT_FIELD = "edit";
    private static final String KEY_DETAIL_FIELD = "detail";
    private static final String KEY_DE_DUPLICATION = "deduplication";
    private static final String KEY_MODULE_LABEL = "module_label";
    private static final String KEY_MODULE_VALIDATION_REQUIRED = "module_validation_required";
    private static final String KEY_MODULE_VALIDATION_ENABLE = "module_validation_enable";
    private static final String KEY_VIEW_TYPE ="view_type";
    private static final String KEY_LABEL_VALUE = "label_value";
    private static final String KEY_REQUIRED = "required";
    private static final String KEY_TYPE = "input_type";
    private static final String KEY_RELATE_MODULE = "relate_module";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_VIEW_PERMISSION = "view_permission";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";
    /**
     * Same text as KEY_DOM_NAME_FIELD, so both constants name one column.
     */
    private static final String KEY_DOM_NAME = "dom_name";
    private static final String KEY_DOM = "dom";
    private static final String KEY_TRIGGER_FIELD_NAME = "trigger_name";
    private static final String KEY_TRIGGER_FIELD_VALUE = "trigger_values";
    private static final String KEY_REQUIRED_FIELDS = "required_fields";
    private static final String KEY_DEPENDENT_FIELD_VALUES = "dependent_values";
    private static final String KEY_DEPENDENT_FIELD_NAME = "dependent_field_name";
    private static final String KEY_MULTI_INITIAL_FILTER = "multi_initial_filter";
    private static final String KEY_VALIDATING_FIELDS = "validating_fields";


    /**
     * Static, so one value is shared by every instance; it stays null until createTable runs, and
     * insertCreateLayout and FieldRequiredExists use whatever name was set last.
     */
    private static String TABLE_CREATE_LAYOUT;



    /**
     * Holds the shared helper created on the first getInstance call.
     */
    private static DBDynamicForm sInstance;

    public DBDynamicForm(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling first at once cannot create two helpers; the context
     * passed on that first call is the one the helper keeps, and contexts passed later are
     * ignored.
     */
    public static synchronized DBDynamicForm getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBDynamicForm(context);
        }
        return sInstance;
    }

    /**
     * Creates a field table under a caller-supplied name and makes it the target of
     * insertCreateLayout. The name is concatenated into the SQL unquoted, so it must be a valid
     * SQLite identifier; IF NOT EXISTS makes repeat calls harmless, and an existing table keeps
     * its old columns.
     */
    public void createTable(String layout_table){
        SQLiteDatabase db = this.getWritableDatabase();
        // Set before the SQL is built so the name is recorded even when the table already exists.
        TABLE_CREATE_LAYOUT  = layout_table;
        String CREATE_TABLE_LAYOUT = "CREATE TABLE IF NOT EXISTS " + TABLE_CREATE_LAYOUT  +
                "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_VIEW_TYPE + " TEXT,"
                + KEY_FIELD_ID + " TEXT,"
                + KEY_LABEL_VALUE + " TEXT,"
                + KEY_REQUIRED + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_RELATE_MODULE + " TEXT,"
                + KEY_VIEW_PERMISSION + " TEXT,"
                + KEY_OPTIONS + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_LAYOUT);
    }



    /**
     * Runs only when the database file is first created; tables made later by createTable are not
     * part of this list.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS and no table references another, so the order here
        // does not matter.
        db.execSQL(DASHBOARD_STATEMENT);
        db.execSQL(CALLWHITELIST_STATEMENT);
        db.execSQL(BLOCK_LIST_STATEMENT);
        db.execSQL(TABLE_LAYOUT_STATEMENT);
        db.execSQL(TABLE_DYNAMIC_LIST_LAYOUT_STATEMENT);
        db.execSQL(CREATE_TABLE_MODULE_LIST);
        db.execSQL(CONVERT_LEAD_FIELDS_STATEMENT);
        db.execSQL(DOM_LIST_STATEMENT);
        db.execSQL(DROPDOWN_STATEMENT);
        db.execSQL(FILTER_LIST_STATEMENT);
        db.execSQL(STATUS_LEGEND_STATEMENT);
        db.execSQL(TEAM_LIST_STATEMENT);
        db.execSQL(USERS_TEAM_STATEMENT);
        db.execSQL(SELECTED_USERS_TEAM_STATEMENT);
        db.execSQL(CREATE_TABLE_PARENT_DROPDOWN);
        db.execSQL(CREATE_TABLE_MULTI_INITIAL_FILTER);
        db.execSQL(CREATE_TABLE_FIELD_DEPENDENCY);
        db.execSQL(SELECTED_USERS_ATTENDANCE_TEAM_STATEMENT);
        db.execSQL(SELECTED_USERS_ATTENDANCE_REPORT_USERS_TEAM_STATEMENT);
        db.execSQL(CREATE_TABLE_DOM_ENABLE);
    }

    /**
     * Drops every fixed table and rebuilds them empty, so cached layouts and lists must be
     * downloaded again; tables made by createTable are not dropped here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DASHBOARD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLWHITELIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCK_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DYNAMIC_LIST_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_LIST_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DROPDOWN_VALUE_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILTER_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS_LEGEND);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEAM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_ATTENDANCE_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENT_DROPDOWN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD_DEPENDENCY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOM_ENABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTI_INITIAL_FILTER);


        onCreate(db);
    }

    // ------------------------ "block_list_table" table methods ----------------//

    public void insertBlockList(String PhoneNumber,String blist) {
        // phone_number_field is UNIQUE in this table, so CONFLICT_REPLACE swaps an existing
        // number's row for the new status instead of adding a second row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHONE_NUMBER_FIELD, PhoneNumber);
        values.put(KEY_B_WLIST_FIELD, blist);
        // Inserting Row
        db.insertWithOnConflict(TABLE_BLOCK_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Looks up a number's list status in up to three passes: the number as given, then the result
     * of UniversalSingletons' getLast10digit, then a LIKE match containing that result anywhere.
     * Returns the stored value of the last matching row, or "" when nothing matches.
     */
    public String getBlockList(String number) {
        String b_w_list = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BLOCK_LIST, new String[]{KEY_B_WLIST_FIELD},
                KEY_PHONE_NUMBER_FIELD + " = ? ", new String[]{number},
                null, null, null);
        // Each later pass runs only when the previous one found no row, so an exact match always
        // wins over the looser forms.
        if(cursor.getCount() == 0){
            cursor.close();
            // From here on the reassigned number is used for both the second exact query and the
            // LIKE pattern.
            number = UniversalSingletons.Companion.getLast10digit(number);
            cursor = db.query(TABLE_BLOCK_LIST, new String[]{KEY_B_WLIST_FIELD},
                    KEY_PHONE_NUMBER_FIELD + " = ? ", new String[]{number},
                    null, null, null);
            if(cursor.getCount() == 0){
                cursor.close();
                // The pattern "%" + number + "%" matches any stored number containing it; for
                // "12345" both "0012345" and "1234567" qualify, and % or _ inside the number act
                // as wildcards.
                cursor = db.query(TABLE_BLOCK_LIST, new String[]{KEY_B_WLIST_FIELD},
                        KEY_PHONE_NUMBER_FIELD + " LIKE ?", new String[]{"%" + number + "%"},
                        null, null, null);
            }
        }

        if (cursor != null) {
            cursor.moveToFirst();
            // If several rows match, the loop keeps overwriting, so the last row in cursor order
            // decides the result.
            while (cursor.isAfterLast() == false) {
                b_w_list = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return b_w_list;
    }

    // ------------------------ END "block_list_table" table methods ------------//

    // ------------------------ "DashBoard" table methods -----------------------//

    public ArrayList<HashMap<String, String>> getDashBoard() {
        // Returns one map per dashboard row keyed by the column names; rows come back in the
        // table's natural order because no ORDER BY is given.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> sortedDashBoard = new ArrayList<HashMap<String, String>>();
        // KEY_ID is selected but not copied into the maps.
        Cursor cursor = db.query(TABLE_DASHBOARD, new String[]{KEY_ID, KEY_MODULE_NAME, KEY_DATE_FIELD, KEY_DROPDOWN_FIELD, KEY_CURRENCY_FIELD},
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                HashMap<String, String> dashboard = new HashMap<String, String>();
                // A failing column read leaves that row's map partly filled, and it is still added
                // to the result.
                try {
                    dashboard.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                    dashboard.put(KEY_DATE_FIELD, cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE_FIELD)));
                    dashboard.put(KEY_DROPDOWN_FIELD, cursor.getString(cursor.getColumnIndexOrThrow(KEY_DROPDOWN_FIELD)));
                    dashboard.put(KEY_CURRENCY_FIELD, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENCY_FIELD)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sortedDashBoard.add(dashboard);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();

        return sortedDashBoard;
    }

    /**
     * Returns the module's stored deduplication array, or an empty JSONArray if the module has no
     * layout row or the text does not parse.
     */
    public JSONArray getDeduplicationFields(String moduleName) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray sortedLayout = new JSONArray();
        // The seventh argument of this query overload is ORDER BY, so "1" sorts by the first
        // selected column; module_name is UNIQUE in layout, so at most one row comes back anyway.
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_DE_DUPLICATION}, KEY_MODULE_NAME + "=?",
                new String[]{moduleName}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            JSONArray JSONLayout = null;

            try {

                // insertLayoutAll stores "" when the payload has no deduplication entry; new
                // JSONArray("") throws, the catch below swallows it and the empty array is
                // returned.
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DE_DUPLICATION)));
                sortedLayout = JSONLayout;

            } catch (JSONException e) {
                e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return sortedLayout;
    }

    /**
     * Writes one dashboard configuration per module, updating the existing row or inserting a new
     * one. Null date and dropdown fields become "", while a null currency field is stored as SQL
     * NULL.
     */
    public void updateDashBoard(String moduleName, String dateField, String dropDownField,String currencyField) {
        if(dateField == null){dateField = ""; }
        if(dropDownField == null){dropDownField = ""; }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MODULE_NAME, moduleName);
        values.put(KEY_DATE_FIELD, dateField);
        values.put(KEY_DROPDOWN_FIELD, dropDownField);
        values.put(KEY_CURRENCY_FIELD, currencyField);

        // An update keeps the row's id, whereas a REPLACE on the UNIQUE module_name would delete
        // the old row and insert a new one with a fresh id.
        if(DashBoardExists(moduleName))
        {
            db.update(TABLE_DASHBOARD,values, KEY_MODULE_NAME + " = ? ", new String[]{moduleName});
        }
        else {
            db.insertWithOnConflict(TABLE_DASHBOARD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Here the eighth argument is LIMIT, so at most one row is read; a null cursor is treated as
     * existing.
     */
    private boolean DashBoardExists(String moduleName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DASHBOARD, new String[]{KEY_MODULE_NAME},
                KEY_MODULE_NAME + " =?", new String[]{moduleName}, null, null, null, "1");
        boolean exists = (cursor != null);
        if (cursor != null) {
            exists = (cursor.getCount() > 0);
            cursor.close();
        }
        return exists;
    }

    /**
     * Removes the dashboard row for that module; a module with no row is a no-op.
     */
    public void deleteRowDashboard(String moduleName) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_DASHBOARD, KEY_MODULE_NAME + " =?", new String[]{moduleName});
    }

    //********************* END "DashBoard" table methods ************************************************

    // -------------------- Create Layout table "tableCreation data" methods -------------------------//

    public void insertCreateLayout(String view_type,String field_id,String label,String required,String relate_module,
                                   String view_permission,String options) {
        // Upserts one field description, keyed by field_id, into the table last named by
        // createTable; createTable must have run first so TABLE_CREATE_LAYOUT names a table.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VIEW_TYPE, view_type);
        values.put(KEY_FIELD_ID, field_id);
        values.put(KEY_LABEL_VALUE, label);
        values.put(KEY_REQUIRED, required);
        values.put(KEY_RELATE_MODULE, relate_module);
        values.put(KEY_VIEW_PERMISSION, view_permission);
        values.put(KEY_OPTIONS, options);

        // That table has no UNIQUE column besides id, so CONFLICT_REPLACE alone would never
        // replace anything; this existence check is what keeps one row per field_id.
        if(FieldRequiredExists(field_id))
        {
            db.update(TABLE_CREATE_LAYOUT, values, KEY_FIELD_ID + " = ? ", new String[]{field_id});
        }
        else {
            db.insertWithOnConflict(TABLE_CREATE_LAYOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Uses the LIMIT overload of query, so at most one row is read; true means some row in the
     * current createTable target has this field_id.
     */
    private boolean FieldRequiredExists(String field_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CREATE_LAYOUT, new String[]{KEY_FIELD_ID},
                KEY_FIELD_ID + " =?", new String[]{field_id}, null, null, null, "1");
        boolean exists = (cursor != null);
        if (cursor != null) {
            exists = (cursor.getCount() > 0);
            cursor.close();
        }
        return exists;
    }

    /**
     * Generic single-value lookup: reads column return_data from tableName where field_id equals
     * fieldId, returning "" if the table does not exist or no row matches. Both names go into the
     * SQL as given, so return_data must be a real column of that table; with several matching rows
     * the last one's value is returned.
     */
    public String getQueryResult(String tableName,String return_data,String fieldId){
        if (!TableExists(tableName)) return "";
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[]{return_data},KEY_FIELD_ID + "=?",
                new String[]{fieldId},null,null,null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                result = cursor.getString(0);

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Empties the table without dropping it, so its schema stays in place for later inserts.
     */
    public void deleteTable(String tableName){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName,null,null);
    }

    /**
     * Checks sqlite_master for a table of exactly this name using SQLite's default case-sensitive
     * text comparison; a null name or a null or closed database gives false.
     */
    public boolean TableExists(String trim) {
        SQLiteDatabase db =  this.getWritableDatabase();
        if (trim == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", trim});
        // COUNT(*) always returns one row, so this branch only guards against an unexpected empty
        // result.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    // -------------- END create layout table "tableCreation data" methods --------------------------//



    public int numberOfRows(String TABLE) {
        // Row count of any table; the long from queryNumEntries is narrowed to int, and an
        // SQLException such as a missing table yields 0.
        int numRows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE);
        } catch (SQLException e) {
            return 0;
        }
        return numRows;
    }

    /**
     * phone_number_field is UNIQUE, which is what lets insertBlockList, moveNumbers and
     * saveBlackWhiteList overwrite a number's status instead of adding rows.
     */
    private final static String BLOCK_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_BLOCK_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PHONE_NUMBER_FIELD + " TEXT UNIQUE,"
            + KEY_B_WLIST_FIELD + " TEXT"
            + ")";

    /**
     * module_name is UNIQUE, so there is one dashboard row per module.
     */
    private final static String DASHBOARD_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DASHBOARD
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_DATE_FIELD + " TEXT,"
            + KEY_DROPDOWN_FIELD + " TEXT,"
            + KEY_CURRENCY_FIELD + " TEXT"
            + ")";

    /**
     * No UNIQUE column, so rows are only ever added.
     */
    private final static String CALLWHITELIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_CALLWHITELIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_FIELD_NAME + " TEXT,"
            + KEY_FIELD_VALUE + " TEXT"
            + ")";

    /**
     * One row per module through the UNIQUE module_name. edit, detail, list and checkin_checkout
     * hold JSON arrays naming fields in display order, and field_def holds the JSON array of field
     * definitions those names are looked up in.
     */
    private static final String TABLE_LAYOUT_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_LAYOUT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_MODULE_TABLE_NAME + " TEXT,"
            + KEY_EDIT_FIELD + " TEXT,"
            + KEY_DETAIL_FIELD + " TEXT,"
            + KEY_LIST_FIELD + " TEXT,"
            + KEY_CHECKIN_CHECKOUT_FIELD + " TEXT,"
            + KEY_DE_DUPLICATION + " TEXT,"
            + KEY_FIELD_DEF_FIELD + " TEXT"
            + ")";
    /**
     * Per-module list column choice: list holds the chosen field names and field_def a copy of the
     * module's definitions taken when InsertDynamicListLayout ran.
     */
    private static final String TABLE_DYNAMIC_LIST_LAYOUT_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DYNAMIC_LIST_LAYOUT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_LIST_FIELD + " TEXT,"
            + KEY_FIELD_DEF_FIELD + " TEXT"
            + ")";
    /**
     * The module_singular, module_plural, route_name and export_rights columns are spelled as
     * literals here and in the module_list methods, so a rename must touch every one of them.
     */
    private static final String CREATE_TABLE_MODULE_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_MODULE_LIST_LAYOUT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + "module_singular TEXT,"
            + "module_plural TEXT,"
            + "route_name TEXT,"
            + "export_rights TEXT"
            + ")";
    /**
     * One row per module; the last two columns hold the layoutdefs and fielddefs arrays of the
     * convert-lead payload as JSON text.
     */
    private static final String CONVERT_LEAD_FIELDS_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_CONVERT_LEAD_LAYOUT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_MODULE_LABEL + " TEXT ,"
            + KEY_MODULE_VALIDATION_REQUIRED + " TEXT,"
            + KEY_MODULE_VALIDATION_ENABLE + " TEXT,"
            + KEY_CONVERT_LEAD_FIELDS_LIST + " TEXT,"
            + KEY_CONVERT_LEAD_FIELDS_DEF + " TEXT"
            + ")";

    /**
     * dom_name is not UNIQUE, so each insertDOMListAll call adds rows for names already stored
     * rather than replacing them.
     */
    private final static String DOM_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DOM_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_DOM_NAME + " TEXT,"
            + KEY_DOM_VALUE_FIELD + " TEXT"
            + ")";

    /**
     * dropdown_key is UNIQUE, one row per key.
     */
    private final static String DROPDOWN_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DROPDOWN_VALUE_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_DROPDOWN_KEY + " TEXT UNIQUE,"
            + KEY_DROPDOWN_VALUE + " TEXT,"
            + KEY_DOM_NAME + " TEXT"
            + ")";

    /**
     * field_id is UNIQUE, one filter row per field.
     */
    private final static String FILTER_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_FILTER_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_FIELD_ID + " TEXT UNIQUE,"
            + KEY_FIELD_NAME + " TEXT,"
            + KEY_DOM_NAME + " TEXT,"
            + KEY_DOM_VALUES + " TEXT,"
            + KEY_SELECTED_LIST + " TEXT"
            + ")";

    /**
     * status_key is UNIQUE, one legend row per status.
     */
    private final static String STATUS_LEGEND_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_STATUS_LEGEND
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_STATUS_KEY + " TEXT UNIQUE,"
            + KEY_STATUS_LABEL + " TEXT,"
            + KEY_STATUS_COLOR + " TEXT"
            + ")";

    /**
     * team_id is UNIQUE, so insertTeamsListAll replaces a team's row when the same id arrives
     * again.
     */
    private final static String TEAM_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_TEAM_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TEAM_ID + " TEXT UNIQUE,"
            + KEY_TEAM_NAME + " TEXT,"
            + KEY_TEAM_DESCRIPTION + " TEXT"
            + ")";

    /**
     * Only id is keyed, so every insertUserTeamJSON call adds another row.
     */
    private static final String USERS_TEAM_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS_TEAM
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_RESPONSE_JSON + " TEXT"
            + ")";

    /**
     * No UNIQUE column, so inserting the same team and user pair twice stores two rows, and both
     * appear in the selected-team getters.
     */
    private final static String SELECTED_USERS_TEAM_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_USERS_TEAM
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SELECTED_TEAM_ID + " TEXT,"
            + KEY_SELECTED_TEAM_USER_ID + " TEXT"
            + ")";

    private final static String SELECTED_USERS_ATTENDANCE_TEAM_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_ATTENDANCE_USERS_TEAM
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SELECTED_TEAM_ID + " TEXT,"
            + KEY_SELECTED_TEAM_USER_ID + " TEXT"
            + ")";

    private final static String SELECTED_USERS_ATTENDANCE_REPORT_USERS_TEAM_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SELECTED_TEAM_ID + " TEXT,"
            + KEY_SELECTED_TEAM_USER_ID + " TEXT"
            + ")";

    /**
     * dependent_values holds one JSON object of trigger value to allowed values, and
     * required_fields a JSON object of field name to trigger values.
     */
    private static final String CREATE_TABLE_PARENT_DROPDOWN = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PARENT_DROPDOWN
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_NAME + " TEXT,"
            + KEY_DEPENDENT_FIELD_NAME + " TEXT,"
            + KEY_DEPENDENT_FIELD_VALUES + " TEXT,"
            + KEY_REQUIRED_FIELDS + " TEXT"
            + ")";

    /**
     * No UNIQUE column, so repeated inserts for a module accumulate and get_multi_initial_filter
     * returns the last one read.
     */
    private static final String CREATE_TABLE_MULTI_INITIAL_FILTER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MULTI_INITIAL_FILTER
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT,"
            + KEY_MULTI_INITIAL_FILTER + " TEXT"
            + ")";

    /**
     * validating_fields holds a JSON array of objects with a "field_name" key; required_fields
     * holds a JSON array of field names.
     */
    private static final String CREATE_TABLE_FIELD_DEPENDENCY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FIELD_DEPENDENCY
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_VALUE + " TEXT,"
            + KEY_VALIDATING_FIELDS + " TEXT,"
            + KEY_REQUIRED_FIELDS + " TEXT"
            + ")";

    /**
     * The dom column holds a JSON array of objects with "dom_key" and "dom_value".
     */
    private final static String CREATE_TABLE_DOM_ENABLE = "CREATE TABLE IF NOT EXISTS dom_enable" +
            "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_MODULE_NAME + " TEXT,"
            + KEY_FIELD_NAME + " TEXT," + KEY_DOM_NAME + " TEXT,"
            + KEY_DOM + " TEXT" + ")";


    // ------------ "module_list" table methods-------------------------//

    public void insertModuleListLayout(JSONArray module_list) {
        // All modules are written in one transaction; a JSONException from any element skips
        // setTransactionSuccessful, so the whole batch is rolled back.
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            for (int i = 0; i < module_list.length(); i++) {
                JSONObject jsonObject = module_list.getJSONObject(i);

                // Missing keys fall back to "", so a module without module_name is stored under
                // the empty name.
                String module_plural = (jsonObject.has("module_plural")) ? jsonObject.getString("module_plural") : "";
                String module_singular = (jsonObject.has("module_singular")) ? jsonObject.getString("module_singular") : "";
                String route_name = (jsonObject.has("route_name")) ? jsonObject.getString("route_name") : "";
                String export_rights = (jsonObject.has("export_rights")) ? jsonObject.getString("export_rights") : "";
                String module_name = (jsonObject.has("module_name")) ? jsonObject.getString("module_name") : "";


                // Modules named exactly "Template" or "Report" are skipped and never reach
                // module_list.
                if(module_name.equals("Template") || module_name.equals("Report"))
                {

                }
                else {
                    ContentValues values = new ContentValues();
                    // Values are trimmed before storage; getModuleName trims its lookup value too,
                    // so both sides compare without surrounding spaces.
                    values.put("module_plural", module_plural.trim());
                    values.put("module_singular", module_singular.trim());
                    values.put(KEY_MODULE_NAME, module_name.trim());
                    values.put("route_name", route_name.trim());
                    values.put("export_rights", export_rights.trim());

                    // module_name is UNIQUE, so a module sent again replaces its earlier row.
                    db.insertWithOnConflict(TABLE_MODULE_LIST_LAYOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Translates between a module's name and its route in either direction: with key "module_name"
     * it returns the route_name of the row whose module_name equals deepLinkValue, and with key
     * "route_name" it returns that route's module_name. Any other key, or no match, returns "".
     */
    public String getDeepLinkRouteName(String key_route_name_key,String deepLinkValue) {

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        switch (key_route_name_key) {
            case KEY_MODULE_NAME:
                cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{"route_name"},
                        KEY_MODULE_NAME + "=?", new String[]{deepLinkValue}, null, null, null);
                return getModuleRouteNameFromCursor(cursor, "route_name");
            case "route_name":
                cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME},
                        "route_name=?", new String[]{deepLinkValue}, null, null, null);
                return getModuleRouteNameFromCursor(cursor, KEY_MODULE_NAME);
            default:
                break;
        }

        return "";
    }

    /**
     * Reads key_name from the first row of the cursor, or returns "" for an empty cursor or a
     * missing column.
     */
    private String getModuleRouteNameFromCursor(Cursor cursor, String key_name) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            try {
                return cursor.getString(cursor.getColumnIndexOrThrow(key_name));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Maps one module_list column to another: finds the row whose column methodName equals params
     * case-insensitively and returns its returnName column. The fixed entries listed below are
     * returned unchanged without a query. Null arguments become "", and since methodName and
     * returnName are spliced into SQL as column names, an unknown column makes the query throw.
     */
    public String getModuleName(String params, String methodName, String returnName) {

        if (params == null) {
            params = "";
        }

        if (methodName == null) {
            methodName = "";
        }

        if (returnName == null) {
            returnName = "";
        }

        String name = "";
        if(params.equals("dashboard") || params.equals("WhatsApp") || params.equals("General Videos")
                || params.equals(Constant.KEY_SIGN_OUT) || params.equals(Constant.KEY_ABOUT_US)
                || params.equals("Import Prospect") || params.equals("Recently viewed")
                || params.equals(Constant.KEY_SUPPORT_CHAT) || params.equals("Global Search")
                || params.equals(Constant.KEY_SETTINGS) || params.equals(Constant.KEY_CHECK_OUT_FROM)
                ||params.equals("Call Sync") || params.equals(Constant.KEY_PROPERTY_VIEW)
                || params.equals(Constant.KEY_OTHER) || params.equals(Constant.KEY_GENERIC) )
        {
            name = params;
        }
        else
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Example: params " Accounts ", methodName "module_plural" and returnName
            // "module_name" run WHERE module_plural=? COLLATE NOCASE with "Accounts" and return
            // the first row's module_name, or "" if none matches.
            Cursor cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{returnName},
                    methodName + "=? COLLATE NOCASE", new String[]{params.trim()},
                    null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                try {

                    String value = cursor.getString(cursor.getColumnIndexOrThrow(returnName));
                    // A NULL column leaves the result as "" instead of returning null.
                    if (value != null) {
                        name = value;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            if (cursor != null)
                cursor.close();
        }

        return name;
    }

    /**
     * Lists every module as a map of module_name, module_plural, module_singular and
     * export_rights. With the flag set rows are sorted by module_singular; otherwise no ORDER BY
     * is given and SQLite's natural order applies.
     */
    public ArrayList<HashMap<String, String>> getModuleNameAll(boolean Alphabetical_Order) {

        ArrayList<HashMap<String, String>> modulenameall = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if(Alphabetical_Order)
        {
            cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME,"module_plural","module_singular",
                            "export_rights"},
                    null, null, null,
                    null, "module_singular ASC");
        }
        else
        {
            cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME,"module_plural","module_singular",
                            "export_rights"},
                    null, null, null,
                    null, null);
        }

        if (cursor != null) {
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                HashMap<String, String> modulename = new HashMap<String, String>();
                try {
                    modulename.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                    modulename.put("module_plural", cursor.getString(cursor.getColumnIndexOrThrow("module_plural")));
                    modulename.put("module_singular", cursor.getString(cursor.getColumnIndexOrThrow("module_singular")));
                    modulename.put("export_rights", cursor.getString(cursor.getColumnIndexOrThrow("export_rights")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                modulenameall.add(modulename);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return modulenameall;
    }

    // ------------ END "module_list" table methods-------------------------//

    // ------------ "users_team" table methods-------------------------//

    public void insertUserTeamJSON(String response) {

        // Stores the raw team response text as a new row; the transaction wraps a single insert.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_RESPONSE_JSON, response);

            // Inserting Row
            db.insertWithOnConflict(TABLE_USERS_TEAM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one stored team response, or "" if none. The "1" is the ORDER BY argument, so when
     * several rows exist the one whose JSON text sorts first is returned.
     */
    public String getUserTeamList() {

        String userTeamListJSON = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_USERS_TEAM, new String[]{KEY_RESPONSE_JSON},
                null, null,
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                userTeamListJSON = cursor.getString(cursor.getColumnIndexOrThrow(KEY_RESPONSE_JSON));


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor != null)
            cursor.close();

        return userTeamListJSON;
    }

    // ------------ END "users_team" table methods-------------------------//

    // -------------- "selected_users_team" table methods-------------------//

    public void insertSelectedUserTeamJSON(String team_id, String team_user_id,String module_name) {

        // Records a selected team and user pair in the table for the given screen: "Dashboard",
        // "attendance" or "Report". Any other module name writes nothing, though the empty
        // transaction is still marked successful.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SELECTED_TEAM_ID, team_id);
            values.put(KEY_SELECTED_TEAM_USER_ID, team_user_id);

            // n carries the table choice from the name switch to the insert switch; -1 means no
            // table.
            int n = -1;
            switch (module_name)
            {
                case "Dashboard":
                    n=1;
                    break;
                case "attendance":
                    n=0;
                    break;
                case "Report":
                    n=2;
                    break;
                default:
                    break;
            }
            switch (n) {
                case 0:
                    db.insertWithOnConflict(TABLE_SELECTED_ATTENDANCE_USERS_TEAM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case 1:
                    db.insertWithOnConflict(TABLE_SELECTED_USERS_TEAM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case 2:
                    db.insertWithOnConflict(TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                default:
                    break;
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();

        }
    }

    /**
     * Groups every stored pair of the chosen screen's table into team id mapped to the list of its
     * user ids. Example: rows (T1,u1), (T2,u2), (T1,u3) give {T1=[u1,u3], T2=[u2]}. Values are
     * declared Object but are always ArrayList<String>, so callers cast them.
     */
    public LinkedHashMap<String, Object> getSelectedTeamList(String methodName) {

        LinkedHashMap<String, Object> teamList = new LinkedHashMap<>();
        ArrayList<String> userList = new ArrayList<>();
        String selectQuery;
        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();
        switch (methodName){
            case "Dashboard":
                selectQuery = TABLE_SELECTED_USERS_TEAM;
                break;
            case "attendance":
                selectQuery = TABLE_SELECTED_ATTENDANCE_USERS_TEAM;
                break;
            case "Report":
                selectQuery = TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM;
                break;
            default:
                selectQuery = "";
        }
        cursor = db.query(selectQuery, new String[]{KEY_SELECTED_TEAM_ID,KEY_SELECTED_TEAM_USER_ID}, null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            try {
                // A read failure on one row is printed and that row skipped; the loop carries on
                // with the next row.
                if(!teamList.containsKey(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_ID)))){
                    // A later row for a team already seen appends to that team's own list, even
                    // when rows are not contiguous. A LinkedHashMap keeps team order.
                    userList = new ArrayList<>();
                } else {
                    userList = (ArrayList<String>) teamList.get(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_ID)));
                }
                userList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_USER_ID)));
                teamList.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_ID)),userList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        return teamList;
    }

    /**
     * Returns the user ids stored for one team in the chosen screen's table, in row order with
     * duplicates kept; an unmatched team gives an empty list.
     */
    public ArrayList<String> getSelectedUserTeamList(String team_id_value,String methodName) {

        SQLiteDatabase db;
        Cursor cursor;

        String selectQuery;

        String teamId = team_id_value;

        db = this.getReadableDatabase();
        switch (methodName){
            case "Dashboard":
                selectQuery = TABLE_SELECTED_USERS_TEAM;
                break;
            case "attendance":
                selectQuery = TABLE_SELECTED_ATTENDANCE_USERS_TEAM;
                break;
            case "Report":
                selectQuery = TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM;
                break;
            default:
                selectQuery = "";
        }

        cursor = db.query(selectQuery, new String[]{KEY_SELECTED_TEAM_USER_ID}, KEY_SELECTED_TEAM_ID + "=?",
                new String[]{teamId}, null, null, null);
        cursor.moveToFirst();
        ArrayList<String> userList = new ArrayList<>();
        while (cursor.isAfterLast() == false) {
            try {
                userList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_USER_ID)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        return userList;
    }


// -------------- END "selected_users_team" table methods-------------------//

    // ----------- "convertLead_fields" table methods---------------//

    public void insertConvertLeadLayoutAll(JSONArray convert_lead) {

        // Stores one convert-lead layout per target module in a single transaction. module_name,
        // module_label, required, enable, layoutdefs and fielddefs are read with getString or
        // getJSONArray, so one element missing any of them throws and rolls back the whole batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONObject jsonObject;
            for (int i = 0; i < convert_lead.length(); i++) {
                jsonObject = convert_lead.getJSONObject(i);
                ContentValues values = new ContentValues();

                String module_name = jsonObject.getString("module_name");
                String module_label = jsonObject.getString("module_label");
                String module_required = jsonObject.getString("required");
                String module_enable = jsonObject.getString("enable");

                JSONArray layoutdefs = jsonObject.getJSONArray("layoutdefs");
                // A module is stored only when both arrays are non-empty; otherwise nothing is
                // written for it, and a row from an earlier run is left as it was.
                if (layoutdefs.length() > 0) {
                    // Duplicate and empty "field" entries are removed before saving, so
                    // getConvertLeadLayout sees each field once.
                    layoutdefs = CheckDuplicateField(layoutdefs);
                    JSONArray fielddefs = jsonObject.getJSONArray("fielddefs");

                    if (fielddefs.length() > 0) {
                        values.put(KEY_MODULE_NAME, module_name);
                        values.put(KEY_MODULE_LABEL, module_label);
                        values.put(KEY_MODULE_VALIDATION_REQUIRED, module_required);
                        values.put(KEY_MODULE_VALIDATION_ENABLE, module_enable);
                        values.put(KEY_CONVERT_LEAD_FIELDS_LIST, layoutdefs.toString());
                        values.put(KEY_CONVERT_LEAD_FIELDS_DEF, fielddefs.toString());

                        // Inserting Row
                        db.insertWithOnConflict(TABLE_CONVERT_LEAD_LAYOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Removes layout entries whose "field" is "" or already seen, keeping the first occurrence,
     * and returns the same array it was given after changing it in place. Example: fields a, b, a,
     * "", c mark indexes 2 and 3, leaving a, b, c.
     */
    private JSONArray CheckDuplicateField(JSONArray layoutdefs) {


        // If an entry is not an object or lacks "field", the exception fires before any removal,
        // so the array comes back unchanged.
        try {
            HashMap<Integer, String> hashArray = new HashMap<>();
            ArrayList<String> unique = new ArrayList<>();
            for (int i = 0; i < layoutdefs.length(); i++) {
                JSONObject jsonObject = layoutdefs.getJSONObject(i);
                String field = jsonObject.getString("field");
                if (!field.equals("") && !unique.contains(field)) {
                    unique.add(field);
                } else {
                    hashArray.put(i, field);
                }
            }
            if (hashArray.size() > 0) {
                // remove from the highest index down so earlier removals don't shift later ones
                List<Integer> indexes = new ArrayList<>(hashArray.keySet());
                Collections.sort(indexes, Collections.reverseOrder());
                for (int index : indexes) {
                    layoutdefs.remove(index);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return layoutdefs;
    }


    // --------END "convertLead_fields" table methods---------//

    // ------------ "active_team_list" table methods-------------------------//

    public void insertTeamsListAll(ArrayList<HashMap<String, String>> arrayListTeams) {
        // Writes all teams in one transaction; a team seen again replaces its row through the
        // UNIQUE team_id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < arrayListTeams.size(); i++) {

                ContentValues values = new ContentValues();

                // A missing or null "id", "name" or "description" is stored as "", so every team
                // without an id lands under the empty id and replaces the one before it.
                values.put(KEY_TEAM_ID, arrayListTeams.get(i).get("id") == null ? "" : arrayListTeams.get(i).get("id"));
                values.put(KEY_TEAM_NAME, arrayListTeams.get(i).get("name") == null ? "" : arrayListTeams.get(i).get("name"));
                String team_description = (arrayListTeams.get(i).get("description") == null ? "" : arrayListTeams.get(i).get("description"));
                values.put(KEY_TEAM_DESCRIPTION, team_description);

                db.insertWithOnConflict(TABLE_TEAM_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (Thread.currentThread().isInterrupted()) {
            }
        }
    }

    /**
     * Returns the stored name for a team id, or "" when the id is null, empty, the text "null", or
     * unknown. Double quotes are stripped first, so "\"42\"" is looked up as 42; team_id is
     * UNIQUE, so at most one row matches.
     */
    public String getTeamName(String team_id) {

        String teamName = "";

        if (team_id == null || team_id.isEmpty() || team_id.equals("null")) {

        } else {
            team_id = team_id.replaceAll("\"", "");

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_TEAM_LIST, new String[]{KEY_TEAM_ID, KEY_TEAM_NAME, KEY_TEAM_DESCRIPTION},
                    KEY_TEAM_ID + "=?", new String[]{team_id}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {
                    try {
                        teamName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_NAME));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        }

        return teamName;
    }

    /**
     * Returns every team as a map with "id" and "name"; the description column is read but not
     * included.
     */
    public List<Map<String, String>> getTeams() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TEAM_LIST, new String[]{KEY_TEAM_ID, KEY_TEAM_NAME, KEY_TEAM_DESCRIPTION},
                null, null, null, null, null);
        List<Map<String, String>> teamList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            String teamName = "";
            String teamId = "";
            while (cursor.isAfterLast() == false) {
                Map<String, String> team = new HashMap<>();
                try {
                    teamId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_ID));
                    teamName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                team.put("id", teamId);
                team.put("name", teamName);
                teamList.add(team);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return teamList;
    }

    // ------------ END "active_team_list" table methods-------------------------//

    // Returns the field definition whose name (or the given key) matches the requested field.
    public HashMap<String, Object> getLayoutFieldDefForSpecificField(String layout_Name, String Fetch_layout_field,
                                                                     String whichKeyForDatabase) {
        // Null arguments become "" so the query and equals calls below do not fail on them.
        if (layout_Name == null) {
            layout_Name = "";
        }
        if (Fetch_layout_field == null) {
            Fetch_layout_field = "";
        }
        HashMap<String, Object> fields = new HashMap<String, Object>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            JSONArray JSONLayout;
            try {

                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < JSONLayout.length(); i++) {
                    JSONObject data = JSONLayout.getJSONObject(i);
                    // With an empty key the match is on "name" and the loop does not stop, so
                    // later matching definitions overwrite keys of earlier ones; with a key given,
                    // the first definition whose value for that key equals Fetch_layout_field
                    // wins.
                    if (whichKeyForDatabase.isEmpty()) {
                        if (Fetch_layout_field.equals(data.get("name"))) {

                            Iterator<String> itr = data.keys();
                            while (itr.hasNext()) {
                                String key = itr.next();

                                // Every value is turned into text with String.valueOf, so nested
                                // arrays and objects come back as JSON strings and numbers as
                                // their decimal text.
                                String value = String.valueOf(data.get(key));
                                fields.put(key, value);
                            }
                        }
                    } else {
                        if (data.has(whichKeyForDatabase) && data.get(whichKeyForDatabase).equals(Fetch_layout_field)) {

                            Iterator<String> itr = data.keys();
                            while (itr.hasNext()) {
                                String key = itr.next();

                                String value = String.valueOf(data.get(key));
                                fields.put(key, value);
                            }
                            break;
                        } else {
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return fields;
    }


    // ----------- "layout" table methods for edit,detail,checkin_checkout methods---------------//

    public String getLayoutFieldAccess(String layout_Name, String Fetch_layout_field, String Which_field_return) {
        // Returns one property of one field definition as text: the value of Which_field_return in
        // the first definition whose "name" equals Fetch_layout_field, or "" when the module, the
        // field or the property is missing.
        String access = "";
        if (layout_Name == null) {
            layout_Name = "";
        }
        if (Fetch_layout_field == null) {
            Fetch_layout_field = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            JSONArray JSONLayout;
            try {

                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < JSONLayout.length(); i++) {
                    JSONObject data = JSONLayout.getJSONObject(i);
                    if (data.has("name") && data.get("name").equals(Fetch_layout_field)) {
                        if (data.has(Which_field_return)) {
                            // getString turns a non-string value such as true or 5 into its text
                            // form.
                            access = data.getString(Which_field_return);
                        }
                        break;
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (cursor != null)
            cursor.close();
        return access;
    }

    /**
     * Saves which fields a module's list shows. An existing row with a null or empty ListLayout is
     * deleted, an existing row otherwise is updated, and a missing row is inserted. The row also
     * stores a copy of the module's current layout field definitions, so later changes to layout
     * do not reach GetDynamicList until this runs again.
     */
    public void InsertDynamicListLayout(String ModuleName, String ListLayout) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE_NAME, ModuleName);
            values.put(KEY_LIST_FIELD, ListLayout);

            ArrayList<HashMap<String, Object>> FieldDef = getFieldDef(ModuleName);
            List<JSONObject> fieldDef = new ArrayList<>();
            for (HashMap<String, Object> hashMap : FieldDef) {
                // The maps hold the JSON values parsed from layout, so wrapping them back in
                // JSONObject keeps nested arrays as arrays in the stored text; an unknown module
                // stores "[]".
                fieldDef.add(new JSONObject(hashMap));
            }
            values.put(KEY_FIELD_DEF_FIELD, new JSONArray(fieldDef).toString());
            // When no row exists and ListLayout is empty, control reaches the insert branch and a
            // row with an empty list is stored.
            if (CheckListModuleIFExists(ModuleName) && (ListLayout == null || ListLayout.equals(""))) {
                db.delete(TABLE_DYNAMIC_LIST_LAYOUT, KEY_MODULE_NAME + " =?", new String[]{ModuleName});
            } else if (CheckListModuleIFExists(ModuleName)) {
                db.update(TABLE_DYNAMIC_LIST_LAYOUT, values, KEY_MODULE_NAME + " = ? ", new String[]{ModuleName});
            } else {
                db.insertWithOnConflict(TABLE_DYNAMIC_LIST_LAYOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same one-row existence check as DashBoardExists, against dynamic_list_layout.
     */
    private boolean CheckListModuleIFExists(String moduleName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_MODULE_NAME},
                KEY_MODULE_NAME + " =?", new String[]{moduleName}, null, null, null, "1");
        boolean exists = (cursor != null);
        if (cursor != null) {
            exists = (cursor.getCount() > 0);
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns the definitions of a module's chosen list fields in the chosen order, taken from the
     * field_def copy stored with the choice. Example: list ["phone","name"] with definitions for
     * name and phone returns the phone map, then the name map; names without a definition are left
     * out.
     */
    public ArrayList<HashMap<String, Object>> GetDynamicList(String ModuleName) {
        if (ModuleName == null) {
            ModuleName = "";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> fieldDefs = new ArrayList<>();

        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_LIST_FIELD, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{ModuleName}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();


            try {

                JSONArray JSONLayout;
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LIST_FIELD)));
                String fieldDefStr;
                fieldDefStr = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD));
                JSONArray fieldDef = new JSONArray(fieldDefStr);
                for (int i = 0; i < JSONLayout.length(); i++) {
                    for (int j = 0; j < fieldDef.length(); j++) {
                        // Every definition with an equal name is added, so two definitions sharing
                        // a name yield two entries; a definition without "name" throws and ends
                        // the parse, keeping the entries found so far.
                        if (fieldDef.getJSONObject(j).get("name").equals(JSONLayout.get(i))) {
                            JSONObject jsonObject = fieldDef.getJSONObject(j);
                            Iterator<String> keys = jsonObject.keys();
                            HashMap<String, Object> setData = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    setData.put(key, jsonObject.get(key));
                                } catch (JSONException ignored) {

                                }
                            }
                            fieldDefs.add(setData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return fieldDefs;
    }

    /**
     * Returns the chosen list field names, in order, that still have a definition in the module's
     * current layout field_def. Example: list ["a","x"] when only "a" is defined gives ["a"].
     */
    public ArrayList<String> GetDynamicListFields(String ModuleName) {
        if (ModuleName == null) {
            ModuleName = "";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_LIST_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{ModuleName}, null, null, "1");
        ArrayList<String> fieldDefs = new ArrayList<>();

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            try {

                JSONArray JSONLayout;
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LIST_FIELD)));

                // Definitions come from layout at call time, not from the copy stored in
                // dynamic_list_layout.
                ArrayList<HashMap<String, Object>> FieldDef = getFieldDef(ModuleName);

                List<JSONObject> fieldDef = new ArrayList<>();
                for (HashMap<String, Object> hashMap : FieldDef) {
                    fieldDef.add(new JSONObject(hashMap));
                }
                JSONArray MyFieldDef = new JSONArray(fieldDef);
                for (int i = 0; i < JSONLayout.length(); i++) {
                    for (int j = 0; j < MyFieldDef.length(); j++) {
                        if (MyFieldDef.getJSONObject(j).get("name").equals(JSONLayout.get(i))) {
                            fieldDefs.add(JSONLayout.get(i).toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return fieldDefs;
    }

    /**
     * Collects every module's chosen list names, filtered as in GetDynamicListFields, into one map
     * of module name to names and returns it as the only element of a list. An empty table gives
     * an empty list; a module whose text fails to parse is left out of the map.
     */
    public List<HashMap<String, ArrayList<String>>> getListConfigurations() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<HashMap<String, ArrayList<String>>> moduleFieldDefs = new ArrayList<>();
        HashMap<String, ArrayList<String>> singleModuleFieldDefs = new HashMap<>();
        ArrayList<String> fieldDefs = new ArrayList<>();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_MODULE_NAME, KEY_LIST_FIELD}, null,
                null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    fieldDefs = new ArrayList<>();
                    String moduleName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME));
                    JSONArray JSONLayout;
                    JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LIST_FIELD)));
                    ArrayList<HashMap<String, Object>> FieldDef = getFieldDef(moduleName);
                    List<JSONObject> fieldDef = new ArrayList<>();
                    for (HashMap<String, Object> hashMap : FieldDef) {
                        fieldDef.add(new JSONObject(hashMap));
                    }
                    // A module with no layout definitions maps to an empty list rather than being
                    // skipped.
                    if (fieldDef.size() > 0) {
                        JSONArray MyFieldDef = new JSONArray(fieldDef);
                        for (int i = 0; i < JSONLayout.length(); i++) {
                            for (int j = 0; j < MyFieldDef.length(); j++) {
                                if (MyFieldDef.getJSONObject(j).get("name").equals(JSONLayout.get(i))) {
                                    fieldDefs.add(JSONLayout.get(i).toString());
                                }
                            }
                        }
                    }
                    singleModuleFieldDefs.put(moduleName, fieldDefs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            moduleFieldDefs.add(singleModuleFieldDefs);
        }
        if (cursor != null)
            cursor.close();
        return moduleFieldDefs;
    }


// ******************* Dynamic Form List layout CODE ********************************************************************

    public HashMap<String, Object> getLayoutListFieldDef(String layout_Name, String Fetch_layout_field) {
        // Returns the definition whose "name" equals Fetch_layout_field from the module's layout
        // field_def, with values kept as parsed JSON types. Only the field_def column is read, and
        // if several definitions share the name the later ones overwrite keys of the earlier.
        if (layout_Name == null) {
            layout_Name = "";
        }
        if (Fetch_layout_field == null) {
            Fetch_layout_field = "";
        }

        HashMap<String, Object> fields = new HashMap<String, Object>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_LIST_FIELD, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                JSONArray JSONLayout;

                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));

                for (int i = 0; i < JSONLayout.length(); i++) {

                    if (JSONLayout.getJSONObject(i).get("name").equals(Fetch_layout_field)) {

                        JSONObject jsonObject = JSONLayout.getJSONObject(i);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                fields.put(key, jsonObject.get(key));
                            } catch (JSONException ignored) {

                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (cursor != null)
            cursor.close();
        return fields;
    }

    /**
     * Tells whether a field is shown in a module's list: the user's saved choice from
     * GetDynamicList is used when it has entries, otherwise the default "list" view from
     * getLayout.
     */
    public boolean getLayoutListFieldExists(String layout_Name, String Fetch_layout_field) {
        ArrayList<HashMap<String, Object>> layout;
        ArrayList<HashMap<String, Object>> dynamiclayout = GetDynamicList(layout_Name);
        if (dynamiclayout != null && dynamiclayout.size() > 0) {
            layout = new ArrayList<>(dynamiclayout);
        } else {
            layout = getLayout(layout_Name, "list");
        }


        for (int i = 0; i < layout.size(); i++) {
            String layoutName = "";

            if (layout.get(i).containsKey("name")) {
                // Entries without "name" compare as "", so they match only an empty field name.
                layoutName = String.valueOf(layout.get(i).get("name"));
            }

            if (Fetch_layout_field.equals(layoutName)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns every field definition of the module as a map of its JSON keys to parsed values, in
     * stored order; an unknown module or unparsable text gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getFieldDef(String layout_Name) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> fieldDefs = new ArrayList<>();

        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                JSONArray JSONLayout;

                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));

                for (int i = 0; i < JSONLayout.length(); i++) {

                    JSONObject jsonObject = JSONLayout.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    HashMap<String, Object> setData = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            setData.put(key, jsonObject.get(key));
                        } catch (JSONException ignored) {
                        }
                    }
                    fieldDefs.add(setData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return fieldDefs;
    }

    /**
     * Returns the table_name stored for a module's layout, or "" when the module has no layout
     * row.
     */
    public String getLayoutTableName(String layout_Name) {
        String tableName = "";
        if (layout_Name == null) {
            layout_Name = "";
        }
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_MODULE_TABLE_NAME}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                tableName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_TABLE_NAME));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return tableName;
    }

    /**
     * Builds a view of a module by joining the view's ordered name list with the field
     * definitions. The view is "edit", "detail", "list" or "checkin_checkout"; anything else
     * returns an empty list before querying. The result holds, in view order, the first definition
     * matching each name; for the "list" view only, names with no definition get a generated text
     * column instead.
     */
    public ArrayList<HashMap<String, Object>> getLayout(String layout_Name, String Fetch_layout_field) {
        if (layout_Name == null) {
            layout_Name = "";
        }
        if (Fetch_layout_field == null) {
            Fetch_layout_field = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> sortedLayout = new ArrayList<HashMap<String, Object>>();

        String column_name;
        switch (Fetch_layout_field) {
            case "edit":
                column_name = KEY_EDIT_FIELD;
                break;
            case "detail":
                column_name = KEY_DETAIL_FIELD;
                break;
            case "list":
                column_name = KEY_LIST_FIELD;
                break;
            case "checkin_checkout":
                column_name = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
            default:
                return sortedLayout;
        }

        // The module name is trimmed here, unlike in most other layout lookups.
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{column_name, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name.trim()}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                JSONArray JSONLayout;
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(column_name)));
                String FieldDefAll = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD));
                JSONArray FieldDefAllJ = new JSONArray(FieldDefAll);

                for (int i = 0; i < JSONLayout.length(); i++) {

                    // count records the outcome of the search below: it ends holding false when a
                    // definition matched, only true values when every definition was checked
                    // without a match, and stays empty when there are no definitions.
                    ArrayList<Boolean> count = new ArrayList<Boolean>();
                    String fieldname = JSONLayout.getString(i);
                    {


                        for (int k = 0; k < FieldDefAllJ.length(); k++) {
                            // Entries that are not objects are skipped like non-matching ones; an
                            // object without "name" throws and stops the whole build, keeping what
                            // was added so far.
                            if (!(FieldDefAllJ.get(k) instanceof JSONObject) || !FieldDefAllJ.getJSONObject(k).get("name").equals(fieldname)) {
                                count.add(true);
                                continue;
                            }
                            JSONObject jsonObject = FieldDefAllJ.getJSONObject(k);
                            Iterator<String> keys = jsonObject.keys();
                            HashMap<String, Object> setData = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    setData.put(key, jsonObject.get(key));
                                } catch (JSONException ignored) {

                                }
                            }
                            count.clear();
                            count.add(false);
                            sortedLayout.add(setData);
                            break;

                        }
                        // A placeholder is made only when the search ran and found nothing and the
                        // view is "list"; with zero definitions count is empty, so no placeholder
                        // is added.
                        if (!count.contains(true) || !Fetch_layout_field.equals("list")) {
                            continue;
                        }

                        HashMap<String, Object> setData = new HashMap<>();
                        String field_name;

                        try {
                            // Example: "first_name" becomes "First_name", then "First name". For
                            // "" substring throws, the catch falls back to "", and the label is
                            // empty.
                            fieldname = fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
                            fieldname = fieldname.replace("_", " ");
                            field_name = fieldname;
                        } catch (Exception e) {
                            field_name = fieldname.replace("_", " ");
                            e.printStackTrace();
                        }
                        // The original, unformatted name is compared, and only "sending_date" is
                        // typed as datetime.
                        if ("sending_date".equals(JSONLayout.getString(i))) {
                            setData.put("type", "datetime");
                        } else {
                            setData.put("type", "text");
                        }
                        setData.put("name", JSONLayout.getString(i));
                        setData.put("display_label", field_name);
                        setData.put("module", "");
                        setData.put("dom_name", "");
                        setData.put("function", "");

                        sortedLayout.add(setData);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return sortedLayout;
    }

    /**
     * Returns true as soon as any definition of the module has "name" equal to field_name, and
     * false otherwise or when the module or its text is missing.
     */
    public boolean CheckIfFieldDefExists(String layout_name, String field_name) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_name}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray JSONLayout;
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < JSONLayout.length(); i++) {
                    JSONObject jsonObject = JSONLayout.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            Object value = jsonObject.get(key);
                            if (key.equals("name")) {
                                if (value.equals(field_name)) {
                                    return true;
                                }

                            }

                        } catch (JSONException ignored) {

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return false;
    }

// *************** ENd Dynamic Form List layout CODE *********************************************************************

    public ArrayList<HashMap<String, Object>> getConvertLeadLayout(String layout_Name) {
        // Joins a module's convert-lead layoutdefs with its fielddefs by name, in layoutdefs
        // order, taking the first matching definition per entry. Each result map is that
        // definition plus "convert_lead_mapping", holding the entry's "mapping" or "" when absent.
        SQLiteDatabase db = this.getReadableDatabase();
        if (layout_Name == null) {
            layout_Name = "";
        }
        ArrayList<HashMap<String, Object>> sortedLayout = new ArrayList<HashMap<String, Object>>();

        Cursor cursor = db.query(TABLE_CONVERT_LEAD_LAYOUT, new String[]{KEY_CONVERT_LEAD_FIELDS_LIST, KEY_CONVERT_LEAD_FIELDS_DEF}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                JSONArray JSONLayout;
                JSONObject jsonObject;
                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_LIST)));
                String FieldDefAll = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_DEF));
                JSONArray FieldDefAllJ = new JSONArray(FieldDefAll);

                for (int i = 0; i < JSONLayout.length(); i++) {
                    jsonObject = JSONLayout.getJSONObject(i);
                    String fieldname = jsonObject.getString("field");

                    for (int j = 0; j < FieldDefAllJ.length(); j++) {
                        // A definition without "name", or a layout entry without "field", throws
                        // here and ends the join with the entries found so far.
                        if (!FieldDefAllJ.getJSONObject(j).getString("name").equals(fieldname)) {

                            continue;
                        }
                        JSONObject data = FieldDefAllJ.getJSONObject(j);
                        Iterator<String> itr = data.keys();
                        HashMap<String, Object> setData = new HashMap<String, Object>();
                        String mapping = (jsonObject.has("mapping")) ? jsonObject.getString("mapping") : "";
                        // Put before the definition's keys, so a definition that has its own
                        // "convert_lead_mapping" key overrides it.
                        setData.put("convert_lead_mapping", mapping);
                        while (itr.hasNext()) {
                            String key = itr.next();
                            try {
                                setData.put(key, data.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        sortedLayout.add(setData);
                        break;

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return sortedLayout;
    }

    // direct return field based
    public ArrayList<HashMap<String, Object>> getConvertLeadLayoutFieldBased() {
        // Returns each stored convert-lead row as raw strings, with the module name under "module"
        // and the other keys named as in the payload: "module_label", "required", "enable",
        // "layoutdefs" and "fielddefs".
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> sortedLayout = new ArrayList<HashMap<String, Object>>();

        Cursor cursor = db.query(TABLE_CONVERT_LEAD_LAYOUT, new String[]{KEY_MODULE_NAME, KEY_MODULE_LABEL, KEY_MODULE_VALIDATION_REQUIRED, KEY_MODULE_VALIDATION_ENABLE,
                        KEY_CONVERT_LEAD_FIELDS_LIST, KEY_CONVERT_LEAD_FIELDS_DEF},
                null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            HashMap<String, Object> dashboard = new HashMap<String, Object>();
            try {
                dashboard.put("module", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                dashboard.put("module_label", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_LABEL)));
                dashboard.put("required", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_VALIDATION_REQUIRED)));
                dashboard.put("enable", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_VALIDATION_ENABLE)));
                dashboard.put("layoutdefs", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_LIST)));
                dashboard.put("fielddefs", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_DEF)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            sortedLayout.add(dashboard);
        }
        cursor.close();


        return sortedLayout;
    }

    /**
     * Returns the filter text stored for a module, or "". When several rows exist for the module
     * the loop keeps overwriting, so the last row read is returned.
     */
    public String get_multi_initial_filter(String ModulName) {

        if (ModulName == null) {
            ModulName = "";
        }
        String filter = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_MULTI_INITIAL_FILTER,
                new String[]{KEY_MULTI_INITIAL_FILTER},
                KEY_MODULE_NAME + "=?",
                new String[]{ModulName},
                null, null, null);

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                filter = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MULTI_INITIAL_FILTER));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return filter;
    }

    /**
     * Stores each module's initial filter array as JSON text in one transaction. A missing module
     * name becomes "", a missing or non-array filter becomes "", and any other exception rolls
     * back the batch.
     */
    public void insert_multi_initial_filter(JSONArray initial_filter) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();


        try {

            for (int i = 0; i < initial_filter.length(); i++) {
                ContentValues values = new ContentValues();

                String module_name = "";
                try {
                    module_name = initial_filter.getJSONObject(i).getString(KEY_MODULE_NAME);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String module_files = "";
                try {
                    module_files = String.valueOf(initial_filter.getJSONObject(i).getJSONArray(KEY_MULTI_INITIAL_FILTER));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Empty filters are not stored: "" from a failed read, "{}" and "[{}]", the text
                // of an array holding one empty object. Any other array text, including "[]", is
                // inserted.
                if (module_files.isEmpty() || module_files.equals("{}") || module_files.equals("[{}]")) {

                } else {
                    values.put(KEY_MODULE_NAME, module_name);
                    values.put(KEY_MULTI_INITIAL_FILTER, module_files);
                    db.insertWithOnConflict(TABLE_MULTI_INITIAL_FILTER, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores one layout row per module in one transaction, replacing an earlier row through the
     * UNIQUE module_name. Each key is read in its own try, so a missing key stores "" for that
     * column instead of losing the module or the batch.
     */
    public void insertLayoutAll(JSONArray other_layout) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < other_layout.length(); i++) {
                ContentValues values = new ContentValues();
                String module_name = "";
                try {
                    module_name = other_layout.getJSONObject(i).getString("module_name");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String table_name = "";
                try {
                    table_name = other_layout.getJSONObject(i).getString("table_name");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String edit = "";
                String detail = "";
                String list = "";
                String cinCo = "";
                String deduplication_data = "";

                try {
                    // Android's getString converts a non-string value to its text, so array values
                    // under these keys are stored as JSON text, which getLayout and the quotation
                    // readers parse back; a missing layoutdefs object leaves all five columns "".
                    JSONObject layoutdefs = other_layout.getJSONObject(i).getJSONObject("layoutdefs");

                    if (layoutdefs.has(KEY_DETAIL_FIELD)) {
                        detail = layoutdefs.getString(KEY_DETAIL_FIELD);
                    }

                    if (layoutdefs.has(KEY_EDIT_FIELD)) {
                        edit = layoutdefs.getString(KEY_EDIT_FIELD);
                    }

                    if (layoutdefs.has(KEY_LIST_FIELD)) {
                        list = layoutdefs.getString(KEY_LIST_FIELD);
                    }

                    if (layoutdefs.has("checkin-checkout")) {
                        cinCo = layoutdefs.getString("checkin-checkout");
                    }

                    if (layoutdefs.has("deduplication")) {
                        deduplication_data = layoutdefs.optString("deduplication");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fielddefs = "";
                try {
                    fielddefs = other_layout.getJSONObject(i).getString("fielddefs");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                values.put(KEY_MODULE_NAME, module_name);
                values.put(KEY_MODULE_TABLE_NAME, table_name);
                values.put(KEY_EDIT_FIELD, edit);
                values.put(KEY_DETAIL_FIELD, detail);
                values.put(KEY_LIST_FIELD, list);
                values.put(KEY_CHECKIN_CHECKOUT_FIELD, cinCo);
                // fielddefs is likewise stored as the JSON text of the array.
                values.put(KEY_FIELD_DEF_FIELD, fielddefs);
                values.put(KEY_DE_DUPLICATION, deduplication_data);

                db.insertWithOnConflict(TABLE_LAYOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns export_rights from the module's module_list row, or "" when the module has no row.
     */
    public String getRights(String module_name) {
        if (module_name == null) {
            module_name = "";
        }

        String rights = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{"export_rights"},
                KEY_MODULE_NAME + "=?", new String[]{module_name},
                null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                rights = cursor.getString(cursor.getColumnIndexOrThrow("export_rights"));

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        if (cursor != null)
            cursor.close();

        return rights;
    }

    // ------------ "block_list_table" table methods-------------------------//

    public void moveNumbers(ArrayList<String> contacts, String status) {

        // Sets one status for every listed number in one transaction. Because phone_number_field
        // is UNIQUE, a number already stored has its old row deleted and a new one inserted, so
        // its id changes.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String contact : contacts) {
                ContentValues values = new ContentValues();
                values.put(KEY_PHONE_NUMBER_FIELD, contact);
                values.put(KEY_B_WLIST_FIELD, status);
                // Inserting Row
                db.insertWithOnConflict(TABLE_BLOCK_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes rows whose number equals each contact exactly; unlike getBlockList no shortened or
     * partial match is tried.
     */
    public void deleteNumbers(ArrayList<String> contacts) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String contact : contacts) {
                db.delete(TABLE_BLOCK_LIST, KEY_PHONE_NUMBER_FIELD + " =?", new String[]{contact});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lists every stored number with its status under "category" and a "selected" flag set to
     * "false".
     */
    public ArrayList<LinkedHashMap<String, String>> getAllNumbers() {
        ArrayList<LinkedHashMap<String, String>> contactList = new ArrayList<LinkedHashMap<String, String>>();
        SQLiteDatabase db;
        Cursor cursor;
        db = this.getReadableDatabase();

        cursor = db.query(TABLE_BLOCK_LIST, new String[]{KEY_PHONE_NUMBER_FIELD, KEY_B_WLIST_FIELD},
                null, null, null,
                null, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LinkedHashMap<String, String> contact = new LinkedHashMap<String, String>();
            try {
                contact.put("number", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE_NUMBER_FIELD)));
                contact.put("category", cursor.getString(cursor.getColumnIndexOrThrow(KEY_B_WLIST_FIELD)));
                contact.put("selected", "false");

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            contactList.add(contact);
        }
        cursor.close();

        return contactList;
    }

    /**
     * Marks blackList numbers "0" and whiteList numbers "1" in one transaction, skipping empty
     * strings. The white list is written second, so a number in both lists ends as "1".
     */
    public void saveBlackWhiteList(List<String> blackList, List<String> whiteList) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            for (String phone_number : blackList) {
                if (!phone_number.equals(""))
                {  // Inserting Row
                    ContentValues values = new ContentValues();
                    values.put(KEY_PHONE_NUMBER_FIELD, phone_number);
                    values.put(KEY_B_WLIST_FIELD, "0");
                    db.insertWithOnConflict(TABLE_BLOCK_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }

            }

            for (String phone_number : whiteList) {
                if (!phone_number.equals(""))
                {
                    ContentValues values = new ContentValues();
                    values.put(KEY_PHONE_NUMBER_FIELD, phone_number);
                    values.put(KEY_B_WLIST_FIELD, "1");
                    db.insertWithOnConflict(TABLE_BLOCK_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }

            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    // ----------- END "block_list_table" table methods---------------//

    //DOM list control methods

    public void insertDOMListAll(JSONObject jsonObject) {

        // Writes one dom_list row per key of the object, with the key as dom_name and its array as
        // text, all in one transaction; an empty object writes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            if (jsonObject.length() > 0) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    ContentValues values = new ContentValues();

                    String DOM_name_key = keys.next();
                    // A key whose value is not an array yields null here, stored as the text
                    // "null", which getDomListValueKey later fails to parse and returns as an
                    // empty map.
                    JSONArray DOM_value_key = jsonObject.optJSONArray(DOM_name_key);

                    values.put(KEY_DOM_NAME, DOM_name_key);
                    values.put(KEY_DOM_VALUE_FIELD, String.valueOf(DOM_value_key));

                    // Inserting Row
                    db.insertWithOnConflict(TABLE_DOM_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a dropdown's options as key to label, in stored order, for a dom name matched
     * case-insensitively. Each array element is an object whose first key is the option key.
     * Example: [{"a":"Alpha"},{"b":"Beta"}] gives {a=Alpha, b=Beta}; an element with no keys
     * throws and keeps the options read before it.
     */
    public LinkedHashMap<String, String> getDomListValueKey(String DOM_name_value) {
        LinkedHashMap<String, String> SortedDOMListValueKey = new LinkedHashMap<>();

        if (DOM_name_value == null) {
            DOM_name_value = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // "1" is the ORDER BY argument; with several rows for one name, the first by dom_value
        // text is used.
        Cursor cursor = db.query(TABLE_DOM_LIST, new String[]{KEY_DOM_VALUE_FIELD}, KEY_DOM_NAME + "=? COLLATE NOCASE",
                new String[]{DOM_name_value}, null, null, "1");
        if (cursor != null && cursor.getCount() != 0) {

            cursor.moveToFirst();

            try {

                JSONArray JSONLayout;

                JSONLayout = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOM_VALUE_FIELD)));

                for (int i = 0; i < JSONLayout.length(); i++) {

                    JSONObject jsonObject = JSONLayout.getJSONObject(i);
                    Iterator<String> keySet = jsonObject.keys();
                    // Only the first key of each element is read; other keys in the same object
                    // are ignored.
                    String key_Name = keySet.next();
                    String value = jsonObject.getString(key_Name);
                    SortedDOMListValueKey.put(key_Name, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return SortedDOMListValueKey;
    }

    // ------------ "field_dependency" table methods-------------------------//

    public void insertFieldDependency(JSONArray field_dependency) {

        // Stores one dependency row per entry in one transaction. Missing "key", "trigger" or
        // "module_name" become "" and missing "values" or "fields_required" become "[]"; a present
        // but non-array "values" throws and rolls back the batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            JSONObject jsonObject;
            for (int i = 0; i < field_dependency.length(); i++) {
                jsonObject = field_dependency.getJSONObject(i);
                String trigger_value_Key = (jsonObject.has("key")) ? jsonObject.getString("key") : "";

                String trigger_field_name = (jsonObject.has("trigger")) ? jsonObject.getString("trigger") : "";

                String module_name = (jsonObject.has("module_name")) ? jsonObject.getString("module_name") : "";
                JSONArray trigger_values = (jsonObject.has("values")) ? jsonObject.getJSONArray("values") : new JSONArray();
                JSONArray fields_required = (jsonObject.has("fields_required")) ? jsonObject.getJSONArray("fields_required") : new JSONArray();

                ContentValues values = new ContentValues();
                values.put(KEY_TRIGGER_FIELD_NAME, trigger_field_name);
                values.put(KEY_TRIGGER_FIELD_VALUE, trigger_value_Key);
                values.put(KEY_MODULE_NAME, module_name);
                values.put(KEY_VALIDATING_FIELDS, String.valueOf(trigger_values));
                values.put(KEY_REQUIRED_FIELDS, String.valueOf(fields_required));
                db.insertWithOnConflict(TABLE_FIELD_DEPENDENCY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every dependency row whose module, trigger field and trigger value all match
     * exactly, as maps of the stored strings.
     */
    public ArrayList<HashMap<String, String>> GetFieldDependencies(String ModuleName, String TriggerFieldName, String TriggerFieldValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> sortedLayout = new ArrayList<HashMap<String, String>>();

        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_TRIGGER_FIELD_VALUE, KEY_VALIDATING_FIELDS, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=? AND " + KEY_TRIGGER_FIELD_VALUE + "=?",
                new String[]{ModuleName, TriggerFieldName, TriggerFieldValue},
                null, null, null);
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            HashMap<String, String> dashboard = new HashMap<String, String>();
            try {
                dashboard.put("trigger_field_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRIGGER_FIELD_NAME)));
                dashboard.put("trigger_field_value", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRIGGER_FIELD_VALUE)));
                dashboard.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                dashboard.put("validate_fields", cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALIDATING_FIELDS)));
                dashboard.put("fields_required", cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQUIRED_FIELDS)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            sortedLayout.add(dashboard);
        }
        cursor.close();
        return sortedLayout;
    }

    // ------------ END "field_dependency" table methods-------------------------//

    // ------------ Start "parent_dropdown" table methods-------------------------//

    public void insertParentDropDowns(JSONArray parent_DropDownsArray) {
        // Stores parent dropdown rules in one transaction, one row per entry; a JSONException
        // rolls back the batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONObject jsonObject;
            for (int i = 0; i < parent_DropDownsArray.length(); i++) {
                jsonObject = parent_DropDownsArray.getJSONObject(i);

                JSONArray dependent_field_Values = jsonObject.optJSONArray("values");
                JSONObject fields_required = jsonObject.optJSONObject("fields_required");

                String module_name = (jsonObject.has("module_name")) ? jsonObject.getString("module_name") : "";
                String trigger_field_name = (jsonObject.has("trigger")) ? jsonObject.getString("trigger") : "";
                String dependent_field_name = (jsonObject.has("field_name")) ? jsonObject.getString("field_name") : "";
                String dependent_values = "";
                // The loop overwrites dependent_values on each element, so only the last object of
                // "values" is stored. Example: [{"A":["x"]},{"B":["y"]}] stores {"B":["y"]}; a
                // missing or empty array stores "".
                if (dependent_field_Values != null && dependent_field_Values.length() > 0) {
                    for (int zz = 0; zz < dependent_field_Values.length(); zz++) {
                        JSONObject dependentObject = dependent_field_Values.getJSONObject(zz);
                        dependent_values = String.valueOf(dependentObject);
                    }
                }

                ContentValues values = new ContentValues();
                values.put(KEY_DEPENDENT_FIELD_VALUES, dependent_values);
                values.put(KEY_MODULE_NAME, module_name);
                values.put(KEY_TRIGGER_FIELD_NAME, trigger_field_name);
                values.put(KEY_DEPENDENT_FIELD_NAME, dependent_field_name);
                // A missing or non-object fields_required is null here and is stored as the text
                // "null".
                values.put(KEY_REQUIRED_FIELDS, String.valueOf(fields_required));
                db.insertWithOnConflict(TABLE_PARENT_DROPDOWN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns all parent dropdown rows for a module and trigger field; the trigger name is
     * trimmed, the module name is not.
     */
    public ArrayList<HashMap<String, String>> GetParentDropDowns(String ModuleName, String TriggerFieldName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> sortedLayout = new ArrayList<HashMap<String, String>>();

        Cursor cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                        KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{ModuleName, TriggerFieldName.trim()},
                null, null, null);
        cursor.getCount();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            HashMap<String, String> dashboard = new HashMap<String, String>();
            try {
                dashboard.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                dashboard.put(KEY_DEPENDENT_FIELD_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_NAME)));
                dashboard.put("trigger_field_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRIGGER_FIELD_NAME)));
                dashboard.put(KEY_DEPENDENT_FIELD_VALUES, cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_VALUES)));
                dashboard.put("fields_required", cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQUIRED_FIELDS)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            sortedLayout.add(dashboard);
        }
        cursor.close();
        return sortedLayout;
    }

    /**
     * Returns false if the field is the dependent field of any parent dropdown rule in the module,
     * or is listed as a "field_name" in any field dependency of the module; true otherwise.
     * Example: a dependency whose validating_fields contain {"field_name":"city"} makes "city"
     * false.
     */
    public boolean isDependentDropDowns(String ModuleName, String fieldName) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean IsDependentOnlyDropDown = false;

        Cursor cursor1 = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                        KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_DEPENDENT_FIELD_NAME + "=?",
                new String[]{ModuleName, fieldName},
                null, null, null);

        if (cursor1.getCount() > 0) {
            return false;
        }
        cursor1.close();


        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME, KEY_VALIDATING_FIELDS},
                KEY_MODULE_NAME + "=?",
                new String[]{ModuleName},
                null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            try {
                String ValidatingFields = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALIDATING_FIELDS));
                JSONArray VALIDATINGFields = new JSONArray(ValidatingFields);
                for (int i = 0; i < VALIDATINGFields.length(); i++) {
                    JSONObject dashboard = VALIDATINGFields.getJSONObject(i);
                    String field_name = (dashboard.has("field_name")) ? dashboard.getString("field_name") : "";
                    // The flag is true for every non-matching entry, so only an equal name ends
                    // the scan early.
                    IsDependentOnlyDropDown = (fieldName.equals(field_name)) ? false : true;
                    if (!IsDependentOnlyDropDown) {
                        return false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return true;
    }
    // ------------ End "parent_dropdown" table methods-------------------------//

    //insert dom enable
    public void insertDomEnable(JSONArray dom_enable) {
        // Stores one DOM enable row per entry in one transaction; missing names become "" and a
        // missing "dom" array is stored as "[]".
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            JSONObject jsonObject;
            for (int i = 0; i < dom_enable.length(); i++) {
                jsonObject = dom_enable.getJSONObject(i);
                String module_name = (jsonObject.has("module_name")) ? jsonObject.getString("module_name") : "";
                String field_name = (jsonObject.has("field_name")) ? jsonObject.getString("field_name") : "";
                String dom_name = (jsonObject.has("dom_name")) ? jsonObject.getString("dom_name") : "";
                JSONArray dom_value = (jsonObject.has("dom")) ? jsonObject.getJSONArray("dom") : new JSONArray();

                ContentValues values = new ContentValues();
                values.put(KEY_MODULE_NAME, module_name);
                values.put(KEY_FIELD_NAME, field_name);
                values.put(KEY_DOM_NAME, dom_name);
                values.put(KEY_DOM, String.valueOf(dom_value));
                db.insertWithOnConflict("dom_enable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns dom_key to dom_value for the matching module, field and dom name. The map is cleared
     * for each row, so with several matching rows only the last row's entries remain.
     */
    public HashMap<String, String> GetDomEnable(String ModuleName, String FieldName, String DomName) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> sortedLayout = new HashMap<String, String>();

        Cursor cursor = db.query("dom_enable", new String[]{KEY_DOM},
                KEY_MODULE_NAME + "=? AND " + KEY_FIELD_NAME + "=? AND " + KEY_DOM_NAME + "=?",
                new String[]{ModuleName, FieldName, DomName},
                null, null, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            sortedLayout.clear();
            try {
                String result = cursor.getString(0);
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    for (int zz = 0; zz < jsonArray.length(); zz++) {
                        JSONObject dashboard = jsonArray.getJSONObject(zz);
                        sortedLayout.put(dashboard.getString("dom_key"), dashboard.getString("dom_value"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return sortedLayout;
    }

    /**
     * Collects the distinct "field_name" values from validating_fields of every dependency with
     * this module and trigger field, in first-seen order; entries without the key add "" once.
     */
    public ArrayList<String> GetAllDependentFields(String ModuleName, String TriggerFieldName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> sortedLayout = new ArrayList<String>();

        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_VALIDATING_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{ModuleName, TriggerFieldName},
                null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            try {
                String ValidatingFields = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALIDATING_FIELDS));

                JSONArray VALIDATINGFields = new JSONArray(ValidatingFields);
                for (int i = 0; i < VALIDATINGFields.length(); i++) {
                    JSONObject dashboard = VALIDATINGFields.getJSONObject(i);
                    String field_name = (dashboard.has("field_name")) ? dashboard.getString("field_name") : "";
                    if (!sortedLayout.contains(field_name)) {
                        sortedLayout.add(field_name);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return sortedLayout;
    }

    /**
     * Returns the dependent fields whose parent rule lists options for the given trigger value.
     * dependent_values is parsed as an object keyed by trigger value, and the trimmed value is
     * looked up. A one-element array counts only when that element is not blank; longer arrays
     * count whatever they hold. Example: {"Hot":[""]} excludes the field, {"Hot":["a"]} includes
     * it.
     */
    public ArrayList<String> GetAllDropDownFields(String ModuleName, String TriggerFieldName, String TriggerFieldValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> dropDowns = new ArrayList<String>();

        Cursor cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                        KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{ModuleName, TriggerFieldName},
                null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            try {
                String dependent_fields = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_NAME));

                String dependent_field_values = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_VALUES));

                // Rows stored with "" make the JSONObject constructor throw; the catch skips that
                // row.
                if (dependent_field_values != null) {
                    JSONObject dependent_field_Values = new JSONObject(dependent_field_values);
                    if (dependent_field_Values.length() > 0) {
                        JSONArray VALIDATINGFields = (dependent_field_Values.has(TriggerFieldValue.trim())) ? dependent_field_Values.getJSONArray(TriggerFieldValue.trim()) : new JSONArray();

                        ArrayList<String> allValues = new ArrayList<String>();
                        if (VALIDATINGFields.length() > 0) {
                            if (VALIDATINGFields.length() == 1) {
                                String value = VALIDATINGFields.getString(0);
                                if (!value.trim().isEmpty()) {
                                    allValues.add(value);
                                }

                            } else {
                                for (int i = 0; i < VALIDATINGFields.length(); i++) {
                                    String value = VALIDATINGFields.getString(i);
                                    allValues.add(value);
                                }
                            }
                        }
                        if (!allValues.isEmpty()) {
                            dropDowns.add(dependent_fields);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        return dropDowns;
    }

    /**
     * Unions the required_fields arrays of every dependency with this module and trigger field, in
     * first-seen order without repeats.
     */
    public ArrayList<String> GetAllDependenciesFieldsRequired(String ModuleName, String TriggerFieldName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> sortedLayout = new ArrayList<String>();

        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_VALIDATING_FIELDS, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{ModuleName, TriggerFieldName},
                null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            try {

                String required_fields = cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQUIRED_FIELDS));


                JSONArray required_fieldss = new JSONArray(required_fields);
                for (int i = 0; i < required_fieldss.length(); i++) {
                    String field_name = required_fieldss.get(i).toString();
                    if (!sortedLayout.contains(field_name)) {
                        sortedLayout.add(field_name);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return sortedLayout;
    }

    /**
     * Reads each rule's required_fields object, field name to the trigger values that make it
     * required. A null TriggerFieldValue returns every field name; otherwise only fields whose
     * array contains the value. Example: {"city":["IN","US"],"zip":["US"]} with "IN" gives
     * ["city"]. Rows stored as "null" fail to parse and are skipped.
     */
    public ArrayList<String> GetAllDropDownFieldsRequired(String ModuleName, String TriggerFieldName, String TriggerFieldValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> sortedLayout = new ArrayList<String>();

        Cursor cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                        KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{ModuleName, TriggerFieldName},
                null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            try {
                String required_fields = cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQUIRED_FIELDS));

                if (required_fields != null) {
                    JSONObject dependent_field_Values = new JSONObject(required_fields);
                    // The outer loop repeats the same key scan once per key; the contains checks
                    // keep each field name once.
                    for (int z = 0; z < dependent_field_Values.length(); z++) {
                        Iterator<String> keys = dependent_field_Values.keys();
                        while (keys.hasNext()) {
                            String field_name = keys.next();
                            JSONArray items = dependent_field_Values.getJSONArray(field_name);
                            for (int i = 0; i < items.length(); i++) {
                                String filed_array_value = items.get(i).toString();
                                if (TriggerFieldValue == null) {
                                    if (!sortedLayout.contains(field_name)) {
                                        sortedLayout.add(field_name);
                                    }
                                } else {
                                    if (!sortedLayout.contains(field_name) && filed_array_value.equals(TriggerFieldValue)) {
                                        sortedLayout.add(field_name);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        return sortedLayout;
    }


    /**
     * Loads a view's JSON array for a module, falling back to edit for an unknown view name, and
     * returns GetQuoteParsedLayout's grouping of it. No layout row gives an empty map; the
     * field_def column is selected but not read.
     */
    public HashMap<JSONArray, ArrayList<HashMap<String, Object>>> getQuotationLayout(String layout_Name, String Fetch_layout_field) {
        SQLiteDatabase db = this.getReadableDatabase();

        String column_name;
        switch (Fetch_layout_field) {
            case "edit":
                column_name = KEY_EDIT_FIELD;
                break;

            case "detail":
                column_name = KEY_DETAIL_FIELD;
                break;

            case "list":
                column_name = KEY_LIST_FIELD;
                break;

            case "checkin_checkout":
                column_name = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
            default:
                column_name = KEY_EDIT_FIELD;
                break;
        }

        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{column_name, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                        new String[]{layout_Name}, null, null, "1");
        HashMap<JSONArray, ArrayList<HashMap<String, Object>>> sortedLayout = new HashMap<>();

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                String FieldDefAll = "";

                sortedLayout = new HashMap<>();
                try {
                    // The variable holds the view column's text, which is what
                    // GetQuoteParsedLayout expects.
                    FieldDefAll = cursor.getString(cursor.getColumnIndexOrThrow(column_name));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sortedLayout = GetQuoteParsedLayout(FieldDefAll);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return sortedLayout;
    }

    /**
     * Groups a flat layout array into tabs. Each element of type "tab" starts a new section, an
     * array beginning with the tab itself, and following elements join the current section. The
     * single entry returned maps an array of {tab_id: section} objects to a list of {tab_id:
     * label} maps, both in tab order. Example: tab t1 "Info", f1, f2, tab t2 "Items", f3 gives
     * [{t1:[t1,f1,f2]},{t2:[t2,f3]}] and [{t1=Info},{t2=Items}].
     */
    public HashMap<JSONArray, ArrayList<HashMap<String, Object>>> GetQuoteParsedLayout(String FieldDefAllext) {
        HashMap<JSONArray, ArrayList<HashMap<String, Object>>> fullLayout = new HashMap<>();
        JSONArray QuoteLayoutAll = new JSONArray();
        ArrayList<HashMap<String, Object>> QuoteLayoutHash = new ArrayList<>();
        // Elements before the first tab are added to this initial array, which is never placed in
        // the result, so they do not appear.
        JSONArray QuoteLayoutSe = new JSONArray();
        try {

            JSONArray FieldDefAllJ = new JSONArray(FieldDefAllext);
            for (int i = 0; i < FieldDefAllJ.length(); i++) {
                JSONObject data = FieldDefAllJ.getJSONObject(i);

                String type = (data.has("type")) ? data.getString("type") : "";
                String label = (data.has("label")) ? data.getString("label") : "";
                String tab_id = (data.has("tab_id")) ? data.getString("tab_id") : "";
                if (type.equals("tab")) {
                    QuoteLayoutSe = new JSONArray();
                    JSONObject QuoteLayoutSec = new JSONObject();
                    QuoteLayoutSe.put(data);
                    // The section array is stored before its fields arrive; later puts append to
                    // the same array object, so they show up inside this tab's entry.
                    QuoteLayoutSec.put(tab_id.trim(), QuoteLayoutSe);
                    QuoteLayoutAll.put(QuoteLayoutSec);
                    HashMap<String, Object> setLayoutHas = new HashMap<>();
                    setLayoutHas.put(tab_id.trim(), label.trim());
                    QuoteLayoutHash.add(setLayoutHas);

                } else {
                    QuoteLayoutSe.put(data);
                }
            }


            // Reached only when the whole array parses; an exception leaves the returned map
            // empty.
            fullLayout.put(QuoteLayoutAll, QuoteLayoutHash);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fullLayout;
    }

    /**
     * Flattens the "fields" arrays of every element of a module's view column into one list of
     * names, in order; elements without "fields" contribute nothing and a missing row gives an
     * empty list.
     */
    public List<String> GetQuotationLayoutFields(String layout_Name, String Fetch_layout_field) {
        SQLiteDatabase db = this.getReadableDatabase();

        String column_name;
        List<String> field = new ArrayList<>();
        switch (Fetch_layout_field) {
            case "edit":
                column_name = KEY_EDIT_FIELD;
                break;

            case "list":
                column_name = KEY_LIST_FIELD;
                break;

            case "detail":
                column_name = KEY_DETAIL_FIELD;
                break;

            case "checkin_checkout":
                column_name = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
            default:
                column_name = "";
                break;
        }

        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{column_name, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{layout_Name}, null, null, "1");


        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                String FieldDefAll = "";


                try {
                    FieldDefAll = cursor.getString(cursor.getColumnIndexOrThrow(column_name));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray QuoteLayoutSe = new JSONArray(FieldDefAll);
                for (int i = 0; i < QuoteLayoutSe.length(); i++) {
                    JSONObject data = QuoteLayoutSe.getJSONObject(i);
                    JSONArray fields = (data.has("fields")) ? data.getJSONArray("fields") : new JSONArray();
                    for (int j = 0; j < fields.length(); j++) {
                        field.add(fields.get(j).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return field;
    }
}
