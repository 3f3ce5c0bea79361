/*
 * Stores notifications in an SQLite file at a fixed path under the app's data directory. The
 * constructor opens the file read-write or, if that fails, creates it and its table, then closes
 * it. Each later method reopens the database through getReadableDatabase or getWritableDatabase,
 * does one operation and closes it. Rows are read back by column position, so the column order in
 * createTables and the index reads must stay in step.
 */
package com.brirovo.SesameStreet.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {

    /**
     * Joined with File.separator, this gives doubled slashes, which the Linux file system treats
     * as single ones.
     */
    private static final String DATABASE_PATH = "//data//data//com.brirovo.SesameStreet//app_database//";
    private static final String DATABASE_NAME = "NotificationDB";
    private static final String TABLE_NOTIFICATION = "notification";
    private static final String KEY_MESSAGECOUNT = "messagecount";

    private static final String KEY_NOT_ID = "not_id";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CHILD_NID = "child_nid";
    private static final String KEY_CHILD_NAME = "child_name";

    private SQLiteDatabase database;

    public DatabaseUtils(Context context) {

        // On SQLiteException, for example when the file does not exist yet, the fallback creates
        // the file and its table.
        try {
            database = SQLiteDatabase.openDatabase(DATABASE_PATH
                    + File.separator + DATABASE_NAME + ".db", null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            database = context.openOrCreateDatabase(DATABASE_PATH
                    + File.separator + DATABASE_NAME + ".db", Context.MODE_PRIVATE, null);
            createTables();
        } finally {
            // Runs on both paths, so a constructed instance holds no open connection.
            database.close();
        }
    }

    /**
     * IF NOT EXISTS makes repeated calls leave an existing table as it is. The column order is id,
     * not_id, category, title, message, child_nid, child_name, messagecount, and the reads use
     * indexes 0 to 7 in that order.
     */
    public void createTables() {

        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION
                + " (" + "id" + " INTEGER PRIMARY KEY " + ","
                + KEY_NOT_ID + " INTEGER NOT NULL "
                + "," + KEY_CATEGORY + " TEXT" + "," + KEY_TITLE + " TEXT"
                + "," + KEY_MESSAGE + " TEXT" + ","
                + KEY_CHILD_NID + " TEXT"
                + "," + KEY_CHILD_NAME + " TEXT" + ", " + KEY_MESSAGECOUNT + " INTEGER" + ")");
    }

    /**
     * Each call opens a new connection and overwrites the field, so the caller must close the
     * returned database; getWritableDatabase works the same way.
     */
    public SQLiteDatabase getReadableDatabase() {
        database = SQLiteDatabase.openDatabase(DATABASE_PATH
                + File.separator + DATABASE_NAME + ".db", null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }

    public SQLiteDatabase getWritableDatabase() {
        database = SQLiteDatabase.openDatabase(DATABASE_PATH
                + File.separator + DATABASE_NAME + ".db", null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * not_id must be a numeric string, or parseInt throws NumberFormatException before anything is
     * written. The table has no unique key on category and child, so repeated calls add duplicate
     * rows.
     */
    public void addnotification(Information info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOT_ID, Integer.parseInt(info.getNot_id()));
        values.put(KEY_CATEGORY, info.getCategory());
        values.put(KEY_TITLE, info.getTitle());
        values.put(KEY_CHILD_NID, info.getChild_nid());
        values.put(KEY_CHILD_NAME, info.getChild_name());
        values.put(KEY_MESSAGE, info.getMessage());
        values.put(KEY_MESSAGECOUNT, info.getMessageCount());
        db.insert(TABLE_NOTIFICATION, null, values);
        db.close();
    }

    /**
     * Returns every row in table order; an empty table gives an empty list. id and messagecount go
     * through parseInt, so a row with a NULL messagecount makes it throw.
     */
    public List<Information> getAllNotificationsFromDB() {
        List<Information> notificationList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Information notification = new Information();
                notification.setId(Integer.parseInt(cursor.getString(0)));
                notification.setNot_id(cursor.getString(1));
                notification.setCategory(cursor.getString(2));
                notification.setTitle(cursor.getString(3));
                notification.setMessage(cursor.getString(4));
                notification.setChild_nid(cursor.getString(5));
                notification.setChild_name(cursor.getString(6));
                notification.setMessageCount(Integer.parseInt(cursor.getString(7)));
                notificationList.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return notificationList;
    }

    /**
     * Both values are bound as ? parameters. The method returns null when no row matches; when
     * several rows match, it uses only the first row the cursor returns.
     */
    public Information getInformationObjectForCategoryAndChildnid(String category, String child_nid) {
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_CATEGORY + " = ? AND " + KEY_CHILD_NID + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{category, child_nid});
        if (!cursor.moveToFirst()) {
            // no row for this category and child
            cursor.close();
            db.close();
            return null;
        }
        Information notification = new Information();
        notification.setId(Integer.parseInt(cursor.getString(0)));
        notification.setNot_id(cursor.getString(1));
        notification.setCategory(cursor.getString(2));
        notification.setTitle(cursor.getString(3));
        notification.setMessage(cursor.getString(4));
        notification.setChild_nid(cursor.getString(5));
        notification.setChild_name(cursor.getString(6));
        notification.setMessageCount(Integer.parseInt(cursor.getString(7)));
        cursor.close();
        db.close();
        return notification;
    }

    /**
     * Sets not_id and messagecount on every row matching the category and child; with no match
     * nothing changes and no row is added.
     */
    public void updateInformationObjectForCategoryAndChildnid(String category, String child_nid, int messagecount, int not_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(KEY_NOT_ID, not_id);
        dataToInsert.put(KEY_MESSAGECOUNT, messagecount);
        String where = KEY_CATEGORY + "=?" + " and " + KEY_CHILD_NID + "=?";
        db.update(TABLE_NOTIFICATION, dataToInsert, where , new String[] {category, child_nid });
        db.close();
    }

    /**
     * Removes every row for the pair; no match leaves the table unchanged.
     */
    public void deleteInformationObjectForCategoryAndChildnid(String category, String childnid){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIFICATION, KEY_CATEGORY + " =? AND " + KEY_CHILD_NID + " =?", new String[] {category, childnid });
        db.close();
    }
}
