/*
 * Maps a Java field to its JSON name by dropping a leading lowercase 'm', so mName becomes Name,
 * while a bare m stays as it is.
 */
package com.renmeza.model_v2.storage.persisters;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

public class DotNetFieldNamingStrategy implements FieldNamingStrategy
{

	@Override
	public String translateName(Field field)
	{
		String retVal = field.getName();
		if (retVal.length() > 1 && retVal.charAt(0) == 'm')
		{
			retVal = retVal.substring(1);
		}

		return retVal;
	}

}
