/*
 * Stores a list of FlatCarSelector2 as one unencrypted JSON string. The TypeToken gives Gson the
 * element type, so reads produce FlatCarSelector2 items rather than untyped maps.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FlatCarSelectorsPersister extends JsonPersisterBase
{
	private static final FlatCarSelectorsPersister sSingleTon = new FlatCarSelectorsPersister();

	public static FlatCarSelectorsPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getObjectType()
	{
		return new TypeToken<ArrayList<FlatCarSelector2>>() {}.getType();
	}	
}
