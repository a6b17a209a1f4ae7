/*
 * Holds one option in the damage selection menu as a Parcelable: an id, a display text and an
 * arrow flag that marks options with a further level. It can be built from a flat-car region view
 * or from a damage prototype; the two constructors fill the same three fields from different
 * sources.
 */
package com.renmeza.model_v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dynamic.FlatCarRegionView;

public class DamageMenuItem implements Parcelable {
    private long mId;
    private String mDescription;
    private boolean mArrow;

    /**
     * The id is the region's flat car id. The arrow is shown when the region has a non-empty
     * damage group name, since that name leads to another level.
     */
    public DamageMenuItem(FlatCarRegionView option) {
        mId = option.getFlatCarId();
        mDescription = option.getPartTitle();
        mArrow = !TextUtils.isEmpty(option.getDamageGroupName());
    }

    /**
     * The description comes from the localized text, and the arrow is shown when Utils.isNotEmpty
     * reports that the prototype has child damages.
     */
    public DamageMenuItem(Damage2 option) {
        mId = option.getId();
        mDescription = Utils.getLocalizedDescription(option);
        mArrow = Utils.isNotEmpty(option.getDamages());
    }

    public long getId() {return mId; }

    public String getDescription() {
        return mDescription;
    }

    public boolean getArrow() {
        return mArrow;
    }

    public void setId(long IdParam) {
        mId = IdParam;
    }

    public void setDescription(String DescriptionParam) {
        mDescription = DescriptionParam;
    }

    public void setArrow(boolean bArrow) {
        mArrow = bArrow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mDescription);
        // The boolean is written as a byte, 1 or 0; the Parcel constructor treats any non-zero
        // byte as true.
        parcel.writeByte((byte) (mArrow ? 1: 0));
    }

    /**
     * Reads the long, the string and then the byte, in the same order writeToParcel writes them.
     */
    protected DamageMenuItem(Parcel src) {
        mId = src.readLong();
        mDescription = src.readString();
        mArrow = src.readByte() != 0;
    }
    public static final Parcelable.Creator<DamageMenuItem> CREATOR = new Parcelable.Creator<DamageMenuItem>() {
        @Override
        public DamageMenuItem createFromParcel(Parcel source) {
            return new DamageMenuItem(source);
        }

        @Override
        public DamageMenuItem[] newArray(int size) {
            return new DamageMenuItem[size];
        }
    };


}
