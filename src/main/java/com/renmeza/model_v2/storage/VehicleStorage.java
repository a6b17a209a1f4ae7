/*
 * Stores vehicles together with their options. add writes a vehicle and attaches each of its
 * options in one transaction, and each lookup matches a single column.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleOption2;
import com.renmeza.model_v2.storage.daos.VehicleDao;
import com.renmeza.model_v2.storage.daos.VehicleOptionsDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class VehicleStorage extends EntityStorageBase<Vehicle2, Long, VehicleDao> {


    public VehicleStorage(DatabaseHelper helper) {
        super(helper);
    }


    @Override
    public VehicleDao getDao() {
        return getHelper().getDaoFor(Vehicle2.class, VehicleDao.class);
    }


    /**
     * The vehicle row is created before its options so that each option can point at it through
     * setFVehicle2. The options DAO comes from HelperFactory rather than getHelper.
     */
    @Override
    public void add(final Vehicle2 entity) throws SQLException {
        final VehicleDao vehicleDao = getDao();
        final VehicleOptionsDao vehicleOptionsDao = HelperFactory.getHelper().getDaoFor(VehicleOption2.class, VehicleOptionsDao.class);
        final Collection<VehicleOption2> vehOptions = entity.getVehicleOptions();

            callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    vehicleDao.create(entity);

                    for (VehicleOption2 vehicleOption : vehOptions) {
                        vehicleOption.setFVehicle2(entity);
                        // createIfNotExists does not insert an option whose id already has a row,
                        // so adding again does not duplicate options.
                        vehicleOptionsDao.createIfNotExists(vehicleOption);
                    }
                    return null;
            }
        });
    }

    public Vehicle2 getByUniqueId(String uniqueId) throws SQLException {
        return getByFieldValue("UniqueId", uniqueId);
    }

    /**
     * Registration numbers are matched against the Code column.
     */
    public Vehicle2 getByRegNo(String regNo) throws SQLException {
        return getByFieldValue("Code", regNo);
    }
}
