/*
 * ORMLite DAO for Form2 rows keyed by Long; it only forwards its constructor and inherits the rest
 * from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FormDao extends GenericDao<Form2, Long> {
    public FormDao(ConnectionSource connectionSource, Class<Form2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
