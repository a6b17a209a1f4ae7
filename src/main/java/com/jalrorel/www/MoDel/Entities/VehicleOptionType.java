/*
 * Lists where a vehicle option comes from: factory, dealer or third party.
 */
package com.jalrorel.www.MoDel.Entities;

public enum VehicleOptionType 
{
	Factory,
	Dealer,
	ThirdParty
}
