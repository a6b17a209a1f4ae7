package com.renmeza.model_v2;

import android.view.View;

/**
 * Represents a component that listens to the events stemming from the top bar buttons
 */
public interface ITopBarListener {

    /**
     * Handler for the top bar buttons
     * @param button the button that was clicked
     */
    void onTopBarButtonClicked(View button);

    /**
     * Returns the layout resource id for the top bar.
     */
    int getTopBarLayoutId();
}
