/*
 * Holds a settable int and invokes methods by name through reflection.
 */
package com.quamevan.player.common;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtil {

    private int data = 0;

    public void setData(int newData){
        data = newData;
    }

    public int getData(String tag, String msg){
        Log.d(tag, msg);
        return data;
    }

    /**
     * Invokes the first method with that name declared on the object's own class, so inherited
     * methods are not found. It returns null when nothing matches, for void methods, or after
     * logging any exception.
     */
    public static Object doSomething(Object object , String methodName , Object... objs){
        try {
            Class objClass = object.getClass();

            for ( Method m : objClass .getDeclaredMethods()){
                if (m.getName().equals(methodName)) {
                    return m.invoke(object, objs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
        return null;
    }
}
