/*
 * Stores a list of PictureFieldValue2 as AES-encrypted JSON. getType gives Gson the element type,
 * so decrypted text becomes PictureFieldValue2 items rather than untyped maps.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PicturesPersister extends EncryptedFieldPersister
{
	private static final PicturesPersister sSingleTon = new PicturesPersister();

	public static PicturesPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getType()
	{
		return new TypeToken<ArrayList<PictureFieldValue2>>() {}.getType();
	}
}
