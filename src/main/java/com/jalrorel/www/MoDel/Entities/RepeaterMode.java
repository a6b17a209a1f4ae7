/*
 * Repeater modes, matched by exact constant name when they are parsed and stored.
 */
package com.jalrorel.www.MoDel.Entities;

public enum RepeaterMode
{
	ReadOnly,
	Edit,
	EditLast,
}
