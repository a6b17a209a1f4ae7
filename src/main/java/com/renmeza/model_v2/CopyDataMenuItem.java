/*
 * Holds one copy-data menu entry as a Parcelable: an id, a document id, two string-to-string maps
 * (copy-to and copy-from controls) and a description. writeToParcel writes the int, the long, both
 * maps through Java serialization and then the string, and the Parcel constructor reads them back
 * in the same order. Because of serialization, the maps that come back from a parcel are new
 * HashMap instances, not the objects that were written.
 */
package com.renmeza.model_v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CopyDataMenuItem implements Parcelable {
    private int m_Id;
    private long m_DocumentId;
    /**
     * The constructor and setters store the map references the caller passes, so later changes the
     * caller makes to those maps show up here until the object is parcelled.
     */
    private HashMap<String, String> mCopyToControls;
    private HashMap<String, String> mCopyFromControls;
    private String m_Description;

    public CopyDataMenuItem(int id, long docId, HashMap<String, String> copyToControls, HashMap<String, String> copyFromControls, String description) {
        m_Id = id;
        m_DocumentId = docId;
        mCopyToControls = copyToControls;
        mCopyFromControls = copyFromControls;
        m_Description = description;
    }

    public int getId() {return m_Id; }

    public void setId(int m_Id) {
        this.m_Id = m_Id;
    }

    public long getDocumentId() {
        return m_DocumentId;
    }

    public void setDocumentId(long m_DocumentId) {
        this.m_DocumentId = m_DocumentId;
    }

    public HashMap<String, String> getCopyToControls() {
        return mCopyToControls;
    }

    public void setCopyToControls(HashMap<String, String> mCopyToControls) {
        this.mCopyToControls = mCopyToControls;
    }

    public HashMap<String, String> getCopyFromControls() {
        return mCopyFromControls;
    }

    public void setCopyFromControls(HashMap<String, String> mCopyFromControls) {
        this.mCopyFromControls = mCopyFromControls;
    }

    public String getDescription() {
        return m_Description;
    }

    public void setDescription(String m_Description) {
        this.m_Description = m_Description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(m_Id);
        parcel.writeLong(m_DocumentId);
        // writeSerializable stores each HashMap through Java serialization. A null map is written
        // as null and comes back from readSerializable as null.
        parcel.writeSerializable(mCopyToControls);
        parcel.writeSerializable(mCopyFromControls);
        parcel.writeString(m_Description);
    }

    /**
     * The read order must mirror writeToParcel field for field; reading the description before the
     * maps would misinterpret the bytes.
     */
    protected CopyDataMenuItem (Parcel src) {
        m_Id = src.readInt();
        m_DocumentId = src.readLong();
        // readSerializable returns Serializable, so this cast is unchecked; it holds because only
        // HashMap<String, String> values are written to this slot.
        mCopyToControls = (HashMap<String, String>) src.readSerializable();
        mCopyFromControls = (HashMap<String, String>) src.readSerializable();
        m_Description = src.readString();
    }

    public static final Creator<CopyDataMenuItem> CREATOR = new Creator<CopyDataMenuItem>() {
        @Override
        public CopyDataMenuItem createFromParcel(Parcel source) {
            return new CopyDataMenuItem(source);
        }

        @Override
        public CopyDataMenuItem[] newArray(int size) {
            return new CopyDataMenuItem[size];
        }
    };
}
