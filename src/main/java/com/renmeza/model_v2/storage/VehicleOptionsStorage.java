/*
 * Storage for vehicle options keyed by Long ids. getDao asks the database helper for a
 * VehicleOptionsDao bound to VehicleOption2 on every call.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.VehicleOption2;
import com.renmeza.model_v2.storage.daos.VehicleOptionsDao;

public class VehicleOptionsStorage extends EntityStorageBase<VehicleOption2, Long, VehicleOptionsDao> {

    public VehicleOptionsStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public VehicleOptionsDao getDao()
    {
        return getHelper().getDaoFor(VehicleOption2.class, VehicleOptionsDao.class);
    }
}
