package com.renmeza.model_v2.common;

// Status icon shown on a vehicle card
public enum VehicleCardStatusIcon {
    /**
     * Declaration order sets ordinal() and the order values() returns.
     */
    Error,
    Locked,
    Sending
}
