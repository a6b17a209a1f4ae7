package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for Vehicle2 rows keyed by Long; VehicleStorage uses it, and every operation comes
 * from GenericDao.
 */
public class VehicleDao extends GenericDao<Vehicle2, Long> {
    public VehicleDao(ConnectionSource connectionSource, Class<Vehicle2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
