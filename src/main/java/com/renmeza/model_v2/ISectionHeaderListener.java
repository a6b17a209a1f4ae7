package com.renmeza.model_v2;

import android.view.View;

/**
 * Represents a component that listens to the events stemming from the section header buttons
 */
public interface ISectionHeaderListener {

    /**
     * Handler for the section header buttons
     * @param button the button that was clicked
     */
    void onSectionHeaderButtonClicked(View button);

    /**
     * Returns the layout resource id for the section header.
     */
    int getSectionHeaderLayoutId();
}
