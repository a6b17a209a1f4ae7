/*
 * ORMLite DAO for EncryptedPictureEntity rows keyed by a String id; it adds no methods and relies
 * entirely on GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class EncryptedPictureDao extends GenericDao<EncryptedPictureEntity, String> {

    public EncryptedPictureDao(ConnectionSource connectionSource, Class<EncryptedPictureEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
