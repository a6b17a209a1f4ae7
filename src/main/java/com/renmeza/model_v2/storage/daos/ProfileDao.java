package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.Profile2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for Profile2 rows keyed by Long; all queries and the transaction helper come from
 * GenericDao.
 */
public class ProfileDao extends GenericDao<Profile2, Long> {
    public ProfileDao(ConnectionSource connectionSource, Class<Profile2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
