/*
 * Lets Gson round-trip subclasses of a declared base type. Each value is wrapped as an object that
 * holds its runtime class's canonical name under CLASSNAME and its own JSON under INSTANCE.
 * Reading resolves that name to a class and parses INSTANCE as that class.
 */
package com.renmeza.model_v2.storage.persisters;

import com.renmeza.model_v2.common.EventManager;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TypeHierarchyAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T>
{
	private static final String CLASSNAME = "CLASSNAME";    
	private static final String INSTANCE = "INSTANCE";

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject retValue = new JsonObject();
		String className = src.getClass().getCanonicalName();
		retValue.addProperty(CLASSNAME, className);
		JsonElement elem = context.serialize(src);
		retValue.add(INSTANCE, elem);
		return retValue;
	}

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject jsonObject = json.getAsJsonObject();
		JsonPrimitive prim = (JsonPrimitive) jsonObject.get(CLASSNAME);
		String className = prim.getAsString();

		Class<?> clazz;
		try
		{
			// A name that cannot be resolved is logged and then rethrown as a JsonParseException
			// that carries only the message.
			clazz = classForCanonicalName(className);
		}
		catch (ClassNotFoundException e)
		{
			EventManager.logException(e);
			throw new JsonParseException(e.getMessage());
		}
		return context.deserialize(jsonObject.get(INSTANCE), clazz);
	}

	/**
	 * Canonical names write nested classes with dots, but Class.forName needs '$'. Dots are
	 * therefore turned into '$' from the right until a load succeeds; for example, a.b.Outer.Inner
	 * fails, then a.b.Outer$Inner loads.
	 */
	private static Class<?> classForCanonicalName(String name) throws ClassNotFoundException
	{
		String binary = name;
		while (true)
		{
			try
			{
				return Class.forName(binary);
			}
			catch (ClassNotFoundException e)
			{
				int dot = binary.lastIndexOf('.');
				if (dot < 0)
				{
					throw new ClassNotFoundException(name);
				}
				binary = binary.substring(0, dot) + '$' + binary.substring(dot + 1);
			}
		}
	}
}
