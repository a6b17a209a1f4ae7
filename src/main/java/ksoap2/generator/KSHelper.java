package ksoap2.generator;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.kobjects.isodate.IsoDate;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

/**
 * kSOAP2 工具箱.
 */
public final class KSHelper {

    /** 可能省略 entity 的命名空间列表. */
    private static String[] sNamespaces = {
            "com.jalrorel.www.MoDel.Entities"};

    /** 拓展了 ksoap2 生成的代码工具类. */
    private static IKSHelperExtension sKSHelperExtension;

    /**
     * 无需实例化.
     */
    private KSHelper() {
    }

    /**
     * 从 Object 数据中解析 String，非 SoapPrimitive 的对象返回空字符串.
     * @param obj 待解析的 object
     * @return 解析好的 string
     */
    public static String getString(Object obj) {
        // Null stays null and a SoapPrimitive yields its text. Any other object, such as a nested
        // SoapObject, yields an empty string.
        if (obj == null) {
            return null;
        }

        if (obj instanceof SoapPrimitive) {
            return obj.toString();
        }

        return "";
    }

    /**
     * 从 SoapObject 解析 entity，要求 obj 与 clazz 接近.
     * @param obj SoapObject 类型需要解析的数据
     * @param clazz 目标类对象
     * @return 解析到的 entity
     */
    public static <T> T getInstanceFromSoapObject(Object obj, Class<T> clazz) {
        if (obj == null) {
            return null;
        }
        // obj must be null or a SoapObject; anything else throws ClassCastException here.
        SoapObject soapObject = (SoapObject) obj;
        Constructor<?> constructor;
        String entity = soapObject.getName();
        // An "anyType" element carries no usable type name, so the caller's clazz is built
        // directly. Any reflection failure returns null.
        if ("anyType".equals(entity)) {
            try {
                // 匿名的，但是有类型信息
                constructor = clazz.getConstructor(SoapObject.class);
                return (T) constructor.newInstance(soapObject);
            } catch (Exception e) {
                return null;
            }
        }
        for (String namespace : sNamespaces) {
            try {
                // Classes are looked up as package + "." + element name and need a public
                // SoapObject constructor. The first package that works wins, and null comes back
                // when none does.
                constructor = Class.forName(namespace + "." + entity).getConstructor(SoapObject.class);
                return (T) constructor.newInstance(soapObject);
            } catch (Exception e) {
                // 生成异常不报错，到这里为 entity 不在当前命名空间中，但是可能在其他命名空间中，所以跳过
            }
        }
        return null;
    }

