/*
 * Stores FlatCarSelectorGroup rows under a composite string id built from a key and a path, so
 * that all rows of one key can be deleted together with a prefix LIKE match.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.storage.daos.FlatCarSelectorGroupDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class FlatCarSelectorGroupStorage extends EntityStorageBase<FlatCarSelectorGroup, String, FlatCarSelectorGroupDao> {
    public FlatCarSelectorGroupStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public FlatCarSelectorGroupDao getDao() {
        return this.getHelper().getDaoFor(FlatCarSelectorGroup.class, com.renmeza.model_v2.storage.daos.FlatCarSelectorGroupDao.class);
    }

    /**
     * Joins key and path with a bar, so key "12" and path "a/b" give "12|a/b"; get, addOrUpdate
     * and deleteForVehicle all rely on this format.
     */
    public String getId(String key, String currentPath) {
        return key + "|" + currentPath;
    }

    public FlatCarSelectorGroup get(String key, String currentPath) throws SQLException {
        return this.get(this.getId(key, currentPath));
    }

    /**
     * Replaces any id the entity already had with the composite id before saving.
     */
    public void addOrUpdate(String key, String currentPath, FlatCarSelectorGroup entity) throws SQLException {
        entity.setId(this.getId(key, currentPath));
        super.addOrUpdate(entity);
    }

    /**
     * Matches ids that start with the key followed by a bar, so key "12" removes "12|a/b" but not
     * "123|a".
     */
    public void deleteForVehicle(String key) throws SQLException {
        String likeCondition = key + "|%";
        DeleteBuilder<FlatCarSelectorGroup, String> db = this.getDao().deleteBuilder();
        db.where().like("Id", likeCondition);
        db.delete();
    }
}
