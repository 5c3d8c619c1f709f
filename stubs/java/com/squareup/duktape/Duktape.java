/*
 * Runs scripts on Rhino in one scope that lasts as long as the object, entering and exiting a
 * Context around each call.
 */
package com.squareup.duktape;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for Square's Duktape (com.squareup.duktape:duktape-android), whose native engine does
 * not load on the JVM: the same calls handed on to Rhino. set() binds a Java object to a global as
 * an object with one function per method of its interface; get() gives a global JS object as a
 * Java interface whose methods call its functions; evaluate() runs a script.
 */
public final class Duktape implements Closeable {
    private final ScriptableObject scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    /** The script's value: a String, Double, Boolean or null. */
    public synchronized Object evaluate(String script) {
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            return result instanceof Undefined ? null : Context.jsToJava(result, Object.class);
        } finally {
            Context.exit();
        }
    }

    /**
     * Any type is accepted here, unlike Duktape, which binds only interfaces and throws
     * UnsupportedOperationException for a class.
     */
    public synchronized <T> void set(String name, Class<T> type, final T object) {
        Context cx = enter();
        try {
            NativeObject bound = new NativeObject();
            for (final Method method : type.getMethods()) {
                bound.put(method.getName(), bound, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        Class<?>[] types = method.getParameterTypes();
                        Object[] javaArgs = new Object[types.length];
                        for (int i = 0; i < types.length; i++) {
                            javaArgs[i] = i < args.length ? Context.jsToJava(args[i], types[i]) : null;
                        }
                        try {
                            return Context.javaToJS(method.invoke(object, javaArgs), scope);
                        } catch (Exception e) {
                            throw Context.throwAsScriptRuntimeEx(e);
                        }
                    }
                });
            }
            ScriptableObject.putProperty(scope, name, bound);
        } finally {
            Context.exit();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(final String name, Class<T> type) {
        if (!(ScriptableObject.getProperty(scope, name) instanceof Scriptable)) {
            throw new IllegalArgumentException("A global JavaScript object called " + name + " was not found");
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            synchronized (Duktape.this) {
                Context cx = enter();
                try {
                    Scriptable target = (Scriptable) ScriptableObject.getProperty(scope, name);
                    Object function = ScriptableObject.getProperty(target, method.getName());
                    if (!(function instanceof Function)) {
                        throw new UnsupportedOperationException(name + "." + method.getName() + " is not a function");
                    }
                    Object result = ((Function) function).call(cx, scope, target, args == null ? new Object[0] : args);
                    return method.getReturnType() == void.class || result instanceof Undefined ? null
                            : Context.jsToJava(result, method.getReturnType());
                } finally {
                    Context.exit();
                }
            }
        });
    }

    /**
     * Does nothing here, so the instance stays usable after close; Duktape frees its native
     * context, and later calls fail.
     */
    @Override
    public synchronized void close() {
    }
}
