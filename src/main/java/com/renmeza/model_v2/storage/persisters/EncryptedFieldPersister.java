/*
 * Persists a field as AES-encrypted JSON text. Writes serialize with Gson and then encrypt; reads
 * decrypt and then parse. The target type comes from getType, which subclasses override with a
 * generic list type, and when it returns null the column's field type is used instead.
 * getObjectType is not consulted by these overridden conversion paths.
 */
package com.renmeza.model_v2.storage.persisters;

import android.text.TextUtils;

import com.renmeza.model_v2.security.AES;
import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;

// Like JsonPersisterBase, but the stored JSON is AES-encrypted.
public class EncryptedFieldPersister extends JsonPersisterBase
{
	private static final EncryptedFieldPersister sSingleTon = new EncryptedFieldPersister();

	public static EncryptedFieldPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException 
	{		
		try
		{
			Gson gson = getBuilder().create();  // TODO: Do I need this everytime?
			// A null type falls back to the field's raw class, which carries no generic element
			// type.
			Type type = getType();
			if (type == null)
				type = fieldType.getType();
			
			// Decryption must come before parsing because the column holds ciphertext, not JSON.
			String decJson = AES.decrypt((String)sqlArg);
			return gson.fromJson(decJson, type);
		}
		catch (Exception e)
		{			
			throw SqlExceptionUtil.create("Could not read serialized object from string: " + (String)sqlArg, e);
		}
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object obj) throws SQLException
	{
		try
		{
			Gson gson = getBuilder().create();
			Type type = getType();
			if (type == null)
				type = fieldType.getType();
			
			String json = gson.toJson(obj, type);
			return AES.encrypt(json);
		}
		catch (Exception e)
		{
			throw SqlExceptionUtil.create("Could not write serialized object to JSON string: " + obj, e);
		}
	}

	@Override
	public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
	{
		String json = null;
		try
		{
			json = (String) resultToSqlArg(fieldType, results, columnPos);
			Gson gson = getBuilder().create();
			// An empty or null column returns null before decrypting; sqlArgToJava has no such
			// check.
			if (TextUtils.isEmpty(json))
				return null;

			Type type = getType();
			if (type == null)
				type = fieldType.getType();

			String decJson = AES.decrypt((String)json);
			return gson.fromJson(decJson, type);
		}
		catch (Exception e)
		{			
			throw SqlExceptionUtil.create("Could not read serialized object from string: " + json, e);
		}
	}

	/**
	 * Return the type the decrypted JSON is read as; null means the field's own type is used.
	 * 
	 * @return the type, or null
	 */
	public Type getType()
	{
		// Returning null here makes all three conversion methods use fieldType.getType().
		return null;
	}
	
	@Override
	public Type getObjectType()
	{
		return null;
	}
}
