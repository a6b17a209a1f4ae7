/*
 * Lists vehicle classes: Car, LCV and HGV.
 */
package com.jalrorel.www.MoDel.Entities;

public enum VehicleType 
{
	Car,
	LCV,
	HGV
}
