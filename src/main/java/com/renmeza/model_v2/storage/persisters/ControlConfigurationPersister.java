/*
 * Stores a ControlConfigurationBase as a JSON string column. It uses the shared singleton and the
 * Gson setup from JsonPersisterBase, which wraps the value with its concrete class name.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ControlConfigurationPersister extends JsonPersisterBase
{
	private static final ControlConfigurationPersister sSingleTon = new ControlConfigurationPersister();

	public static ControlConfigurationPersister getSingleton()
	{
		return sSingleTon;
	}

	@Override
	public Type getObjectType()
	{
		return new TypeToken<ControlConfigurationBase>() {}.getType();
	}
}
