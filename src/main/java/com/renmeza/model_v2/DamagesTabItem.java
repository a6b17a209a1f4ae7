/*
 * Holds the caption, description, region flag and optional thumbnail for one damages tab row,
 * along with the damage it refers to. DamagesTabAdapter reads the region flag to choose the
 * caption color and whether to show the thumbnail. It does not read the damage.
 */
package com.renmeza.model_v2;

import android.graphics.Bitmap;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;

public class DamagesTabItem {

    private String mCaption;
    private DamageFieldValue2 mDamage;
    private String mDescription;
    private boolean mIsRegion;
    private Bitmap mThumbnail;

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
