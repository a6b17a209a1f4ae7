package com.renmeza.model_v2.controls.dynamic;

/**
 * Interface for callback when control change happens (value change, error, ..)
 */
public interface IDynamicControlChangeListener {
    /**
     * Callback when control change happens (value change, error, ..)
     */
    void onDynamicControlChange(IDynamicControl dynamicControl);

}
