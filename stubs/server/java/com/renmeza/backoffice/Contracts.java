/*
 * Part of the back-office server replacement (stubs/server): the data contracts of the SOAP replies,
 * read from data/contracts.txt, and the writer that turns the sample data's JSON entities into
 * .NET-style SOAP 1.1 reply XML. The app's entities fill themselves by position, so every member is
 * written in contract order; a missing value is written as i:nil (0/false for value types, an empty
 * list for arrays).
 */
package com.renmeza.backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Contracts {

    /** Contract name -> its members in wire order, each {name, type}. */
    private final Map<String, List<String[]>> mMembers = new HashMap<>();

    Contracts(File file) throws IOException {
        List<String[]> current = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith(" ")) {
                current.add(line.trim().split(" "));
            } else {
                current = new ArrayList<>();
                mMembers.put(line.split(" ")[0], current);
            }
        }
    }

    boolean isEntity(String type) {
        return mMembers.containsKey(type);
    }

    /**
     * Writes one element named element holding value of the given declared type. An entity gets
     * i:type with its actual contract ("$type" in the data, else the declared one), so the app
     * builds the right subclass; an array gets one child per item.
     */
    void write(StringBuilder sb, String element, String type, JsonElement value) {
        boolean isArray = type.endsWith("[]") && !type.equals("byte[]");
        if (isArray && (value == null || value.isJsonNull())) {
            // A list the data leaves out is an empty list.
            value = new JsonArray();
        }
        if (value == null || value.isJsonNull()) {
            String empty = defaultValue(type);
            if (empty == null) {
                sb.append('<').append(element).append(" i:nil=\"true\"/>");
            } else {
                sb.append('<').append(element).append('>').append(empty).append("</").append(element).append('>');
            }
            return;
        }
        if (isArray) {
            String itemType = type.substring(0, type.length() - 2);
            sb.append('<').append(element).append('>');
            for (JsonElement item : value.getAsJsonArray()) {
                write(sb, itemElement(itemType), itemType, item);
            }
            sb.append("</").append(element).append('>');
        } else if (isEntity(type)) {
            JsonObject object = value.getAsJsonObject();
            String actual = object.has("$type") ? object.get("$type").getAsString() : type;
            sb.append('<').append(element).append(" i:type=\"a:").append(actual).append("\">");
            for (String[] member : mMembers.get(actual)) {
                write(sb, "a:" + member[0], member[1], object.get(member[0]));
            }
            sb.append("</").append(element).append('>');
        } else if (type.equals("BigDecimal")) {
            // The app reads a decimal only through the xsd:decimal marshal, by its xsi:type.
            sb.append('<').append(element).append(" i:type=\"d:decimal\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">")
                    .append(value.getAsString()).append("</").append(element).append('>');
        } else {
            sb.append('<').append(element).append('>').append(escape(value.getAsString()))
                    .append("</").append(element).append('>');
        }
    }

    /** Array items are named after their contract, as .NET does: a:Document2, b:long, b:string. */
    private String itemElement(String itemType) {
        if (isEntity(itemType)) {
            return "a:" + itemType;
        }
        if (itemType.endsWith("[]")) {
            return "a:ArrayOf" + itemType.substring(0, itemType.length() - 2);
        }
        return "b:" + itemType.toLowerCase();
    }

    /** Value types can't be nil on the wire: they take their default. */
    private static String defaultValue(String type) {
        switch (type) {
            case "long":
            case "int":
            case "float":
            case "double":
                return "0";
            case "boolean":
                return "false";
            default:
                return null;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }
}
