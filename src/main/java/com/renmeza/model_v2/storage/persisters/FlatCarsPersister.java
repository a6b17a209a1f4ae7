/*
 * Stores a list of FlatCarRecord as AES-encrypted JSON. Overriding getType supplies the generic
 * list type, which the field's raw class alone cannot give Gson.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FlatCarsPersister extends EncryptedFieldPersister
{
	private static final FlatCarsPersister sSingleTon = new FlatCarsPersister();

	public static FlatCarsPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getType()
	{
		return new TypeToken<ArrayList<FlatCarRecord>>() {}.getType();
	}
}
