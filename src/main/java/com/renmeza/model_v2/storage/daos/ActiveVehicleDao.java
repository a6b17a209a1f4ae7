/*
 * ORMLite DAO for ActiveVehicle rows keyed by Integer; it adds nothing, so queries and
 * transactions come from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.ActiveVehicle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ActiveVehicleDao extends GenericDao<ActiveVehicle, Integer> {
    public ActiveVehicleDao(ConnectionSource connectionSource, Class<ActiveVehicle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
