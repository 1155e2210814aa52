/*
 * Opens the SQLite file at the given path and, when the file is first created, creates two
 * login-history tables with the same columns. This ensures that whichever table name
 * AccountManager picks already exists.
 */
package com.welvilin.sdk.newapi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder createTableOnline = new StringBuilder();
        createTableOnline.append("create table login_history_online(");
        createTableOnline.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // The unique constraint keeps one row per account, so the update-then-insert writes never
        // duplicate an account; SQLite does not enforce the VARCHAR length.
        createTableOnline.append("account VARCHAR(11) not null unique,");
        createTableOnline.append("password VARCHAR(11) not null,");
        createTableOnline.append("is_guest INTEGER(1),");
        // Every insert needs a login time; updateAccount and fixAccountList fill one in when it is
        // empty.
        createTableOnline.append("last_login_time DATETIME not null");
        createTableOnline.append(")");
        TorviDorSdkLog.d("创建数据库");
        sqLiteDatabase.execSQL(createTableOnline.toString());

        StringBuilder createTableSingle = new StringBuilder();
        createTableSingle.append("create table login_history_single(");
        createTableSingle.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        createTableSingle.append("account VARCHAR(11) not null unique,");
        createTableSingle.append("password VARCHAR(11) not null,");
        createTableSingle.append("is_guest INTEGER(1),");
        createTableSingle.append("last_login_time DATETIME not null");
        createTableSingle.append(")");
        sqLiteDatabase.execSQL(createTableSingle.toString());

    }

    /**
     * Upgrade does nothing, so raising DB_VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
