/*
 * Keeps one on-device SQLite database of cached app data. It holds a chosen start module per user,
 * a pending check-in record, queued call/SMS log payloads, message templates, three
 * id/name/description/active lists, taxes, training video rows and call-log contacts. Callers
 * share one helper through getInstance, bulk-load server data with the insert methods and read it
 * back as strings in maps or lists. Every insert uses conflict-replace, so a row that repeats a
 * UNIQUE value overwrites the old one. onCreate builds every table, and onUpgrade drops and
 * rebuilds them all except the call/SMS log table while it still holds rows.
 */
package com.valneza.telecaller.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls onCreate the first time the database file is opened and it has no schema
 * yet, and calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file;
 * both run before the first getReadableDatabase or getWritableDatabase call returns.
 */
public class DBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    /**
     * Changing this file name makes the helper open a new, empty database; the old file is not
     * read again by this class.
     */
    private static final String DB_NAME = "tele_crm_crm.db";
    /**
     * Set once by getInstance and then handed to every later caller; the public constructor below
     * can still build separate helpers on the same file.
     */
    private static DBHandler sInstance;
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SELECTED_MODULE = "selected_module";
    /**
     * user_id is declared UNIQUE, so this table keeps at most one module choice per user and a new
     * choice replaces the old row.
     */
    private static final String TABLE_START_SCREEN = "start_screen";
    private static final String KEY_CREATED_AT = "created_at";

    /**
     * Plain CREATE TABLE without IF NOT EXISTS throws if the table is already there, so onUpgrade
     * must drop it before it calls onCreate again.
     */
    private static final String CREATE_TABLE_START_SCREEN = "CREATE TABLE " + TABLE_START_SCREEN +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_USER_ID + " TEXT UNIQUE," +
            KEY_SELECTED_MODULE + " TEXT"
            + ")";

    /**
     * These three table names share one column layout, and the quotation methods below take any of
     * them as their tableName argument.
     */
    private static final String TABLE_GENERAL_TERM_LIST = "terms_and_conditions";
    private static final String TABLE_PAYMENT_TERM_LIST = "payment_terms";
    private static final String TABLE_BANK_DETAILS_LIST = "bank_details";

    /**
     * This table has no UNIQUE column besides the row id, so each insertCallSMSLogs call adds a
     * new row rather than replacing one.
     */
    private static final String TABLE_LOG_CALL_SMS = "log_call_sms";
    private static final String KEY_CRM_URL = "crm_url";
    private static final String KEY_ASSIGNED_USER_ID = "assigned_user_id";
    private static final String KEY_LOG_DETAILS = "log_details";

    // Quotations Column
    private static final String KEY_QUOTATION_ID = "Quotation_ID";
    private static final String KEY_QUOTATION_NAME = "Quotation_Name";
    private static final String KEY_QUOTATION_DESCRIPTION = "Quotation_Description";
    /**
     * Stored as text; getActiveRecord matches only rows whose value is exactly the string '1'.
     */
    private static final String KEY_ACTIVE = "Quotation_Active";

    /**
     * Quotation_ID is UNIQUE, so inserting an id that is already stored deletes the old row and
     * writes a new one, which also receives a new autoincrement id.
     */
    private static final String CREATE_TABLE_GENERAL_TERM_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_GENERAL_TERM_LIST +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_QUOTATION_ID + " TEXT UNIQUE," +
            KEY_QUOTATION_NAME + " TEXT," +
            KEY_QUOTATION_DESCRIPTION + " TEXT," +
            KEY_ACTIVE + " TEXT"
            + ")";

    /**
     * Synchronized so two threads that call this at the same moment cannot both see null and each
     * build a helper. Only the context passed on the very first call is kept; contexts passed
     * later are ignored.
     */
    public static synchronized DBHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHandler(context);
        }
        return sInstance;
    }

    /**
     * Opens the database file named by DB_NAME at version 1 with the default cursor factory (the
     * null argument). The file itself is only opened or created on the first get...Database call.
     */
    public DBHandler(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Same layout as the general terms table, with Quotation_ID UNIQUE so each id appears once.
     */
    private static final String CREATE_TABLE_PAYMENT_TERM_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT_TERM_LIST +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_QUOTATION_ID + " TEXT UNIQUE," +
            KEY_QUOTATION_NAME + " TEXT," +
            KEY_QUOTATION_DESCRIPTION + " TEXT," +
            KEY_ACTIVE + " TEXT"
            + ")";

    private static final String CREATE_TABLE_BANK_DETAIL_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_BANK_DETAILS_LIST +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_QUOTATION_ID + " TEXT UNIQUE," +
            KEY_QUOTATION_NAME + " TEXT," +
            KEY_QUOTATION_DESCRIPTION + " TEXT," +
            KEY_ACTIVE + " TEXT"
            + ")";

    /**
     * IF NOT EXISTS matters here because onUpgrade may leave this table in place with its rows,
     * and onCreate then runs this statement again.
     */
    private static final String CREATE_TABLE_LOG_CALL_SMS = "CREATE TABLE IF NOT EXISTS " + TABLE_LOG_CALL_SMS +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CRM_URL + " TEXT," +
            KEY_ASSIGNED_USER_ID + " TEXT," +
            KEY_LOG_DETAILS + " TEXT"
            + ")";

    // -----------TEMPLATES----------- //
    private static final String TABLE_TEMPLATES = "templates";
    private static final String KEY_TEMPLATE_ID = "template_id";
    private static final String KEY_TEMPLATE_NAME = "name";
    private static final String KEY_TEMPLATE_TARGET_MODEL = "target_model";
    private static final String KEY_TEMPLATE_TYPE = "template_type";
    private static final String KEY_TEMPLATE_DESCRIPTION = "template_description";
    private static final String KEY_EMAIL_TEMPLATE_SUBJECT = "email_template_subject";
    private static final String KEY_EMAIL_DESCRIPTION = "email_description";
    private static final String KEY_SMS_DESCRIPTION = "sms_description";
    private static final String KEY_WHATSAPP_DESCRIPTION = "whatsapp_description";
    private static final String KEY_IS_GALLABOX_TEMPLATE = "is_gallabox_templates";
    private static final String KEY_FROM_EMAIL_ADDRESS = "from_email_address";

    /**
     * Plain CREATE TABLE like start_screen and youtube_videos, so creating it a second time
     * throws; onUpgrade drops it first to avoid that.
     */
    private static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE " + TABLE_TEMPLATES +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_TEMPLATE_ID + " TEXT UNIQUE," +
            KEY_TEMPLATE_NAME + " TEXT," +
            KEY_TEMPLATE_TARGET_MODEL + " TEXT," +
            KEY_TEMPLATE_TYPE + " TEXT," +
            KEY_TEMPLATE_DESCRIPTION + " TEXT," +
            KEY_EMAIL_TEMPLATE_SUBJECT + " TEXT," +
            KEY_EMAIL_DESCRIPTION + " TEXT," +
            KEY_SMS_DESCRIPTION + " TEXT," +
            KEY_WHATSAPP_DESCRIPTION + " TEXT," +
            KEY_IS_GALLABOX_TEMPLATE + " TEXT," +
            KEY_FROM_EMAIL_ADDRESS + " TEXT"
            + ")";

    // ---------- end of Templates ---------- //

    // -----------TAXES----------- //
    private static final String TABLE_TAXES_LIST = "taxes";
    private static final String KEY_TAX_ID = "TAX_ID";
    private static final String KEY_TAX_NAME = "TAX_NAME";
    private static final String KEY_TAX_RATE = "TAX_RATE";
    /**
     * getTaxGroupList filters on this column for the exact value Group, and getTaxGroupFromID
     * reads it back as the "type" entry.
     */
    private static final String KEY_TAX_TYPE = "AX_TYPE";
    private static final String KEY_TAX_DESCRIPTION = "TAX_DESCRIPTION";

    /**
     * TAX_ID is not UNIQUE, so loading the same list twice stores each tax twice, and
     * getTaxGroupFromID then returns both copies.
     */
    private static final String CREATE_TABLE_TAXES_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_TAXES_LIST +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_TAX_ID + " TEXT," +
            KEY_TAX_NAME + " TEXT," +
            KEY_TAX_RATE + " TEXT," +
            KEY_TAX_TYPE + " TEXT," +
            KEY_TAX_DESCRIPTION + " TEXT"
            + ")";


    // -----------YOUTUBE_VIDEOS----------- //

    private static final String TABLE_YOUTUBE_VIDEOS = "youtube_videos";

    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_UPDATED_AT = "updated_at";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MODULE_NAMES = "module_names";
    private static final String KEY_MODULE_VIEW = "module_view";
    private static final String KEY_WATCH_COUNT = "watchcount";
    private static final String KEY_URL = "url";
    private static final String KEY_TRAINING_VIDEO_ID = "training_videos_id";
    private static final String KEY_DESCRIPTION = "description";

    /**
     * video_id is not UNIQUE, so each insert appends a row and increaseWatchCount updates every
     * row carrying the given id.
     */
    private static final String CREATE_TABLE_YOUTUBEVIDEOS = "CREATE TABLE " + TABLE_YOUTUBE_VIDEOS +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_VIDEO_ID + " TEXT," +
            KEY_CREATED_AT + " TEXT," +
            KEY_UPDATED_AT + " TEXT," +
            KEY_THUMBNAIL + " TEXT," +
            KEY_TITLE + " TEXT," +
            KEY_MODULE_NAMES + " TEXT," +
            KEY_MODULE_VIEW + " TEXT," +
            KEY_DESCRIPTION + " TEXT," +
            KEY_WATCH_COUNT + " TEXT," +
            KEY_URL + " TEXT," +
            KEY_TRAINING_VIDEO_ID + " TEXT"
            + ")";


    //--------------- CONTACTS TABLE -------------//

    public static final String TABLE_CONTACTS = "contacts";
    public static final String KEY_CONTACT_NAME = "contact_name";
    public static final String KEY_CONTACT_NUMBER = "contact_number";
    public static final String KEY_CONTACT_PHOTO_URL = "contact_photo_url";

    /**
     * contact_number is UNIQUE, so one row is kept per number and re-inserting a number overwrites
     * its name and photo URL. SQLite still allows several rows whose number is NULL.
     */
    public static final String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CONTACT_NAME + " TEXT," +
            KEY_CONTACT_NUMBER + " TEXT UNIQUE," +
            KEY_CONTACT_PHOTO_URL + " TEXT"
            + ")";


//-------------- CHECK_IN_OUT --------//

    // Table Names
    private static final String TABLE_CHECK_IN_OUT = "check_in_out";

    // Column names
    private static final String KEY_CHECK_IN_RECORD_NAME = "check_in_record_name";
    /**
     * In check_in_out both the parent id and the response id are UNIQUE, so an insert that repeats
     * either value replaces the conflicting row or rows.
     */
    private static final String KEY_CHECK_IN_PARENT_ID = "check_in_parent_id";
    private static final String KEY_CHECK_IN_DATE = "check_in_date";
    private static final String KEY_CHECK_IN_RESPONSE_ID = "check_in_response_id";
    private static final String KEY_CHECK_IN_PARENT_TYPE = "check_in_parent_type";

    // Table Create Statements
    private static final String CREATE_TABLE_CHECK_IN_OUT = "CREATE TABLE IF NOT EXISTS " + TABLE_CHECK_IN_OUT +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CHECK_IN_RECORD_NAME + " TEXT," +
            KEY_CHECK_IN_PARENT_ID + " TEXT UNIQUE," +
            KEY_CHECK_IN_DATE + " TEXT," +
            KEY_CHECK_IN_RESPONSE_ID + " TEXT UNIQUE," +
            KEY_CHECK_IN_PARENT_TYPE + " TEXT"
            + ")";


    /**
     * Creates every table in one pass. It runs on first open and again at the end of onUpgrade,
     * after that method has dropped the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_START_SCREEN);
        db.execSQL(CREATE_TABLE_TEMPLATE);
        db.execSQL(CREATE_TABLE_CONTACTS);
        db.execSQL(CREATE_TABLE_PAYMENT_TERM_LIST);
        db.execSQL(CREATE_TABLE_GENERAL_TERM_LIST);
        db.execSQL(CREATE_TABLE_BANK_DETAIL_LIST);
        db.execSQL(CREATE_TABLE_TAXES_LIST);
        db.execSQL(CREATE_TABLE_YOUTUBEVIDEOS);
        db.execSQL(CREATE_TABLE_CHECK_IN_OUT);
        // Counting rows decides whether the log table needs creating. On a fresh file the count
        // throws because the table is missing, numrows stays 0 and the table is created. When
        // onUpgrade has kept a table that still holds rows, the count is positive and creation is
        // skipped.
        int numrows = 0;
        try {
            // queryNumEntries runs a COUNT(*) on the table and throws an SQLiteException, a
            // subclass of the caught SQLException, when the table does not exist.
            numrows = (int) DatabaseUtils.queryNumEntries(db, TABLE_LOG_CALL_SMS);
        } catch (SQLException e1) {
            // table does not exist yet
        }
        // An existing but empty table also reaches this branch, where IF NOT EXISTS turns the
        // statement into a no-op.
        if (numrows <= 0) {
            db.execSQL(CREATE_TABLE_LOG_CALL_SMS);
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_START_SCREEN);
        // Dropping discards all cached rows in these tables; they come back only when the insert
        // methods are called again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_TERM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL_TERM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_DETAILS_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAXES_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_YOUTUBE_VIDEOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_IN_OUT);
        // If the table is missing, the count throws, numrows stays 0 and the DROP below does
        // nothing because of IF EXISTS.
        int numrows = 0;
        try {
            numrows = (int) DatabaseUtils.queryNumEntries(db, TABLE_LOG_CALL_SMS);
        } catch (SQLException e1) {
            // table does not exist yet
        }
        // keep pending call/sms logs: only drop the table when it is empty
        if (numrows <= 0) {
            // After this drop onCreate rebuilds the table empty. A table that still holds rows is
            // left as it is and carries its old columns into the new version.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_CALL_SMS);
        }

        // Create tables again
        onCreate(db);
    }

    // ------------------------ "start_screen" table methods ----------------//
    public void insertRecordStartScreen(String user_id, String module_name) {
        // Create a new map of values, where column names are the keys
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_SELECTED_MODULE, module_name);
        // Because user_id is UNIQUE, calling this with (u1, Leads) and then (u1, Tasks) leaves a
        // single row for u1 that holds Tasks.
        db.insertWithOnConflict(TABLE_START_SCREEN, null, values, 5);//5 = CONFLICT_REPLACE
    }

    /**
     * Returns the stored module for the user, or an empty string when there is no row. The loop
     * keeps the value from the last row read, and since user_id is UNIQUE there is at most one.
     */
    public String getRecordsStartScreen(String user_id1) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorGETDetails = db.query(
                TABLE_START_SCREEN,
                new String[]{KEY_SELECTED_MODULE},
                KEY_USER_ID + "=?",
                new String[]{user_id1},
                null,
                null,
                null
        );

        // Stays empty when the cursor has no rows, because isAfterLast is already true after
        // moveToFirst on an empty cursor.
        String return_module_name = "";

        if (cursorGETDetails != null) {
            // On an empty cursor moveToFirst returns false and the loop below never runs; the
            // return value is not checked because isAfterLast covers that case.
            cursorGETDetails.moveToFirst();
            while (!cursorGETDetails.isAfterLast()) {
                return_module_name = cursorGETDetails.getString(0);
                cursorGETDetails.moveToNext();
            }
        }

        if (cursorGETDetails != null) {
            cursorGETDetails.close();
        }

        return return_module_name;
    }

    // ---------------- check_in_out table methods -------------//

    // insert metadata of current task into checkintable.
    public void insertRecordCheckInOut(String check_in_task_subject2, String check_in_parent_module_record_id2,
                                       String check_in_start_date2, String check_in_task_record_id2, String check_in_parent_module_name2) {
        // The insert runs inside a transaction that is committed only when
        // setTransactionSuccessful is reached; endTransaction in the finally block rolls back
        // otherwise.
        SQLiteDatabase db = this.getWritableDatabase();
        // beginTransaction puts the database into exclusive mode, so other writers wait until
        // endTransaction runs in the finally block.
        db.beginTransaction();
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_CHECK_IN_RECORD_NAME, check_in_task_subject2);
            values.put(KEY_CHECK_IN_PARENT_ID, check_in_parent_module_record_id2);
            values.put(KEY_CHECK_IN_DATE, check_in_start_date2);
            values.put(KEY_CHECK_IN_RESPONSE_ID, check_in_task_record_id2);
            values.put(KEY_CHECK_IN_PARENT_TYPE, check_in_parent_module_name2);

            // Because two columns are UNIQUE, a single insert can remove two older rows: one
            // sharing the parent id and another sharing the response id.
            db.insertWithOnConflict(TABLE_CHECK_IN_OUT, null, values, 5);//5 = CONFLICT_REPLACE
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }
    }

    /**
     * Builds a single map and reuses it for every row, so each row overwrites the same five keys
     * and the result describes the last row read. An empty table gives an empty map.
     */
    public HashMap<String, String> getRecordsCheckInOut() {
        HashMap<String, String> checkIn_details_array_list = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorGETDetails = db.query(
                TABLE_CHECK_IN_OUT,
                new String[]{KEY_CHECK_IN_RECORD_NAME, KEY_CHECK_IN_PARENT_ID,
                        KEY_CHECK_IN_DATE, KEY_CHECK_IN_RESPONSE_ID, KEY_CHECK_IN_PARENT_TYPE},
                null,
                null,
                null,
                null,
                null
        );
        if (cursorGETDetails != null) {
            cursorGETDetails.moveToFirst();
            while (!cursorGETDetails.isAfterLast()) {
                try {
                    // A missing column makes getColumnIndexOrThrow throw; the catch skips the
                    // remaining keys for that row only, and the loop moves on.
                    checkIn_details_array_list.put("record_name",
                            cursorGETDetails.getString(cursorGETDetails.getColumnIndexOrThrow(KEY_CHECK_IN_RECORD_NAME)));
                    checkIn_details_array_list.put("parent_id",
                            cursorGETDetails.getString(cursorGETDetails.getColumnIndexOrThrow(KEY_CHECK_IN_PARENT_ID)));
                    checkIn_details_array_list.put("checkin_date",
                            cursorGETDetails.getString(cursorGETDetails.getColumnIndexOrThrow(KEY_CHECK_IN_DATE)));
                    checkIn_details_array_list.put("response_id",
                            cursorGETDetails.getString(cursorGETDetails.getColumnIndexOrThrow(KEY_CHECK_IN_RESPONSE_ID)));
                    checkIn_details_array_list.put("parent_type",
                            cursorGETDetails.getString(cursorGETDetails.getColumnIndexOrThrow(KEY_CHECK_IN_PARENT_TYPE)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                cursorGETDetails.moveToNext();
            }
        }

        if (cursorGETDetails != null) {
            cursorGETDetails.close();
        }
        return checkIn_details_array_list;
    }


    /**
     * A null where clause removes every row in the table; the table itself stays.
     */
    public void deleteRecordCheckInOut() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECK_IN_OUT, null, null);
    }

    /**
     * Removes every row from the named table but keeps its schema. The name goes into the SQL as
     * given, so it is expected to be one of the table names defined in this class.
     */
    public void deleteTable(String tablename1) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tablename1, null, null);
    }

    /**
     * Looks the name up in sqlite_master, which lists the database's tables, and returns true when
     * the count is above zero. A null name or a database that is not open returns false.
     */
    public boolean TableExists(String tableName) {
        // Uses the writable database, so calling this also creates or opens the file and runs
        // onCreate or onUpgrade if they are due.
        SQLiteDatabase mDatabase = this.getWritableDatabase();
        if (tableName == null || mDatabase == null || !mDatabase.isOpen()) {
            return false;
        }
        // type is bound to "table", so indexes, views or triggers that share the name are not
        // counted.
        Cursor cursor = mDatabase.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Returns the row count of the named table, or 0 when the count throws, for example because
     * the table does not exist. A real empty table and a missing one therefore give the same
     * result.
     */
    public int numberOfRows(String tableName) {
        int numRows;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            numRows = (int) DatabaseUtils.queryNumEntries(db, tableName);
        } catch (SQLException e) {
            numRows = 0;
        }
        return numRows;
    }

    // insert callsms logs
    public void insertCallSMSLogs(String details1, String crm_url1, String assigned_user_id1) {
        // Stores one log payload per call, tagged with the server URL and the assigned user so
        // that getCallSMSLogs can select it later. No column is UNIQUE, so repeated calls with the
        // same text store duplicate rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CRM_URL, crm_url1);
        values.put(KEY_ASSIGNED_USER_ID, assigned_user_id1);
        values.put(KEY_LOG_DETAILS, details1);
        db.insertWithOnConflict(TABLE_LOG_CALL_SMS, null, values, 5);//5 = CONFLICT_REPLACE: a conflicting row is replaced instead of failing the insert
    }

    // get call and sms logs
    public ArrayList<String> getCallSMSLogs(String crm_url, String assigned_user_id) {

        // Null arguments become empty strings because the query rejects a null bind argument. An
        // empty string matches only rows stored with an empty value, not rows whose column is
        // NULL.
        crm_url = (crm_url == null) ? "" : crm_url;
        assigned_user_id = (assigned_user_id == null) ? "" : assigned_user_id;
        ArrayList<String> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor getUsersCursor;
            // Both columns must match exactly. For example, rows saved with URL a and user 7 are
            // returned only for the call (a, 7), not for (a, 8).
            getUsersCursor = db.query(
                    TABLE_LOG_CALL_SMS
                    , new String[]{KEY_LOG_DETAILS}
                    , KEY_CRM_URL + "=? AND " + KEY_ASSIGNED_USER_ID + "=?"
                    , new String[]{crm_url, assigned_user_id}
                    , null
                    , null
                    , null);
            // Results come back in the order SQLite returns them; there is no ORDER BY.
            if (getUsersCursor != null) {
                getUsersCursor.moveToFirst();
                while (!getUsersCursor.isAfterLast()) {
                    try {
                        String call_details = getUsersCursor.getString(getUsersCursor.getColumnIndexOrThrow(KEY_LOG_DETAILS));
                        array_list.add(call_details);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    getUsersCursor.moveToNext();
                }
            }
            if (getUsersCursor != null) {
                getUsersCursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return array_list;
    }

    // insert multiple "templates" records in one transaction.
    public void insertTemplateAll(ArrayList<HashMap<String, String>> array_list_templates_dynamic) {
        // Writes the whole list in one transaction, so either every row is committed or, if an
        // exception escapes the loop, none is. Each row is written with conflict-replace on
        // template_id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < array_list_templates_dynamic.size(); i++) {
                HashMap<String, String> dynamic_details = array_list_templates_dynamic.get(i);
                // The map key "id" feeds the template_id column, and further down "description"
                // feeds email_description and "email_subject" feeds the email subject column.
                String template_id = dynamic_details.get("id");
                String template_name = dynamic_details.get("name");
                String template_type_name = dynamic_details.get("template_type");
                String target_model = dynamic_details.get("target_model");
                String email_description = dynamic_details.get("description");
                String template_description = dynamic_details.get("template_description");
                String email_template_subject = dynamic_details.get("email_subject");
                String whatsapp_description = dynamic_details.get("whatsapp_description");
                String sms_description = dynamic_details.get("sms_description");
                String is_gallabox_templates = dynamic_details.get("is_gallabox_templates");
                String from_email_address = dynamic_details.get("from_email_address");

                // Only these five fields are defaulted to an empty string. A missing target_model,
                // template_type, sms_description, whatsapp_description, flag or sender address is
                // stored as NULL, and NULL never equals the empty-string tests used by
                // getAllTemplates.
                template_id = (template_id == null) ? "" : template_id;
                template_name = (template_name == null) ? "" : template_name;
                email_description = (email_description == null) ? "" : email_description;
                template_description = (template_description == null) ? "" : template_description;
                email_template_subject = (email_template_subject == null) ? "" : email_template_subject;

                ContentValues values = new ContentValues();
                values.put(KEY_TEMPLATE_ID, template_id);
                values.put(KEY_TEMPLATE_NAME, template_name);
                // A template whose type arrived as NULL is never returned by getAllTemplates,
                // since every branch there compares template_type with a value.
                values.put(KEY_TEMPLATE_TARGET_MODEL, target_model);
                values.put(KEY_TEMPLATE_TYPE, template_type_name);
                values.put(KEY_TEMPLATE_DESCRIPTION, template_description);
                values.put(KEY_EMAIL_TEMPLATE_SUBJECT, email_template_subject);
                values.put(KEY_EMAIL_DESCRIPTION, email_description);
                values.put(KEY_SMS_DESCRIPTION, sms_description);
                values.put(KEY_WHATSAPP_DESCRIPTION, whatsapp_description);
                values.put(KEY_IS_GALLABOX_TEMPLATE, is_gallabox_templates);
                values.put(KEY_FROM_EMAIL_ADDRESS, from_email_address);
                // template_id is UNIQUE, so an existing template with the same id is replaced.
                db.insertWithOnConflict(TABLE_TEMPLATES, null, values, 5);//5 = CONFLICT_REPLACE
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }
    }

    /**
     * Picks the SQL from WhichTemplate (EMAIL, SMS, WhatsApp, or any other value for the combined
     * list) and from module_name2, then turns each row into a map that holds only the columns
     * listed for that branch. Both arguments must be non-null: the switch and the isEmpty calls
     * throw on null.
     */
    public ArrayList<HashMap<String, String>> getAllTemplates(String module_name2, String WhichTemplate) {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor getTemplateCursor;
            String[] columns;
            // String switch uses equals, so the match is case-sensitive: "sms" falls into the
            // default branch rather than the SMS one.
            switch (WhichTemplate) {
                case "EMAIL":
                    columns = new String[]{KEY_TEMPLATE_ID
                            , KEY_TEMPLATE_NAME
                            , KEY_TEMPLATE_TARGET_MODEL
                            , KEY_TEMPLATE_TYPE
                            , KEY_TEMPLATE_DESCRIPTION
                            , KEY_EMAIL_TEMPLATE_SUBJECT
                            , KEY_EMAIL_DESCRIPTION};
                    // With a module, rows of type empty or generic are returned, plus module_wise
                    // rows whose target_model equals the module. AND binds tighter than OR, so the
                    // target test applies only to module_wise.
                    if (!module_name2.isEmpty()) {
                        // Every row must also have a non-empty email description. For example, a
                        // module_wise row for Leads with an email body is returned for module
                        // Leads but not for module Deals.
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE email_description IS NOT NULL\n" +
                                "AND email_description !=\"\" " +
                                "AND (" + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\" OR  \n" +
                                KEY_TEMPLATE_TYPE + " = \"module_wise\" AND " + KEY_TEMPLATE_TARGET_MODEL + " = ?)", new String[]{module_name2}, null);

                    } else {
                        // Without a module, only templates of empty or generic type that have an
                        // email body are returned.
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE email_description IS NOT NULL\n" +
                                "AND email_description !=\"\" " +
                                "AND ( " + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\") ", null, null);
                    }
                    break;
                case "SMS":
                    columns = new String[]{KEY_TEMPLATE_ID
                            , KEY_TEMPLATE_NAME
                            , KEY_TEMPLATE_TARGET_MODEL
                            , KEY_TEMPLATE_TYPE
                            , KEY_TEMPLATE_DESCRIPTION
                            , KEY_SMS_DESCRIPTION};

                    if (!module_name2.isEmpty()) {
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE sms_description IS NOT NULL\n" +
                                "AND sms_description !=\"\" " +
                                "AND (" + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\" OR  \n" +
                                KEY_TEMPLATE_TYPE + " = \"module_wise\" AND " + KEY_TEMPLATE_TARGET_MODEL + " = ?)", new String[]{module_name2}, null);
                    } else {
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE sms_description IS NOT NULL\n" +
                                "AND sms_description !=\"\" " +
                                "AND ( " + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\") ", null, null);
                    }
                    break;
                case "WhatsApp":
                    columns = new String[]{KEY_TEMPLATE_ID
                            , KEY_TEMPLATE_NAME
                            , KEY_TEMPLATE_TARGET_MODEL
                            , KEY_TEMPLATE_TYPE
                            , KEY_TEMPLATE_DESCRIPTION
                            , KEY_WHATSAPP_DESCRIPTION};

                    // The exact string CheckList takes its own query, with no bound argument,
                    // before the general module branch is tried.
                    if (module_name2.equals("CheckList")) {
                        // AND binds tighter than OR, so the quick_reply test stands on its own:
                        // quick_reply rows come back whatever their WhatsApp text, while
                        // module_wise CheckList rows also need a non-empty WhatsApp text.
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                                " WHERE whatsapp_description IS NOT NULL \n" +
                                                "                                AND whatsapp_description != \"\" \n" +
                                                "                                AND (" + KEY_TEMPLATE_TYPE + "  = \"module_wise\" " +
                                                " AND " + KEY_TEMPLATE_TARGET_MODEL + " = \"CheckList\")  \n" +
                                                "                                OR (" + KEY_TEMPLATE_TYPE + "  = \"quick_reply\") ;"
                                , null
                                , null);
                    } else if (!module_name2.isEmpty()) {
                        // Same rule as the EMAIL and SMS branches, applied to the WhatsApp text
                        // column.
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE whatsapp_description IS NOT NULL\n" +
                                "AND whatsapp_description !=\"\" " +
                                "AND (" + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\" OR  \n" +
                                KEY_TEMPLATE_TYPE + " = \"module_wise\" AND " + KEY_TEMPLATE_TARGET_MODEL + " = ?)", new String[]{module_name2}, null);
                    } else {
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                " WHERE whatsapp_description IS NOT NULL\n" +
                                "AND whatsapp_description !=\"\" " +
                                "AND ( " + KEY_TEMPLATE_TYPE + " = \"\"" + " OR " + KEY_TEMPLATE_TYPE + " = \"generic\") ", null, null);
                    }
                    break;
                default:
                    columns = new String[]{KEY_TEMPLATE_ID
                            , KEY_TEMPLATE_NAME
                            , KEY_TEMPLATE_TARGET_MODEL
                            , KEY_TEMPLATE_TYPE
                            , KEY_TEMPLATE_DESCRIPTION
                            , KEY_EMAIL_TEMPLATE_SUBJECT
                            , KEY_EMAIL_DESCRIPTION
                            , KEY_SMS_DESCRIPTION
                            , KEY_WHATSAPP_DESCRIPTION
                    };
                    // The exact string CheckList_Campaign returns every row targeted at CheckList
                    // or of type quick_reply, with no test on any message text.
                    if (module_name2.equals("CheckList_Campaign")) {
                        // SELECT * is used here, but the read loop below still picks only the
                        // columns listed for this branch.
                        getTemplateCursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES +
                                        " WHERE (target_model IN (\"CheckList\"))" +
                                        " OR (template_type =\"quick_reply\")"
                                , null
                                , null);
                    } else if (!module_name2.isEmpty()) {
                        // Bound as generic, empty, module_wise and the module, so this returns
                        // generic or empty-type rows plus module_wise rows for this module,
                        // whether or not they have any message text.
                        getTemplateCursor = db.query(
                                TABLE_TEMPLATES
                                , columns
                                , KEY_TEMPLATE_TYPE + " IN (?,?) OR " + KEY_TEMPLATE_TYPE + " =? AND "
                                        + KEY_TEMPLATE_TARGET_MODEL + " =? "
                                , new String[]{"generic", "", "module_wise", module_name2}
                                , null
                                , null
                                , null);
                    } else {
                        // Without a module only generic or empty-type templates are returned, here
                        // bound as a real empty string.
                        getTemplateCursor = db.query(
                                TABLE_TEMPLATES
                                , columns
                                , KEY_TEMPLATE_TYPE + " IN (?,?) "
                                , new String[]{"generic", ""}
                                , null
                                , null
                                , null);
                    }
                    break;
            }

            // Every branch assigns a cursor before this point, so the compiler accepts
            // getTemplateCursor as definitely set here.
            if (getTemplateCursor != null) {
                getTemplateCursor.moveToFirst();
                while (!getTemplateCursor.isAfterLast()) {
                    HashMap<String, String> details = new HashMap<>();
                    // Reads by column name, so it works both for SELECT * cursors and for the
                    // narrower query projections. A column that is missing throws inside the try,
                    // and only that one entry is skipped.
                    for (String a : columns) {
                        try {
                            details.put(a, getTemplateCursor.getString(getTemplateCursor.getColumnIndexOrThrow(a)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Rows whose every column failed to read produce an empty map and are left out
                    // of the result.
                    if (!details.isEmpty()) {
                        array_list.add(details);

                    }
                    getTemplateCursor.moveToNext();
                }
            }

            if (getTemplateCursor != null) {
                getTemplateCursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Returns all template columns, including the two extra ones other readers skip. With
     * whichTemplate true it returns every row targeted at CheckList whatever its type. Otherwise
     * it returns module_wise rows for module_name2, or every template when module_name2 is empty.
     */
    public ArrayList<HashMap<String, String>> getcamapgintemplates(String module_name2, boolean whichTemplate) {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor getTemplateCursor;
            String[] columns = {KEY_TEMPLATE_ID
                    , KEY_TEMPLATE_NAME
                    , KEY_TEMPLATE_TARGET_MODEL
                    , KEY_TEMPLATE_TYPE
                    , KEY_TEMPLATE_DESCRIPTION
                    , KEY_EMAIL_TEMPLATE_SUBJECT
                    , KEY_EMAIL_DESCRIPTION
                    , KEY_SMS_DESCRIPTION
                    , KEY_WHATSAPP_DESCRIPTION
                    , KEY_IS_GALLABOX_TEMPLATE
                    , KEY_FROM_EMAIL_ADDRESS};
            // Here module_name2 is never read, so it may be null; the other branch calls isEmpty
            // on it and needs a non-null value.
            if (whichTemplate) {
                getTemplateCursor = db.query(
                        TABLE_TEMPLATES
                        , columns
                        , KEY_TEMPLATE_TARGET_MODEL + " =? "
                        , new String[]{"CheckList"}
                        , null
                        , null
                        , null);
            } else {
                // Unlike getAllTemplates, generic and empty-type rows are not added when a module
                // is given; only module_wise rows for exactly this module are.
                if (!module_name2.isEmpty()) {
                    getTemplateCursor = db.query(
                            TABLE_TEMPLATES
                            , columns
                            , KEY_TEMPLATE_TYPE + " =? AND " + KEY_TEMPLATE_TARGET_MODEL + " =? "
                            , new String[]{"module_wise", module_name2}
                            , null
                            , null
                            , null);
                } else {
                    // no module given: all templates
                    getTemplateCursor = db.query(
                            TABLE_TEMPLATES
                            , columns
                            , null
                            , null
                            , null
                            , null
                            , null);
                }
            }

            if (getTemplateCursor != null) {
                getTemplateCursor.moveToFirst();
                while (!getTemplateCursor.isAfterLast()) {
                    HashMap<String, String> details = new HashMap<>();
                    for (String a : columns) {
                        try {
                            details.put(a, getTemplateCursor.getString(getTemplateCursor.getColumnIndexOrThrow(a)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (!details.isEmpty()) {
                        array_list.add(details);

                    }
                    getTemplateCursor.moveToNext();
                }
            }

            if (getTemplateCursor != null) {
                getTemplateCursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Looks one template up by template_id and returns its columns, or an empty map when no row
     * matches. A fresh map is built for each row, so the result is the last row, and template_id
     * is UNIQUE so there is at most one.
     */
    public HashMap<String, String> getTemplateBasedID(String template_id2) {
        HashMap<String, String> details = new HashMap<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor getTemplateCursor;
            String[] columns = {KEY_TEMPLATE_ID
                    , KEY_TEMPLATE_NAME
                    , KEY_TEMPLATE_TARGET_MODEL
                    , KEY_TEMPLATE_TYPE
                    , KEY_TEMPLATE_DESCRIPTION
                    , KEY_EMAIL_TEMPLATE_SUBJECT
                    , KEY_EMAIL_DESCRIPTION
                    , KEY_SMS_DESCRIPTION
                    , KEY_WHATSAPP_DESCRIPTION};

            // The id is compared as text, so "12" and "012" are different ids.
            getTemplateCursor = db.query(TABLE_TEMPLATES
                    , columns
                    , KEY_TEMPLATE_ID + " =? "
                    , new String[]{template_id2}
                    , null
                    , null
                    , null);
            if (getTemplateCursor != null) {
                getTemplateCursor.moveToFirst();
                while (!getTemplateCursor.isAfterLast()) {
                    // Replacing rather than reusing the map means keys from an earlier row cannot
                    // leak into the returned one.
                    details = new HashMap<>();
                    for (String a : columns) {
                        try {
                            details.put(a, getTemplateCursor.getString(getTemplateCursor.getColumnIndexOrThrow(a)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    getTemplateCursor.moveToNext();
                }
            }

            if (getTemplateCursor != null) {
                getTemplateCursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return details;
    }

    // ------------------------ "template" table methods ----------------//


    // -------------------------- Quotation table methods ----------------------//

    // insert multiple "quotation" records in one transaction.
    public void insertQuotationDetails(JSONArray jsonArray, String tableName) {
        // Writes one row per JSON object into the named table: terms, payment terms or bank
        // details. All rows share one transaction, and rows that repeat a Quotation_ID replace the
        // stored row.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction(); // open a batch JOB
        try {
            // A bad element, for example one that is not a JSON object, throws JSONException
            // inside the inner try. Only that element is skipped, and the others still commit.
            for (int i = 0; i < jsonArray.length(); i++) {
                ContentValues values = new ContentValues();
                try {
                    JSONObject jObj;
                    String id1 = "";
                    String name = "";
                    String description1 = "";
                    String active = "";
                    // getJSONObject throws JSONException when element i is not an object; that
                    // case is caught below.
                    jObj = jsonArray.getJSONObject(i);
                    // getString turns non-string values into text, so {"id":5,"active":1} stores
                    // "5" and "1". The stored "1" is what getActiveRecord matches, and keys that
                    // are absent are stored as empty strings.
                    id1 = jObj.has("id") ? jObj.getString("id") : "";
                    name = jObj.has("name") ? jObj.getString("name") : "";
                    description1 = jObj.has("description") ? jObj.getString("description") : "";
                    active = jObj.has("active") ? jObj.getString("active") : "";

                    values.put(KEY_QUOTATION_ID, id1);
                    values.put(KEY_QUOTATION_NAME, name);
                    values.put(KEY_QUOTATION_DESCRIPTION, description1);
                    values.put(KEY_ACTIVE, active);

                    // tableName is used as given, so an insert aimed at a table that does not
                    // exist fails for that row and nothing here reports it.
                    db.insertWithOnConflict(tableName, null, values, 5);//5 = CONFLICT_REPLACE
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // At the end
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns id, name and description for one Quotation_ID in that key order, or an empty map
     * when no row matches. Since the id is UNIQUE, the loop sees at most one row.
     */
    public LinkedHashMap<String, String> getQuotationDetailsFromID(String details_id, String tableName) {
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor getQuotation_cursor;
        getQuotation_cursor = db.query(
                tableName
                , new String[]{KEY_QUOTATION_ID, KEY_QUOTATION_NAME, KEY_QUOTATION_DESCRIPTION}
                , KEY_QUOTATION_ID + "=?"
                , new String[]{details_id}
                , null
                , null
                , null);

        // getCount() != 0 skips the loop for an empty result, and the initial empty map is
        // returned unchanged.
        if (getQuotation_cursor != null && getQuotation_cursor.getCount() != 0) { // to suppress null pointer --- warning
            getQuotation_cursor.moveToFirst();
            while (!getQuotation_cursor.isAfterLast()) {
                // Each row gets a fresh map, so only the last row's values reach the caller.
                details = new LinkedHashMap<>();
                try {
                    details.put("id", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_ID)));
                    details.put("name", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_NAME)));
                    details.put("description", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_DESCRIPTION)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                getQuotation_cursor.moveToNext();
            }
        }
        if (getQuotation_cursor != null) {
            getQuotation_cursor.close();
        }
        return details;
    }

    /**
     * Builds an id-to-name map for a drop-down list, in row order, led by a blank "" to "" entry.
     * An empty table returns an empty map with no blank entry.
     */
    public LinkedHashMap<String, String> getQuotationDomList(String tableName) {
        LinkedHashMap<String, String> quotationDomList = new LinkedHashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor getQuotation_cursor;
        getQuotation_cursor = db.query(
                tableName
                , new String[]{KEY_QUOTATION_ID, KEY_QUOTATION_NAME, KEY_QUOTATION_DESCRIPTION}
                , null
                , null
                , null
                , null
                , null);
        // The blank entry is added only when the table holds rows, unlike getTaxList, which adds
        // it whenever the cursor exists.
        if (getQuotation_cursor != null && getQuotation_cursor.getCount() != 0) { // to suppress null pointer --- warning
            // A stored row with an empty id would overwrite this entry's value while keeping its
            // first position, because LinkedHashMap keeps insertion order when a key is reused.
            quotationDomList.put("", "");
            getQuotation_cursor.moveToFirst();

            while (!getQuotation_cursor.isAfterLast()) {
                try {
                    // Duplicate names are kept, but duplicate ids are not: ids are UNIQUE in these
                    // tables, so every key appears once.
                    quotationDomList.put(getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_ID)),
                            getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_NAME)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                getQuotation_cursor.moveToNext();
            }
        }
        if (getQuotation_cursor != null) {
            getQuotation_cursor.close();
        }

        return quotationDomList;
    }

    /**
     * Returns id, name and description of the row marked active ('1') in one of the three
     * shared-layout tables. When several rows are active, the last one read wins. For any other
     * table name the switch skips the read and an empty map is returned.
     */
    public LinkedHashMap<String, String> getActiveRecord(final String tableName) {

        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor getQuotation_cursor;
        // The active filter is a literal '1' string, matching the text that insertQuotationDetails
        // stores from a JSON value of 1 or "1".
        getQuotation_cursor = db.query(
                tableName
                , new String[]{KEY_QUOTATION_ID, KEY_QUOTATION_NAME, KEY_QUOTATION_DESCRIPTION}
                , KEY_ACTIVE + "='1'"
                , null
                , null
                , null
                , null);
        // Switching on constants lets a string case match only these three names, compared with
        // equals.
        switch (tableName) {
            case TABLE_BANK_DETAILS_LIST:
            case TABLE_PAYMENT_TERM_LIST:
            case TABLE_GENERAL_TERM_LIST:
                if (getQuotation_cursor != null && getQuotation_cursor.getCount() != 0) { // to suppress null pointer --- warning
                    getQuotation_cursor.moveToFirst();
                    while (!getQuotation_cursor.isAfterLast()) {
                        // A new map for every active row means the result holds only the last
                        // active row, never a mix of two rows.
                        details = new LinkedHashMap<>();

                        try {
                            details.put("id", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_ID)));
                            details.put("name", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_NAME)));
                            details.put("description", getQuotation_cursor.getString(getQuotation_cursor.getColumnIndexOrThrow(KEY_QUOTATION_DESCRIPTION)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        getQuotation_cursor.moveToNext();
                    }
                }

                if (getQuotation_cursor != null) {
                    getQuotation_cursor.close();
                }
                break;
        }
        return details;
    }
    // -------------------------- end of Quotation tables methods --------------------//


    // -------------Taxes ---------------//

    // insert multiple "taxes" records in one transaction.
    public void insertTaxesListAll(ArrayList<HashMap<String, String>> arrayListTaxes) {
        // Adds one row per map inside a single transaction. TAX_ID is not UNIQUE, so
        // conflict-replace never fires and each call appends every tax again.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction(); // open a batch JOB
        try {
            for (int i = 0; i < arrayListTaxes.size(); i++) {
                ContentValues values = new ContentValues();
                // Missing keys are stored as empty strings, so later reads get "" rather than
                // NULL; for example a tax map without "description" stores "".
                values.put(KEY_TAX_ID, arrayListTaxes.get(i).get("id") == null ? "" : arrayListTaxes.get(i).get("id"));
                values.put(KEY_TAX_NAME, arrayListTaxes.get(i).get("name") == null ? "" : arrayListTaxes.get(i).get("name"));
                values.put(KEY_TAX_RATE, arrayListTaxes.get(i).get("rate") == null ? "" : arrayListTaxes.get(i).get("rate"));
                values.put(KEY_TAX_TYPE, arrayListTaxes.get(i).get("type") == null ? "" : arrayListTaxes.get(i).get("type"));
                values.put(KEY_TAX_DESCRIPTION, arrayListTaxes.get(i).get("description") == null ? "" : arrayListTaxes.get(i).get("description"));

                db.insertWithOnConflict(TABLE_TAXES_LIST, null, values, 5);//5 = CONFLICT_REPLACE
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // get tax_details
    public ArrayList<LinkedHashMap<String, String>> getTaxGroupFromID(String TaxID) {
        // Returns one map per stored row with this TAX_ID, with keys in the order tax_id, name,
        // rate, type, description. An id loaded twice gives two identical maps.
        ArrayList<LinkedHashMap<String, String>> details = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor getTax_Details;
        // An empty projection array makes the query builder select every column, the same as
        // SELECT *, so all the names read below exist.
        getTax_Details = db.query(
                TABLE_TAXES_LIST
                , new String[]{}
                , KEY_TAX_ID + "=?"
                , new String[]{TaxID}
                , null
                , null
                , null);

        if (getTax_Details != null) {
            getTax_Details.moveToFirst();
            while (!getTax_Details.isAfterLast()) {
                LinkedHashMap<String, String> tax_details = new LinkedHashMap<>();

                try {
                    tax_details.put("tax_id", getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_ID)));
                    tax_details.put("name", getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_NAME)));
                    tax_details.put("rate", getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_RATE)));
                    tax_details.put("type", getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_TYPE)));
                    tax_details.put("description", getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_DESCRIPTION)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The map is added outside the try, so a row whose column read failed still
                // appears, holding only the keys read before the failure.
                details.add(tax_details);

                getTax_Details.moveToNext();

            }
        }

        if (getTax_Details != null) {
            getTax_Details.close();
        }

        return details;
    }

    // get taxes_list
    public LinkedHashMap<String, String> getTaxList() {
        // Returns an id-to-name map of all taxes, led by a blank "" to "" entry. The blank entry
        // is added whenever the cursor exists, so an empty table yields a map holding only that
        // entry.
        LinkedHashMap<String, String> taxes_list = new LinkedHashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor getTax_Details;
        // Empty projection again selects every column; no ORDER BY is given, so the order follows
        // SQLite's row order.
        getTax_Details = db.query(
                TABLE_TAXES_LIST
                , new String[]{}
                , null
                , null
                , null
                , null
                , null);

        if (getTax_Details != null) {
            // Added before any row, so LinkedHashMap keeps the blank option in first place.
            taxes_list.put("", "");
            getTax_Details.moveToFirst();

            while (!getTax_Details.isAfterLast()) {
                try {
                    // Duplicate tax ids collapse to one key: the later row's name replaces the
                    // value, but the key keeps the position of its first appearance.
                    taxes_list.put(getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_ID)),
                            getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_NAME)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                getTax_Details.moveToNext();
            }
        }

        if (getTax_Details != null) {
            getTax_Details.close();
        }

        return taxes_list;
    }

    // get taxes Name For Group -only those values where tax_type is "Group" will come under this.
    public ArrayList<String> getTaxGroupList() {
        // Lists names of taxes whose type column equals Group exactly, in the case-sensitive
        // comparison that = uses by default, led by an empty string. With no matches the list
        // holds only that "".
        ArrayList<String> taxes_group_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor getTax_Details;
        // Bound as text against the KEY_TAX_TYPE column, which stores whatever "type" value
        // insertTaxesListAll received.
        getTax_Details = db.query(
                TABLE_TAXES_LIST
                , new String[]{}
                , KEY_TAX_TYPE + "=?"
                , new String[]{"Group"}
                , null
                , null
                , null);

        if (getTax_Details != null) {
            // The leading blank is added whenever the query returns a cursor, whether or not any
            // tax matches.
            taxes_group_list.add("");
            getTax_Details.moveToFirst();
            while (!getTax_Details.isAfterLast()) {
                try {
                    taxes_group_list.add(getTax_Details.getString(getTax_Details.getColumnIndexOrThrow(KEY_TAX_NAME)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                getTax_Details.moveToNext();
            }
        }

        if (getTax_Details != null) {
            getTax_Details.close();
        }

        return taxes_group_list;
    }

    // -------- END OF TAXES --------//


    // ------------------------ YOUTUBE VIDEOS -----------------------//
    public void increaseWatchCount(String video_id) {
        // Marks a video as watched by writing the text "1" into watchcount on every row with this
        // video_id. An id with no rows updates nothing, and no error is raised.
        SQLiteDatabase db = this.getWritableDatabase();
        /* update youtube videos table with watch count as 1 which means it has been watched now */
        ContentValues updateYoutubeVideos = new ContentValues();
        updateYoutubeVideos.put(KEY_WATCH_COUNT, "1");
        // After this, watchCount and isYoutubeIconVisible stop counting those rows as unwatched,
        // since both look only for a watchcount of 0.
        db.update(TABLE_YOUTUBE_VIDEOS, updateYoutubeVideos, KEY_VIDEO_ID + " = ? ", new String[]{video_id});
    }


    /**
     * Parses the JSON array into video rows inside one transaction and keeps only objects whose
     * platform is "both" or "mobile". A missing platform becomes "", and that object is skipped.
     */
    public void insertYoutubeVideos(JSONArray jsonarray_for_youtube_videos) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction(); // open a batch JOB
        try {
            for (int i = 0; i < jsonarray_for_youtube_videos.length(); i++) {
                ContentValues values = new ContentValues();
                try {
                    JSONObject jObj = null;
                    String plateform = "";
                    String video_id = "";
                    String created_at = "";
                    String updated_at = "";
                    String thumbnail = "";
                    String tile = "";
                    String module_names = "";
                    String module_view = "";
                    String description = "";
                    String watchcount = "";
                    String url = "";
                    String training_videos_id = "";

                    jObj = jsonarray_for_youtube_videos.getJSONObject(i);

                    // The platform test is exact and case-sensitive: "Mobile" or "web" are not
                    // stored.
                    plateform = jObj.has("platform") ? jObj.getString("platform") : "";
                    // only videos meant for mobile are stored
                    if (plateform.equals("both") || plateform.equals("mobile")) {
                        video_id = jObj.has("id") ? jObj.getString("id") : "";
                        created_at = jObj.has("created_at") ? jObj.getString("created_at") : "";
                        updated_at = jObj.has("updated_at") ? jObj.getString("updated_at") : "";
                        thumbnail = jObj.has("thumbnail") ? jObj.getString("thumbnail") : "";
                        tile = jObj.has("title") ? jObj.getString("title") : "";
                        module_names = jObj.has("module_name") ? jObj.getString("module_name") : "";
                        module_view = jObj.has("module_view") ? jObj.getString("module_view") : "";
                        description = jObj.has("description") ? jObj.getString("description") : "";
                        watchcount = jObj.has("watch_count") ? jObj.getString("watch_count") : "";
                        url = jObj.has("url") ? jObj.getString("url") : "";
                        training_videos_id = jObj.has("training_videos_id") ? jObj.getString("training_videos_id") : "";

                        values.put(KEY_VIDEO_ID, video_id);
                        values.put(KEY_CREATED_AT, created_at);
                        values.put(KEY_UPDATED_AT, updated_at);
                        values.put(KEY_THUMBNAIL, thumbnail);
                        values.put(KEY_TITLE, tile);
                        values.put(KEY_MODULE_NAMES, module_names);
                        values.put(KEY_MODULE_VIEW, module_view);
                        values.put(KEY_DESCRIPTION, description);
                        values.put(KEY_WATCH_COUNT, watchcount);
                        values.put(KEY_URL, url);
                        values.put(KEY_TRAINING_VIDEO_ID, training_videos_id);

                        db.insertWithOnConflict(TABLE_YOUTUBE_VIDEOS, null, values, 5);//5 = CONFLICT_REPLACE
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful(); // At the end
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts unwatched rows for a view. Without a module name it counts every unwatched row with
     * this module_view. With one, it also requires module_names to contain the name, or to contain
     * alls.
     */
    public int watchCount(String module_view, String module_name) {
        int count;
        SQLiteDatabase db = this.getReadableDatabase();
        String query_watchcount = "";
        String[] query_args;
        // module_name must be non-null, since isEmpty is called on it directly.
        if (module_name.isEmpty()) {
            // QUERY when some fragments and activities have no module_Names tag. ie., all record needs to checked.
            query_watchcount = "select * from " + TABLE_YOUTUBE_VIDEOS + " where (" + KEY_WATCH_COUNT + " == 0 AND " +
                    KEY_MODULE_VIEW + " = ?)";
            query_args = new String[]{module_view};
        } else {
            // watchcount has TEXT affinity, so SQLite compares the literal 0 as the text '0'. Rows
            // holding "0" match, while rows holding "" or "1" do not.
            query_watchcount = "SELECT * from " + TABLE_YOUTUBE_VIDEOS + " where (" + KEY_WATCH_COUNT + " ==0  AND " +
                    KEY_MODULE_VIEW + " = ? AND (" +
                    KEY_MODULE_NAMES + " Like ? OR " + KEY_MODULE_NAMES + " LIKE '%alls%'))";
            // The % wrappers make LIKE a substring match that ignores ASCII case. For example,
            // name "leads" gives "%leads%", which matches a stored "Leads,Deals".
            query_args = new String[]{module_view, "%" + module_name + "%"};
        }
        // getCount runs the query and returns the number of matching rows, which is the value
        // returned.
        Cursor cursor = db.rawQuery(query_watchcount, query_args);
        count = cursor.getCount();
        return count;
    }

    /**
     * Decides whether the video icon and its unwatched badge should show for a view. The returned
     * map always holds both Constant.Icon and Constant.Badge. Icon is true when a relevant row
     * exists, and Badge is true only when one of those rows still has watchcount "0".
     */
    public HashMap<String, Boolean> isYoutubeIconVisible(String module_view, String module_name) {
        HashMap<String, Boolean> isYoutubeBadgeVisible = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        boolean show = false;
        boolean watch_count_zero_found = false;
        // All rows for the view are read, and the module check is done in Java rather than in SQL.
        Cursor youtube_cursor = db.query(
                TABLE_YOUTUBE_VIDEOS,
                new String[]{KEY_VIDEO_ID, KEY_MODULE_NAMES, KEY_WATCH_COUNT},
                KEY_MODULE_VIEW + "=?",
                new String[]{module_view},
                null,
                null,
                null
        );

        // Without a module name, any row for the view turns the icon on, and the first unwatched
        // row turns the badge on and stops the loop.
        if (youtube_cursor.getCount() > 0 && module_name.isEmpty()) {
            if (youtube_cursor != null && youtube_cursor.getCount() != 0) { // to suppress null pointer --- warning
                youtube_cursor.moveToFirst();
                show = true;
                while (!youtube_cursor.isAfterLast()) {
                    String WatchCount = youtube_cursor.getString(youtube_cursor.getColumnIndexOrThrow(KEY_WATCH_COUNT));
                    if (WatchCount.equals("0")) {
                        isYoutubeBadgeVisible.put(Constant.Icon, true);
                        isYoutubeBadgeVisible.put(Constant.Badge, true);
                        watch_count_zero_found = true;
                        break;
                    }
                    youtube_cursor.moveToNext();
                }

            }
            youtube_cursor.close();
        } else if (youtube_cursor.getCount() > 0 && !module_name.isEmpty()) {
            // With a module name, a row counts only when its module_names equals the name exactly
            // or contains alls. So "Leads,Deals" counts for "Leads" in watchCount but not here.
            if (youtube_cursor != null && youtube_cursor.getCount() != 0) { // to suppress null pointer --- warning
                youtube_cursor.moveToFirst();

                while (!youtube_cursor.isAfterLast()) {
                    String ModuleName = youtube_cursor.getString(youtube_cursor.getColumnIndexOrThrow(KEY_MODULE_NAMES));
                    String WatchCount = youtube_cursor.getString(youtube_cursor.getColumnIndexOrThrow(KEY_WATCH_COUNT));

                    // show is set before the watch test, so a relevant row that is already watched
                    // still turns the icon on without a badge.
                    if (ModuleName.equals(module_name) || ModuleName.contains("alls")) {
                        show = true;
                        if (WatchCount.equals("0")) {
                            isYoutubeBadgeVisible.put(Constant.Icon, true);
                            isYoutubeBadgeVisible.put(Constant.Badge, true);
                            watch_count_zero_found = true;
                            break;
                        }
                    }

                    youtube_cursor.moveToNext();
                }
            }
            youtube_cursor.close();
        }

        // Written after the branches so Icon is always present; if an unwatched row was found,
        // show is already true and the earlier value is unchanged.
        isYoutubeBadgeVisible.put(Constant.Icon, show);
        // Badge is written false only when no unwatched row was found, which keeps a true written
        // inside the loop.
        if (!watch_count_zero_found) {
            isYoutubeBadgeVisible.put(Constant.Badge, false);
        }
        return isYoutubeBadgeVisible;
    }

    /**
     * Returns the videos for a view whose module_names contains module_name or contains alls, each
     * as a map in fixed key order. Because every string contains "", an empty module_name returns
     * every video for the view.
     */
    public ArrayList<LinkedHashMap<String, String>> getAllYoutubeVidoes(String module_name, String module_view) {
        ArrayList<LinkedHashMap<String, String>> array_list_for_musiq_youtube_videos = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor getYoutubeVideo_Cursor;
        String[] COLUMNS = {KEY_VIDEO_ID, KEY_CREATED_AT, KEY_UPDATED_AT, KEY_THUMBNAIL, KEY_TITLE, KEY_MODULE_NAMES, KEY_MODULE_VIEW, KEY_DESCRIPTION, KEY_WATCH_COUNT, KEY_URL, KEY_TRAINING_VIDEO_ID};
        // Filtering on module_view in SQL means every row read already has this view.
        getYoutubeVideo_Cursor = db.query(
                TABLE_YOUTUBE_VIDEOS
                , COLUMNS
                , KEY_MODULE_VIEW + "=?"
                , new String[]{module_view}
                , null
                , null
                , null);

        if (getYoutubeVideo_Cursor != null && getYoutubeVideo_Cursor.getCount() != 0) { // to suppress null pointer --- warning
            getYoutubeVideo_Cursor.moveToFirst();

            while (!getYoutubeVideo_Cursor.isAfterLast()) {
                LinkedHashMap<String, String> details = new LinkedHashMap<>();
                try {
                    String ModuleName = getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_MODULE_NAMES));
                    // contains makes this a case-sensitive substring test. For example, module
                    // "Lead" matches a stored "Leads,Deals", while "leads" does not.
                    if (ModuleName.contains(module_name) || (ModuleName.contains("alls") && module_view.equals(getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_MODULE_VIEW))))) {
                        details.put("video_id", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_VIDEO_ID)));
                        details.put("created_at", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_CREATED_AT)));
                        details.put("updated_at", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_UPDATED_AT)));
                        details.put("thumbnail", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_THUMBNAIL)));
                        details.put("title", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_TITLE)));
                        details.put("module_names", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_MODULE_NAMES)));
                        details.put("module_view", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_MODULE_VIEW)));
                        details.put("description", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_DESCRIPTION)));
                        details.put("watchcount", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_WATCH_COUNT)));
                        details.put("url", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_URL)));
                        details.put("training_videos_id", getYoutubeVideo_Cursor.getString(getYoutubeVideo_Cursor.getColumnIndexOrThrow(KEY_TRAINING_VIDEO_ID)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Rows that failed the module test leave details empty and are not added.
                if (details.size() > 0) {
                    array_list_for_musiq_youtube_videos.add(details);
                }
                getYoutubeVideo_Cursor.moveToNext();
            }
        }
        if (getYoutubeVideo_Cursor != null) {
            getYoutubeVideo_Cursor.close();
        }

        return array_list_for_musiq_youtube_videos;
    }

    /* Contacts TABLE CRUD */

    // Inserting call log contact into table
    public void insertContact(CallogsList contact) {
        // Saves a call-log contact keyed by its number. Because contact_number is UNIQUE,
        // inserting a known number replaces the stored name and photo URL with the new ones.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_NAME, contact.getPnName());
        contentValues.put(KEY_CONTACT_NUMBER, contact.getDestiNo());
        contentValues.put(KEY_CONTACT_PHOTO_URL, contact.getPhotoUrl());

        // Conflict-replace on the UNIQUE number deletes the old row and inserts a new one, so the
        // contact also gets a new id.
        db.insertWithOnConflict(TABLE_CONTACTS, null, contentValues, 5);
    }

    // Getting List of all call log contacts
    public ArrayList<CallogsList> getAllContacts() {
        // Reads every contact into CallogsList objects using the three stored columns. There is no
        // ORDER BY, so the order is whatever SQLite returns.
        ArrayList<CallogsList> contactsList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectAll = "SELECT * FROM " + TABLE_CONTACTS;
        Cursor cursor = db.rawQuery(selectAll, null, null);

        // The do-while runs only after moveToFirst returns true, so an empty table returns an
        // empty list without reading any row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String contactName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NAME));
                    String contactNumber = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER));
                    String contactPhotoUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_PHOTO_URL));

                    CallogsList contact = new CallogsList(contactName, contactNumber, contactPhotoUrl);
                    contactsList.add(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return contactsList;
    }

    /**
     * Counts contacts by running SELECT * and reading the cursor's getCount, and returns 0 when
     * the cursor is null.
     */
    public int getContactCount() {
        int contact_count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // getCount walks the whole result to count it, so the cost grows with the number of
            // contacts.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS, null, null);

            if (cursor != null) {
                contact_count = cursor.getCount();
                cursor.close();
            }
        } catch (NullPointerException npe) {
            contact_count = 0;
        }
        return contact_count;
    }


}
