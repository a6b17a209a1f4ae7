package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.VehicleOption2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for VehicleOption2 rows keyed by Long; it adds nothing, and VehicleStorage uses it
 * to insert vehicle options.
 */
public class VehicleOptionsDao extends GenericDao<VehicleOption2, Long> {
    public VehicleOptionsDao(ConnectionSource connectionSource, Class<VehicleOption2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
