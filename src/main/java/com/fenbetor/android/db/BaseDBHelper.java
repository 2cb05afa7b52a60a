/*
 * SQLite open helper whose create hook does nothing. When the constructor flag is set, its upgrade
 * hook reads every user table name from sqlite_master, drops each table, and then calls onCreate.
 * A subclass that overrides onCreate therefore runs once on a new file and again after every
 * dropping upgrade.
 */
package com.fenbetor.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类的基类。数据表由子类的DAO层创建；
 * 版本升级时按dropTablesOnUpgrade删除旧表，由子类重新创建缺少的表。
 */
public class BaseDBHelper extends SQLiteOpenHelper {
    private final boolean dropTablesOnUpgrade;

    public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                        boolean dropTablesOnUpgrade) {
        super(context, name, factory, version);
        this.dropTablesOnUpgrade = dropTablesOnUpgrade;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 新建的数据库文件：表由子类的DAO层在初始化时创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the flag off, an upgrade keeps every table and its data untouched.
        if (!dropTablesOnUpgrade) {
            return;
        }
        // All names are collected and the cursor is closed before any DROP runs, so the schema is
        // never changed while sqlite_master is still being read.
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'",
                null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            // The name is double-quoted so that tables named with spaces or SQL keywords still
            // drop.
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }
}
