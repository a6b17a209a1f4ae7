/*
 * Stores a list of NoteFieldValue2 as AES-encrypted JSON. getType gives Gson the list's element
 * type, so decrypted text is rebuilt as typed notes.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NotesPersister extends EncryptedFieldPersister
{
	private static final NotesPersister sSingleTon = new NotesPersister();

	public static NotesPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getType()
	{
		return new TypeToken<ArrayList<NoteFieldValue2>>() {}.getType();
	}	
}
