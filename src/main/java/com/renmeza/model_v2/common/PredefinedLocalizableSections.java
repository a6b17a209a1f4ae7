/*
 * Localizable section keys; each value equals the name of its constant.
 */
package com.renmeza.model_v2.common;

public class PredefinedLocalizableSections {
    public static final String FlatCars = "FlatCars";
    public static final String Damages = "Damages";
}
