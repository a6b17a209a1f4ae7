/*
 * Lists three activity states: JobActive, JobLocation and JobInactive.
 */
package com.renmeza.model_v2.entities;

public enum ActivityType {
	JobActive,
	JobLocation,
	JobInactive,
}
