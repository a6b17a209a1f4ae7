/*
 * Three update options, each carrying an explicit integer code (0, 1 or 2) that getValue returns
 * independently of declaration order.
 */
package com.renmeza.model_v2.entities;

public enum DocumentUpdateOptions {
	Save(0),
	UpdateFillingTime(1),
	NotSave(2);
		
	private final int mValue;
	  
	private DocumentUpdateOptions(int value) {
		mValue = value;
	}
	  
	public int getValue(){
		return mValue;
	}
}
