/*
 * Each instance owns one table name inside the shared file comber_log.db, and getInstance caches
 * one instance per name. Rows are written from every LogRecord field, and query rebuilds records
 * in id order. Every operation catches its own exceptions, logs them, and returns -1, 0 or a
 * possibly partial list instead of throwing.
 */
package com.u2020.sdk.logging.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待上报日志的 SQLite 库，每个表名一个实例。where 为空时按行 id（args 为一个或多个 id）操作。
 */
public class LogDatabase extends SQLiteOpenHelper {
    public static final String DEFAULT_TABLE = "cotton_log";
    private static final String DB_NAME = "comber_log.db";
    /**
     * Shared across threads, but read and written only inside the synchronized getInstance.
     */
    private static final Map<String, LogDatabase> INSTANCES = new HashMap<>();
    private final String table;

    private LogDatabase(Context context, String table) {
        super(context, DB_NAME, null, 1);
        this.table = table;
    }

    public static synchronized LogDatabase getInstance(Context context, String table) {
        LogDatabase db = INSTANCES.get(table);
        if (db == null) {
            // Stores the application context, so an instance does not hold on to an activity.
            db = new LogDatabase(context.getApplicationContext(), table);
            INSTANCES.put(table, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created, and this
        // instance's table is built then.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless; state defaults to 0 for rows written without
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " uid TEXT, user_name TEXT, cotton TEXT, time INTEGER, type INTEGER, content TEXT, state INTEGER DEFAULT 0)");
    }

    /**
     * @return 新行的 id，失败时为 -1
     */
    public long insert(LogRecord record) {
        try {
            // SQLiteDatabase.insert returns -1 for a failed insert rather than throwing, and that
            // value is set on the record too.
            long rowId = getWritableDatabase().insert(table, null, toValues(record));
            record.setId(rowId);
            return rowId;
        } catch (Exception e) {
            Logger.error("LogDatabase insert", e);
            return -1;
        }
    }

    public int update(LogRecord record, String where, String[] args) {
        try {
            // Rewrites every column from the record, state included.
            return getWritableDatabase().update(table, toValues(record), toWhere(where, args), args);
        } catch (Exception e) {
            Logger.error("LogDatabase update", e);
            return 0;
        }
    }

    public int delete(String where, String[] args) {
        try {
            return getWritableDatabase().delete(table, toWhere(where, args), args);
        } catch (Exception e) {
            Logger.error("LogDatabase delete", e);
            return 0;
        }
    }

    /**
     * @return 符合条件的行（按 id 升序），where 为 null 时全部
     */
    public List<LogRecord> query(String where, String[] args) {
        List<LogRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor. Ordering by _id puts older rows first, and if
        // reading fails midway the rows already read are still returned.
        try (Cursor c = getReadableDatabase().query(table, null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                LogRecord record = new LogRecord(c.getString(c.getColumnIndexOrThrow("uid")),
                        c.getString(c.getColumnIndexOrThrow("user_name")), c.getString(c.getColumnIndexOrThrow("cotton")),
                        c.getLong(c.getColumnIndexOrThrow("time")), c.getInt(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("content")));
                record.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                record.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                records.add(record);
            }
        } catch (Exception e) {
            Logger.error("LogDatabase query", e);
        }
        return records;
    }

    private static String toWhere(String where, String[] args) {
        // A non-empty where is used as given, with args bound to its own placeholders.
        if (!TextUtils.isEmpty(where)) {
            return where;
        }
        // Otherwise one placeholder is made per arg: args {"5","9"} give _id IN (?,?). args must
        // not be null on this path.
        String[] marks = new String[args.length];
        Arrays.fill(marks, "?");
        return "_id IN (" + TextUtils.join(",", marks) + ")";
    }

    private static ContentValues toValues(LogRecord record) {
        // _id is not set, so AUTOINCREMENT assigns it on insert and update leaves it alone.
        ContentValues values = new ContentValues();
        values.put("uid", record.getUid());
        values.put("user_name", record.getUserName());
        values.put("cotton", record.getCotton());
        values.put("time", record.getTime());
        values.put("type", record.getType());
        values.put("content", record.getContent());
        values.put("state", record.getState());
        return values;
    }
}
