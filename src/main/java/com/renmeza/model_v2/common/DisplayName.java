/*
 * Annotation carrying one string value; with no @Retention, CLASS retention applies.
 */
package com.renmeza.model_v2.common;

public @interface DisplayName {
    String value();
}
