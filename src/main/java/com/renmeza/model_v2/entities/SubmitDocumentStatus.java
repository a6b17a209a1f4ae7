/*
 * Lists the states of a submitted document, each with a fixed number and the name of a string
 * resource used for display. getValue gives the number, and getDisplayName resolves the resource
 * name to text through Utils. If there is no resource name, getDisplayName falls back to the
 * constant's own name.
 */
package com.renmeza.model_v2.entities;

import android.content.Context;
import android.text.TextUtils;

import com.renmeza.model_v2.common.Utils;

public enum SubmitDocumentStatus{
    /**
     * The numbers run 0 to 9 in declaration order; keep each value unchanged if stored data or a
     * server uses the number.
     */
    New(0, "document_status_new"),
    Editing(1, "document_status_editing"),
    Filled(2, "document_status_completed"),
    Sending(3, "document_status_sending"),
    SendingPictures(4, "document_status_sending_pictures"),
    ResendingAfterError(5, "document_status_error_resending"),
    GetConfirmation(6, "document_status_get_confirmation"),
    Confirmed(7, "document_status_confirmed"),
    Sent(8, "document_status_sent"),
    Rejected(9, "document_status_rejected");

    private final int mValue;
    private final String mDisplayName;

    /**
     * Any constant built through this constructor has a null display name, so getDisplayName
     * returns its name() instead.
     */
    SubmitDocumentStatus(int value){
        mValue = value;
        mDisplayName = null;
    }

    SubmitDocumentStatus(int value, String displayName){
        mValue = value;
        mDisplayName = displayName;
    }

    public int getValue(){
        return mValue;
    }

    /**
     * For example, Filled looks up the resource named "document_status_completed", while a null or
     * empty resource name makes this return the name, such as "Filled".
     */
    public String getDisplayName(Context context){
        return TextUtils.isEmpty(mDisplayName)
                ? name()
                : Utils.getStringFromResourcesByName(mDisplayName, context);
    }
}
