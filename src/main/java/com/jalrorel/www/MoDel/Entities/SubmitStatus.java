/*
 * Lists the possible submission outcomes, which SubmitResult parses by constant name.
 */
package com.jalrorel.www.MoDel.Entities;

public enum SubmitStatus 
{
	Fail,
	Stored,
	Ok,
	AlreadySent
}
