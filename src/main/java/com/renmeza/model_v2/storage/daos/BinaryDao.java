/*
 * ORMLite DAO for BinaryEntity rows keyed by String; all behaviour, including the transaction
 * helper, is inherited from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.storage.BinaryEntity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class BinaryDao extends GenericDao<BinaryEntity, String> {
    public BinaryDao(ConnectionSource connectionSource, Class<BinaryEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
