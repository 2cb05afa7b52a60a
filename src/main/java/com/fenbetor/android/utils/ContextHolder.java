package com.fenbetor.android.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

/**
 * Keeps the application context behind a WeakReference for static access. init must run before
 * getContext.
 */
public class ContextHolder {

    /**
     * A {@link WeakReference} to the application Context.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Initializes the application Context.
     *
     * @param context application context.
     * @throws InvalidParameterException if the context is null.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new InvalidParameterException("Invalid context parameter!");
        }
        // Storing the application context rather than the argument keeps a passed Activity from
        // being held.
        Context appContext = context.getApplicationContext();
        contextRef = new WeakReference<Context>(appContext);
    }

    /**
     * Gets the application Context.
     *
     * @return application context.
     * @throws InvalidParameterException if the context is no longer available.
     */
    public static Context getContext() {
        // If init has not run, contextRef is null and this line throws NullPointerException.
        Context context = contextRef.get();
        if (context == null) {
            throw new InvalidParameterException("Context parameter not set!");
        }
        return context;
    }
}
