/*
 * Lists the possible origins of a vehicle record: Unknown, OpenAPI or Portal.
 */
package com.jalrorel.www.MoDel.Entities;

public enum VehicleSource 
{
	Unknown,
	OpenAPI,
	Portal
}
