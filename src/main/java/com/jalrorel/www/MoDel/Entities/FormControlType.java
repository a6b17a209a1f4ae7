/*
 * Kinds of form control; FormControl2 stores and parses them by constant name.
 */
package com.jalrorel.www.MoDel.Entities;

public enum FormControlType {
    DateBox,
    TextBox,
    CheckBox,
    RadioButton,
    DropDownList,
    InfoLabel,
    Numeric,
    Signature,
    FlatCar,
    Picture,
    EmailControl,
    Repeater,
    WebView
}
