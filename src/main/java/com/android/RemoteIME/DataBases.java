/*
 * Stores and reads remote entries in ip_table through DBOpenHelper, turning rows into Service
 * objects built from ip, resolution, connection state and mark. Every method opens the database,
 * runs one statement or query, and closes the database before returning, so no connection is held
 * between calls. save and update write the IP into the name column too, which is why getData looks
 * entries up by name and update matches rows by name using the IP. getData, getDatas and save are
 * synchronized on the instance.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBases {
    private static final String TAG = "DataBases";
    /**
     * Created once per instance; each method asks it for a database and closes that database
     * itself.
     */
    private DBOpenHelper openHelper;

    public DataBases(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    /**
     * Each matching row overwrites service, so when several rows share the name, the last one the
     * cursor yields is returned; no match returns null.
     */
    public synchronized Service getData(String name) {
        SQLiteDatabase readableDatabase = this.openHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select ip, resolution, mark, is_connected from ip_table where name=?", new String[]{name});
        Service service = null;
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for every row.
            int ipIndex = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutionIndex = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int connectedIndex = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markIndex = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                String ip = cursor.getString(ipIndex);
                String resolution = cursor.getString(resolutionIndex);
                String connected = cursor.getString(connectedIndex);
                String mark = cursor.getString(markIndex);
                Log.d(TAG, "getData,ip:" + ip + ", resolution:" + resolution + ", is_connected:" + connected + ", mark:" + mark);
                service = new Service(ip, resolution, connected, mark);
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data(name is " + name + ") on db!");
        }
        cursor.close();
        readableDatabase.close();
        return service;
    }

    /**
     * Each row becomes a one-entry map holding its Service under the key "service"; the name
     * column is read but not stored. No rows gives an empty list.
     */
    public synchronized List<Map<String, Object>> getDatas() {
        SQLiteDatabase readableDatabase = this.openHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select name, ip, resolution, mark, is_connected from ip_table", null);
        List<Map<String, Object>> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(DBOpenHelper.NAME);
            int ipIndex = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutionIndex = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int connectedIndex = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markIndex = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                String name = cursor.getString(nameIndex);
                String ip = cursor.getString(ipIndex);
                String resolution = cursor.getString(resolutionIndex);
                String connected = cursor.getString(connectedIndex);
                String mark = cursor.getString(markIndex);
                Log.d(TAG, "getDatas, name:" + name + ", ip:" + ip + ", resolution:" + resolution + ", state:" + connected + ", resolution:" + resolution);
                Service service = new Service(ip, resolution, connected, mark);
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("service", service);
                list.add(hashMap);
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data on db!");
        }
        cursor.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Reads every row and keeps only those whose mark text is exactly "true", the form save and
     * update write for a set mark.
     */
    public List<Service> getMarkDatas() {
        SQLiteDatabase readableDatabase = this.openHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select name, ip, resolution, mark, is_connected from ip_table", null);
        List<Service> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(DBOpenHelper.NAME);
            int ipIndex = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutionIndex = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int connectedIndex = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markIndex = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                String name = cursor.getString(nameIndex);
                String ip = cursor.getString(ipIndex);
                String resolution = cursor.getString(resolutionIndex);
                String connected = cursor.getString(connectedIndex);
                String mark = cursor.getString(markIndex);
                Log.d(TAG, "getDatas, name:" + name + ", ip:" + ip + ", resolution:" + resolution + ", state:" + connected + ", resolution:" + resolution);
                if (mark.equals("true")) {
                    Service service = new Service(ip, resolution, connected, mark);
                    list.add(service);
                }
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data on db!");
        }
        cursor.close();
        readableDatabase.close();
        return list;
    }

    public synchronized void save(Service service) {
        SQLiteDatabase writableDatabase = this.openHelper.getWritableDatabase();
        // The insert runs inside a transaction, so a failed statement leaves no partial write.
        writableDatabase.beginTransaction();
        try {
            // All fields start null, so a null service leaves name null and skips the insert.
            String name = null;
            String ip = null;
            String resolution = null;
            String connected = null;
            String mark = null;
            try {
                if (service != null) {
                    // The IP address is stored as the entry's name
                    name = service.getIp();
                    ip = service.getIp();
                    resolution = service.getResolution();
                    connected = service.getConnected();
                    mark = service.getMark() ? "true" : "false";
                }
                Log.d(TAG, "save, name:" + name + ", ip:" + ip + ", resolution:" + resolution + ", is_connected:" + connected);
                // Always inserts a new row, even when one with this name exists, so saving the
                // same IP twice leaves two rows.
                if (name != null) {
                    writableDatabase.execSQL("insert into ip_table(name, ip, resolution, mark, is_connected) values(?,?,?,?,?)", new Object[]{name, ip, resolution, mark, connected});
                }
                // Reached even when nothing was inserted; an SQLException skips it, so
                // endTransaction rolls the insert back.
                writableDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "save, error:" + e.toString());
            }
        } finally {
            // endTransaction commits only if the transaction was marked successful, and it runs in
            // finally so the transaction ends before the database is closed.
            writableDatabase.endTransaction();
        }
        writableDatabase.close();
    }

    public void update(Service service) {
        SQLiteDatabase writableDatabase = this.openHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            String name = null;
            String ip = null;
            String resolution = null;
            String connected = null;
            String mark = null;
            try {
                if (service != null) {
                    // The IP address is stored as the entry's name
                    name = service.getIp();
                    ip = service.getIp();
                    resolution = service.getResolution();
                    connected = service.getConnected();
                    mark = service.getMark() ? "true" : "false";
                }
                Log.d(TAG, "update, name:" + name + ", ip:" + ip + ", resolution:" + resolution + ", is_connected:" + connected + ", mark:" + mark);
                // Each of these must be non-null for any row to change; mark is never null once
                // service is set. Rows are matched by name, so an IP with no stored row stays
                // absent rather than being inserted.
                if (name != null && ip != null && resolution != null && connected != null) {
                    writableDatabase.execSQL("update ip_table set ip=?, resolution=?, mark=?, is_connected=? where name=?", new Object[]{ip, resolution, mark, connected, name});
                }
                writableDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "update, error:" + e.toString());
            }
        } finally {
            writableDatabase.endTransaction();
        }
        writableDatabase.close();
    }

    /**
     * Removes every row whose column equals value, with value bound as a parameter.
     */
    public void delete(String column, String value) {
        // The column name goes into the SQL text, so only known columns are accepted
        if (!isColumn(column)) {
            Log.e(TAG, "delete, unknown column:" + column);
            return;
        }
        SQLiteDatabase writableDatabase = this.openHelper.getWritableDatabase();
        writableDatabase.execSQL("delete from ip_table where " + column + "=?", new Object[]{value});
        writableDatabase.close();
    }

    /**
     * Accepts exactly the six column names DBOpenHelper defines; any other text, including null,
     * is rejected.
     */
    private static boolean isColumn(String column) {
        return DBOpenHelper.ID.equals(column) || DBOpenHelper.NAME.equals(column) || DBOpenHelper.IP.equals(column)
                || DBOpenHelper.RESOLUTION.equals(column) || DBOpenHelper.MARK.equals(column)
                || DBOpenHelper.IS_CONNECTED.equals(column);
    }

    public void deleteAll() {
        SQLiteDatabase writableDatabase = this.openHelper.getWritableDatabase();
        // Deletes all rows; with AUTOINCREMENT, SQLite keeps its id counter, so new ids continue
        // past the removed ones.
        writableDatabase.execSQL("DELETE FROM ip_table");
        writableDatabase.close();
    }
}
