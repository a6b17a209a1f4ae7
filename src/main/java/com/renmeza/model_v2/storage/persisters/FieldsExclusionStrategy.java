/*
 * Tells Gson to skip named fields according to the class that declares them. By default it drops
 * the ksoap2 SoapObject name, namespace and properties fields and the AttributeContainer
 * attributes field. FieldsToSkip maps each class to its set of field names.
 */
package com.renmeza.model_v2.storage.persisters;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.HashMap;
import java.util.HashSet;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

public class FieldsExclusionStrategy implements ExclusionStrategy
{
	private FieldsToSkip mFieldsToSkip;

	public FieldsExclusionStrategy()
	{
		this(FieldsToSkip.create(
				new FieldsToSkip(SoapObject.class,
						"name",
						"namespace",
						"properties"),
				new FieldsToSkip(AttributeContainer.class,
						"attributes")));
	}

	public FieldsExclusionStrategy(FieldsToSkip fieldsToSkip)
	{
		this.mFieldsToSkip = fieldsToSkip;
	}

	public boolean shouldSkipClass(Class<?> clazz)
	{
		return false;
	}

	public boolean shouldSkipField(FieldAttributes f)
	{
		// The lookup is by exact declaring class, so a field matches only when it is listed under
		// the class that declares it, not under a superclass or subclass.
		HashSet<String> fieldsToSkip = mFieldsToSkip.get(f.getDeclaringClass());
		if (fieldsToSkip != null && fieldsToSkip.contains(f.getName()))
			return true;
		return false;
	}

	public static class FieldsToSkip extends HashMap<Class<?>, HashSet<String>>
	{
		private static final long serialVersionUID = 7032724564733441218L;

		public FieldsToSkip()
		{
		}

		public FieldsToSkip(Class<?> clazz, String... fieldNames)
		{
			add(clazz, fieldNames);
		}

		public void add(Class<?> clazz, String... fieldNames)
		{
			HashSet<String> fieldNamesSet = new HashSet<String>();
			for (String fieldName : fieldNames)
			{
				fieldNamesSet.add(fieldName);
			}

			// put replaces any set already stored for this class, so a second add for the same
			// class drops the earlier names.
			this.put(clazz, fieldNamesSet);
		}

		public static FieldsToSkip create(FieldsToSkip... others)
		{
			FieldsToSkip retVal = new FieldsToSkip();
			if (others != null)
			{
				for (FieldsToSkip other : others)
				{
					// On a class collision the later entry replaces the earlier one
					retVal.putAll(other);
				}
			}

			return retVal;
		}
	}
}
