/*
 * Keeps a local SQLite store of email recipients and email tags. Bulk insert methods write lists
 * of string maps inside one transaction, and query methods read rows back as maps or as a JSON
 * array. Recipient reads can filter by an address substring or by module, and getEmailList also
 * masks the address through Utils while keeping the raw value. Tag rows have a unique name and can
 * be read all together, by name or by tag id. The other helpers empty a table, test whether a
 * table exists and count its rows.
 */
package com.valneza.telecaller.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valneza.telecaller.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DBEmailList extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DB_NAME = "tele_crm_email_list.db";

    /**
     * These are the names to pass to the table-name helpers at the end: deleteTable, TableExists
     * and numberOfRows.
     */
    private static final String TABLE_EMAIL_LIST = "email_list";
    private static final String TABLE_EMAIL_TAG = "email_tag";

    private static final String KEY_ID = "id";

    private static final String KEY_EMAIL_NAME = "email_name";
    /**
     * The module name is stored in the column email_last_name. getAllPopulate filters on this
     * column, and getEmailList returns it as module_name.
     */
    private static final String KEY_EMAIL_MODULE_NAME= "email_last_name";
    private static final String KEY_EMAIL_ID = "email_id";
    private static final String KEY_EMAIL_ADDRESS = "email_address";

    private static final String KEY_EMAIL_TAG_NAME = "email_tag_name";
    private static final String KEY_EMAIL_TAG_COUNT= "email_tag_count";
    private static final String KEY_EMAIL_TAG_ID = "email_tag_id";
    private static final String KEY_EMAIL_TAG_DESCRIPTION = "email_tag_description";
    private static final String KEY_EMAIL_TAG_DATE_CREATED = "email_date_created";
    private static final String KEY_EMAIL_TAG_DATE_MODIFIED = "email_date_modified";
    private static final String KEY_EMAIL_TAG_DELETED = "email_deleted";

    /**
     * Recipient rows have no unique column besides the generated id. CONFLICT_REPLACE inserts
     * therefore never hit a conflict, and each insert adds a new row.
     */
    private static final String EMAIL_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_EMAIL_LIST
            +"("+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ KEY_EMAIL_NAME
            + " TEXT,"+ KEY_EMAIL_MODULE_NAME + " TEXT,"+ KEY_EMAIL_ID + " TEXT,"+ KEY_EMAIL_ADDRESS +" TEXT"+")";


    /**
     * The tag name is UNIQUE, so inserting a tag under an existing name replaces the old row with
     * CONFLICT_REPLACE. The count is stored as TEXT.
     */
    private static final String EMAIL_TAG_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_EMAIL_TAG
            +"("+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ KEY_EMAIL_TAG_NAME
            + " TEXT UNIQUE,"+ KEY_EMAIL_TAG_COUNT + " TEXT,"+ KEY_EMAIL_TAG_ID + " TEXT,"+ KEY_EMAIL_TAG_DESCRIPTION +" TEXT,"
            + KEY_EMAIL_TAG_DATE_CREATED + " TEXT,"+ KEY_EMAIL_TAG_DATE_MODIFIED + " TEXT,"+ KEY_EMAIL_TAG_DELETED +" TEXT"+")";


    /**
     * Synchronized lazy singleton that keeps the first context passed. The constructor is public
     * too, so instances made with new are separate helpers for the same database file.
     */
    public static synchronized DBEmailList getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new DBEmailList(context);
        }
        return sInstance;
    }

    private static DBEmailList sInstance;

    public DBEmailList(Context context) {

        super(context, DB_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs only when the database file is first created. Both statements use IF NOT EXISTS, so
     * createTable can run the list statement again safely.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EMAIL_LIST_STATEMENT);
        db.execSQL(EMAIL_TAG_STATEMENT);
    }

    /**
     * Any version increase drops both tables with all their rows and recreates them empty; no data
     * is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL_TAG);

        // Creating tables again
        onCreate(db);
    }

    public ArrayList<HashMap<String, String>> getEmailList(Context context,String searchText) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if(searchText.isEmpty()) {
            cursor = db.query( TABLE_EMAIL_LIST, new String[]{ KEY_EMAIL_NAME, KEY_EMAIL_MODULE_NAME, KEY_EMAIL_ID, KEY_EMAIL_ADDRESS},null,null,null, null, null);
        }else{
            cursor = db.query( TABLE_EMAIL_LIST, new String[]{ KEY_EMAIL_NAME, KEY_EMAIL_MODULE_NAME, KEY_EMAIL_ID, KEY_EMAIL_ADDRESS}, KEY_EMAIL_ADDRESS+" LIKE ?", new String[]{"%"+searchText+"%"},null, null, null);
        }

        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();

                try {
                    map.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_NAME)));
                    map.put("module_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_MODULE_NAME)));
                    map.put("email_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_ID)));
                    String email_address = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_ADDRESS));
                    // The raw address is kept under original_email_address. email_address gets the
                    // result of Utils.ApplyMaskingIfConfigured, called with the trimmed length,
                    // the address and the MASK_EMAIL_ADDRESS key.
                    map.put("original_email_address",email_address);
                    try{
                        map.put("email_address", Utils.ApplyMaskingIfConfigured(context,email_address.trim().length(),email_address,"MASK_EMAIL_ADDRESS"));
                    }catch (Exception e){
                        e.printStackTrace();
                        // A null address throws on trim, and a masking failure also lands here;
                        // either way email_address gets the unmasked value.
                        map.put("email_address", email_address);
                    }
                } catch (Exception e) {
                    // A row whose columns fail to read is still added below, holding whatever keys
                    // were filled before the failure.
                    e.printStackTrace();
                }
                //now add to data list
                data.add(map);
                cursor.moveToNext();
            }
        }
        // return email list
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Input maps use the keys name, module_name, email_id and email_address, the same keys
     * getEmailList returns. A missing key is stored as NULL.
     */
    public void insertEmailListArrayList(ArrayList<HashMap<String, String>> list_data) {

        // Create a new map of values, where column names are the keys
        SQLiteDatabase db = this.getWritableDatabase();

        // it is good practice to do inserts in a transaction. This helps
        // improve performance and ensures consistency of data in case of errors
        db.beginTransaction();
        // The whole list goes into one transaction. If anything in the loop throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row from this
        // call.
        try {
            for (int i=0;i<list_data.size();i++) {
                HashMap<String, String> map = list_data.get(i);
                ContentValues values = new ContentValues();
                values.put(KEY_EMAIL_NAME, map.get("name"));
                values.put(KEY_EMAIL_MODULE_NAME, map.get("module_name"));
                values.put(KEY_EMAIL_ID, map.get("email_id"));
                values.put(KEY_EMAIL_ADDRESS, map.get("email_address"));

                // create or replace
                db.insertWithOnConflict(TABLE_EMAIL_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // this needs to be inside try
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // End the transaction.
            Thread.currentThread().isInterrupted();
        }

    }


    /**
     * Makes sure the email list table exists before a form reads a module's recipients from it.
     */
    public void createTable(String moduleName) {
        this.getWritableDatabase().execSQL(EMAIL_LIST_STATEMENT);
    }

    /**
     * The cached recipients of one module, each as an object with name, module_name, email_id and
     * email_address.
     */
    public JSONArray getAllPopulate(String moduleName) {
        JSONArray data = new JSONArray();
        // Returns only rows whose module column exactly equals moduleName. Indexes 0 to 3 below
        // follow the order of the projection array, so reordering that array changes which value
        // lands in each JSON field.
        Cursor cursor = this.getReadableDatabase().query(TABLE_EMAIL_LIST, new String[]{KEY_EMAIL_NAME, KEY_EMAIL_MODULE_NAME, KEY_EMAIL_ID, KEY_EMAIL_ADDRESS},
                KEY_EMAIL_MODULE_NAME + "=?", new String[]{moduleName}, null, null, null);
        // moveToNext starts before the first row and visits each row once, so an empty result
        // gives an empty array.
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            try {
                row.put("name", cursor.getString(0));
                row.put("module_name", cursor.getString(1));
                row.put("email_id", cursor.getString(2));
                row.put("email_address", cursor.getString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.put(row);
        }
        cursor.close();
        return data;
    }

    public ArrayList<HashMap<String, String>> getEmailTag(String name) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Seven columns are queried, but only name, count, id and description are copied into each
        // map.
        String[] columns = { KEY_EMAIL_TAG_NAME, KEY_EMAIL_TAG_COUNT, KEY_EMAIL_TAG_DESCRIPTION, KEY_EMAIL_TAG_ID, KEY_EMAIL_TAG_DATE_CREATED, KEY_EMAIL_TAG_DATE_MODIFIED, KEY_EMAIL_TAG_DELETED };

        Cursor cursor;
        // if tag name is available or not
        if(name.equals("")){
            // name must be non-null. "" lists all tags sorted by modification date, newest first,
            // compared as text; this matches time order only when the stored dates sort correctly
            // as strings. A non-empty name returns at most one map because names are unique.
            cursor = db.query(TABLE_EMAIL_TAG,columns,null,null,null,null,KEY_EMAIL_TAG_DATE_MODIFIED + " DESC");
        }else {
            cursor = db.query(TABLE_EMAIL_TAG,columns, KEY_EMAIL_TAG_NAME+" = ?", new String[]{name},null, null, null);
        }

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    map.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_NAME)));
                    map.put("count", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_COUNT)));
                    map.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_ID)));
                    map.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_DESCRIPTION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //now add to data list
                data.add(map);
                cursor.moveToNext();
            }
        }
        // return tag list
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    public HashMap<String,String> getEmailTagBasedID(String tag_id) {
        // The result is an empty map when no tag has this id.
        HashMap<String, String> map = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = { KEY_EMAIL_TAG_NAME, KEY_EMAIL_TAG_COUNT, KEY_EMAIL_TAG_DESCRIPTION, KEY_EMAIL_TAG_ID, KEY_EMAIL_TAG_DATE_CREATED, KEY_EMAIL_TAG_DATE_MODIFIED, KEY_EMAIL_TAG_DELETED };

        Cursor cursor = db.query(TABLE_EMAIL_TAG,columns,KEY_EMAIL_TAG_ID+"=?", new String[]{tag_id},null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row gets a fresh map that replaces the previous one, so only the final
                // row's values survive.
                map = new HashMap<>();
                try {
                    map.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_NAME)));
                    map.put("count", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_COUNT)));
                    map.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_ID)));
                    map.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_TAG_DESCRIPTION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        // return the last matching tag
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Reads the keys id, name, total_count, description, created_at, updated_at and deleted. A
     * missing value becomes "", except the count, which defaults to "0".
     */
    public void insertTagListFull(ArrayList<HashMap<String, String>> arrayListTeams) {
        // Create a new map of values, where column names are the keys
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();
        // it is good practice to do inserts in a transaction. This helps
        // improve performance and ensures consistency of data in case of errors
        db.beginTransaction();
        // One transaction covers the whole list. A name already stored has its row replaced, and
        // if a name repeats within the list, the later entry wins.
        try {
            for (int i=0;i<arrayListTeams.size();i++) {
                values = new ContentValues();

                values.put(KEY_EMAIL_TAG_ID, (arrayListTeams.get(i).get("id") == null) ? "" : arrayListTeams.get(i).get("id"));
                values.put(KEY_EMAIL_TAG_NAME, (arrayListTeams.get(i).get("name") == null) ? "" : arrayListTeams.get(i).get("name"));
                values.put(KEY_EMAIL_TAG_COUNT, (arrayListTeams.get(i).get("total_count") == null) ? "0" : arrayListTeams.get(i).get("total_count"));
                values.put(KEY_EMAIL_TAG_DESCRIPTION, (arrayListTeams.get(i).get("description") == null) ? "" : arrayListTeams.get(i).get("description"));
                values.put(KEY_EMAIL_TAG_DATE_CREATED, (arrayListTeams.get(i).get("created_at") == null) ? "" : arrayListTeams.get(i).get("created_at"));
                values.put(KEY_EMAIL_TAG_DATE_MODIFIED, (arrayListTeams.get(i).get("updated_at") == null) ? "" : arrayListTeams.get(i).get("updated_at"));
                values.put(KEY_EMAIL_TAG_DELETED, (arrayListTeams.get(i).get("deleted") == null) ? "" : arrayListTeams.get(i).get("deleted"));
                // create or replace
                db.insertWithOnConflict(TABLE_EMAIL_TAG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // this needs to be inside try
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // End the transaction.
        }

    }

    /**
     * Deletes every row but keeps the table, then closes the database. The next
     * getReadableDatabase or getWritableDatabase call opens it again.
     */
    public void deleteTable(String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_name, null, null);
        db.close();
    }

    public boolean TableExists(String tableName) {
        boolean isExist = false;
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        if (tableName == null || myDataBase == null || !myDataBase.isOpen()) {
            return isExist;
        }
        // Counts sqlite_master entries of type table with this exact name, and any count above
        // zero means the table exists. A view or index with that name gives false.
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        Cursor cursor = myDataBase.rawQuery(query, new String[] {"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return isExist;
        }
        int count = cursor.getInt(0);
        cursor.close();
        isExist = count > 0;
        return isExist;
    }

    /**
     * queryNumEntries counts every row, and its long result is cast to int. An
     * android.database.SQLException, such as one from a table that does not exist, gives 0.
     */
    public int numberOfRows(String table_name){
        int numRows ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            numRows = (int) DatabaseUtils.queryNumEntries(db, table_name);
        }catch(SQLException ex){
            numRows = 0;
        }

        return numRows;
    }

}
