/*
 * Generic base for the per-entity storage classes: subclasses supply getDao(), typically through
 * DatabaseHelper.getDaoFor, and inherit create, read, update, delete, count and limit or order
 * helpers that each fetch the DAO again and build an ORMLite query. TEntity is the mapped class,
 * ID its key type and TDao a GenericDao for that pair. Transactions go through EntityCache rather
 * than the helper. getCount, getCountByFieldValue and exists catch SQLException, log it and return
 * 0 or false, while the other database methods throw it.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.storage.daos.GenericDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class EntityStorageBase<TEntity, ID, TDao extends GenericDao<TEntity, ID>> {
    private DatabaseHelper mHelper;

    public DatabaseHelper getHelper() {
        return mHelper;
    }

    /**
     * Called on every helper use; subclasses return the DAO for their entity from the shared
     * helper.
     */
    public abstract TDao getDao();

    public EntityStorageBase(DatabaseHelper helper) {
        mHelper = helper;
    }

    /**
     * Runs the callable through the EntityCache singleton, so the transaction is managed there and
     * not by this storage's helper.
     */
    public void callInTransaction(Callable<Void> callable) throws SQLException {
        EntityCache.getInstance().callInTransaction(callable);
    }

    /**
     * Returns null when no row has this id.
     */
    public TEntity get(ID id) throws SQLException {
        return this.getDao().queryForId(id);
    }

    public TEntity getByFieldValue(String fieldName, Object value) throws SQLException {
        return this.where().eq(fieldName, value).queryForFirst();
    }

    /**
     * Returns an unexecuted Where on a fresh query builder; callers chain conditions and finish
     * with query, queryForFirst or countOf.
     */
    public Where<TEntity, ID> where() {
        return this.getDao().queryBuilder().where();
    }

    public List<TEntity> getListByFieldValue(String fieldName, Object value) throws SQLException {
        return this.where().eq(fieldName, value).query();
    }

    public List<TEntity> getListByFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
        return this.getDao().queryForFieldValuesArgs(fieldValues);
    }

    /**
     * Only the listed columns are read, so the other fields of the returned objects stay unset.
     */
    public List<TEntity> getListByFields(ArrayList<String> fields) throws SQLException {
        QueryBuilder<TEntity, ID> qb = this.getDao().queryBuilder();
        qb.selectColumns(fields);
        return qb.query();
    }

    public List<TEntity> getAll() throws SQLException {
        return this.getDao().queryForAll();
    }

    /**
     * No order is set, so which rows come back is decided by the database.
     */
    public List<TEntity> getLimitedCount(long count) throws SQLException {
        QueryBuilder<TEntity, ID> qb = this.getDao().queryBuilder();
        qb.limit(count);
        return qb.query();
    }

    /**
     * Needs a column named Id; a count of 5 with asc false returns the five highest ids.
     */
    public List<TEntity> getOrderedLimitedCount(long count, boolean asc) throws SQLException {
        QueryBuilder<TEntity, ID> qb = this.getDao().queryBuilder();
        qb.limit(count).orderBy("Id", asc);
        return qb.query();
    }

    public List<TEntity> getOrderedByFieldLimitedCount(String fieldName, long count, boolean asc) throws SQLException {
        QueryBuilder<TEntity, ID> qb = this.getDao().queryBuilder();
        qb.limit(count).orderBy(fieldName, asc);
        return qb.query();
    }

    public void add(TEntity entity) throws SQLException {
        this.getDao().create(entity);
    }

    public void update(TEntity entity) throws SQLException {
        this.getDao().update(entity);
    }

    /**
     * Inserts when no row has the entity's id, otherwise updates that row.
     */
    public void addOrUpdate(TEntity entity) throws SQLException {
        this.getDao().createOrUpdate(entity);
    }

    public void delete(ID id) throws SQLException {
        this.getDao().deleteById(id);
    }

    /**
     * Deletes every row whose field equals the value.
     */
    public void deleteByFieldValue(String fieldName, Object value) throws SQLException {
        DeleteBuilder<TEntity, ID> db = this.getDao().deleteBuilder();
        db.where().eq(fieldName, value);
        db.delete();
    }

    /**
     * Returns 0 after logging a failure, so 0 can mean either an empty table or a failed query.
     */
    public long getCount() {
        try {
            return this.getDao().countOf();
        } catch (SQLException e) {
            EventManager.logException(e);
            return 0;
        }
    }

    /**
     * Same as where().eq, left unexecuted so callers can add further conditions.
     */
    public Where<TEntity, ID> selectByFieldValue(String fieldName, Object value) throws SQLException {
        return this.where().eq(fieldName, value);
    }

    public long getCountByFieldValue(String fieldName, Object value) {
        try {
            return this.where().eq(fieldName, value).countOf();
        } catch (SQLException e) {
            EventManager.logException(e);
            return 0;
        }
    }

    /**
     * A query failure is logged and reported as false, the same as a missing id.
     */
    public boolean exists(ID id) {
        try {
            return this.getDao().idExists(id);
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }
    }

    /**
     * Selects only the Id column, so the returned objects carry just their ids.
     */
    public List<TEntity> getIds() throws SQLException {
        QueryBuilder<TEntity, ID> qb = this.getDao().queryBuilder();
        qb.selectColumns("Id");
        return qb.query();
    }

}
