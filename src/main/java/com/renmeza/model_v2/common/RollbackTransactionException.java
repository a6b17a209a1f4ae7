package com.renmeza.model_v2.common;

/**
 * Launch this exception from inside transaction to rollback it.
 */
public class RollbackTransactionException extends Exception {
}
