/*
 * Defines five binary document kinds, with Undefined first at ordinal zero.
 */
package com.jalrorel.www.MoDel.Entities;

public enum DocumentBinaryType {
    Undefined,

    DamagePicture,

    Signature,

    Picture,

    PDF
}
