/*
 * ORMLite DAO for FormSection2 rows keyed by Long; it adds no methods, so all behaviour comes from
 * GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FormSectionDao extends GenericDao<FormSection2, Long> {
    public FormSectionDao(ConnectionSource connectionSource, Class<FormSection2> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
