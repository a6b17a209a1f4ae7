/*
 * Header/footer placement of a section, stored and exchanged by constant name.
 */
package com.jalrorel.www.MoDel.Entities;

public enum FormSectionHFEnum
{
	None,
	Header,
	Footer
}
