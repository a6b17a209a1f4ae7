/*
 * Runs the app's service calls against a loopback HttpServer that records the last request's
 * headers and body, and answers with whatever answer() set before the call. XML replies are
 * wrapped in a SOAP envelope and gzip-compressed; other replies are sent as they are. entity()
 * builds reply elements from an entity's own property list, so the replies follow the order that
 * deserialization expects. Each test sets the reply, makes one call, then checks the parsed
 * request and the mapped result or the exception.
 */
package com.jalrorel.www.MoDel.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DamageGroup2;
import com.jalrorel.www.MoDel.Entities.DeviceType;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.PdaClientEvent2;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleOption2;
import com.jalrorel.www.MoDel.Entities.VehicleType;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.loaders.VehicleLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import ksoap2.generator.KSHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP calls as the app makes them (envelope and transport from KSHelperExtension), against a
 * loopback HTTP server that records the request and answers one canned reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidServiceTest {
    /**
     * The envelope namespace, the schema-instance namespace for nil and type attributes, and the
     * entities namespace bound to the "a" prefix in the replies.
     */
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String ENTITIES = "http://www.ebbon-fleet.com/MoDel/Entities";

    /**
     * Each request overwrites the recorded headers and body, so a test can only inspect the last
     * call it made.
     */
    private HttpServer mServer;
    private Map<String, List<String>> mRequestHeaders;
    private byte[] mRequestBody;
    /**
     * These three must be set through answer() before a call; the handler reads them on every
     * request.
     */
    private int mStatus;
    private String mContentType;
    private String mReply;

    @Before
    public void setUp() throws Exception {
        // a device has an ANDROID_ID; the app takes it as the device id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        MainApplication.initialize();
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default; the
        // port is read back below to build the URLs.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequestHeaders = exchange.getRequestHeaders();
            mRequestBody = exchange.getRequestBody().readAllBytes();
            // SOAP replies gzip-compressed, as the app asks; an HTTP error page as it is
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The choice goes by content type, so the text/html 413 reply in the event test goes
            // out uncompressed.
            boolean soap = mContentType.contains("xml");
            // Closing the GZIPOutputStream writes the gzip trailer, which must happen before
            // bos.size() is read for the content length.
            try (OutputStream os = soap ? new GZIPOutputStream(bos) : bos) {
                os.write(mReply.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", mContentType);
            if (soap) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The body length is sent up front, so the reply has a fixed length rather than a
            // chunked one.
            exchange.sendResponseHeaders(mStatus, bos.size());
            exchange.getResponseBody().write(bos.toByteArray());
            exchange.close();
        });
        mServer.start();
        String url = "http://localhost:" + mServer.getAddress().getPort() + "/";
        // Both services point at the same server and differ only by path; the handler answers
        // every path alike.
        AndroidConfiguration.setWsUrl(url + "Android.svc");
        BrokerAndroidConfiguration.setWsUrl(url + "BrokerAndroid.svc");
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void answer(int status, String contentType, String body) {
        mStatus = status;
        mContentType = contentType;
        // Non-XML bodies, such as an error page, are left unwrapped.
        mReply = contentType.contains("xml") ? "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>" : body;
    }

    /** The request as the service reads it: the gzip body parsed with namespaces. */
    private Element requestEnvelope() throws Exception {
        // Fails with a NullPointerException rather than an assertion if the request carried no
        // Content-Encoding header.
        assertEquals("gzip", mRequestHeaders.get("Content-Encoding").get(0));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName would return null for
        // every element.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder()
                .parse(new GZIPInputStream(new ByteArrayInputStream(mRequestBody))).getDocumentElement();
    }

    private static List<Element> children(Node parent) {
        List<Element> elements = new ArrayList<>();
        // Keeps element children only, skipping the text and whitespace nodes between them.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                elements.add((Element) n);
            }
        }
        return elements;
    }

    /**
     * An entity's reply elements in its own property order; names missing from values are nil, or
     * false for a bool (which .NET always sends).
     */
    private static String entity(SoapObject entity, Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < entity.getPropertyCount(); i++) {
            // The same PropertyInfo is refilled for each index, so only its name and type are read
            // before the next call.
            entity.getPropertyInfo(i, new Hashtable(), info);
            String value = values.get(info.name);
            if (value == null && (info.type == boolean.class || info.type == Boolean.class)) {
                value = "false";
            }
            // Values go in unescaped, which lets a caller pass nested XML such as the option list;
            // a Vehicle2 reply, for example, gets Notes as nil and every boolean it was not given
            // as false.
            sb.append(value == null ? "<a:" + info.name + " i:nil=\"true\"/>"
                    : "<a:" + info.name + ">" + value + "</a:" + info.name + ">");
        }
        return sb.toString();
    }

    @Test
    public void getVehicleSendsDotNetSoap11RequestAndMapsTheReplyToVehicle2() throws Exception {
        // Each option is a full VehicleOption2 element, and the two are joined into raw XML for
        // the VehicleOptions property.
        String options = "<a:VehicleOption2>" + entity(new VehicleOption2(), Map.of("Id", "1", "OptionType", "Factory", "Name", "Sat nav"))
                + "</a:VehicleOption2><a:VehicleOption2>" + entity(new VehicleOption2(), Map.of("Id", "2", "OptionType", "Dealer", "Name", "Tow bar"))
                + "</a:VehicleOption2>";
        answer(200, "text/xml; charset=utf-8", "<GetVehicleResponse xmlns=\"http://www.ebbon-fleet.com/MoDel/Android\">"
                + "<GetVehicleResult xmlns:a=\"" + ENTITIES + "\" xmlns:i=\"" + XSI + "\">"
                + entity(new Vehicle2(), Map.of("Id", "7", "Code", "AB12CDE", "VIN", "WVW1234567", "Make", "Ford",
                        "FirstRegDate", "2019-03-04T10:20:30.1234567+01:00", "VehicleOptions", options,
                        "IsTraining", "true", "VehicleType", "LCV"))
                + "</GetVehicleResult></GetVehicleResponse>");

        Vehicle2 vehicle = VehicleLoader.getVehicle("AB12CDE", "1234");

        // The SOAPAction header is the action namespace followed directly by the operation name.
        assertEquals(AndroidConfiguration.getActionNamespace() + "GetVehicle", mRequestHeaders.get("SOAPAction").get(0));
        Element envelope = requestEnvelope();
        assertEquals(ENV, envelope.getNamespaceURI());
        List<Element> parts = children(envelope);
        // The header block is the envelope's first child and the body its second, as the index 1
        // below assumes.
        assertEquals("Header", parts.get(0).getLocalName());
        List<String> headers = new ArrayList<>();
        for (Element header : children(parts.get(0))) {
            assertEquals("http://tempuri.org/", header.getNamespaceURI());
            headers.add(header.getLocalName() + "=" + header.getTextContent());
        }
        // The first four header values must match Global, in this order.
        assertEquals(List.of("DeviceId=" + Global.getIMEI(), "UserName=" + Global.getUserName(),
                "Version=" + Global.getAppVersion(), "SessionId=" + Global.getSessionId()), headers.subList(0, 4));
        // LocalTime and Locale change from run to run, so only their names are checked.
        assertTrue(headers.get(4).startsWith("LocalTime=") && headers.get(5).startsWith("Locale="));
        Element operation = children(parts.get(1)).get(0);
        // Namespace and name are compared as one string, so a failure shows both at once.
        assertEquals(AndroidConfiguration.getNamespace() + " GetVehicle", operation.getNamespaceURI() + " " + operation.getLocalName());
        List<String> parameters = new ArrayList<>();
        for (Element parameter : children(operation)) {
            assertEquals(AndroidConfiguration.getNamespace(), parameter.getNamespaceURI());
            parameters.add(parameter.getLocalName() + "=" + parameter.getTextContent());
        }
        // The test passes only the registration and the pin; the third parameter, deviceType,
        // comes from the loader, and the parameter order is checked too.
        assertEquals(List.of("regNo=AB12CDE", "pinCode=1234", "deviceType=Android10Inch"), parameters);

        assertEquals(7, vehicle.getId());
        assertEquals("AB12CDE", vehicle.getCode());
        assertEquals("WVW1234567", vehicle.getVIN());
        assertEquals("Ford", vehicle.getMake());
        // Notes was not in the reply values, so entity() sent it as nil, and it maps to null.
        assertNull(vehicle.getNotes());
        assertEquals(VehicleType.LCV, vehicle.getVehicleType());
        assertTrue(vehicle.getIsTraining());
        // The +01:00 offset is removed and the seven-digit fraction .1234567 is cut to 123 ms,
        // giving 09:20:30.123 UTC.
        assertEquals(new Date(1551691230123L), vehicle.getFirstRegDate());
        List<String> names = new ArrayList<>();
        for (VehicleOption2 option : vehicle.getVehicleOptions()) {
            names.add(option.getId() + " " + option.getOptionType() + " " + option.getName_());
        }
        assertEquals(List.of("1 Factory Sat nav", "2 Dealer Tow bar"), names);
    }

    @Test
    public void aFormComesBackWithItsSectionsControlsAndTheConfigurationTypeTheReplyNames() throws Exception {
        String configuration = entity(new TextControlConfiguration(), Map.of("Id", "30", "IsMultiLine", "true", "MaxLines", "4"));
        String control = "<a:FormControl2>" + entity(new FormControl2(), Map.of("Id", "20", "Title", "Mileage",
                "IsMandatory", "true", "Configuration", configuration))
                .replace("<a:Configuration>", "<a:Configuration i:type=\"a:TextControlConfiguration\">") + "</a:FormControl2>";
        String section = "<a:FormSection2>" + entity(new FormSection2(), Map.of("Id", "10", "Title", "Collection",
                "Controls", control)) + "</a:FormSection2>";
        answer(200, "text/xml; charset=utf-8", "<GetOrderedFormResponse xmlns=\"http://www.ebbon-fleet.com/MoDel/Android\">"
                + "<GetOrderedFormResult xmlns:a=\"" + ENTITIES + "\" xmlns:i=\"" + XSI + "\">"
                + entity(new Form2(), Map.of("Id", "5", "Code", "COL", "Sections", section, "VersionCode", "3"))
                + "</GetOrderedFormResult></GetOrderedFormResponse>");

        // The id and the version code match the reply, while the uid and key strings are never
        // checked.
        Form2 form = new Android().getOrderedForm(5L, "uid", "key", DeviceType.Android10Inch, 3);

        assertEquals("COL 3", form.getCode() + " " + form.getVersionCode());
        FormSection2 formSection = form.getSections().iterator().next();
        assertEquals("Collection", formSection.getTitle());
        FormControl2 formControl = formSection.getControls().iterator().next();
        assertEquals("Mileage", formControl.getTitle());
        TextControlConfiguration text = (TextControlConfiguration) formControl.getConfiguration();
        assertEquals(30, text.getId());
        assertTrue(text.getIsMultiLine());
        // getMaxLines returns a boxed value, so the expected value is boxed too for the object
        // overload of assertEquals.
        assertEquals(Integer.valueOf(4), text.getMaxLines());
    }

    @Test
    public void aDamageCostSentAsPlainDecimalTextIsRead() throws Exception {
        String damage = "<a:Damage2>" + entity(new Damage2(), Map.of("Id", "3", "Code", "DENT", "Cost", "12.50")) + "</a:Damage2>";
        String group = "<a:DamageGroup2>" + entity(new DamageGroup2(), Map.of("Id", "2", "Key", "Body", "Damages", damage)) + "</a:DamageGroup2>";
        answer(200, "text/xml; charset=utf-8", "<GetFlatCarResponse xmlns=\"http://www.ebbon-fleet.com/MoDel/Android\">"
                + "<GetFlatCarResult xmlns:a=\"" + ENTITIES + "\" xmlns:i=\"" + XSI + "\">"
                + entity(new FlatCarOverall2(), Map.of("Id", "1", "DamageGroups", group))
                + "</GetFlatCarResult></GetFlatCarResponse>");

        FlatCarOverall2 flatCar = new Android().getFlatCar(1L, "uid", "key");

        Damage2 dent = flatCar.getDamageGroups().iterator().next().getDamages().iterator().next();
        assertEquals("DENT", dent.getCode());
        // BigDecimal.equals also compares scale, so this holds only while the scale of two
        // decimals in "12.50" is kept.
        assertEquals(new BigDecimal("12.50"), dent.getCost());
    }

    @Test
    public void aFaultWithDetailComesBackAsTheAppsMessage() throws Exception {
        // A 500 status with a Fault whose detail carries a typed fault with its own code and
        // message.
        answer(500, "text/xml; charset=utf-8", "<s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring xml:lang=\"en-GB\">No vehicle</faultstring><detail>"
                + "<NoVehicleFoundFault xmlns=\"http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults\" xmlns:i=\"" + XSI + "\">"
                + "<Code>3</Code><Message>No vehicle for AB12CDE</Message></NoVehicleFoundFault></detail></s:Fault>");
        try {
            VehicleLoader.getVehicle("AB12CDE", "9999");
            // Reached only if the call returned normally instead of throwing.
            fail();
        } catch (SoapFault fault) {
            Context context = RuntimeEnvironment.getApplication();
            // The readable message is the app's string resource, while getBusinessFault returns
            // the Message element from the detail.
            assertEquals(context.getString(R.string.vehicle_not_found), EventManager.getReadableBusinessFault(fault, context));
            assertEquals("No vehicle for AB12CDE", EventManager.getBusinessFault(fault));
        }
    }

    @Test
    public void sendEventsWritesEntitiesAndA413ComesBackAsHttpResponseException() throws Exception {
        // DeviceId is left unset, so the request must carry it as nil.
        PdaClientEvent2 event = new PdaClientEvent2();
        event.setEventLevel(EventLevel.Warn);
        event.setLineNr(42);
        event.setLocalTime(new Date(1551691230123L));
        answer(413, "text/html", "too large");
        try {
            new BrokerAndroid().sendEvents(new PdaClientEvent2[]{event});
            fail();
        } catch (HttpResponseException e) {
            // The request was still recorded before the 413 came back, so the body can be checked
            // after the exception.
            assertEquals(413, e.getStatusCode());
        }
        // The path runs envelope, then Body at index 1, then the operation element, and its first
        // child is the events parameter.
        Element events = children(children(children(requestEnvelope()).get(1)).get(0)).get(0);
        assertEquals("events", events.getLocalName());
        Element item = children(events).get(0);
        assertEquals(ENTITIES + " PdaClientEvent2", item.getNamespaceURI() + " " + item.getLocalName());
        Map<String, Element> fields = new HashMap<>();
        for (Element field : children(item)) {
            fields.put(field.getLocalName(), field);
        }
        assertEquals("true", fields.get("DeviceId").getAttributeNS(XSI, "nil"));
        assertEquals("Warn", fields.get("EventLevel").getTextContent());
        assertEquals("42", fields.get("LineNr").getTextContent());
        // The event's LocalTime must survive the round trip to the millisecond when the sent text
        // is parsed back.
        assertEquals(new Date(1551691230123L), KSHelper.stringISO8601ToDate(fields.get("LocalTime").getTextContent()));
    }
}
