// Stand-in for com.squareup.duktape.Duktape (its AAR's native engine can't load on the JVM): a
// JavaScript engine handing on to the served Rhino (interpreted, ES6). set() exposes a Java object
// to the script as a global whose functions are the methods of the given interface; get() returns
// a Java proxy of an interface whose calls run the functions of a global JavaScript object.
package com.squareup.duktape;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Duktape implements Closeable {

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context context = super.makeContext();
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
            return context;
        }
    };

    private ScriptableObject scope;

    private Duktape() {
        scope = FACTORY.call(new ContextAction<ScriptableObject>() {
            @Override
            public ScriptableObject run(Context context) {
                return context.initSafeStandardObjects();
            }
        });
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** Runs the script; its value as a String, Double or Boolean, else null. */
    public synchronized Object evaluate(final String script) {
        Object value = FACTORY.call(new ContextAction<Object>() {
            @Override
            public Object run(Context context) {
                return context.evaluateString(scope, script, "?", 1, null);
            }
        });
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value instanceof Boolean ? value : null;
    }

    public synchronized <T> void set(final String name, Class<T> type, final T object) {
        final NativeObject global = new NativeObject();
        global.setParentScope(scope);
        global.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (final Method method : type.getMethods()) {
            global.put(method.getName(), global, new BaseFunction() {
                @Override
                public Object call(Context context, Scriptable callScope, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] javaArgs = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        Object arg = i < args.length ? args[i] : null;
                        javaArgs[i] = arg == null || Undefined.isUndefined(arg) ? null : Context.jsToJava(arg, types[i]);
                    }
                    try {
                        return Context.javaToJS(method.invoke(object, javaArgs), scope);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw Context.throwAsScriptRuntimeEx(e.getCause());
                    }
                }
            });
        }
        ScriptableObject.putProperty(scope, name, global);
    }

    public synchronized <T> T get(final String name, final Class<T> type) {
        final Object global = ScriptableObject.getProperty(scope, name);
        if (!(global instanceof Scriptable)) {
            throw new IllegalArgumentException("A global JavaScript object called " + name + " was not found");
        }
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
                }
                return call((Scriptable) global, method, args);
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private synchronized Object call(final Scriptable global, final Method method, final Object[] args) {
        Object result = FACTORY.call(new ContextAction<Object>() {
            @Override
            public Object run(Context context) {
                Object function = ScriptableObject.getProperty(global, method.getName());
                if (!(function instanceof Function)) {
                    throw new IllegalStateException("JavaScript object has no function " + method.getName());
                }
                Object[] jsArgs = new Object[args == null ? 0 : args.length];
                for (int i = 0; i < jsArgs.length; i++) {
                    jsArgs[i] = Context.javaToJS(args[i], scope);
                }
                return ((Function) function).call(context, scope, global, jsArgs);
            }
        });
        if (method.getReturnType() == void.class) {
            return null;
        }
        if (result == null || Undefined.isUndefined(result)) {
            return null;
        }
        return method.getReturnType() == String.class ? Context.toString(result) : Context.jsToJava(result, method.getReturnType());
    }

    @Override
    public synchronized void close() {
        scope = null;
    }
}
