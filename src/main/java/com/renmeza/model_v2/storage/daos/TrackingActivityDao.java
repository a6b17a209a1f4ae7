package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.TrackingActivity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for TrackingActivity rows keyed by Integer; it only forwards its constructor and
 * inherits everything from GenericDao.
 */
public class TrackingActivityDao extends GenericDao<TrackingActivity, Integer> {
    public TrackingActivityDao(ConnectionSource connectionSource, Class<TrackingActivity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
