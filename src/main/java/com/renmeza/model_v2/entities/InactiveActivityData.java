/*
 * Holds one cancelled flag, which is false until setCancelled(true) is called.
 */
package com.renmeza.model_v2.entities;

public class InactiveActivityData{
    private boolean cancelled;

    public InactiveActivityData(){
    }

    public boolean getCancelled(){
        return cancelled;
    }

    public void setCancelled(boolean cancelled){
        this.cancelled = cancelled;
    }
}
