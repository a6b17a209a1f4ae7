package com.renmeza.model_v2;

import java.util.HashMap;

/**
 * Represents an intent helper, it allows callbacks to be passed using numeric ids
 */
public class IntentHelper {

    //current id tracker
    private static long mCurrentId = 0;

    //collection of callbacks
    private static HashMap<Long, IntentHelperObject> mCallbacks = new HashMap<>();

    /**
     * Adds an intent helper callback to the collection
     * @param callback the callback to add to the collection
     */
    static long addCallBack(IntentHelperObject callback){
        // Ids start at 0, rise by one and are never reused; the static map holds each callback
        // until removeCallback.
        long id = mCurrentId;
        mCallbacks.put(mCurrentId, callback);
        mCurrentId++;
        return id;
    }

    static void call(Long id, CapturedPhoto capturedPhoto){
        // An unknown or removed id makes get return null and throws NullPointerException.
        mCallbacks.get(id).savePictureData(capturedPhoto);
    }

    static void removeCallback(Long id){
        mCallbacks.remove(id);
    }


}
