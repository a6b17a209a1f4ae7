/*
 * ORMLite DAO for DocumentModel rows keyed by Long; it only forwards its constructor and inherits
 * everything else from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.DocumentModel;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DocumentDao extends GenericDao<DocumentModel, Long> {
    public DocumentDao(ConnectionSource connectionSource, Class<DocumentModel> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
