/*
 * Enumerates three states: Waiting, Shown and NotShown.
 */
package com.jalrorel.www.MoDel.Entities;

public enum RecordedDriverDetailsShown
{	Waiting,
	Shown,
	NotShown,
}
