/*
 * Back-office server replacement (stubs/server): the server the app downloads vehicle jobs from and
 * submits documents to, which can't be had here. It serves the two SOAP 1.1 services "BrokerAndroid"
 * and "Android" and the plain HTTP endpoints (picture and flat-car image download, picture and
 * diagnostic upload, location tracker) on a loopback port, from the sample back office in
 * stubs/server/data. Written from the app's own callers (shared/notes/JOBS.md section 4). The UK
 * routes live at the root, the international (EU) ones under /International.
 */
package com.renmeza.backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackOfficeServer {

    public static final int DEFAULT_PORT = 8085;

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String SERVICE_NS = "http://www.vendor.example/MoDel/Android";
    private static final String ENTITIES_NS = "http://www.ebbon-fleet.com/MoDel/Entities";
    private static final String ARRAYS_NS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
    private static final String FAULTS_NS = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
    private static final String INTERNATIONAL = "/International";

    private final HttpServer mServer;
    private final File mDataDir;
    private final Contracts mContracts;
    private final JsonObject mData;

    /** The documents the back office holds: the sample ones and those it creates for a vehicle. */
    private final List<JsonObject> mDocuments = new ArrayList<>();
    /** Document GUID -> what its submission named and what has arrived of it. */
    private final Map<String, Submission> mSubmissions = new HashMap<>();
    /** Vehicle UID -> its document group. */
    private final Map<String, DocumentGroup> mGroups = new HashMap<>();
    /** Events the app sent (SendEvents), diagnostic uploads and TestUpload bytes, as received. */
    private final List<JsonObject> mEvents = new ArrayList<>();
    private final Map<String, byte[]> mDiagnosticUploads = new HashMap<>();
    private byte[] mTestUpload;
    /** Location tracker: tracking number -> the UID of the vehicle whose job it tracks while active. */
    private final Map<String, String> mActiveJobs = new HashMap<>();
    private final List<String> mLocations = new ArrayList<>();
    private long mNextId = 1000;

    private static final class Submission {
        final JsonObject mDocument;
        final Map<String, Set<String>> mNamed = new HashMap<>();
        final Map<String, byte[]> mUploaded = new HashMap<>();

        Submission(JsonObject document) {
            mDocument = document;
            mNamed.put("Picture", new LinkedHashSet<String>());
            mNamed.put("DamagePicture", new LinkedHashSet<String>());
        }

        boolean complete() {
            return mUploaded.keySet().containsAll(mNamed.get("Picture"))
                    && mUploaded.keySet().containsAll(mNamed.get("DamagePicture"));
        }
    }

    private static final class DocumentGroup {
        final Set<String> mGuids = new HashSet<>();
        boolean mSubmitted;
    }

    /** A SOAP fault whose detail element is named after the fault contract the app maps. */
    private static final class Fault extends Exception {
        final String mContract;

        Fault(String contract, String message) {
            super(message);
            mContract = contract;
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the data in dataDir. */
    public BackOfficeServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mContracts = new Contracts(new File(dataDir, "contracts.txt"));
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "backoffice.json").toPath(), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement document : mData.getAsJsonArray("documents")) {
            mDocuments.add(document.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The server with the project's sample data (stubs/server/data, from the project folder). */
    public static BackOfficeServer start(int port) throws IOException {
        return new BackOfficeServer(port, new File("stubs/server/data"));
    }

    public String getBaseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /** The locations the tracker received, each as "trackingNr latitude longitude". */
    public List<String> getLocations() {
        return mLocations;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Points the app at this server: writes the config.xml the app reads before its bundled
     * route_config (Android/data/com.renmeza.model_v2/files/config.xml under external storage).
     */
    public void writeRouteConfig(File externalStorage) throws IOException {
        File file = new File(externalStorage, "Android/data/com.renmeza.model_v2/files/config.xml");
        file.getParentFile().mkdirs();
        String config = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n"
                + "    <endpoint>" + getBaseUrl() + "/BrokerAndroid.svc</endpoint>\n"
                + "    <internationalEndpoint>" + getBaseUrl() + INTERNATIONAL + "/BrokerAndroid.svc</internationalEndpoint>\n"
                + "    <culture>en-GB</culture>\n    <serviceName>BrokerAndroid</serviceName>\n</config>\n";
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        BackOfficeServer server = new BackOfficeServer(port, dataDir);
        System.out.println("Back office at " + server.getBaseUrl()
                + " (broker: /BrokerAndroid.svc, " + INTERNATIONAL + "/BrokerAndroid.svc)");
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String region = "";
            if (path.startsWith(INTERNATIONAL + "/")) {
                region = INTERNATIONAL;
                path = path.substring(INTERNATIONAL.length());
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/BrokerAndroid.svc":
                case "/Android.svc":
                    soap(exchange, region, path.equals("/BrokerAndroid.svc"));
                    break;
                case "/Binary/BinaryDownload":
                    download(exchange, mData.getAsJsonArray("pictures"), "Guid", query.get("guid"), query.get("key"), null);
                    break;
                case "/Binary/GetFlatCarBinary":
                    download(exchange, mData.getAsJsonArray("flatCarImages"), "Hash", query.get("hash"), query.get("key"), query.get("isMask"));
                    break;
                case "/Binary/Upload":
                    send(exchange, 200, "text/plain", uploadPicture(exchange).getBytes(StandardCharsets.UTF_8), false);
                    break;
                case "/Diagnostic/Upload":
                    send(exchange, 200, "text/plain", uploadDiagnostic(exchange).getBytes(StandardCharsets.UTF_8), false);
                    break;
                case "/Tracker/api/status":
                    send(exchange, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8), false);
                    break;
                case "/Tracker/api/saveJobActive":
                case "/Tracker/api/saveJobInactive":
                case "/Tracker/api/saveJobLocation":
                    String reply = tracker(path.substring("/Tracker/api/".length()), exchange).toString();
                    send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8), false);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    /** Serves a stored binary when its id and key match; isMask, when given, must match too. */
    private void download(HttpExchange exchange, JsonArray binaries, String idName, String id, String key, String isMask) throws IOException {
        for (JsonElement element : binaries) {
            JsonObject binary = element.getAsJsonObject();
            if (binary.get(idName).getAsString().equals(id) && binary.get("Key").getAsString().equals(key)
                    && (isMask == null || binary.get("IsMask").getAsBoolean() == Boolean.parseBoolean(isMask))) {
                byte[] data = Files.readAllBytes(new File(mDataDir, binary.get("File").getAsString()).toPath());
                send(exchange, 200, "image/png", data, false);
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), false);
    }

    private static String crcError(HttpExchange exchange, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.valueOf(crc.getValue()).equals(exchange.getRequestHeaders().getFirst("CRC"))
                ? null : "CRC check failed";
    }

    /** A picture of a submitted document: DocumentGuid + DocumentKey, Type, Guid and CRC headers. */
    private String uploadPicture(HttpExchange exchange) throws IOException {
        byte[] data = body(exchange);
        String documentGuid = exchange.getRequestHeaders().getFirst("DocumentGuid");
        Submission submission = mSubmissions.get(documentGuid);
        if (submission == null || !key(submission.mDocument).equals(exchange.getRequestHeaders().getFirst("DocumentKey"))) {
            return "Unknown document or key";
        }
        Set<String> named = submission.mNamed.get(exchange.getRequestHeaders().getFirst("Type"));
        String guid = exchange.getRequestHeaders().getFirst("Guid");
        if (named == null || !named.contains(guid)) {
            return "The document names no such picture";
        }
        String crcError = crcError(exchange, data);
        if (crcError != null) {
            return crcError;
        }
        submission.mUploaded.put(guid, data);
        if (submission.complete() && "SubmittedWithoutPictures".equals(status(submission.mDocument))) {
            submission.mDocument.addProperty("Status", "Submitted");
        }
        return "OK";
    }

    private String uploadDiagnostic(HttpExchange exchange) throws IOException {
        byte[] data = body(exchange);
        String crcError = crcError(exchange, data);
        if (crcError != null) {
            return crcError;
        }
        mDiagnosticUploads.put(exchange.getRequestHeaders().getFirst("FileName"), data);
        return "OK";
    }

    // ---------------------------------------------------------------------------------------
    // Location tracker

    private JsonObject tracker(String call, HttpExchange exchange) throws IOException {
        JsonObject activity = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject vehicle = null;
        if (!call.equals("saveJobLocation")) {
            String accessKey = exchange.getRequestHeaders().getFirst("AccessKey");
            for (JsonElement element : mData.getAsJsonArray("vehicles")) {
                JsonElement token = element.getAsJsonObject().get("LocationToken");
                if (token != null && token.getAsString().equals(accessKey)) {
                    vehicle = element.getAsJsonObject();
                }
            }
            if (vehicle == null) {
                return error("UNAUTHORIZED");
            }
            JsonElement expires = vehicle.get("LocationTokenExpires");
            if (expires != null && OffsetDateTime.parse(expires.getAsString()).isBefore(OffsetDateTime.now())) {
                return error("TOKEN_EXPIRED");
            }
        }
        JsonObject reply = new JsonObject();
        if (call.equals("saveJobActive")) {
            String trackingNr = "TRK" + (mNextId++);
            mActiveJobs.put(trackingNr, vehicle.get("UniqueId").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("Interval", mData.get("trackerIntervalSeconds").getAsInt());
            data.addProperty("TrackingNr", trackingNr);
            reply.addProperty("success", true);
            reply.add("data", data);
            return reply;
        }
        // Inactive and location calls name tracking numbers: each must be an active job (of the
        // vehicle whose key came with an inactive call).
        JsonArray errors = new JsonArray();
        JsonArray trackingNrs = activity.has("trackingNr") ? activity.getAsJsonArray("trackingNr") : new JsonArray();
        for (JsonElement element : trackingNrs) {
            String trackingNr = element.getAsString();
            String uid = mActiveJobs.get(trackingNr);
            if (uid == null || (vehicle != null && !uid.equals(vehicle.get("UniqueId").getAsString()))) {
                JsonObject error = error("TERMINATED_JOB");
                error.remove("success");
                error.addProperty("trackingNr", trackingNr);
                errors.add(error);
            } else if (call.equals("saveJobInactive")) {
                mActiveJobs.remove(trackingNr);
            } else {
                mLocations.add(trackingNr + " " + activity.get("latitude") + " " + activity.get("longitude"));
            }
        }
        if (trackingNrs.size() == 0) {
            return error("TERMINATED_JOB");
        }
        reply.addProperty("success", errors.size() == 0);
        if (errors.size() > 0) {
            reply.add("errors", errors);
        }
        return reply;
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        error.addProperty("error", code);
        return error;
    }

    // ---------------------------------------------------------------------------------------
    // SOAP

    private void soap(HttpExchange exchange, String region, boolean broker) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body(exchange)));
        Element operation = firstChild(child(request.getDocumentElement(), "Body"));
        String name = operation.getLocalName();
        boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
        StringBuilder sb = new StringBuilder("<s:Envelope xmlns:s=\"" + ENV_NS + "\" xmlns:i=\"" + XSI_NS
                + "\" xmlns:a=\"" + ENTITIES_NS + "\" xmlns:b=\"" + ARRAYS_NS + "\"><s:Body>");
        int status = 200;
        try {
            StringBuilder result = new StringBuilder();
            if (broker) {
                broker(name, operation, region, result);
            } else {
                android(name, operation, result);
            }
            sb.append('<').append(name).append("Response xmlns=\"").append(SERVICE_NS).append("\">")
                    .append(result).append("</").append(name).append("Response>");
        } catch (Fault fault) {
            status = 500;
            String message = Contracts.escape(fault.getMessage());
            sb.append("<s:Fault><faultcode>s:Client</faultcode><faultstring xml:lang=\"en-GB\">").append(message)
                    .append("</faultstring><detail><").append(fault.mContract).append(" xmlns=\"").append(FAULTS_NS)
                    .append("\"><Message>").append(message).append("</Message></").append(fault.mContract)
                    .append("></detail></s:Fault>");
        }
        sb.append("</s:Body></s:Envelope>");
        send(exchange, status, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8), gzip);
    }

    private void broker(String name, Element op, String region, StringBuilder result) throws Fault {
        switch (name) {
            case "GetCurrentRoute": {
                String base = getBaseUrl() + region;
                JsonObject routes = new JsonObject();
                routes.addProperty("BinaryDataDownloadUrl", base + "/Binary/BinaryDownload");
                routes.addProperty("BinaryDataUploadUrl", base + "/Binary/Upload");
                routes.addProperty("BrokerServiceURL", base + "/BrokerAndroid.svc");
                routes.addProperty("ClientServiceURL", base + "/Android.svc");
                routes.addProperty("PDADiagnosticDataUploadUrl", base + "/Diagnostic/Upload");
                routes.addProperty("PDAUpdateUrl", base + "/Update");
                routes.addProperty("ServerTime", date(new Date()));
                routes.addProperty("ImageDownloadURL", base + "/Binary");
                routes.addProperty("LocationTrackerURL", base + "/Tracker");
                mContracts.write(result, name + "Result", "CurrentRoutes", routes);
                break;
            }
            case "SendEvents":
                for (Element event : children(child(op, "events"))) {
                    JsonObject stored = new JsonObject();
                    for (Element member : children(event)) {
                        stored.addProperty(member.getLocalName(), text(member));
                    }
                    mEvents.add(stored);
                }
                break;
            case "ServerStatus":
                result.append("<ServerStatusResult>")
                        .append(isOlder(text(child(op, "appVersion")), mData.get("latestVersion").getAsString()) ? "UPDATE" : "OK")
                        .append("</ServerStatusResult>");
                break;
            case "TestUpload":
                mTestUpload = Base64.getMimeDecoder().decode(text(child(op, "data")));
                break;
            case "TestDownload": {
                byte[] data = new byte[1000];
                new Random().nextBytes(data);
                result.append("<TestDownloadResult>").append(Base64.getEncoder().encodeToString(data)).append("</TestDownloadResult>");
                break;
            }
            default:
                throw new Fault("GeneralFault", "Unknown operation " + name);
        }
    }

    private void android(String name, Element op, StringBuilder result) throws Fault {
        String resultName = name + "Result";
        switch (name) {
            case "GetVehicle": {
                String regNo = text(child(op, "regNo"));
                if (regNo == null || !regNo.trim().matches("[A-Za-z0-9 ]+")) {
                    throw new Fault("InvalidRegNoFault", "Invalid registration number");
                }
                JsonObject found = null;
                for (JsonElement element : mData.getAsJsonArray("vehicles")) {
                    JsonObject vehicle = element.getAsJsonObject();
                    if (plate(vehicle.get("Code").getAsString()).equals(plate(regNo))
                            && vehicle.get("PinCode").getAsString().equals(text(child(op, "pinCode")))) {
                        found = vehicle;
                    }
                }
                if (found == null) {
                    throw new Fault("NoVehicleFoundFault", "No vehicle found for this registration number and PIN");
                }
                mContracts.write(result, resultName, "Vehicle2", found);
                break;
            }
            case "GetTranslations": {
                vehicle(op);
                String lastUpdated = text(child(op, "lastUpdated"));
                List<JsonElement> entries = new ArrayList<>();
                for (JsonElement entry : mData.getAsJsonArray("translations")) {
                    if (lastUpdated == null || lastUpdated.isEmpty() || OffsetDateTime.parse(entry.getAsJsonObject().get("LastUpdate").getAsString())
                            .isAfter(OffsetDateTime.parse(lastUpdated))) {
                        entries.add(entry);
                    }
                }
                mContracts.write(result, resultName, "MobileLocaleEntry[]", Contracts.array(entries));
                break;
            }
            case "GetProfile": {
                vehicle(op);
                JsonObject profile = byId(mData.getAsJsonArray("profiles"), text(child(op, "profileId")));
                if (profile == null) {
                    throw new Fault("ProfileNotFoundFault", "Profile not found");
                }
                mContracts.write(result, resultName, "Profile2", profile);
                break;
            }
            case "GetOrderedForm": {
                vehicle(op);
                JsonObject form = byId(mData.getAsJsonArray("forms"), text(child(op, "formId")));
                if (form == null) {
                    throw new Fault("GeneralFault", "Form not found");
                }
                mContracts.write(result, resultName, "Form2", ordered(form));
                break;
            }
            case "GetFlatCarSelectors": {
                vehicle(op);
                JsonElement selectors = mData.getAsJsonObject("flatCarSelectors").get(text(child(op, "selectorName")));
                mContracts.write(result, resultName, "FlatCarSelector2[]", selectors == null ? new JsonArray() : selectors);
                break;
            }
            case "GetFlatCar":
                vehicle(op);
                mContracts.write(result, resultName, "FlatCarOverall2", byId(mData.getAsJsonArray("flatCars"), text(child(op, "flatCarId"))));
                break;
            case "GetDocuments":
            case "GetAllDocuments": {
                JsonObject vehicle = vehicle(op);
                List<JsonElement> documents = new ArrayList<>();
                for (JsonObject document : documents(vehicle, Long.parseLong(text(child(op, "formId"))))) {
                    // GetDocuments leaves out the damages; GetAllDocuments is asked for when they
                    // are to be copied.
                    JsonObject copy = document.deepCopy();
                    if (name.equals("GetDocuments")) {
                        copy.remove("FlatCars");
                    }
                    documents.add(copy);
                }
                mContracts.write(result, resultName, "Document2[]", Contracts.array(documents));
                break;
            }
            case "GetDefaultExpensesForm":
                vehicleByUid(text(child(op, "vehicleUid")));
                result.append("<").append(resultName).append(">").append(mData.get("defaultExpensesFormId").getAsLong())
                        .append("</").append(resultName).append(">");
                break;
            case "CreateDocumentGroup":
            case "SubmitDocumentGroup": {
                String uid = vehicle(op).get("UniqueId").getAsString();
                DocumentGroup group = mGroups.get(uid);
                if (group == null || name.equals("CreateDocumentGroup")) {
                    group = new DocumentGroup();
                    mGroups.put(uid, group);
                }
                for (Element guid : children(child(op, "documentGuids"))) {
                    group.mGuids.add(text(guid));
                }
                group.mSubmitted = name.equals("SubmitDocumentGroup");
                if (!group.mSubmitted) {
                    result.append("<").append(resultName).append(">true</").append(resultName).append(">");
                }
                break;
            }
            case "SubmitDocument":
                submitDocument(vehicle(op), child(op, "document"), result);
                break;
            case "GetUnsubmittedBinaries": {
                Submission submission = submission(op);
                List<JsonElement> guids = new ArrayList<>();
                Set<String> named = submission.mNamed.get(text(child(op, "binaryType")));
                if (named != null) {
                    for (String guid : named) {
                        if (!submission.mUploaded.containsKey(guid)) {
                            guids.add(new JsonPrimitive(guid));
                        }
                    }
                }
                mContracts.write(result, resultName, "String[]", Contracts.array(guids));
                break;
            }
            case "GetDocumentStatus": {
                JsonObject document = submission(op).mDocument;
                String status = status(document);
                // A complete document is rendered once its arrival has been reported.
                if (status.equals("Submitted")) {
                    document.addProperty("Status", "Rendered");
                }
                result.append("<").append(resultName).append(">").append(status).append("</").append(resultName).append(">");
                break;
            }
            case "GetLatestVersion":
                result.append("<").append(resultName).append(">").append(mData.get("latestVersion").getAsString())
                        .append("</").append(resultName).append(">");
                break;
            default:
                throw new Fault("GeneralFault", "Unknown operation " + name);
        }
    }

    /**
     * Stores a submitted document: it takes a new key and the status of what has arrived, and its
     * pictures (document and nested ones, and the damage pictures of its flat cars) are awaited.
     */
    private void submitDocument(JsonObject vehicle, Element submitted, StringBuilder result) throws Fault {
        String guid = text(child(submitted, "Guid"));
        DocumentGroup group = mGroups.get(vehicle.get("UniqueId").getAsString());
        if (group != null && !group.mSubmitted && group.mGuids.contains(guid)) {
            throw new Fault("BusinessValidationFault", "DocumentGroup was not finished. Submit the document group first.");
        }
        JsonObject document = null;
        for (JsonObject held : mDocuments) {
            if (held.get("Guid").getAsString().equals(guid)) {
                document = held;
            }
        }
        if (document == null || !document.get("VehicleUid").getAsString().equals(vehicle.get("UniqueId").getAsString())) {
            throw new Fault("SubmissionFault", "The vehicle has no such document");
        }
        Submission submission = new Submission(document);
        for (String pictures : new String[]{"Pictures", "NestedPictures"}) {
            for (Element picture : children(child(submitted, pictures))) {
                submission.mNamed.get("Picture").add(text(child(picture, "Guid")));
            }
        }
        for (Element flatCar : children(child(submitted, "FlatCars"))) {
            for (Element damage : children(child(flatCar, "Damages"))) {
                for (Element picture : children(child(damage, "Pictures"))) {
                    submission.mNamed.get("DamagePicture").add(text(child(picture, "Guid")));
                }
            }
        }
        mSubmissions.put(guid, submission);
        String key = UUID.randomUUID().toString();
        document.addProperty("SecurityKey", key);
        document.addProperty("SubmittedAt", date(new Date()));
        document.addProperty("Status", submission.complete() ? "Submitted" : "SubmittedWithoutPictures");
        JsonObject submitResult = new JsonObject();
        submitResult.addProperty("Guid", guid);
        submitResult.addProperty("Key", key);
        submitResult.addProperty("Status", "Ok");
        mContracts.write(result, "SubmitDocumentResult", "SubmitResult", submitResult);
    }

    /**
     * The vehicle's documents for the form; a vehicle that has none gets a new one, unless the
     * form is embedded (a repeater's template, filled inside another form's document).
     */
    private List<JsonObject> documents(JsonObject vehicle, long formId) {
        String uid = vehicle.get("UniqueId").getAsString();
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject document : mDocuments) {
            if (document.get("VehicleUid").getAsString().equals(uid) && document.get("FormId").getAsLong() == formId) {
                result.add(document);
            }
        }
        JsonObject form = byId(mData.getAsJsonArray("forms"), String.valueOf(formId));
        if (result.isEmpty() && form != null && !form.get("IsEmbedded").getAsBoolean()) {
            JsonObject profile = byId(mData.getAsJsonArray("profiles"), vehicle.get("ProfileId").getAsString());
            JsonObject document = new JsonObject();
            document.addProperty("Id", mNextId++);
            document.addProperty("Status", "New");
            document.addProperty("VehicleUid", uid);
            document.add("IsMandatory", profile.get("AllFormsRequired"));
            document.addProperty("Guid", UUID.randomUUID().toString());
            document.addProperty("Sequence", 1);
            document.addProperty("FormId", formId);
            document.add("ProfileId", profile.get("Id"));
            mDocuments.add(document);
            result.add(document);
        }
        return result;
    }

    private JsonObject vehicle(Element op) throws Fault {
        JsonObject vehicle = vehicleByUid(text(child(op, "vehicleUid")));
        if (!vehicle.get("SecureKey").getAsString().equals(text(child(op, "vehicleKey")))) {
            throw new Fault("NoVehicleFoundFault", "Invalid vehicle key");
        }
        return vehicle;
    }

    private JsonObject vehicleByUid(String uid) throws Fault {
        for (JsonElement element : mData.getAsJsonArray("vehicles")) {
            if (element.getAsJsonObject().get("UniqueId").getAsString().equals(uid)) {
                return element.getAsJsonObject();
            }
        }
        throw new Fault("NoVehicleFoundFault", "No vehicle found");
    }

    private Submission submission(Element op) throws Fault {
        Submission submission = mSubmissions.get(text(child(op, "documentUid")));
        if (submission == null || !key(submission.mDocument).equals(text(child(op, "documentKey")))) {
            throw new Fault("SubmissionFault", "Unknown document or key");
        }
        return submission;
    }

    /** A copy of the form with its sections, and each section's controls, in SortOrder. */
    private static JsonObject ordered(JsonObject form) {
        JsonObject copy = form.deepCopy();
        Comparator<JsonElement> bySortOrder = Comparator.comparingInt(e -> e.getAsJsonObject().get("SortOrder").getAsInt());
        List<JsonElement> sections = new ArrayList<>();
        for (JsonElement section : copy.getAsJsonArray("Sections")) {
            List<JsonElement> controls = new ArrayList<>();
            section.getAsJsonObject().getAsJsonArray("Controls").forEach(controls::add);
            controls.sort(bySortOrder);
            section.getAsJsonObject().add("Controls", Contracts.array(controls));
            sections.add(section);
        }
        sections.sort(bySortOrder);
        copy.add("Sections", Contracts.array(sections));
        return copy;
    }

    private static JsonObject byId(JsonArray entities, String id) {
        for (JsonElement element : entities) {
            if (element.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String key(JsonObject document) {
        return document.get("SecurityKey").getAsString();
    }

    private static String status(JsonObject document) {
        return document.get("Status").getAsString();
    }

    private static String plate(String regNo) {
        return regNo.replace(" ", "").toUpperCase();
    }

    /** True when version a is below b, compared number by number ("2.9" < "2.10"). */
    private static boolean isOlder(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // XML by local names: the namespaces the app writes differ between entity classes.

    private static Element child(Element parent, String localName) {
        for (Element element : children(parent)) {
            if (element.getLocalName().equals(localName)) {
                return element;
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        return children(parent).get(0);
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }

    /** The element's text; null for a missing or xsi:nil element. */
    private static String text(Element element) {
        if (element == null || "true".equals(element.getAttributeNS(XSI_NS, "nil"))) {
            return null;
        }
        return element.getTextContent();
    }
}
