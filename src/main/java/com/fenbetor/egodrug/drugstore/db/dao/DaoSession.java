/*
 * A greenDAO session that passes only the database to AbstractDaoSession. It creates no DAO
 * objects, and its clear method does nothing.
 */
package com.fenbetor.egodrug.drugstore.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Only db reaches the base class; neither the identity scope type nor the config map is
        // stored here.
        super(db);
    }

    public void clear() {
    }
}
