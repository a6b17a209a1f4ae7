/*
 * Finds duplicate event-log rows for one exception type and merges them into a base row. The
 * caller first runs findBaseEvent, which picks the lowest-Id row of that type above the previous
 * base. It then runs findLinkedEvents to load later rows of that type logged within 30 minutes of
 * the base. Last comes removeDuplicates, which deletes the rows whose hash equals the base's and
 * adds their number to its duplicate count. mFirstId and mLastId are cursors kept between calls,
 * so repeating the steps walks forward through the table.
 */
package com.renmeza.model_v2.common;

import android.util.Log;

import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.daos.EventLogDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class EventsCleaner {

    private final EventLogDao mDao;
    private final String mExceptionTypeName;

    private EventDetail mBaseEvent;
    private List<EventDetail> mLinkedEvents;
    /**
     * Id of the current base row; it starts at 0, so the first search accepts any positive Id.
     */
    private int mFirstId;
    private int mLastId;
    private Date mMaxDuplicateTime;

    private static final long DUPLICATES_BATCH_NUMBER = 1000l;
    /**
     * 1800000 ms is 30 minutes, the window after a base event in which same-type rows are
     * candidates.
     */
    public static final long MIN_DELAY_BETWEEN_FREQUENT_EXCEPTIONS = 1800000L;

    public EventsCleaner(String baseEventException) {
        mExceptionTypeName = baseEventException;
        mDao = Repository.getEvents().getDao();
    }

    public boolean findBaseEvent() {

        try {
            mBaseEvent = mDao.queryBuilder()
                    .orderBy("Id", true)
                    .limit(1l)
                    .where()
                    .gt("Id", mFirstId)
                    .and()
                    .eq("ExceptionType", mExceptionTypeName)
                    .queryForFirst();
            if (mBaseEvent != null) {
                mFirstId = mBaseEvent.getId();
                mLastId = mBaseEvent.getId();
                // the latest possible duplicate time
                long latestDuplicateTime = mBaseEvent.getTime().getTime() + MIN_DELAY_BETWEEN_FREQUENT_EXCEPTIONS;
                mMaxDuplicateTime = new Date(latestDuplicateTime);
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(EventHash.class.getName(), "Can't select base event for ExceptionType=" + mExceptionTypeName, e);
            // The SQL failure is rethrown unchecked, so callers of these boolean methods need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    public boolean findLinkedEvents() {
        try {
            // WARNING: events in mLinkedEvents may be "base"!

            mLinkedEvents = mDao.queryBuilder()
                    .orderBy("Id", true)
                    .limit(DUPLICATES_BATCH_NUMBER)
                    .where()
                    .gt("Id", mLastId)
                    .and()
                    .le("Time", mMaxDuplicateTime)
                    .and()
                    .eq("ExceptionType", mExceptionTypeName)
                    .query();

            if (Utils.isNotEmpty(mLinkedEvents)) {
                // Moving mLastId to the last returned Id lets the next call fetch the following
                // batch of up to 1000 rows; false means the window is used up.
                mLastId = mLinkedEvents.get(mLinkedEvents.size() - 1).getId();
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(EventHash.class.getName(), "Can't select linked events for ExceptionType=" + mExceptionTypeName, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * findBaseEvent and findLinkedEvents must both have returned true first, since both mBaseEvent
     * and mLinkedEvents are read here.
     */
    public void removeDuplicates() {
        try {
            if (mBaseEvent.getDuplicatesCount() == 0) { // just for case
                new EventHash().updateHash(mBaseEvent);
            }
            final List<EventDetail> duplicatedEvents = new ArrayList<>();
            for (int i = 0; i < mLinkedEvents.size(); i++) {
                EventDetail linkedEvent = mLinkedEvents.get(i);
                // Rows with a different hash stay in the table; a later findBaseEvent can pick one
                // of them as its base.
                String linkedEventHash = new EventHash().calculateHash(linkedEvent);
                if (linkedEventHash.equals(mBaseEvent.getHash())) {
                    duplicatedEvents.add(linkedEvent);
                }
            }
            if (!(duplicatedEvents.size() > 0)) {
                return;
            }
            // Example: a base with count 2 and 3 matching rows is saved with count 5.
            mBaseEvent.setDuplicatesCount(mBaseEvent.getDuplicatesCount() + duplicatedEvents.size());
            final EventDetail firstEventToUpdate = mBaseEvent;
            final Callable<Void> transaction = new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    mDao.update(firstEventToUpdate);
                    mDao.delete(duplicatedEvents);
                    return null;
                }
            };
            // The update and the delete run in one transaction, so the count and the removed rows
            // stay in step if either fails.
            Repository.callInTransaction(transaction);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(EventHash.class.getName(), "Can't remove duplicated events for ExceptionType=" + mExceptionTypeName, e);
            throw new RuntimeException(e);
        }
    }
}