    /**
     * 从 Object 解析获得 Date 对象
     * @param obj 待解析对象
     * @return 解析的日期
     */
    public static Date getDate(Object obj) {
        // A Date passes through unchanged. A SoapPrimitive or String is parsed, and a parse
        // failure is printed and turned into null. Any other type, including null, gives null.
        if (obj instanceof Date) {
            return (Date) obj;
        } else if (obj instanceof SoapPrimitive || obj instanceof String) {
            try {
                return stringISO8601ToDate(obj.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 创建 javaclass 对应的列表.
     * @param javaclass 列表中元素类型的 class 对象
     * @return 空 list
     */
    public static <T> Collection<T> createCollection(Class<T> javaclass) {
        // Always a new, empty ArrayList; javaclass only fixes the element type.
        return new ArrayList<T>();
    }

    /**
     * 自实现的 base64 对象化.
     * @param obj Object
     * @return base64 编码
     */
    public static Object toBase64(byte[] obj) {
        if (obj == null) {
            return null;
        }

        // The bytes travel as a SOAP-encoding base64 primitive; null input stays null.
        return new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(obj));
    }

    /**
     * 解码 base64
     *
     * @param object Object
     * @return 解码
     */
    public static byte[] fromBase64(Object object) {
        if (object == null) {
            return null;
        }

        // Decodes the object's toString() text, so a SoapPrimitive and a plain String both work.
        return Base64.decode(object.toString());
    }

    /**
     * 生成一个列表
     * @param <T> 列表中的元素类型
     * @param list 列表
     * @param namespace 命名空间
     * @param name 变量名
     * @return 列表的 SoapObject 形式
     */
    public static <T> SoapObject createSoapCollection(Collection<T> list, String namespace, String name) {
        // A null list gives an empty SoapObject. Every element becomes a property with the same
        // name and namespace, in iteration order.
        SoapObject array = new SoapObject();
        if (list != null) {
            for (T arrayMember : list) {
                PropertyInfo property = new PropertyInfo();
                property.setValue(arrayMember);
                property.setName(name);
                property.setNamespace(namespace);
                array.addProperty(property);
            }
        }
        return array;
    }

    /**
     * 生成一个数组
     * @param <T> 数组中的元素类型
     * @param list 数组
     * @param namespace 命名空间
     * @param name 变量名
     * @return 数组的 SoapObject 形式
     */
    public static <T> SoapObject createSoapArray(T[] list, String namespace, String name) {
        // Same as createSoapCollection but for arrays; a null array gives an empty SoapObject.
        SoapObject array = new SoapObject();
        if (list != null) {
            for (T arrayMember : list) {
                PropertyInfo property = new PropertyInfo();
                property.setValue(arrayMember);
                property.setName(name);
                property.setNamespace(namespace);
                array.addProperty(property);
            }
        }
        return array;
    }

    /**
     * 生成一个 Property Info
     * @param namespace 命名空间
     * @param name 变量名
     * @param value 变量值
     * @return PropertyInfo
     */
    public static PropertyInfo createProperty(String namespace, String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setNamespace(namespace);
        property.setValue(value);
        return property;
    }

    /**
     * 获取拓展了 ksoap2 代码生成的接口对象.
     *
     * @note 默认为 {@code null}
     * @return 拓展了 ksoap2 代码生成的接口对象
     */
    public static IKSHelperExtension getKSHelperExtension() {
        return sKSHelperExtension;
    }

    /**
     * 设置拓展了 ksoap2 代码生成的接口对象.
     * @param sKSHelperExtension 拓展接口对象
     */
    public static void setKSHelperExtension(IKSHelperExtension sKSHelperExtension) {
        // The extension is static, so setting it changes envelope and transport creation for every
        // caller from then on.
        KSHelper.sKSHelperExtension = sKSHelperExtension;
    }

    /**
     * 创建 SoapSerializationEnvelope
     *
     * @param request 请求
     * @return 创建好的请求信封
     */
    public static SoapSerializationEnvelope createEnvelope(SoapObject request) {
        // Without an extension, requests use a SOAP 1.1 envelope in dotNet mode. A registered
        // extension replaces all of these defaults.
        if (sKSHelperExtension == null) {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(request);

            envelope.dotNet = true;

            envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

            return envelope;
        }

        return sKSHelperExtension.createEnvelope(request);
    }

    /**
     * 创建 Transport
     *
     * @param service 服务接口 class 对象
     * @param methodName 方法名（动作）
     * @param url SOAP 服务地址
     * @param timeout 连接超时
     * @return 创建好的 Transport 对象
     */
    public static Transport createTransport(Class<?> service, String methodName, String url, int timeout) {
        // The timeout goes straight to HttpTransportSE unless an extension is set.
        if (sKSHelperExtension == null) {
            Transport transport = new HttpTransportSE(url, timeout);
            // debug makes the transport keep the raw request and response dumps.
            transport.debug = true;
            return transport;
        }

        return sKSHelperExtension.createTransport(service, methodName, url, timeout);
    }

    /**
     * 转换日期格式到 ISO8601 字符串
     *
     * @param date 日期
     * @return 该日期对应的 ISO8601 字符串
     */
    public static String dateToISO8601(Date date) {
        // Java 的日期只精确到毫秒，所以用「.SSS0000」补足七位小数
        String result = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS0000Z")).format(date);
        // The Z pattern always yields five characters (sign, hours, minutes), so length − 2 is the
        // split point before the minutes. date must not be null.
        int colonPos = result.length() - 2;

        // 在时区偏移中插入冒号，例如 +0800 变为 +08:00
        return result.substring(0, colonPos) + ":" + result.substring(colonPos);
    }

    /**
     * 从 ISO8601 字符串转日期格式
     *
     * @param dateString ISO8601 字符串
     * @return 解析得到的日期
     * @throws ParseException 字符串长度不合法时
     */
    public static Date stringISO8601ToDate(String dateString) throws ParseException {
        // Every "Z" becomes "+00:00", and a string still without "+" afterwards is treated as UTC.
        String date = dateString.replace("Z", "+00:00");
        // 没有时区信息时补上 UTC
        if (!date.contains("+")) {
            date += "+00:00";
        }

        try {
            // 去掉时区偏移中的冒号，并把小数秒截到三位
            int timezoneHourLength = 3;
            // colonPos = length − 3 is the colon of a trailing "+hh:mm"; for "…+05:30", removing
            // it gives "…+0530".
            int colonPos = date.length() - timezoneHourLength;
            date = date.substring(0, colonPos) + date.substring(colonPos + 1);

            int startPos = date.lastIndexOf('.');
            if (startPos >= 0) {
                int length = 3;
                // colonPos − 3 was taken on the longer string, so here it selects the last five
                // characters, the "+hhmm" offset. For example, ".1234567+0000" becomes
                // ".123+0000".
                date = date.substring(0, startPos + length + 1) + date.substring(colonPos - timezoneHourLength);
            }
        } catch (IndexOutOfBoundsException e) {
            // A string too short for these cuts surfaces as a ParseException at offset 0 instead
            // of an index error.
            throw new ParseException("Invalid length", 0);
        }

        return IsoDate.stringToDate(dateString, IsoDate.DATE_TIME);
    }

    /**
     * 拓展接口，可以拓展生成的 SoapSerializationEnvelope
     *
     */
    public interface IKSHelperExtension {
        /**
         * Once registered with setKSHelperExtension, an implementation fully replaces the default
         * envelope and transport.
         */
        SoapSerializationEnvelope createEnvelope(SoapObject request);

        Transport createTransport(Class<?> service, String methodName, String url, int timeout);
    }
}
