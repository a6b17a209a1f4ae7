/*
 * ORMLite DAO for EventDetail rows keyed by Integer; construction is forwarded and all operations
 * come from GenericDao.
 */
package com.renmeza.model_v2.storage.daos;

import com.renmeza.model_v2.entities.EventDetail;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class EventLogDao extends GenericDao<EventDetail, Integer> {


    public EventLogDao(ConnectionSource connectionSource, Class<EventDetail> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
