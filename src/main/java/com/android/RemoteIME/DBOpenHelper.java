/*
 * Creates and versions the SQLite database file that DataBases reads and writes, which holds one
 * table of entries keyed by an autoincrement id.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "DateBase.db";
    public static final String ID = "id";
    public static final String IP = "ip";
    public static final String IP_TABLE = "ip_table";
    public static final String IS_CONNECTED = "is_connected";
    public static final String MARK = "mark";
    public static final String NAME = "name";
    public static final String RESOLUTION = "resolution";
    private static final int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column besides id is TEXT, so flags such as mark and is_connected are stored as
        // strings.
        database.execSQL("CREATE TABLE IF NOT EXISTS ip_table (" + ID + " integer primary key autoincrement, " + NAME + " TEXT, " + IP + " TEXT, " + RESOLUTION + " TEXT, " + MARK + " TEXT, " + IS_CONNECTED + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping the table discards every stored entry before the schema is rebuilt.
        database.execSQL("DROP TABLE IF EXISTS ip_table");
        onCreate(database);
    }
}
