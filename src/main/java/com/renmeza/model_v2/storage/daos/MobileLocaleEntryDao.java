package com.renmeza.model_v2.storage.daos;

import com.jalrorel.www.MoDel.Entities.MobileLocaleEntry;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for MobileLocaleEntry rows keyed by Long; construction is forwarded and every
 * operation is inherited from GenericDao.
 */
public class MobileLocaleEntryDao extends GenericDao<MobileLocaleEntry, Long> {

    public MobileLocaleEntryDao(ConnectionSource connectionSource, Class<MobileLocaleEntry> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
