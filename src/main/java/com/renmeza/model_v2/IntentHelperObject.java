package com.renmeza.model_v2;

/**
 * Receives a captured photo through IntentHelper.call using its registered id.
 */
public interface IntentHelperObject {
    /**
     * Handles the activity results
     * @param capturedPhoto A metadata object containing the photo data, the name, and the EXIF information
     */
    void savePictureData(CapturedPhoto capturedPhoto);
}
