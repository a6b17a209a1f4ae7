/*
 * ORMLite DAO for FormControl2 rows keyed by Long; queries and the transaction helper are all
 * inherited from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FormControlDao extends GenericDao<FormControl2, Long> {
    public FormControlDao(ConnectionSource connectionSource, Class<FormControl2> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
