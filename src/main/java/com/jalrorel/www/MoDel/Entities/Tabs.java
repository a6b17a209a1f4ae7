/*
 * Names three tab choices: default, delivery agent and customer.
 */
package com.jalrorel.www.MoDel.Entities;

public enum Tabs 
{
	Default,
	DeliveryAgent,
	Customer
}
