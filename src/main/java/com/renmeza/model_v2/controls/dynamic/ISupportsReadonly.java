/*
 * Lets a control be switched into or out of read-only mode.
 */
package com.renmeza.model_v2.controls.dynamic;

public interface ISupportsReadonly {
    void setReadOnly(boolean readonly);
    boolean isReadOnly();
}
