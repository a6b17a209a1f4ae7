package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.LocationData;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for LocationData rows keyed by Integer; it adds nothing, so queries and transactions
 * come from GenericDao.
 */
public class LocationDataDao extends GenericDao<LocationData, Integer> {

    public LocationDataDao(ConnectionSource connectionSource, Class<LocationData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
