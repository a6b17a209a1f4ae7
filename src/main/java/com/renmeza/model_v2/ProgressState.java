package com.renmeza.model_v2;

/**
 * Running total of the progress the loaders report, one increment per step.
 */
public class ProgressState {

    private int mProgress;

    public void increaseProgress(int increment) {
        mProgress += increment;
    }

    public int getProgress() {
        return mProgress;
    }
}
