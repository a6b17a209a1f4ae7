/*
 * Stores a list of DocumentDataSet2Item as one plain JSON string column. The TypeToken keeps the
 * element type, so reads through getObjectType rebuild typed items rather than generic maps.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.DocumentDataSet2Item;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataSetPersister extends JsonPersisterBase
{
	private static final DataSetPersister sSingleTon = new DataSetPersister();

	public static DataSetPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getObjectType()
	{
		return new TypeToken<ArrayList<DocumentDataSet2Item>>() {}.getType();
	}	
}
