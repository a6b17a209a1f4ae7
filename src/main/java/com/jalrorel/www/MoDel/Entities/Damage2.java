/*
 * Maps an entry holding a code, cost, description and nested entries of the same type to a table
 * row and to a SOAP object. Serialization uses eight positional properties: index 0 goes to
 * EntityBase, and indices 1 to 7 go to Code, Cost, Damages, Description, EmbeddedFormId, SortOrder
 * and TranslationKey. getProperty, setProperty and getPropertyInfo each apply the same shift to
 * decide whether an index goes to the base class or to the local switch. The links to a parent
 * Damage2 and to a DamageGroup2 exist only for the ORM and are not serialized.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="tDamage2")
public class Damage2 extends EntityBase{
	
	@DatabaseField(columnName = "Code")
	private String mCode;
	
	@DatabaseField(columnName = "Cost")
	private BigDecimal mCost;
	
	/**
	 * Child entries are loaded eagerly with the parent, up to 100 nested levels, and are kept
	 * ordered by SortOrder ascending.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel=100, columnName = "Damages", orderColumnName = "SortOrder", orderAscending = true)
	private Collection<Damage2> mDamages;
	
	@DatabaseField(columnName = "Description")
	private String mDescription;
	
	@DatabaseField(columnName = "EmbeddedFormId")
	private Long mEmbeddedFormId;
	
	@DatabaseField(columnName = "SortOrder")
	private Integer mSortOrder;
	
	@DatabaseField(columnName = "TranslationKey")
	private String mTranslationKey;
	
	/**
	 * This references a parent Damage2 and is refreshed from the database whenever this row is
	 * loaded.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Damage2 mfDamage2;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private DamageGroup2 mfDamageGroup2;
	
	/**
	 * Calls the EntityBase constructor first, then overrides the inherited SoapObject name and
	 * namespace with this type's values.
	 */
	public Damage2() {
		super();
		this.name = "Damage2";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}
	
	public Damage2(SoapObject soapObject)
	{
		this();
		if (soapObject == null)
			return;
		// getPropertyCount is 8 here, so up to eight incoming properties are copied, and the first
		// of them goes through the base class.
		int propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount());
		
		for (int i = 0; i < propertyCount; ++i)
			setProperty(i, soapObject.getProperty(i));
	}
	
	public void setCode(String code)
	{
		this.mCode = code;
	}
	
	public String getCode()
	{
		return mCode;
	}
	
	public void setCost(BigDecimal cost)
	{
		this.mCost = cost;
	}
	
	public BigDecimal getCost()
	{
		return mCost;
	}
	
	public void setDamages(Collection<Damage2> damages)
	{
		this.mDamages = damages;
	}
	
	public Collection<Damage2> getDamages()
	{
		return mDamages;
	}
	
	public void setDescription(String description)
	{
		this.mDescription = description;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setEmbeddedFormId(Long embeddedFormId)
	{
		this.mEmbeddedFormId = embeddedFormId;
	}
	
	public Long getEmbeddedFormId()
	{
		return mEmbeddedFormId;
	}
	
	public void setSortOrder(Integer sortOrder)
	{
		this.mSortOrder = sortOrder;
	}
	
	public Integer getSortOrder()
	{
		return mSortOrder;
	}
	
	public void setTranslationKey(String translationKey)
	{
		this.mTranslationKey = translationKey;
	}
	
	public String getTranslationKey()
	{
		return mTranslationKey;
	}
	
	public void setFDamage2(Damage2 fDamage2)
	{
		this.mfDamage2 = fDamage2;
	}
	
	public Damage2 getFDamage2()
	{
		return mfDamage2;
	}
	
	public void setFDamageGroup2(DamageGroup2 fDamageGroup2)
	{
		this.mfDamageGroup2 = fDamageGroup2;
	}
	
	public DamageGroup2 getFDamageGroup2()
	{
		return mfDamageGroup2;
	}

	private int getPropertyCount_Damage2() {
		return 7;
	}
	
	@Override
	public int getPropertyCount() {
		// This is one more than the seven local fields, covering the property that index 0 passes
		// on to EntityBase.
		return 8;
	}
	
	public Object getProperty(int propertyIndex) {
		// Example: index 0 becomes 0 + 7 - 8 = -1 and goes to the base class as 7, while index 3
		// becomes 2 and returns the Damages collection.
		propertyIndex += getPropertyCount_Damage2();
		propertyIndex -= getPropertyCount();
		
		if (propertyIndex < 0)
			return super.getProperty(propertyIndex + getPropertyCount());
		
		switch (propertyIndex) {
		case 0:
			return mCode;
		case 1:
			return mCost;
		case 2:
			// Wraps the child list in a SOAP collection of Damage2 elements; the cast works
			// because each child is itself a Damage2, which is a SoapObject.
			return KSHelper.createSoapCollection((Collection<SoapObject>)(Collection<?>)mDamages, "http://www.ebbon-fleet.com/MoDel/Entities", "Damage2");
		case 3:
			return mDescription;
		case 4:
			return mEmbeddedFormId;
		case 5:
			return mSortOrder;
		case 6:
			return mTranslationKey;
		default:
			return null;
		}
	}
	
	public void setProperty(int propertyIndex, Object value) {
		propertyIndex += getPropertyCount_Damage2();
		propertyIndex -= getPropertyCount();
		
		if (propertyIndex < 0)
			super.setProperty(propertyIndex + getPropertyCount(), value);
		else {
		
			switch (propertyIndex) {
			case 0:
				this.mCode = KSHelper.getString(value);
				break;
			case 1:
				// A BigDecimal or null is kept as is; any other value is parsed from its text, and
				// text that is not a number throws NumberFormatException.
				this.mCost = value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
				break;
			case 2:
				// The list is cleared first, so a null value leaves no children and a non-null
				// value replaces the list instead of appending to it.
				mDamages = null;
				
				if (value != null)	{
					SoapObject collection = (SoapObject) value;
					int count = collection.getPropertyCount();
					
					mDamages = KSHelper.createCollection(Damage2.class);
					for (int i = 0; i < count; i++) {
						// KSHelper converts each element into a Damage2 instance, and the elements
						// are appended in the order they arrive.
						Damage2 item = KSHelper.getInstanceFromSoapObject(collection.getProperty(i), Damage2.class);
						mDamages.add(item);
					}
				}
				
				break;
			case 3:
				this.mDescription = KSHelper.getString(value);
				break;
			case 4:
				// The value is parsed from its text: null stays null, and non-numeric text throws
				// NumberFormatException.
				this.mEmbeddedFormId = value == null ? null : Long.parseLong(value.toString());
				break;
			case 5:
				this.mSortOrder = value == null ? null : Integer.parseInt(value.toString());
				break;
			case 6:
				this.mTranslationKey = KSHelper.getString(value);
				break;
			}
		}
	}
	
	public void getPropertyInfo(int propertyIndex, Hashtable propertyHashTable, PropertyInfo info) {
		// This uses the same shift as getProperty: index 0 describes a base-class property, and
		// indices 1 to 7 describe the local ones.
		propertyIndex += getPropertyCount_Damage2();
		propertyIndex -= getPropertyCount();
		
		if (propertyIndex < 0)
			super.getPropertyInfo(propertyIndex + getPropertyCount(), propertyHashTable, info);
		else {
		
			switch (propertyIndex) {
			case 0:
				info.name = "Code";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				
				break;
			case 1:
				info.name = "Cost";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = BigDecimal.class;
				
				break;
			case 2:
				info.name = "Damages";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				// Damages is described to SOAP as an array of Damage2 while it is stored locally
				// as a Collection.
				info.type = Damage2[].class;
				
				break;
			case 3:
				info.name = "Description";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				
				break;
			case 4:
				info.name = "EmbeddedFormId";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = Long.class;
				
				break;
			case 5:
				info.name = "SortOrder";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = Integer.class;
				
				break;
			case 6:
				info.name = "TranslationKey";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				
				break;
			}
		}
	}

}
