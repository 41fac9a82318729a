package com.m7.util;

/**
 * Stand-in for the host IDE's MutableObjectRef.
 * A holder an inner class can write to.
 */
public class MutableObjectRef {
    private Object mObject;

    public MutableObjectRef() {
    }

    public MutableObjectRef(Object obj) {
        mObject = obj;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object obj) {
        mObject = obj;
    }
}
