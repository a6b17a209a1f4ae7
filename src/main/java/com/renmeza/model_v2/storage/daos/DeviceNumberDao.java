/*
 * ORMLite DAO for DeviceNumber rows keyed by Integer; queries and the transaction helper are all
 * inherited from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.DeviceNumber;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DeviceNumberDao extends GenericDao<DeviceNumber, Integer> {
    public DeviceNumberDao(ConnectionSource connectionSource, Class<DeviceNumber> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
