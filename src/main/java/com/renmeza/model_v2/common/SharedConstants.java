/*
 * Shared string key; its value equals the constant's name.
 */
package com.renmeza.model_v2.common;

public class SharedConstants {
    public static final String UnknownDateFieldOption = "UnknownDateFieldOption";
}
