/*
 * Stores Driver rows and finds them by name or by latest LoginDate. updateDriverByName refreshes a
 * driver's phone and login time, which makes that driver the one getLastDriver returns next.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.Driver;
import com.renmeza.model_v2.storage.daos.DriverDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;

public class DriverStorage extends EntityStorageBase<Driver, Integer, DriverDao> {
    public DriverStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public DriverDao getDao() {
        return this.getHelper().getDaoFor(Driver.class, com.renmeza.model_v2.storage.daos.DriverDao.class);
    }

    /**
     * Sorts by LoginDate descending and takes one row, the driver with the latest login; returns
     * null on an empty table.
     */
    public Driver getLastDriver() throws SQLException {
        QueryBuilder<Driver, Integer> qb = this.getDao().queryBuilder();
        qb.orderBy("LoginDate", false);
        qb.limit(1L);
        return qb.queryForFirst();
    }

    public Driver getDriverByName(String driverName) throws  SQLException {
        QueryBuilder<Driver, Integer> qb = this.getDao().queryBuilder();
        qb.where().eq("Name", driverName);
        return qb.queryForFirst();
    }

    /**
     * Updates every row with this name in place without reading it first; when no row matches
     * nothing changes and no row is created.
     */
    public void updateDriverByName(String driverName, String phone) throws SQLException {
        UpdateBuilder<Driver, Integer> ub = this.getDao().updateBuilder();
        ub.updateColumnValue("Telephone", phone);
        // LoginDate becomes the current time, so this driver sorts first in getLastDriver.
        ub.updateColumnValue("LoginDate", new Date(System.currentTimeMillis()));
        ub.where().eq("Name", driverName);
        ub.update();
    }
}
