/*
 * Log severity levels, declared from Debug up to Fatal.
 */
package com.jalrorel.www.MoDel.Entities;

public enum EventLevel {
    Debug,
    Info,
    Warn,
    Error,
    Fatal,
}
