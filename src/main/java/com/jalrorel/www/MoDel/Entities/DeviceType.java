/*
 * Defines three device kinds as enum constants, ordered as declared.
 */
package com.jalrorel.www.MoDel.Entities;

public enum DeviceType {
    WindowsMobile,
    Android10Inch,
    Android7Inch
}
