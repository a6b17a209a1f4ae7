/*
 * Mutable box for one value; callers read and replace param directly.
 */
package com.renmeza.model_v2.common;

public class ObjectHolder<T> {
    public T param;

    public ObjectHolder(T param) {
        this.param = param;
    }
}
