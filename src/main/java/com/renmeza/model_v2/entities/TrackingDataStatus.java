/*
 * Lists the states a TrackingData row's Status column can hold, stored by constant name.
 */
package com.renmeza.model_v2.entities;

public enum TrackingDataStatus{
    Pending, ServerError, Error, Sent
}
