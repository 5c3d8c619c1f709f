package com.quamevan.player.common.event;

/**
 * A sticky event: an action with an int and an object argument, handled on the main thread by
 * the event itself.
 */
public abstract class StickEvent {
    private int action;
    private int arg1;
    private Object obj;

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getArg1() { return arg1; }
    public void setArg1(int arg1) { this.arg1 = arg1; }
    public Object getObj() { return obj; }
    public void setObj(Object obj) { this.obj = obj; }

    /** object: what the receiver hands in (a view to show the event on, ...). */
    public abstract void handleEventInMainThread(StickEvent event, Object object);
}
