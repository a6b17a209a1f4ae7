/*
 * Declares one check, validate, reporting its outcome as a String.
 */
package com.renmeza.model_v2.controls.dynamic;

public interface IValidatable {
    String validate();
}
