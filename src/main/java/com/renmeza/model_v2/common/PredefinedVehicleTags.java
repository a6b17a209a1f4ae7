/*
 * Vehicle tag keys. Each value equals its constant's name, and changing a value changes the key
 * that is stored or read.
 */
package com.renmeza.model_v2.common;

public class PredefinedVehicleTags {
    public static final String IsReturnVehicle = "IsReturnVehicle";
    public static final String IsDeliveryVehicle = "IsDeliveryVehicle";
    public static final String DeliveryVehicleUniqueId = "DeliveryVehicleUniqueId";
    public static final String ReturnVehicle = "ReturnVehicle";
    public static final String ReturnDetails = "ReturnDetails";
    public static final String VehicleSource = "VehicleSource";
}
