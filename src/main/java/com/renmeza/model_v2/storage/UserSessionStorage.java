/*
 * Storage for UserSession rows that gets its DAO from the helper, reads one session, and sets the
 * Guid column.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.UserSession;
import com.renmeza.model_v2.storage.daos.UserSessionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.UUID;

public class UserSessionStorage extends EntityStorageBase<UserSession, Integer, UserSessionDao> {

    public UserSessionStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public UserSessionDao getDao() {
        return getHelper().getDaoFor(UserSession.class, UserSessionDao.class);
    }

    /**
     * limit(1) with no ordering returns whichever row the database yields first. Null means the
     * table is empty.
     */
    public UserSession getLastSession() throws SQLException {
        QueryBuilder<UserSession, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.limit(1L);
        return queryBuilder.queryForFirst();
    }

    /**
     * The update has no where clause, so every UserSession row gets this Guid.
     */
    public void updateSession(UUID _guid) throws SQLException {
        UpdateBuilder<UserSession, Integer> updateBuilder = getDao().updateBuilder();
        updateBuilder.updateColumnValue("Guid", _guid);
        updateBuilder.update();
    }
}
