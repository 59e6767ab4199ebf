/*
 * Keeps a local SQLite database with two tables: followed account ids, and recordings whose upload
 * failed, stored as a record id plus a file path. Each method opens the writable database through
 * SQLiteOpenHelper, which creates the tables on first use, and then runs one insert, delete or
 * query.
 */
package com.vn.zenrovan.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * These are the version and name given to SQLiteOpenHelper; onCreate runs only when no
     * database with this name exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "contactsManager";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account_follow has an autoincrement _id and a non-unique accountId, so the same account
        // can be stored more than once.
        String CREATE_ACCOUNT_FOLLOW_TABLE = "CREATE TABLE account_follow(_id INTEGER PRIMARY KEY AUTOINCREMENT, accountId TEXT)";
        // id is an integer primary key, so SQLite assigns it when addRecordFailed inserts a row
        // without one.
        String CREATE_TABLE_RECORDER_UP_FAILED = "CREATE TABLE table_recorder_up_failed(id INTEGER PRIMARY KEY, idRecord TEXT,path TEXT)";
        db.execSQL(CREATE_ACCOUNT_FOLLOW_TABLE);
        db.execSQL(CREATE_TABLE_RECORDER_UP_FAILED);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 2 to version 3 drops these tables and rebuilds them through
        // onCreate; any other pair of versions changes nothing.
        if (newVersion == 3 && oldVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS table_recorder_up_failed");
            db.execSQL("DROP TABLE IF EXISTS table_song");
            db.execSQL("DROP TABLE IF EXISTS table_recorder");
            onCreate(db);
        }
    }

    public void addAccountFolow(String accountFolow) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("accountId", accountFolow);

        db.insert("account_follow", null, values);
    }


    public void addRecordFailed(String id, String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idRecord", id);
        values.put("path", path);
        db.insert("table_recorder_up_failed", null, values);
    }

    /**
     * Removes every failed-upload row with this record id; returns true if at least one row was
     * removed, and false when none matched or the delete threw.
     */
    public boolean deleteRecord(String id) {
        boolean isDelete;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isDelete = db.delete("table_recorder_up_failed", "idRecord = ?", new String[]{id}) > 0;
        } catch (Exception e) {
            isDelete = false;
            e.printStackTrace();
        }
        return isDelete;
    }


    /**
     * Errors are printed and then swallowed, so callers cannot tell whether the table was emptied.
     */
    public void deleteAllAccountFollow() {
        try {
            SQLiteDatabase sqliteDatabase = getWritableDatabase();

            sqliteDatabase.execSQL("delete from account_follow");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes all rows with this account id, duplicates included.
     */
    public void deleteAccountFollow(String accountFolow) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("account_follow", "accountId = ?",
                new String[]{String.valueOf(accountFolow)});
    }

    /**
     * Returns the accounts in the cursor's order, duplicates included; an empty table gives an
     * empty list because moveToFirst returns false.
     */
    public List<String> getAllAccount() {
        List<String> accountIds = new ArrayList<String>();


        String selectQuery = "SELECT  * FROM account_follow";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {

            do {
                // Column 1 is accountId, because SELECT * puts _id at column 0.
                accountIds.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        return accountIds;
    }

}
