/*
 * Storage for TrackingData rows that builds ORMLite queries on the DAO from the helper. The
 * queries look up job markers, the latest row, pending-send checks, sendable batches and rows
 * whose ActiveVehicle no longer exists. Rows count as sendable when their Status is Pending or
 * ServerError; isJobLocationSending is the exception and checks Pending only.
 * getNoActiveVehicleBatch reads ActiveVehicle ids through Repository, so Repository.init must have
 * run first.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.daos.TrackingDataDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TrackingDataStorage extends EntityStorageBase<TrackingData, Integer, TrackingDataDao> {


    public TrackingDataStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public TrackingDataDao getDao() {
        return getHelper().getDaoFor(TrackingData.class, TrackingDataDao.class);
    }

    /**
     * Returns the first JobActive row for the vehicle, or null when there is none. No order is
     * set, so with several matches the database picks which one. getJobInactive works the same way
     * for JobInactive.
     */
    public TrackingData getJobActive(long activeVehicleId) throws SQLException {
        QueryBuilder<TrackingData, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where()
                .eq("Type", ActivityType.JobActive)
                .and()
                .eq("ActiveVehicleId", activeVehicleId);
        return queryBuilder.queryForFirst();
    }

    public TrackingData getJobInactive(long activeVehicleId) throws SQLException {
        QueryBuilder<TrackingData, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where()
                .eq("Type", ActivityType.JobInactive)
                .and()
                .eq("ActiveVehicleId", activeVehicleId);
        return queryBuilder.queryForFirst();
    }

    /**
     * Ordering by Id descending makes the highest-Id row for the vehicle come first. Null means
     * the vehicle has no rows.
     */
    public TrackingData getLastTrackingData(int activeVehicleId) throws SQLException {
        QueryBuilder<TrackingData, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where()
                .eq("ActiveVehicleId", activeVehicleId);
        queryBuilder.orderBy("Id", false);

        return queryBuilder.queryForFirst();
    }

    /**
     * Only Pending JobLocation rows count; rows in ServerError do not.
     */
    public boolean isJobLocationSending(int activeVehicleId) throws SQLException {
        QueryBuilder<TrackingData, Integer> qb = getDao().queryBuilder();
        qb.where()
                .eq("ActiveVehicleId", activeVehicleId)
                .and()
                .eq("Type", ActivityType.JobLocation)
                .and()
                .eq("Status", TrackingDataStatus.Pending);

        return qb.countOf() > 0;
    }

    /**
     * No ordering is set, so which sendable rows fall inside the limit is up to the database.
     */
    public List<TrackingData> getSendableBatch(long batchSize) throws SQLException {
        QueryBuilder<TrackingData, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where()
                .eq("Status", TrackingDataStatus.Pending)
                .or()
                .eq("Status", TrackingDataStatus.ServerError);
        queryBuilder.limit(batchSize);
        return queryBuilder.query();
    }

    public List<TrackingData> getSendableForTrackingActivity(long trackingActivityId) throws SQLException {
        QueryBuilder<TrackingData, Integer>  qb = getDao().queryBuilder();
        // where.and(a, b) combines two clauses built on the same Where, giving (Status = Pending
        // OR Status = ServerError) AND TrackingActivityId = id.
        Where<TrackingData, Integer> where = qb.where();
        where.and(
                where.eq("Status", TrackingDataStatus.Pending)
                        .or()
                        .eq("Status", TrackingDataStatus.ServerError),
                where.eq("TrackingActivityId", trackingActivityId));
        return qb.query();
    }

    /**
     * Picks up to batchSize rows whose ActiveVehicleId matches no existing ActiveVehicle.
     */
    public List<TrackingData> getNoActiveVehicleBatch(long batchSize) throws SQLException {

        // select * from TrackingData WHERE ActiveVehicleId NOT IN (SELECT Id FROM ActiveVehicle);
        QueryBuilder<TrackingData, Integer> qb = getDao().queryBuilder();

        QueryBuilder<ActiveVehicle, Integer> vehiclesQB = Repository.getActiveVehicles().getDao().queryBuilder();
        vehiclesQB.selectColumns("Id");

        qb.where().notIn("ActiveVehicleId", vehiclesQB);
        qb.limit(batchSize);
        return qb.query();
    }

    /**
     * Uses the same grouping as getSendableForTrackingActivity, but filters on ActiveVehicleId and
     * counts instead of loading rows.
     */
    public boolean hasPendingDataForVehicle(long activeVehicleId) throws SQLException {

        QueryBuilder<TrackingData, Integer> qb = getDao().queryBuilder();
        Where<TrackingData, Integer> where = qb.where();
        where.and(
                where.eq("Status", TrackingDataStatus.Pending)
                        .or()
                        .eq("Status", TrackingDataStatus.ServerError),
                where.eq("ActiveVehicleId", activeVehicleId));

        return qb.countOf() > 0;
    }

    /**
     * Returns the first row matching both ids, or null when there is none.
     */
    public TrackingData getByLocationAndVehicleId(int activeVehicleId, int locationDataId) throws SQLException {
        QueryBuilder<TrackingData, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where()
                .eq("LocationDataId", locationDataId)
                .and()
                .eq("ActiveVehicleId", activeVehicleId);
        return queryBuilder.queryForFirst();
    }
}
