/*
 * A photo record holding a guid, image Uri, comment, capture date, size, CRC and read-only flag.
 * It crosses component boundaries through Android's Parcelable interface: writeToParcel and the
 * private Parcel constructor write and read the fields in the same fixed order, and CREATOR
 * rebuilds instances. loadIntoImageView hands the guid to a background worker to show the image.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.renmeza.model_v2.common.BackgroundImageWorker;

import java.util.Date;

/**
 * A photo record passed between components as a Parcelable. mReadOnly is parcelled with the
 * other fields.
 */
public class CapturedPhoto implements Parcelable
{
	private String mGuid;
	private Uri mUri;
	private String mComment;
	//The date that this photo was taken on.
	private Date mCaptureDate = new Date();
	//The size of the file in bytes
	private long mFileSize;
	//The CRC calculated for this file.
	private long mCRC;
	private boolean mReadOnly;
	
	public CapturedPhoto(){}
	
	private CapturedPhoto(Parcel in)
	{     
		// The read order here must match writeToParcel's write order field for field, or later
		// values are read into the wrong fields.
		mGuid = in.readString();
		mUri = Uri.CREATOR.createFromParcel(in);
		mComment = in.readString();
		// The date travels as milliseconds, so writeToParcel needs mCaptureDate to be non-null. It
		// starts as the creation time, but setCaptureDate(null) would make getTime throw when the
		// photo is parcelled.
		mCaptureDate = new Date(in.readLong());
		mFileSize = in.readLong();
		mCRC = in.readLong();
		// The flag travels as an int, where any non-zero value reads back as true.
		mReadOnly = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mGuid);
		Uri.writeToParcel(out, mUri);
		out.writeString(mComment);
		out.writeLong(mCaptureDate.getTime());
		out.writeLong(mFileSize);
		out.writeLong(mCRC);
		// Booleans are written as 1 or 0 to match the int read in the Parcel constructor.
		out.writeInt(mReadOnly ? 1 : 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<CapturedPhoto> CREATOR
	        = new Parcelable.Creator<CapturedPhoto>() {

	    @Override
	    public CapturedPhoto createFromParcel(Parcel in) {
	        return new CapturedPhoto(in);
	    }

	    @Override
	    public CapturedPhoto[] newArray(int size) {
	        return new CapturedPhoto[size];
	    }
	};

	public Date getCaptureDate()
	{
		return mCaptureDate;
	}

	public void setCaptureDate(Date captureDate)
	{
		// Accepts null, but a null date makes writeToParcel fail.
		this.mCaptureDate = captureDate;
	}

	public Uri getUri()
	{
		return mUri;
	}

	public void setUri(Uri uri)
	{
		this.mUri = uri;
	}

	public String getComment()
	{
		return mComment;
	}

	public void setComment(String comment)
	{
		this.mComment = comment;
	}
	
	public String getGuid()
	{
		return mGuid;
	}

	public void setGuid(String guid)
	{
		mGuid = guid;
	}

	public long getFileSize()
	{
		return mFileSize;
	}

	public void setFileSize(long fileSize)
	{
		mFileSize = fileSize;
	}

	public long getCRC()
	{
		return mCRC;
	}

	public void setCRC(long crc)
	{
		mCRC = crc;
	}

	public void setIsReadOnly(boolean readOnly)
	{
		mReadOnly = readOnly;
		
	}

	public boolean getIsReadOnly()
	{
		return mReadOnly;		
	}

	public void loadIntoImageView(ImageView imageView, long chassisId, Context context)
	{
		// A new worker is created on each call, and the image is found by the guid together with
		// the given chassis id.
		BackgroundImageWorker task = new BackgroundImageWorker(chassisId, true, context);
		task.loadImage(getGuid(), imageView);

	}
}
