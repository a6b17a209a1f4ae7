package ksoap2.generator;

import android.text.TextUtils;

import java.io.IOException;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * The envelope object, using xsi:nil to specify null objects.
 */
public class ExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope
{

	/**
	 * Instantiate an envelope for a given SOAP version
	 *
	 * @param version The SOAP version to use
	 */
	public ExtendedSoapSerializationEnvelope(int version)
	{
		super(version);
	}

	/**
	 * A null value gets a nil marker attribute instead of content. Enums are written as their
	 * toString() text. Everything else uses the default ksoap2 handling.
	 */
	@Override
	protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException
	{
		if(obj == null)
		{
			if(!(obj instanceof SoapObject))
			{
				// Null is marked xsi:nil="true" for SOAP 1.1 and later, and xsi:null="true" for
				// earlier versions.
				writer.attribute(xsi, version >= VER11 ? "nil" : "null", "true");
			}
			else
			{
				writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
			}
		}
		else if(obj.getClass().isEnum())
		{
			// Enum constants go out as their toString() text, so renaming a constant or overriding
			// toString changes the wire value.
			writer.text(obj.toString());
		}
		else
		{
			super.writeProperty(writer, obj, type);
		}
	}

	/**
	 * Writes all non-transient properties of the object; nested SoapObjects are written
	 * recursively, with an xsi:type attribute unless implicit types are used.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException
	{
		int cnt = obj.getPropertyCount();
		PropertyInfo info = new PropertyInfo();

		for(int i = 0; i < cnt; i++)
		{
			Object value = obj.getProperty(i);
			obj.getPropertyInfo(i, properties, info);

			// Plain values honour the TRANSIENT flag. A SoapObject value is written as a nested
			// element with a tag of its own.
			if(!(value instanceof SoapObject))
			{
				if((info.flags & PropertyInfo.TRANSIENT) == 0)
				{
					writer.startTag(info.namespace, info.name);
					writeProperty(writer, obj.getProperty(i), info);
					writer.endTag(info.namespace, info.name);
				}
			}
			else
			{
				SoapObject soapObject = (SoapObject) value;
				// Namespace and tag default to the type registered for the nested object. A
				// non-empty name or namespace in PropertyInfo replaces them.
				Object[] namespaceAndName = getInfo(null, soapObject);
				String nsc = (String) namespaceAndName[0];
				String typeName = (String) namespaceAndName[1];
				String name = typeName;

				// Override name and namespace when specified in PropertyInfo
				if(info.name != null && info.name.length() > 0)
				{
					name = info.name;
				}

				if(info.namespace != null && info.namespace.length() > 0)
				{
					nsc = info.namespace;
				}

				writer.startTag(nsc, name);

				if(!implicitTypes)
				{
					// With true, getPrefix binds a new prefix when nsc has none. That is why it
					// runs after startTag, while attributes can still go on this element.
					String prefix = writer.getPrefix(nsc, true);

					if(!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(typeName))
					{
						// xsi:type is left out when either the prefix or the type name is empty,
						// since "prefix:type" would then be malformed.
						writer.attribute(xsi, "type", prefix + ":" + typeName);
					}
				}

				writeObjectBody(writer, soapObject);
				writer.endTag(nsc, name);
			}
		}
	}
}
