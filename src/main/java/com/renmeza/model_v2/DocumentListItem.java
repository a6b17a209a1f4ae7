/*
 * Holds the values for one document row: id, title, status, enabled flag, an order number and a
 * final flag. DocumentListAdapter reads only the id, title, status and enabled flag. The id ends
 * up as a view tag that the click listener reads.
 */
package com.renmeza.model_v2;

public class DocumentListItem {

    private long mId;
    private String mTitle;
    private String mStatus;
    private boolean mIsEnabled;
    private int mOrder;
    private boolean mIsFinal;

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getStatus() {
        return mStatus;
    }
    public void setStatus(String status) {
        this.mStatus = status;
    }

    public boolean getIsEnabled() {
        return mIsEnabled;
    }
    public void setIsEnabled(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    public int getOrder(){return mOrder;}
    public void setOrder(int value){mOrder = value;}

    public void setIsFinal(boolean value) { mIsFinal = value; }
    public boolean getIsFinal() { return mIsFinal; }
}
