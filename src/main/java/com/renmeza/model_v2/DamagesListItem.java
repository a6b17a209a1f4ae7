/*
 * Holds the values shown in one damages list row, together with the damage it stands for. The
 * thumbnail may be null, and DamagesListAdapter then shows a placeholder. The damage must be set
 * before the row is bound, because the adapter reads its copy flag.
 */
package com.renmeza.model_v2;

import android.graphics.Bitmap;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;

public class DamagesListItem {

    public boolean isRegion() {
        return mIsRegion;
    }

    public void setRegion(boolean isRegion) {
        this.mIsRegion = isRegion;
    }
    public Bitmap getThumbnail() {
        return mThumbnail;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.mThumbnail = thumbnail;
    }
    private Bitmap mThumbnail;

    private String mCaption;
    private String mDescription;
    /**
     * Carried with the item but not read by DamagesListAdapter.
     */
    private boolean mIsRegion;
    private int mPictureCount;
    private DamageFieldValue2 mDamage;

    public int getpictureCount() { return mPictureCount; }
    public void setPictureCount(int pictureCount) { mPictureCount = pictureCount; }

    public String getCaption() {
        return mCaption;
    }
    public void setCaption(String caption) {
        this.mCaption = caption;
    }

    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }

    public DamageFieldValue2 getDamage() { return mDamage; }
    public void setDamage(DamageFieldValue2 damage) { mDamage = damage; }
}
