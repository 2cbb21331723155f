package handlers;

import android.os.Build;

import coroutinecontext.ContextElement;
import coroutinecontext.ContextElementBase;

import coroutines.ExceptionHandlerKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends ContextElementBase implements ContextElement {
    // Holds this until the pre-handler getter has been looked up, then the cached Method or null.
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(ExceptionHandlerKey.instance);
    }

    public final void dispatchUncaught(Throwable th) throws IllegalAccessException, InvocationTargetException {
        Thread.UncaughtExceptionHandler handler;
        Object result;
        int i = Build.VERSION.SDK_INT;
        // Runs only on API 26 and 27; on every other version nothing is dispatched.
        if (26 <= i && i < 28) {
            Object cached = null;
            Method method = null;
            Object current = this._preHandler;
            // this marks the state before any lookup. Once looked up, the result is cached even
            // when null, so a failed lookup is not retried.
            if (current != this) {
                cached = current;
            } else {
                try {
                    Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // Only a public static method is kept, since it is invoked with a null
                    // receiver.
                    if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                        method = declaredMethod;
                    }
                    cached = method;
                } catch (Throwable ignored) {
                }
                // Concurrent first calls may each do the lookup; every one stores an equivalent
                // result.
                this._preHandler = cached;
            }
            Method preHandlerMethod = (Method) cached;
            if (preHandlerMethod != null) {
                result = preHandlerMethod.invoke(null, new Object[0]);
            } else {
                result = null;
            }
            // A null or non-handler result is ignored.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            } else {
                handler = null;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
