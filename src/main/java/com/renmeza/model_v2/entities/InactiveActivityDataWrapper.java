/*
 * Wraps a single InactiveActivityData in a field that stays null until setActivityData is called.
 */
package com.renmeza.model_v2.entities;

public class InactiveActivityDataWrapper{
    private InactiveActivityData activityData;

    public InactiveActivityData getActivityData(){
        return activityData;
    }

    public void setActivityData(InactiveActivityData activityData){
        this.activityData = activityData;
    }
}
