/*
 * Reads stored location samples newer than a given moment, ordered by RetrievalTime ascending.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.LocationData;
import com.renmeza.model_v2.storage.daos.LocationDataDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LocationDataStorage extends EntityStorageBase<LocationData, Integer, LocationDataDao> {
    public LocationDataStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public LocationDataDao getDao() {
        return getHelper().getDaoFor(LocationData.class, LocationDataDao.class);
    }

    public List<LocationData> getLocations(Date time) throws SQLException {
        LocationDataDao locationDataDao = getDao();
        QueryBuilder<LocationData, Integer> qb = locationDataDao.queryBuilder();
        // The comparison is strict: with samples at 10:00 and 10:05, a time of 10:00 returns only
        // the 10:05 sample.
        qb.where().gt("RetrievalTime", time);
        qb.orderBy("RetrievalTime", true);
        return qb.query();
    }

    public LocationData getNextLocation(Date dateTimeLocal) throws SQLException {
        LocationDataDao locationDataDao = getDao();
        QueryBuilder<LocationData, Integer> queryBuilder = locationDataDao.queryBuilder();
        queryBuilder.where().gt("RetrievalTime", dateTimeLocal);
        queryBuilder.orderBy("RetrievalTime", true);
        // Yields the earliest sample after the given time, or null when none is newer, since
        // queryForFirst returns null on an empty result.
        return queryBuilder.queryForFirst();
    }
}
