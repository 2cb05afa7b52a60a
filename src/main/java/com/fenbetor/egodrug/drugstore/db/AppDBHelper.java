/*
 * Owns the app's local SQLite database and the greenDAO DaoMaster and DaoSession built on it,
 * handed out through a process-wide singleton. initDB creates missing tables and then sets the
 * DBInited preference that dbAlreadyInit reads. getDaoSession lazily builds the master and session
 * on first use.
 */
package com.fenbetor.egodrug.drugstore.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;

import com.fenbetor.android.db.BaseDBHelper;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.db.dao.DaoMaster;
import com.fenbetor.egodrug.drugstore.db.dao.DaoSession;

/**
 * 数据库帮助类
 */
public class AppDBHelper extends BaseDBHelper {
    private static AppDBHelper instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public AppDBHelper(Context context) {
        super(context, "EgoDrugDB", null, 1, true);
    }

    /**数据库单例模式*/
    public static synchronized AppDBHelper getInstance() {
        if (instance == null) {
            // Uses the application object as context, so the helper never holds an Activity.
            instance = new AppDBHelper(EgoDrugApplication.getInstance());
        }
        return instance;
    }

    /**DaoMaster单例模式*/
    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            daoMaster = new DaoMaster(getWritableDatabase());
        }
        return daoMaster;
    }

    /**DaoSession单例模式，用于具体实体类操作*/
    public DaoSession getDaoSession() {
        // getDaoMaster runs first so that daoMaster is non-null before newSession is called on it.
        getDaoMaster();
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 初始化数据库创建*.db文件
     */
    public void initDB() throws SQLiteException {
        generateMissTables();

        SharedPreferences preferences = EgoDrugApplication.getInstance().getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is written only after generateMissTables returns. If table creation throws,
        // DBInited stays false and dbAlreadyInit keeps returning false. commit writes
        // synchronously.
        editor.putBoolean("DBInited", true);
        editor.commit();
    }

    /**
     * 创建缺少的数据表
     */
    public void generateMissTables() {
        if (daoMaster == null) {
            daoMaster = new DaoMaster(getWritableDatabase());
        }

        // The true argument requests IF NOT EXISTS, so existing tables and their rows are kept and
        // only missing tables are created.
        daoMaster.createAllTables(daoMaster.getDatabase(), true);
    }

    /**
     * 判断数据库是否已初始化
     * @return
     */
    public boolean dbAlreadyInit() {
        SharedPreferences preferences = EgoDrugApplication.getInstance().getPreferences();
        return preferences.getBoolean("DBInited", false);
    }
}
