/*
 * ORMLite DAO for Driver rows keyed by Integer; every query and the transaction helper come from
 * GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.Driver;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DriverDao extends GenericDao<Driver, Integer> {
    public DriverDao(ConnectionSource connectionSource, Class<Driver> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
