/*
 * A greenDAO master for schema version 1 that registers no DAO classes and whose table-creation
 * hook does nothing. It wraps an Android SQLiteDatabase or a greenDAO Database and creates
 * DaoSession objects from it. The sessions share the inherited db and daoConfigMap.
 */
package com.fenbetor.egodrug.drugstore.db.dao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * DAO 总管（schema 版本 1）：掌握所有 DAO。
 * schema 还没有实体，因此没有要建的表。
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** 用 DAO 创建底层数据表。 */
    public static void createAllTables(Database db, boolean ifNotExists) {
    }

    public DaoMaster(SQLiteDatabase db) {
        // A raw SQLiteDatabase is wrapped in StandardDatabase so that both constructors reach the
        // Database-based one.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // SCHEMA_VERSION is passed to AbstractDaoMaster as the schema version.
        super(db, SCHEMA_VERSION);
    }

    public DaoSession newSession() {
        // The no-argument form uses the Session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
