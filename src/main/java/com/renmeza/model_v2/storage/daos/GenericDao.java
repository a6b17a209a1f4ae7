/*
 * Base ORMLite DAO that every DAO here extends. It adds callInTransaction, which runs a callable
 * inside a transaction on the DAO's connection source.
 */
package com.renmeza.model_v2.storage.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class GenericDao<T, K> extends BaseDaoImpl<T, K> {

    public GenericDao(ConnectionSource cs, Class<T> type) throws SQLException {
        super(cs, type);
    }
    

    /**
     * TransactionManager's return value is discarded, since the callable is typed Void.
     */
    public void callInTransaction(Callable<Void> runnable) throws SQLException {
        TransactionManager.callInTransaction(getConnectionSource(), runnable);
    }
}
