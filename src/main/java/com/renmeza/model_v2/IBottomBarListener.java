package com.renmeza.model_v2;

import android.view.View;

/**
 * Represents a component that listens to the events stemming from the bottom bar buttons
 */
public interface IBottomBarListener {

    /**
     * Handler for the bottom bar buttons
     * @param button the button that was clicked
     */
    void onBottomBarButtonClicked(View button);

    /**
     * Returns the layout resource id for the bottom bar.
     */
    int getBottomBarLayoutId();
}
