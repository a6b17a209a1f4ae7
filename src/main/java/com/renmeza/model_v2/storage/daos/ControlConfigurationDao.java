/*
 * ORMLite DAO for ControlConfigurationBase rows keyed by Long; it only forwards construction, so
 * every operation comes from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ControlConfigurationDao extends GenericDao<ControlConfigurationBase, Long> {
    public ControlConfigurationDao(ConnectionSource connectionSource, Class<ControlConfigurationBase> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
