/*
 * Stores translation entries keyed by language, section and key, and reads either the newest
 * translation or the newest update time. Keys are lowercased on write and on lookup, so lookups
 * ignore key case.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.MobileLocaleEntry;
import com.renmeza.model_v2.storage.daos.MobileLocaleEntryDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class MobileLocaleEntryStorage extends EntityStorageBase<MobileLocaleEntry, Long, MobileLocaleEntryDao> {

    public MobileLocaleEntryStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public MobileLocaleEntryDao getDao() {
        return getHelper().getDaoFor(MobileLocaleEntry.class, MobileLocaleEntryDao.class);
    }

    public Date getLastUpdate() throws SQLException {
        MobileLocaleEntryDao dao = getDao();
        QueryBuilder<MobileLocaleEntry, Long> qb = dao.queryBuilder();
        qb.orderBy("LastUpdate", false);
        MobileLocaleEntry o = qb.queryForFirst();

        // Null means the table holds no entries.
        if (o == null)
            return null;

        return o.getLastUpdate();
    }

    public String getTranslation(String language, String section, String key) throws SQLException {
        MobileLocaleEntryDao dao = getDao();
        QueryBuilder<MobileLocaleEntry, Long> qb = dao.queryBuilder();
        // Lowercasing matches the form that addOrUpdate stores, and key must be non-null. Language
        // and section are compared exactly, and ordering by LastUpdate descending picks the newest
        // row when several match.
        qb.where().eq("Language", language).and().eq("Section", section).and().eq("Key", key.toLowerCase());
        qb.orderBy("LastUpdate", false);
        MobileLocaleEntry o = qb.queryForFirst();

        if (o == null)
            return null;

        return o.getValue();
    }

    @Override
    public void addOrUpdate(final MobileLocaleEntry entry) throws SQLException {
        Repository.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The key is lowercased before the delete query is built so the match uses the
                // stored form.
                entry.setKey(entry.getKey().toLowerCase());
                DeleteBuilder<MobileLocaleEntry, Long> deletion = getDao().deleteBuilder();
                // Removes every other row for the same language, section and key. For example,
                // saving id 5 with key "Save" while rows 3 and 5 hold "save" deletes row 3 and
                // then updates row 5.
                deletion.where().ne("Id", entry.getId()).and().eq("Language", entry.getLanguage()).and().eq("Section", entry.getSection()).and().eq("Key", entry.getKey());
                deletion.delete();
                getDao().createOrUpdate(entry);
                return null;
            }
        });
    }
}
