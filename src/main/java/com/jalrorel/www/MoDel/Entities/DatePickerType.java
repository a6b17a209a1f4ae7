/*
 * Three picker modes; the names are stored as text and parsed by valueOf.
 */
package com.jalrorel.www.MoDel.Entities;

public enum DatePickerType {
    DateOnly,
    TimeOnly,
    DateAndTime
}
