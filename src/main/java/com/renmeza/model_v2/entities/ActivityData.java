package com.renmeza.model_v2.entities;

/**
 * The driver's name and phone sent with an active job; the field names are the JSON keys.
 */
public class ActivityData{
    private String driverName;
    private String driverPhone;

    public ActivityData(){
    }

    public void setDriverName(String driverName){
        this.driverName = driverName;
    }

    public void setDriverPhone(String driverPhone){
        this.driverPhone = driverPhone;
    }
}
