/*
 * Carries one damage placement between Android components as a Parcelable: x and y coordinates, a
 * flat car part id, a damage prototype id, a damage guid and a copy flag. Callers create it empty
 * and fill it through the setters; writeToParcel and the private Parcel constructor use one fixed
 * field order.
 */
package com.renmeza.model_v2;

import android.os.Parcel;
import android.os.Parcelable;

public class DamageParcel implements Parcelable {

    private float mX;
    private float mY;
    private long mFlatCarPartId;
    private long mDamagePrototypeId;
    private String mDamageGuid;
    private boolean mIsCopy;

    /**
     * Until the setters run, the numbers are 0, the flag is false and the guid is null; a null
     * guid survives a round trip through writeString and readString as null.
     */
    public DamageParcel() {}

    /**
     * The read order must mirror writeToParcel: two floats, two longs, the copy flag byte and then
     * the guid. Moving the flag after the guid on only one side would corrupt both values.
     */
    private DamageParcel(Parcel src) {
        mX = src.readFloat();
        mY = src.readFloat();
        mFlatCarPartId = src.readLong();
        mDamagePrototypeId = src.readLong();
        mIsCopy = src.readByte() != 0;
        mDamageGuid = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeLong(mFlatCarPartId);
        dest.writeLong(mDamagePrototypeId);
        // The boolean is stored as a byte, 1 or 0, because it is read back by comparing with 0.
        dest.writeByte((byte) (mIsCopy ? 1 : 0));
        dest.writeString(mDamageGuid);
    }

    public float getX() {
        return mX;
    }

    public void setX(float value) {
        mX = value;
    }

    public float getY() {
        return mY;
    }

    public void setY(float value) {
        mY = value;
    }

    public long getFlatCarPartId() {
        return mFlatCarPartId;
    }

    public void setFlatCarPartId(long mFlatCarPartId) {
        this.mFlatCarPartId = mFlatCarPartId;
    }

    public long getDamagePrototypeId() {
        return mDamagePrototypeId;
    }

    public void setDamagePrototypeId(long mDamagePrototypeId) {
        this.mDamagePrototypeId = mDamagePrototypeId;
    }

    public String getDamageGuid() {
        return mDamageGuid;
    }

    public void setDamageGuid(String mDamageGuid) {
        this.mDamageGuid = mDamageGuid;
    }

    public boolean getIsCopy() {
        return mIsCopy;
    }

    public void setIsCopy(boolean value) {
        mIsCopy = value;
    }

    public static final Parcelable.Creator<DamageParcel> CREATOR = new Parcelable.Creator<DamageParcel>() {
        @Override
        public DamageParcel createFromParcel(Parcel in) {
            return new DamageParcel(in);
        }

        @Override
        public DamageParcel[] newArray(int size) {
            return new DamageParcel[size];
        }
    };
}
