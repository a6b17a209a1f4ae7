package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.UserSession;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for UserSession rows keyed by Integer; queries and the transaction helper are all
 * inherited from GenericDao.
 */
public class UserSessionDao extends GenericDao<UserSession, Integer> {
    public UserSessionDao(ConnectionSource connectionSource, Class<UserSession> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
