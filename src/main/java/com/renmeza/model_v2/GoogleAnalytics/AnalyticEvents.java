/*
 * Event categories; BitmapCache sends DeviceEvents as its category through name().
 */
package com.renmeza.model_v2.GoogleAnalytics;

public enum AnalyticEvents
{
    LoadingEvents,

    DocumentEvents,

    LoginEvents,

    FlatCarEvents,

    DeviceEvents,

    VehicleEvents
}
