/*
 * Task lifecycle states, each paired with a fixed integer code that getState returns.
 */
package com.renmeza.model_v2.tasks;

public enum TaskState {

    Pending(1),
    Completed(2),
    Errored(3),
    Executing(4);

    private final int mState;

    TaskState(int stateNumber) {
        mState = stateNumber;
    }

    public int getState() {
        return mState;
    }
}
