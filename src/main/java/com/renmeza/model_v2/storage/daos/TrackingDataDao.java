package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.TrackingData;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for TrackingData rows keyed by Integer; it adds no methods, so all behaviour comes
 * from GenericDao.
 */
public class TrackingDataDao extends GenericDao<TrackingData, Integer> {
    public TrackingDataDao(ConnectionSource connectionSource, Class<TrackingData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
