/*
 * Answers queries on the ActiveVehicle table through the DAO that the shared DatabaseHelper
 * supplies. Each method builds a fresh QueryBuilder, adds conditions on the VehicleId, Removed,
 * Completed, IsBroken, Id or SendingInterval columns, and returns the first match, a list, a count
 * or a derived interval. The three lookups by vehicle id differ only in how many status flags they
 * filter on. The upload batch is ordered by Id, so a caller can pass the last Id it handled to get
 * the next page.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.storage.daos.ActiveVehicleDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ActiveVehicleStorage extends EntityStorageBase<ActiveVehicle, Integer, ActiveVehicleDao> {
    public ActiveVehicleStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public ActiveVehicleDao getDao() {
        return getHelper().getDaoFor(ActiveVehicle.class, com.renmeza.model_v2.storage.daos.ActiveVehicleDao.class);
    }

    /**
     * Returns the first row for the vehicle that is neither removed nor completed, or null when no
     * such row exists.
     */
    public ActiveVehicle getByVehicleId(long vehicleId) throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        qb.where()
        .eq("VehicleId", vehicleId)
        .and()
        .eq("Removed", false)
        .and()
        .eq("Completed", false);

        return qb.queryForFirst();
    }

    /**
     * Like getByVehicleId but also accepts completed rows; removed rows are still excluded.
     */
    public ActiveVehicle getByVehicleIdWithCompleted(long vehicleId) throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        qb.where().eq("VehicleId", vehicleId).and().eq("Removed", false);

        return qb.queryForFirst();
    }

    /**
     * Applies no status filter, so a removed or completed row can be returned; no order is set, so
     * with several rows per vehicle the database decides which comes first.
     */
    public ActiveVehicle getByVehicleIdAllStatuses(long vehicleId) throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        qb.where().eq("VehicleId", vehicleId);

        return qb.queryForFirst();
    }

    public List<ActiveVehicle> getVehicleBatch(long batchSize, int uploadedVehicleId) throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        // Id works as a cursor: with uploadedVehicleId 0 or below the batch starts at the first
        // uncompleted row, while with 57 only uncompleted rows with Id above 57 are returned, in
        // ascending Id order.
        if (uploadedVehicleId > 0)
            qb.where().eq("Completed", false).and().gt("Id", uploadedVehicleId);
        else
            qb.where().eq("Completed", false);
        qb.orderBy("Id", true);
        qb.limit(batchSize);

        return qb.query();
    }

    public List<ActiveVehicle> getCompletedVehicleBatch(long batchSize) throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        // ORMLite joins these clauses left to right, giving (Removed OR Completed) AND NOT
        // IsBroken; no order is set, so repeated calls may return rows in any order.
        qb
            .where()
            .eq("Removed", true)
            .or()
            .eq("Completed", true)
            .and()
            .eq("IsBroken", false);

        qb.limit(batchSize);

        return qb.query();
    }

    /**
     * Counts uncompleted rows whatever their Removed flag.
     */
    public long getActiveVehiclesCount() throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        qb
                .where()
                .eq("Completed", false);

        return qb.countOf();
    }

    /**
     * Sorts the positive intervals of uncompleted rows ascending and takes the first, so intervals
     * 0, 30 and 10 yield 10; returns 0 when no row qualifies.
     */
    public int getMinimumSendingInterval() throws SQLException {
        QueryBuilder<ActiveVehicle, Integer> qb = this.getDao().queryBuilder();
        qb
                .where()
                .eq("Completed", false)
                .and()
                .gt("SendingInterval", 0);

        qb.orderBy("SendingInterval", true);
        ActiveVehicle vehicle = qb.queryForFirst();

        if (vehicle == null) return 0;
        else return vehicle.getSendingInterval();
    }
}
