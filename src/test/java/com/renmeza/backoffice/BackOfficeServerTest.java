package com.renmeza.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The back-office server over plain HTTP, with requests as the app's transport sends them. */
public class BackOfficeServerTest {

    private static final String UID = "5f0c2a8e-3b1d-4c6e-9a7f-1d2e3f4a5b61";
    private static final String VEHICLE = "<vehicleUid>" + UID + "</vehicleUid><vehicleKey>veh-key-5f0c2a8e</vehicleKey>";

    private BackOfficeServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = BackOfficeServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void getVehicleChecksRegNoAndPin() throws IOException {
        String[] found = soap("/Android.svc", "GetVehicle", "<regNo>ab12cde</regNo><pinCode>1234</pinCode><deviceType>Android10Inch</deviceType>");
        assertEquals("200", found[0]);
        assertEquals(UID, value(found[1], "UniqueId"));

        String[] wrongPin = soap("/International/Android.svc", "GetVehicle", "<regNo>AB12 CDE</regNo><pinCode>4321</pinCode><deviceType>Android10Inch</deviceType>");
        assertEquals("500", wrongPin[0]);
        assertTrue(wrongPin[1], wrongPin[1].contains("<detail><NoVehicleFoundFault"));

        String[] badRegNo = soap("/Android.svc", "GetVehicle", "<regNo>AB-12</regNo><pinCode>1234</pinCode><deviceType>Android10Inch</deviceType>");
        assertTrue(badRegNo[1], badRegNo[1].contains("<detail><InvalidRegNoFault"));

        String[] wrongKey = soap("/Android.svc", "GetProfile", "<profileId>1</profileId><vehicleUid>" + UID + "</vehicleUid><vehicleKey>x</vehicleKey>");
        assertTrue(wrongKey[1], wrongKey[1].contains("<detail><NoVehicleFoundFault"));
    }

    @Test
    public void submissionMovesOnAsTheDocumentAndItsPicturesArrive() throws IOException {
        String guid = value(soap("/Android.svc", "GetDocuments", "<formId>1</formId><profileId>1</profileId>" + VEHICLE)[1], "Guid");
        String guids = "<documentGuids><guid>" + guid + "</guid></documentGuids>";
        soap("/Android.svc", "CreateDocumentGroup", VEHICLE + guids);
        String document = "<document><Id>0</Id><Guid>" + guid + "</Guid><Pictures><PictureFieldValue2><Id>0</Id>"
                + "<Guid>pic-1</Guid></PictureFieldValue2></Pictures></document>";
        String[] unfinished = soap("/Android.svc", "SubmitDocument", VEHICLE + document);
        assertTrue(unfinished[1], unfinished[1].contains("DocumentGroup was not finished"));

        soap("/Android.svc", "SubmitDocumentGroup", VEHICLE + guids);
        String key = value(soap("/Android.svc", "SubmitDocument", VEHICLE + document)[1], "Key");
        String ofDocument = "<documentUid>" + guid + "</documentUid><documentKey>" + key + "</documentKey>";
        assertEquals("SubmittedWithoutPictures", value(soap("/Android.svc", "GetDocumentStatus", ofDocument)[1], "GetDocumentStatusResult"));
        assertEquals("pic-1", value(soap("/Android.svc", "GetUnsubmittedBinaries", "<binaryType>Picture</binaryType>" + ofDocument)[1], "string"));

        byte[] picture = {1, 2, 3, 4};
        assertEquals("CRC check failed", upload(guid, key, picture, 7));
        CRC32 crc = new CRC32();
        crc.update(picture);
        assertEquals("OK", upload(guid, key, picture, crc.getValue()));
        assertFalse(soap("/Android.svc", "GetUnsubmittedBinaries", "<binaryType>Picture</binaryType>" + ofDocument)[1].contains("pic-1"));
        assertEquals("Submitted", value(soap("/Android.svc", "GetDocumentStatus", ofDocument)[1], "GetDocumentStatusResult"));
        assertEquals("Rendered", value(soap("/Android.svc", "GetDocumentStatus", ofDocument)[1], "GetDocumentStatusResult"));
    }

    @Test
    public void trackerChecksTheAccessKeyAndTheJob() throws IOException {
        assertTrue(post("/Tracker/api/saveJobActive", "wrong", "{}").contains("\"error\":\"UNAUTHORIZED\""));
        String active = post("/Tracker/api/saveJobActive", "loc-token-ab12cde", "{\"activityType\":\"JobActive\"}");
        String trackingNr = JsonParser.parseString(active).getAsJsonObject().getAsJsonObject("data").get("TrackingNr").getAsString();
        String job = "{\"trackingNr\":[\"" + trackingNr + "\"],\"latitude\":53.8,\"longitude\":-1.5}";
        assertTrue(post("/Tracker/api/saveJobLocation", null, job).contains("\"success\":true"));
        assertTrue(post("/Tracker/api/saveJobInactive", "loc-token-ab12cde", job).contains("\"success\":true"));
        assertTrue(post("/Tracker/api/saveJobLocation", null, job).contains("TERMINATED_JOB"));
    }

    /** {status, reply} of a gzip-compressed SOAP call, as HttpTransportSE2 sends it. */
    private String[] soap(String path, String operation, String parameters) throws IOException {
        String envelope = "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n0:" + operation
                + " xmlns:n0=\"http://www.vendor.example/MoDel/Android\">" + parameters + "</n0:" + operation + "></v:Body></v:Envelope>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("SOAPAction", "http://www.vendor.example/MoDel/Android/Android/" + operation);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(zipped.toByteArray());
        }
        int status = connection.getResponseCode();
        assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
        InputStream in = new GZIPInputStream(status == 200 ? connection.getInputStream() : connection.getErrorStream());
        return new String[]{String.valueOf(status), read(in)};
    }

    private String upload(String documentGuid, String documentKey, byte[] data, long crc) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/Binary/Upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("DocumentGuid", documentGuid);
        connection.setRequestProperty("DocumentKey", documentKey);
        connection.setRequestProperty("Type", "Picture");
        connection.setRequestProperty("Guid", "pic-1");
        connection.setRequestProperty("CRC", String.valueOf(crc));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        return read(connection.getInputStream());
    }

    private String post(String path, String accessKey, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (accessKey != null) {
            connection.setRequestProperty("AccessKey", accessKey);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The text of the first element named name, whatever its prefix. */
    private static String value(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + "(?: [^>]*)?>([^<]*)<").matcher(xml);
        assertTrue(xml, matcher.find());
        return matcher.group(1);
    }
}
