/*
 * Builds the Gson configuration shared by the persisters: named-field exclusions, a date format
 * with a zone offset, and class-name wrapping for two base types so that their subclasses survive
 * a round trip.
 */
package com.renmeza.model_v2.storage.persisters;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.google.gson.GsonBuilder;

public class GsonFactory
{

	public static GsonBuilder getBuilder()
	{
		final GsonBuilder builder = new GsonBuilder();
		builder.setExclusionStrategies(new FieldsExclusionStrategy());
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		builder.registerTypeAdapter(ControlConfigurationBase.class, new TypeHierarchyAdapter<ControlConfigurationBase>());
		builder.registerTypeAdapter(FieldValueBase2.class, new TypeHierarchyAdapter<FieldValueBase2>());
		return builder;
	}
}
