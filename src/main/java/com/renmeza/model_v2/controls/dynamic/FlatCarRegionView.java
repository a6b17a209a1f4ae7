/*
 * Holds one selectable area of a flat vehicle diagram as an image view: an overall outline, a
 * region within it, or a part under a region or under another part. Each constructor copies ids,
 * names, color and bounds from one entity type, and the area type records which one it was. Image
 * and mask bitmaps are loaded on demand from the binary repository by key. The bitmap shown on
 * screen is held separately and swapped through setImageBitmap. The view can be cloned and written
 * to a Parcel, with mParts carrying child areas through the parcel.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarPart2;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.loaders.TranslationsLoader;
import com.renmeza.model_v2.storage.Repository;

import java.util.ArrayList;

public class FlatCarRegionView extends AppCompatImageView implements Cloneable,Parcelable {

    private String mPartTitle;
    private String mFlatCarOverallName;
    private String mPartName;
    private String mDamageGroupName;
    private String mImageGuid;
    private String mMaskGuid;
    /**
     * Bitmap currently displayed; replaced through setPaintImage, which recycles the previous one.
     */
    private Bitmap mPaintImage;

    public final static int AREATYPE_OVERALL = 0; //FlatCarOverall2
    public final static int AREATYPE_REGION = 1; //FlatCarRegion2
    public final static int AREATYPE_PART = 2; //FlatCarPart2

    /**
     * One of the AREATYPE constants, set by whichever constructor matched the entity type.
     */
    private int mAreaType;
    /**
     * Stored with the two low bits of each color channel cleared; see setColorARGB.
     */
    private int mColorARGB;
    private long mId;
    /**
     * Id of the enclosing area: 0 for an overall, the overall's id for a region, and the region's
     * or parent part's id for a part.
     */
    private long mParentFlatCarId;

    /**
     * Bounds of the area as read from a region entity; all zero for overall and part areas.
     */
    private int mInnerX;
    private int mInnerY;
    private int mInnerWidth;
    private int mInnerHeight;

    /**
     * Child areas; the constructors never fill this list, so it is filled only through getParts or
     * a parcel.
     */
    private ArrayList<FlatCarRegionView> mParts = new ArrayList<>();

    public FlatCarRegionView(Context context) {
        super(context);
        // Every instance starts sized to match its parent in a RelativeLayout.
        super.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //delegate constructor
    public FlatCarRegionView(Context context,FlatCarOverall2 flatCarBase){
        this(context);
        setAreaType(AREATYPE_OVERALL);
        // Content hashes win only when both the image hash and the mask hash are present;
        // otherwise both guids are used, so image and mask always come from the same kind of key.
        if (((flatCarBase.getImageHash() != null) && (flatCarBase.getMaskHash() !=null)))
            setImageAndMask(flatCarBase.getImageHash(),flatCarBase.getMaskHash());
        else
            setImageAndMask(flatCarBase.getImageGuid(),flatCarBase.getMaskGuid());

        // Only this constructor records the overall name; it stays null for regions and parts.
        mFlatCarOverallName = flatCarBase.getName_();
        setLocalizedPartName(flatCarBase.getName_(), flatCarBase.getTranslationKey());
        setFlatCarId(flatCarBase.getId());
        setParentFlatCarId(0);
        setColorARGB(0);
        setInner(0,0,0,0);
    }

    public FlatCarRegionView(Context context,FlatCarRegion2 flatCarRegionBase) {
        this(context);
        setAreaType(AREATYPE_REGION);
        if (((flatCarRegionBase.getImageHash() != null) && (flatCarRegionBase.getMaskHash() !=null)))
            setImageAndMask(flatCarRegionBase.getImageHash(),flatCarRegionBase.getMaskHash());
        else
            setImageAndMask(flatCarRegionBase.getImageGuid(),flatCarRegionBase.getMaskGuid());

        setLocalizedPartName(flatCarRegionBase.getName_(),flatCarRegionBase.getTranslationKey());
        setFlatCarId(flatCarRegionBase.getId());
        // A region's parent is the overall it belongs to.
        setParentFlatCarId(flatCarRegionBase.getFFlatCarOverall2().getId());

        setColorARGB(flatCarRegionBase.getColorARGB());
        flatCarRegionBase.getHeight();
        setInner(flatCarRegionBase.getX(), flatCarRegionBase.getY(),flatCarRegionBase.getWidth(), flatCarRegionBase.getHeight());
    }

    public FlatCarRegionView(Context context, FlatCarPart2 flatCarPartBase){
        this(context);
        setAreaType(AREATYPE_PART);
        // Parts carry no image or mask of their own, so getImage and getMask return null for them.
        setImageAndMask(null,null);
        setLocalizedPartName(flatCarPartBase.getName_(),flatCarPartBase.getTranslationKey());
        setDamageGroupName(flatCarPartBase.getDamageGroup());

        setFlatCarId(flatCarPartBase.getId());
        FlatCarRegion2 flatCarRegion =  flatCarPartBase.getFFlatCarRegion2();
        // A part hangs under a region when one is set, and otherwise under another part.
        if (flatCarRegion != null) {
            setParentFlatCarId(flatCarRegion.getId());
        }
        else {
            setParentFlatCarId(flatCarPartBase.getFFlatCarPart2().getId());
        }
        setColorARGB(flatCarPartBase.getColorARGB());
        setInner(0,0,0,0);
    }

    private void setLocalizedPartName(String name, String translationKey){
        // The translation wins; the raw entity name is used when Utils.isEmpty reports the
        // translation empty.
        mPartTitle = TranslationsLoader.getFlatCarTranslation(translationKey);
        if (Utils.isEmpty(mPartTitle)) {
            mPartTitle = name;
        }
    }

    private void setImageAndMask(String imageHash, String maskHash){
        mImageGuid = imageHash;
        mMaskGuid = maskHash;
    }

    public String getPartTitle() {
        return mPartTitle;
    }

    public String getFlatCarOverallName() {
        return mFlatCarOverallName;
    }

    public String getPartName() {
        return mPartName;
    }
    public Bitmap getImage() {
        // Each call reloads from the repository; it returns null for an empty key or when the load
        // throws, and the exception is logged rather than rethrown.
        if (!TextUtils.isEmpty(mImageGuid)) {
            try {
                return Repository.getBinaries().getAsBitmap(mImageGuid);
            } catch (Exception ex) {
                EventManager.logException(ex);
            }
        }
        return null;
    }

    /**
     * Same lookup as getImage, using the mask key.
     */
    public Bitmap getMask(){
        if (!TextUtils.isEmpty(mMaskGuid)) {
            try {
                return Repository.getBinaries().getAsBitmap(mMaskGuid);
            } catch (Exception ex) {
                EventManager.logException(ex);
            }
        }
        return null;
    }

    public long getFlatCarId() { return mId;}

    public long getParentFlatCarId() {return mParentFlatCarId;}

    public int getAreaType() {return mAreaType;}

    public int getColorARGB() {return  mColorARGB;}

    public int getInnerX() {return mInnerX;}

    public int getInnerY() {return mInnerY;}

    public int getInnerWidth() {return mInnerWidth;}

    public int getInnerHeight() {return mInnerHeight;}

    public void setInner(int x, int y, int width, int height) {
        mInnerX = x;
        mInnerY = y;
        mInnerWidth = width;
        mInnerHeight = height;
    }

    public void setPartTitle(String partTitle) {
        mPartTitle = partTitle;
    }

    public void setPartName(String partName) {
        mPartName = partName;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap passes through setPaintImage first, so the previous painted bitmap is
        // recycled before the new one is shown.
        setPaintImage(bm);
        super.setImageBitmap(mPaintImage);
    }

    public void  setPaintImage(Bitmap bm) {
        // The old bitmap is recycled before being dropped, so no other holder of it can draw it
        // afterwards.
        if (mPaintImage != null) {
            mPaintImage.recycle();
            mPaintImage = null;
        }
        mPaintImage = bm;
    }


    public void setFlatCarId(long flatCarId) {
        mId =flatCarId;
    }

    public void setParentFlatCarId(long parentFlatCarId) {
        mParentFlatCarId = parentFlatCarId;
    }

    public void setAreaType(int areaType) {
        mAreaType = areaType;
    }

    public void setColorARGB(int colorARGB) {
        // Keeps alpha and clears the two low bits of red, green and blue, e.g. 0xFF0305FF becomes
        // 0xFF0004FC, so colors that differ only in those bits end up equal.
        mColorARGB = colorARGB & 0xFFFCFCFC;
    }

    /**
     * Shows mPaintImage again through the base class, bypassing setPaintImage so nothing is
     * recycled.
     */
    public void repaintImageBitmap() {
        super.setImageBitmap(mPaintImage);
    }

     @Override
     public FlatCarRegionView clone() throws CloneNotSupportedException {
         // Object.clone copies fields shallowly, so the clone shares mParts and the painted bitmap
         // with this view.
         return  (FlatCarRegionView) super.clone();
     }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, since the parcel holds
     * no field names.
     */
    protected FlatCarRegionView(Parcel in) {
        super(null);

        mPartTitle = in.readString();
        mPartName = in.readString();
        mDamageGroupName = in.readString();
        mImageGuid = in.readString();
        mMaskGuid = in.readString();
        mPaintImage = in.readParcelable(Bitmap.class.getClassLoader());
        mAreaType = in.readInt();
        mColorARGB = in.readInt();
        mId = in.readLong();
        mParentFlatCarId = in.readLong();
        mInnerX = in.readInt();
        mInnerY = in.readInt();
        mInnerWidth = in.readInt();
        mInnerHeight = in.readInt();
        // Child areas are rebuilt recursively through CREATOR.
        mParts = in.createTypedArrayList(FlatCarRegionView.CREATOR);
    }

    public static final Creator<FlatCarRegionView> CREATOR = new Creator<FlatCarRegionView>() {
        @Override
        public FlatCarRegionView createFromParcel(Parcel in) {
            return new FlatCarRegionView(in);
        }

        @Override
        public FlatCarRegionView[] newArray(int size) {
            return new FlatCarRegionView[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the read order of the Parcel constructor; a new field must go at the same
        // position in both.
        parcel.writeString(mPartTitle);
        parcel.writeString(mPartName);
        parcel.writeString(mDamageGroupName);
        parcel.writeString(mImageGuid);
        parcel.writeString(mMaskGuid);
        // The painted bitmap is written as a nested Parcelable, so its pixels travel inside the
        // parcel.
        parcel.writeParcelable(mPaintImage,i);
        parcel.writeInt(mAreaType);
        parcel.writeInt(mColorARGB);
        parcel.writeLong(mId);
        parcel.writeLong(mParentFlatCarId);
        parcel.writeInt(mInnerX);
        parcel.writeInt(mInnerY);
        parcel. writeInt(mInnerWidth);
        parcel.writeInt(mInnerHeight);
        // Each child is written with its own writeToParcel, recursing through the whole tree.
        parcel.writeTypedList(mParts);
    }


    public String getDamageGroupName() { return mDamageGroupName; }

    public void setDamageGroupName(String damageGroupName) {
        mDamageGroupName = damageGroupName;
    }

    /* PARTS */
    public ArrayList<FlatCarRegionView> getParts() {
        // Returns the live list, so callers add and remove child areas directly.
        return mParts;
    }
}
