/*
 * ORMLite DAO for FlatCarSelectorGroup rows keyed by a String id; it only forwards construction,
 * and every operation comes from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FlatCarSelectorGroupDao extends GenericDao<FlatCarSelectorGroup, String> {
    public FlatCarSelectorGroupDao(ConnectionSource connectionSource, Class<FlatCarSelectorGroup> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
