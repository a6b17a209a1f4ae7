/*
 * Gives EventDetail rows the generic storage operations of EntityStorageBase through the
 * EventLogDao from the shared helper, with no queries of its own.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.daos.EventLogDao;

public class EventStorage extends EntityStorageBase<EventDetail, Integer, EventLogDao> {

    public EventStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public EventLogDao getDao() {
        return this.getHelper().getDaoFor(EventDetail.class, EventLogDao.class);
    }

}
