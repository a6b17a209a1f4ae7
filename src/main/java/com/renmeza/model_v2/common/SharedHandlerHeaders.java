/*
 * Handler header names; every value equals its constant's name. DocumentKey and DocumentGuid are
 * separate headers and are not interchangeable.
 */
package com.renmeza.model_v2.common;

public class SharedHandlerHeaders {
    public static final String FileName = "FileName";
    public static final String CRC = "CRC";
    public static final String FileExtension = "FileExtension";
    public static final String Encrypted = "Encrypted";
    public static final String Type = "Type";
    public static final String Guid = "Guid";

    public static final String DocumentKey = "DocumentKey";

    /**
     * parameter value is the document GUID
     */
    public static final String DocumentGuid = "DocumentGuid";
}
