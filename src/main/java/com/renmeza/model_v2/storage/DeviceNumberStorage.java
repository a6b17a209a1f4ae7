/*
 * Supplies the device number, kept as a single row of the DeviceNumber table that is created with
 * a random UUID string on first use, so later calls return the same value.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.DeviceNumber;
import com.renmeza.model_v2.storage.daos.DeviceNumberDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.UUID;

public class DeviceNumberStorage extends EntityStorageBase<DeviceNumber, Integer, DeviceNumberDao> {
    public DeviceNumberStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public DeviceNumberDao getDao() {
        return this.getHelper().getDaoFor(DeviceNumber.class, com.renmeza.model_v2.storage.daos.DeviceNumberDao.class);
    }

    /**
     * Reads any one row; on an empty table it creates and stores a new row, so the first call
     * writes to the database.
     */
    public DeviceNumber getDeviceNo() throws SQLException {
        QueryBuilder<DeviceNumber, Integer> qb = this.getDao().queryBuilder();
        qb.limit(1L);

        DeviceNumber deviceNo = qb.queryForFirst();

        if (deviceNo == null) {
            deviceNo = new DeviceNumber();
            deviceNo.setDeviceNo(UUID.randomUUID().toString());
            this.getDao().create(deviceNo);
        }

        return deviceNo;
    }
}
