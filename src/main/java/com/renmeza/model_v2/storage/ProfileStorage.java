/*
 * Gives access to stored profiles through the ProfileDao obtained from the database helper, with
 * no extra queries of its own.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.Profile2;
import com.renmeza.model_v2.storage.daos.ProfileDao;

public class ProfileStorage extends EntityStorageBase<Profile2, Long, ProfileDao> {

    public ProfileStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public ProfileDao getDao() {
        return getHelper().getDaoFor(Profile2.class, ProfileDao.class);
    }
}
