/*
 * Reads a value from an object graph by a path of property names, calling the public no-argument
 * getter named get plus each name. Example: Owner.Name calls getOwner() and then getName() on its
 * result. A path may end with | and a class name; that class is instantiated once. Its
 * one-argument methods, listed after a property with >, transform that property's value in turn.
 * Example: Owner.Date>toText|pkg.Conv calls getOwner(), then getDate(), then Conv.toText on the
 * date.
 */
package com.renmeza.model_v2.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {
	
	public static Object getPropertyValueByPath(Object source, String path
	    ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, 
	    IllegalArgumentException, NoSuchMethodException, InvocationTargetException, NoSuchFieldException
	{
		Object result;
		if (path.contains(FIELD_CONVERTER_SPLITTER)) {
			final String[] splitResult = Utils.splitString(path, "\\" + FIELD_CONVERTER_SPLITTER);
			// The converter class needs a public no-argument constructor, and the same instance
			// serves every segment of the path.
			Object converter = Class.forName(splitResult[1]).newInstance();
			result = getPropertyValue(source, splitResult[0], converter);
		} else {
			result = getPropertyValue(source, path, null);
		}
		return result;
	}
	
	private static Object getPropertyValue(Object source, String path, Object converter
	    ) throws NoSuchMethodException, 
        IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchFieldException
	{
		// A null anywhere along the path makes the whole result null instead of throwing.
		if (source == null) {
			return null;
		}
		String[] splitResult = Utils.splitString(path, "\\.");
		Object result;
		// FieldConverter with methods (kind of jQuery)
		if (converter != null) {
            // jQuery style - transform field value by converter methods
            String[] converterMethods = Utils.splitString(splitResult[0], FIELD_CONVERTER_METHOD_SPLITTER);
            if (converterMethods.length > 1) {
                final String propertyName = converterMethods[0];
                result = getPropertyValue(source, propertyName);
                if (result == null) {
                    return null;
                }
                for (int i = 1; i < converterMethods.length; i++) {
                    Method method = findConverterMethod(converter, converterMethods[i], result);
                    result = method.invoke(converter, result);
                }
            } else {
                result = getPropertyValue(source, splitResult[0]);
            }
        } else {
			result = getPropertyValue(source, splitResult[0]);
		}

		if (result == null) {
			return null;
		}
		// The child path skips the first segment and its dot: for Owner.Name the length is 6 and
		// Name remains.
		final int propertyNameWithDotLength = splitResult[0].length() + 1;
		if (path.length() > propertyNameWithDotLength) {
			final String childPath = path.substring(propertyNameWithDotLength);
			result = getPropertyValue(result, childPath, converter);
		}
		return result;
	}

	private static Object getPropertyValue(Object source, String propertyName) throws NoSuchMethodException, 
	    IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
    	final String getterName = "get" + propertyName;
		// getMethod sees public methods only, inherited ones included, and matches the name
		// case-sensitively as given.
		Method method = source.getClass().getMethod(getterName);
		return method.invoke(source);
	}

	private static Method findConverterMethod(Object converter, String name, Object argument) throws NoSuchMethodException
	{
		// getMethods returns methods in no set order, so among several same-named one-parameter
		// methods that accept the value, whichever comes first is used.
		for (Method method : converter.getClass().getMethods()) {
			final Class<?>[] parameterTypes = method.getParameterTypes();
			if (method.getName().equals(name) && parameterTypes.length == 1
			        && (argument == null || parameterTypes[0].isInstance(argument))) {
				return method;
			}
		}
		throw new NoSuchMethodException(name);
	}

    private static final String FIELD_CONVERTER_SPLITTER = "|";
    private static final String FIELD_CONVERTER_METHOD_SPLITTER = ">";
}
