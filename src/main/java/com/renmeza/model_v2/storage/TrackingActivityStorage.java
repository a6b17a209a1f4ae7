/*
 * Storage for TrackingActivity rows that gets its DAO from the helper and adds one query for
 * activities that still have unsent tracking data. It reaches the TrackingData DAO through
 * Repository, so Repository.init must have run first.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.TrackingActivity;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.daos.TrackingActivityDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TrackingActivityStorage extends EntityStorageBase<TrackingActivity, Integer, TrackingActivityDao> {


    public TrackingActivityStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public TrackingActivityDao getDao() {
        return getHelper().getDaoFor(TrackingActivity.class, TrackingActivityDao.class);
    }

    /**
     * Returns up to batchSize activities that have at least one TrackingData row in Pending or
     * ServerError status.
     */
    public List<TrackingActivity> getSendableBatch(long batchSize) throws SQLException {
        QueryBuilder<TrackingActivity, Integer> queryBuilder = getDao().queryBuilder();

        // select DISTINCT TrackingActivity WHERE Id IN (SELECT TrackingActivityId FROM TrackingData WHERE Status is Pending or ServerError)
        QueryBuilder<TrackingData, Integer> addDataQb = Repository.getTrackingData().getDao().queryBuilder();
        addDataQb.where()
                .eq("Status", TrackingDataStatus.Pending)
                .or()
                .eq("Status", TrackingDataStatus.ServerError);

        // The subquery selects only TrackingActivityId so it can feed the IN clause on Id.
        addDataQb.selectColumns("TrackingActivityId");
        queryBuilder.where().in("Id", addDataQb);
        // The limit counts distinct activities, not TrackingData rows.
        queryBuilder.distinct().limit(batchSize);
        return queryBuilder.query();
    }
}
