/*
 * ORMLite DAO for FlatCarOverall2 rows keyed by Long; it adds nothing, so queries and transactions
 * come from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FlatCarDao extends GenericDao<FlatCarOverall2, Long> {
    public FlatCarDao(ConnectionSource connectionSource, Class<FlatCarOverall2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
