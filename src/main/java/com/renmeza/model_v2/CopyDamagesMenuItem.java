/*
 * Holds one copy-damages menu entry (an id, a document id, a flat car id and a description) as a
 * Parcelable so it can be passed between Android components. writeToParcel writes the fields as
 * int, long, long, string, and the Parcel constructor reads them back in that same order.
 */
package com.renmeza.model_v2;

import android.os.Parcel;
import android.os.Parcelable;

public class CopyDamagesMenuItem implements Parcelable {
    private int m_Id;
    private long m_DocumentId;
    private String m_Description;
    private long mFlatCarId;

    public CopyDamagesMenuItem(int id, long docId, long flatCarId, String description) {
        m_Id = id;
        m_DocumentId = docId;
        mFlatCarId = flatCarId;
        m_Description = description;
    }

    public int getId() {return m_Id; }

    public long getDocumentId() { return m_DocumentId; }

    public String getDescription() { return m_Description; }

    public void setId(int value) { m_Id = value; }

    public void setDocumentId(long value) { m_DocumentId = value; }

    public long getFlatCarId() {
        return mFlatCarId;
    }

    public void setFlatCarId(long mFlatCarId) {
        this.mFlatCarId = mFlatCarId;
    }

    public void setDescription(String value) { m_Description = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(m_Id);
        parcel.writeLong(m_DocumentId);
        parcel.writeLong(mFlatCarId);
        parcel.writeString(m_Description);
    }

    protected CopyDamagesMenuItem(Parcel src) {
        m_Id = src.readInt();
        m_DocumentId = src.readLong();
        mFlatCarId = src.readLong();
        m_Description = src.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<CopyDamagesMenuItem> CREATOR = new Creator<CopyDamagesMenuItem>() {
        @Override
        public CopyDamagesMenuItem createFromParcel(Parcel source) {
            return new CopyDamagesMenuItem(source);
        }

        @Override
        public CopyDamagesMenuItem[] newArray(int size) {
            return new CopyDamagesMenuItem[size];
        }
    };
}
