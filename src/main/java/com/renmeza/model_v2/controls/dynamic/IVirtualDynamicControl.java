package com.renmeza.model_v2.controls.dynamic;

/**
 * Dynamic control identified by a control key
 */
public interface IVirtualDynamicControl extends IDynamicControl {

    /**
     * Fixed key naming the control, such as "VehicleTypeSelector".
     */
    String getControlKey();

}
