/*
 * Header names for session, user, device, version, local time and locale; each equals its
 * constant's name.
 */
package com.renmeza.model_v2.common;

public class SharedPdaHeaders {
    public static final String SessionId = "SessionId";
    public static final String UserName = "UserName";
    public static final String DeviceId = "DeviceId";
    public static final String Version = "Version";
    public static final String LocalTime = "LocalTime";
    public static final String Locale = "Locale";
}
