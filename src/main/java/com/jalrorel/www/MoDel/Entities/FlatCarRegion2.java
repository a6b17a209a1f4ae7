/*
 * Maps one region record between a SOAP payload and an ORMLite table. A region holds a collection
 * of parts, a colour, image and mask identifiers, a rectangle given as X, Y, Width and Height, a
 * sort order, several string keys, and a link to its owning FlatCarOverall2. The SOAP side reads
 * and writes fields by a flat index: indices 0 and 1 are passed to BusinessEntity2, and indices 2
 * to 17 map to this class's sixteen fields. getProperty, setProperty and getPropertyInfo must keep
 * the same field order, and the SoapObject constructor fills the object through setProperty, so a
 * change to one switch must be made in all three.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 *  A flat car region.
 */
@DatabaseTable(tableName = "tFlatCarRegion2")
public class FlatCarRegion2 extends BusinessEntity2
{

  /**
   * Sets the element name and namespace fields inherited from BusinessEntity2 for this type; the
   * SoapObject constructor runs this before reading any property.
   */
  public FlatCarRegion2()
  {
    super();
    name="FlatCarRegion2";
    namespace="http://www.ebbon-fleet.com/MoDel/Entities";
  }

  /**
   *  Copy constructor. Create an object from a SoapObject.
   *
   *  @param soapObject
   */
  public FlatCarRegion2(SoapObject soapObject)
  {
    // this() must run first so that name and namespace are set before any field is copied in.
    this();
    if (soapObject!=null)
    {
      // Read no more properties than this class defines.
      int propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount());

      // We need to use our setProperty method here because we have some non-primitive property types.
      for(int index=0; index< propertyCount; index++)
        setProperty(index, soapObject.getProperty(index));
    }
  }




  /**
   * Stores the caller's collection object itself, with no copy, so later changes to it show
   * through getParts and in what ORMLite saves.
   */
  public void setParts(Collection<FlatCarPart2> value)
  {
    mParts = value;
  }

  public Collection<FlatCarPart2> getParts()
  {
    return mParts;
  }



  public void setColorARGB(Integer value)
  {
    mColorARGB = value;
  }

  public Integer getColorARGB()
  {
    return mColorARGB;
  }



  public void setImageGuid(String value)
  {
    mImageGuid = value;
  }

  public String getImageGuid()
  {
    return mImageGuid;
  }



  public void setMaskGuid(String value)
  {
    mMaskGuid = value;
  }

  public String getMaskGuid()
  {
    return mMaskGuid;
  }



  public void setX(Integer value)
  {
    mX = value;
  }

  public Integer getX()
  {
    return mX;
  }



  public void setY(Integer value)
  {
    mY = value;
  }

  public Integer getY()
  {
    return mY;
  }



  public void setWidth(Integer value)
  {
    mWidth = value;
  }

  public Integer getWidth()
  {
    return mWidth;
  }



  public void setHeight(Integer value)
  {
    mHeight = value;
  }

  public Integer getHeight()
  {
    return mHeight;
  }



  public void setSortOrder(Integer value)
  {
    mSortOrder = value;
  }

  public Integer getSortOrder()
  {
    return mSortOrder;
  }



  public void setImageKey(String value)
  {
    mImageKey = value;
  }

  public String getImageKey()
  {
    return mImageKey;
  }



  public void setMaskKey(String value)
  {
    mMaskKey = value;
  }

  public String getMaskKey()
  {
    return mMaskKey;
  }



  public void setImageHash(String value)
  {
    mImageHash = value;
  }

  public String getImageHash()
  {
    return mImageHash;
  }



  public void setMaskHash(String value)
  {
    mMaskHash = value;
  }

  public String getMaskHash()
  {
    return mMaskHash;
  }



  public void setImageHashKey(String value)
  {
    mImageHashKey = value;
  }

  public String getImageHashKey()
  {
    return mImageHashKey;
  }



  public void setMaskHashKey(String value)
  {
    mMaskHashKey = value;
  }

  public String getMaskHashKey()
  {
    return mMaskHashKey;
  }



  public void setTranslationKey(String value)
  {
    mTranslationKey = value;
  }

  public String getTranslationKey()
  {
    return mTranslationKey;
  }



  /**
   * This is the only way the owner is set, because the owner has no SOAP index and setProperty
   * never touches it.
   */
  public void setFFlatCarOverall2(FlatCarOverall2 value)
  {
    mfFlatCarOverall2 = value;
  }

  public FlatCarOverall2 getFFlatCarOverall2()
  {
    return mfFlatCarOverall2;
  }




  /**
   * With 16 own properties and 18 in total, relativeIndex works out to index minus 2. Index 0
   * becomes super.getProperty(16), index 2 returns the parts, index 17 returns the translation
   * key, and index 18 or more falls through to null.
   */
  @Override
  public Object getProperty(int index)
  {
    // Get the adjusted index.
    int adjustedIndex = index + getPropertyCount_FlatCarRegion2();

    // Compute the relative index for properties defined in this class.
    int relativeIndex = adjustedIndex - getPropertyCount();

    if (relativeIndex < 0)
      return super.getProperty(adjustedIndex);

    switch (relativeIndex)
    {
    case 0:
      // The parts are not returned as the Java collection; they are converted through
      // KSHelper.createSoapCollection with FlatCarPart2 as the item type name.
      return KSHelper.createSoapCollection(mParts, "http://www.ebbon-fleet.com/MoDel/Entities", "FlatCarPart2");

    case 1:
      return mColorARGB;

    case 2:
      return mImageGuid;

    case 3:
      return mMaskGuid;

    case 4:
      return mX;

    case 5:
      return mY;

    case 6:
      return mWidth;

    case 7:
      return mHeight;

    case 8:
      return mSortOrder;

    case 9:
      return mImageKey;

    case 10:
      return mMaskKey;

    case 11:
      return mImageHash;

    case 12:
      return mMaskHash;

    case 13:
      return mImageHashKey;

    case 14:
      return mMaskHashKey;

    case 15:
      return mTranslationKey;

    }



    // Reached only when relativeIndex is above 15, that is for index 18 or more.
    return null;
  }

  /**
   * Uses the same index shift as getProperty, so a value read at an index is written back into the
   * same field. Each numeric and collection case clears its field before converting, so a null
   * value leaves the field null rather than keeping its old value.
   */
  @Override
  public void setProperty(int index, Object value)
  {

    int adjustedIndex = index + getPropertyCount_FlatCarRegion2();

    int relativeIndex = adjustedIndex - getPropertyCount();

    if (relativeIndex < 0)
    {
      super.setProperty(adjustedIndex, value);

    } else
    {
      switch (relativeIndex)
      {
      case 0:
        // A null value leaves mParts null, not an empty collection.
        mParts = null;
        if (value != null)
        {
          // The value must be a SoapObject whose child properties are the individual parts; any
          // other type throws ClassCastException. For example, three children yield three
          // FlatCarPart2 items in the order they were received.
          SoapObject soapObject = (SoapObject) value;
          int size = soapObject.getPropertyCount();
          mParts = KSHelper.createCollection(FlatCarPart2.class);
          for(int index0=0; index0 < size; index0++)
          {
            FlatCarPart2 item = KSHelper.getInstanceFromSoapObject(soapObject.getProperty(index0), FlatCarPart2.class);
            mParts.add(item);
          }

        }
        break;
      case 1:
        mColorARGB = null;
        if (value != null)
        {
          // The value is parsed from its text form, so "255" becomes 255; non-numeric or
          // out-of-range text throws NumberFormatException, which the SoapObject constructor does
          // not catch.
          mColorARGB = Integer.parseInt(value.toString());
        }

        break;
      case 2:
        // String fields are converted by KSHelper.getString, with no null check made here.
        mImageGuid = KSHelper.getString(value);
        break;
      case 3:
        mMaskGuid = KSHelper.getString(value);
        break;
      case 4:
        mX = null;
        if (value != null)
        {
          mX = Integer.parseInt(value.toString());
        }

        break;
      case 5:
        mY = null;
        if (value != null)
        {
          mY = Integer.parseInt(value.toString());
        }

        break;
      case 6:
        mWidth = null;
        if (value != null)
        {
          mWidth = Integer.parseInt(value.toString());
        }

        break;
      case 7:
        mHeight = null;
        if (value != null)
        {
          mHeight = Integer.parseInt(value.toString());
        }

        break;
      case 8:
        mSortOrder = null;
        if (value != null)
        {
          mSortOrder = Integer.parseInt(value.toString());
        }

        break;
      case 9:
        mImageKey = KSHelper.getString(value);
        break;
      case 10:
        mMaskKey = KSHelper.getString(value);
        break;
      case 11:
        mImageHash = KSHelper.getString(value);
        break;
      case 12:
        mMaskHash = KSHelper.getString(value);
        break;
      case 13:
        mImageHashKey = KSHelper.getString(value);
        break;
      case 14:
        mMaskHashKey = KSHelper.getString(value);
        break;
      case 15:
        mTranslationKey = KSHelper.getString(value);
        break;
      // Indices past 17 are ignored without error.
      default:break;
      }
    }

  }

  /**
   * Fills in name, namespace and Java type for the same shifted index, so the entry for each index
   * must describe the field that getProperty returns there.
   */
  @Override
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo)
  {
    int adjustedIndex = index + getPropertyCount_FlatCarRegion2();

    int relativeIndex = adjustedIndex - getPropertyCount();

    if (relativeIndex < 0)
    {
      super.getPropertyInfo(adjustedIndex, properties, propertyInfo);

    } else
    {
      switch (relativeIndex)
      {
      case 0:
        propertyInfo.name = "Parts";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = FlatCarPart2[].class;
        break;
      case 1:
        propertyInfo.name = "ColorARGB";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 2:
        propertyInfo.name = "ImageGuid";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 3:
        propertyInfo.name = "MaskGuid";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 4:
        propertyInfo.name = "X";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 5:
        propertyInfo.name = "Y";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 6:
        propertyInfo.name = "Width";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 7:
        propertyInfo.name = "Height";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 8:
        propertyInfo.name = "SortOrder";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = Integer.class;
        break;
      case 9:
        propertyInfo.name = "ImageKey";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 10:
        propertyInfo.name = "MaskKey";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 11:
        propertyInfo.name = "ImageHash";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 12:
        propertyInfo.name = "MaskHash";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 13:
        propertyInfo.name = "ImageHashKey";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 14:
        propertyInfo.name = "MaskHashKey";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      case 15:
        propertyInfo.name = "TranslationKey";
        propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
        propertyInfo.type = String.class;
        break;
      default:break;
      }
    }
  }

  /**
   * Number of SOAP properties this class adds. It must equal the cases 0 to 15 in each of the
   * three switches.
   */
  private int getPropertyCount_FlatCarRegion2()
  {
    return 16;
  }

  /**
   * Total property count: this class's 16 plus the 2 passed to BusinessEntity2. The difference of
   * 2 is the shift applied to every index, and the SoapObject constructor reads at most this many
   * properties.
   */
  @Override
  public int getPropertyCount()
  {
    return 18;
  }



  /**
   * ORMLite loads the parts eagerly with each region, ordered ascending by their SortOrder column.
   * maxEagerLevel 100 lets nested eager collections load down to that depth.
   */
  @ForeignCollectionField(eager = true, maxEagerLevel = 100, columnName = "Parts", orderColumnName="SortOrder", orderAscending=true)
  private Collection<FlatCarPart2> mParts;

  @DatabaseField(columnName = "ColorARGB")
  private Integer mColorARGB;

  @DatabaseField(columnName = "ImageGuid")
  private String mImageGuid;

  @DatabaseField(columnName = "MaskGuid")
  private String mMaskGuid;

  @DatabaseField(columnName = "X")
  private Integer mX;

  @DatabaseField(columnName = "Y")
  private Integer mY;

  @DatabaseField(columnName = "Width")
  private Integer mWidth;

  @DatabaseField(columnName = "Height")
  private Integer mHeight;

  /**
   * This is the region's own sort value, separate from the parts' SortOrder column that orders
   * mParts.
   */
  @DatabaseField(columnName = "SortOrder")
  private Integer mSortOrder;

  @DatabaseField(columnName = "ImageKey")
  private String mImageKey;

  @DatabaseField(columnName = "MaskKey")
  private String mMaskKey;

  @DatabaseField(columnName = "ImageHash")
  private String mImageHash;

  @DatabaseField(columnName = "MaskHash")
  private String mMaskHash;

  @DatabaseField(columnName = "ImageHashKey")
  private String mImageHashKey;

  @DatabaseField(columnName = "MaskHashKey")
  private String mMaskHashKey;

  @DatabaseField(columnName = "TranslationKey")
  private String mTranslationKey;

  /**
   * Foreign-key column for the owning record. foreignAutoRefresh makes ORMLite load the full
   * FlatCarOverall2 whenever this region is read.
   */
  @DatabaseField(foreign=true, foreignAutoRefresh=true)
  private FlatCarOverall2 mfFlatCarOverall2;
}
