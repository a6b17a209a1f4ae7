package com.renmeza.model_v2.storage.persisters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * ORMLite persister that stores an object as JSON text in a STRING column. Subclasses give the
 * Gson target type through getObjectType. Every conversion builds a new Gson from getBuilder().
 */
public abstract class JsonPersisterBase implements DataPersister
{
	/**
	 * Return the SQL type to be used inside of create table statements.
	 * 
	 * @return sql type to be used inside of create table.
	 */
	@Override
	public SqlType getSqlType()
	{
		return SqlType.STRING;
	}

	/**
	 * Convert a java object to a SQL type to be passed as an argument to the database.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that will be created and
	 *            passed to our constructor.
	 * @param obj
	 *            The java object that we are converting to the sqlArg.
	 * @return The value of what to store in the database.
	 */
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object obj) throws SQLException
	{
		try
		{
			// Built per call from getBuilder(), so an override of getBuilder() always takes
			// effect.
			Gson gson = getBuilder().create();

			// Writing with getObjectType() instead of the runtime class keeps generic element
			// types. It also lets the adapters registered for base types apply. A null object is
			// written as the text "null".
			return gson.toJson(obj, getObjectType());
		}
		catch (Exception e)
		{
			throw SqlExceptionUtil.create("Could not write serialized object to JSON string: " + obj, e);
		}
	}

	/**
	 * Convert an sql default value for this field type into a Java default object. This
	 * must be overridden if {@link #isPrimitive()} returns false for this type of
	 * persister.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that will be created and
	 *            passed to our constructor.
	 * @param defaultStr
	 *            Default string as configured in the table.
	 * @return The value of to use when creating the java object.
	 */
	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
	{
		// Any defaultValue configured for such a field fails here.
		throw new SQLException("Default values for serializable types are not supported");
	}

	/**
	 * Convert a value as returned by a SQL select query into a Java object. If
	 * {@link #isPrimitive()} returns false then this will never get called.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that will be created and
	 *            passed to our constructor.
	 * @param sqlArg
	 *            The String representation of the SQL argument.
	 * @param columnPos
	 *            The position of the column in the SELECT that we are returning. Some
	 *            types may need this information to do fancier things.
	 * @return The value of what to store in the database.
	 */
	@Override
	public Object resultStringToJava(FieldType fieldType, String sqlArg, int columnPos) throws SQLException
	{
		throw new SQLException("Serializable type cannot be converted from string to Java");
	}

	/**
	 * Convert the result arguments to a Java object. If {@link #isPrimitive()} returns
	 * false then this will never get called. This must be overridden if
	 * {@link #isPrimitive()} returns false for this type of persister.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that will be created and
	 *            passed to our constructor.
	 * @param results
	 *            Results to read the value from.
	 * @param columnPos
	 *            The position of the column in the SELECT that we are returning. Some
	 *            types may need this information to do fancier things.
	 * @return The value of to use when creating the java object.
	 */
	@Override
	public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
	{
		// Declared before the try so the error message can show the raw text.
		String json = null;
		try
		{
			json = (String) resultToSqlArg(fieldType, results, columnPos);
			Gson gson = getBuilder().create();
			// A NULL column gives null text, which Gson turns into a null value.
			return gson.fromJson(json, getObjectType());
		}
		catch (Exception e)
		{			
			throw SqlExceptionUtil.create("Could not read serialized object from string: " + json, e);
		}
	}

	/**
	 * Overridable hook; by default it uses the configuration from GsonFactory.
	 */
	public GsonBuilder getBuilder()
	{
		return GsonFactory.getBuilder();
	}

	/**
	 * Return the SQL arg for a FieldType that will be sent as an argument in a SQL update
	 * statement. We need this because {@link #isPrimitive()} returns {@code false} for
	 * this persister which means we need to do some conversions of the Java object into
	 * the SQL argument that will be passed into the database.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that can be used for
	 *            configuration of the persister.
	 * @param results
	 *            The row data object. This should be treated as read-only so don't change
	 *            the values inside.
	 * @param columnPos
	 *            The position of the column in the SELECT that we are returning. Some
	 *            types may need this information to do fancier things.
	 * @return The value which will be returned and then passed to {@link #sqlArgToJava}.
	 */
	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
	{
		return results.getString(columnPos);
	}

	/**
	 * Convert a SQL argument to a Java. For most classes, this can leave the original
	 * object in which case there is no need for this method to be overridden.
	 * 
	 * @param fieldType
	 *            The FieldType object representing the field that will be created and
	 *            passed to our constructor.
	 * @param sqlArg
	 *            SQL argument object.
	 * @param columnPos
	 *            The position of the column in the SELECT that we are returning. Some
	 *            types may need this information to do fancier things.
	 * @return The value of the SQL argument converted into a Java object.
	 */
	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
	{
		try
		{
			Gson gson = getBuilder().create();

			String json = (String) sqlArg;
			// Reads into the field's declared class from fieldType, not into getObjectType().
			return gson.fromJson(json, fieldType.getType());
		}
		catch (Exception e)
		{
			throw SqlExceptionUtil.create("Could not read serialized object from string: " + (String) sqlArg, e);
		}
	}

	/**
	 * Compare two values of this type; two nulls are equal.
	 */
	@Override
	public boolean dataIsEqual(Object obj1, Object obj2)
	{
		if (obj1 == null)
		{
			return obj2 == null;
		}
		if (obj2 == null)
		{
			return false;
		}
		// Relies on equals of the value class, so a class without its own equals compares by
		// identity.
		return obj1.equals(obj2);
	}

	@Override
	public Object moveToNextValue(Object currentValue)
	{
		return null;
	}

	/**
	 * Return the class associated with the data persister. Will only be null if the data
	 * type does not work with a specific java class.
	 * <p>
	 * <b> NOTE: </b> If this is not null then in your database configuration file, you
	 * will need to have the field element have this attribute: dataPersister="[dataType
	 * name]" where [dataType name] is the short name of the enum type in the SqlType
	 * enumeration.
	 * </p>
	 * 
	 * @return The class associated with our data persister or null.
	 */
	@Override
	public Class<?> getPrimaryClass()
	{
		return null;
	}

	/**
	 * Return an array of classes that can be converted to this - SqlType - type. This is
	 * used for {@link #isValidForField} method usually. If something is found in the list
	 * then the value is assumed to always work otherwise we call
	 * {@link #isValidForField(Field)} just in case a field might be one of those
	 * classes.
	 * <p>
	 * <b> NOTE: </b> May return null.
	 * </p>
	 */
	@Override
	public Class<?>[] getAssociatedClasses()
	{
		return null;
	}

	/**
	 * Return if the field is a basic java type. This is true of all of the built-in
	 * non-Object classes like String, Integer etc.
	 * 
	 * @return True if the field is a basic java type.
	 */
	@Override
	public boolean isPrimitive()
	{
		return false;
	}

	/**
	 * Return true if this type can be used for ID fields.
	 * 
	 * @return True if a field of this type can be a generated-id.
	 */
	@Override
	public boolean isValidGeneratedType()
	{
		return false;
	}

	/**
	 * Return true if this type can be used in an UpdateBuilder.updateColumnExpression("f =
	 * ?", arg).
	 * 
	 * @return True if a argument of this type is appropriate for updateColumnExpression
	 */
	@Override
	public boolean isArgumentHolderRequired()
	{
		return false;
	}

	/**
	 * Return true if this type can be used as id (primary key) field. For example you
	 * shouldn't be able to have a serializable-type id field or ORMLite won't know how to
	 * verify the uniqueness.
	 * 
	 * @return True if a field of this type can be a generated-id.
	 */
	@Override
	public boolean isAppropriateId()
	{
		return true;
	}

	/**
	 * For types of field that can be used as values in "field1 <operation> value2"
	 * queries. For example, date strings can be compared using "<" and ">" so they are
	 * comparable. Serializable types are not comparable.
	 * 
	 * @return Returns true if the java classes can be compared using Java operations or
	 *         false if not.
	 */
	@Override
	public boolean isComparable()
	{
		return true;
	}

	/**
	 * Return true if we are a self-generated id. Only the String should return true.
	 * Everything else should return false.
	 * 
	 * @return True if we are a value that should be generated by the database otherwise
	 *         false.
	 */
	@Override
	public boolean isSelfGeneratedId()
	{
		return false;
	}

	/**
	 * Generate and return a value for the id field (field of type/persister). Everything
	 * except for the String should return null here.
	 */
	@Override
	public Object generateId()
	{
		return null;
	}

	/**
	 * Return true if this type can be contained within a version field. For example,
	 * booleans should return false.
	 */
	@Override
	public boolean isValidForVersion()
	{
		return false;
	}

	/**
	 * Return true if this is a streaming type otherwise false.
	 * 
	 * @return True if a field is a stream type otherwise false.
	 */
	@Override
	public boolean isStreamType()
	{
		return true;
	}

	/**
	 * Return the default-value object for a field which is used by FieldType when no
	 * default value present. This should usually return null except for primitives. This
	 * can return an instance of the object which holds the information about the
	 * persister. This is called during field validation.
	 */
	public Object makeConfigObject(FieldType fieldType) throws SQLException
	{
		return null;
	}

	/**
	 * Returns the wanted width of the database column for persisting.
	 */
	@Override
	public int getDefaultWidth()
	{
		return 0;
	}

	/**
	 * Return true if SQL for the default value needs to be escaped when the table is
	 * created. Only use if {@link #isPrimitive} is false.
	 */
	@Override
	public boolean isEscapedDefaultValue()
	{
		// Follows isEscapedValue so defaults and values are quoted alike.
		return isEscapedValue();
	}

	/**
	 * Return true if quotes need to be placed around the object when they are used in a
	 * SQL statement otherwise just put the string directly in. Only use if
	 * {@link #isPrimitive} is false.
	 */
	@Override
	public boolean isEscapedValue()
	{
		return true;
	}

	/**
	 * Convert a id number like those returned by last insert id to a value appropriate to
	 * be saved in the id field.
	 * <p>
	 * May return null.
	 * </p>
	 */
	@Override
	public Object convertIdNumber(Number number)
	{
		return null;
	}

	/**
	 * Return true if the data persister can handle the java field in the field_type
	 * configuration. When called, the SqlType.isAppropriateDataType(dataType) method will
	 * have failed.
	 * 
	 * @param field
	 *            Field that we are checking to see if this data persister applies.
	 */
	@Override
	public boolean isValidForField(Field field)
	{
		return true;
	}

	/**
	 * Return the array of class names associated with the persister. See
	 * {@link #getAssociatedClasses()}. Will be null if that is null.
	 */
	@Override
	public String[] getAssociatedClassNames()
	{
		return null;
	}

	/**
	 * The full Gson type, usually built with TypeToken so list element types survive erasure.
	 * javaToSqlArg and resultToJava use it.
	 */
	public abstract Type getObjectType();
}
