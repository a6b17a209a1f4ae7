/*
 * Wraps a single ActivityData reference behind plain accessors; it holds null until set.
 */
package com.renmeza.model_v2.entities;

public class AdditionalActivityData {
	
	private ActivityData activityData;
	
	public ActivityData getActivityData() {
		return this.activityData;
	}
	
	public void setActivityData(ActivityData activityData) {
		this.activityData = activityData;
	}
}
