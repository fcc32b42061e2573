/*
 * Reads and writes Android system properties by calling the static methods of the framework
 * SystemProperties class through reflection, loading that class with the given Context's class
 * loader. Every method repeats the same steps: load the class, look up the method by name and
 * parameter types, box the arguments and invoke it. Any other reflection failure is logged and
 * swallowed, so the getters return their fallback and set does nothing. An
 * IllegalArgumentException is logged and then rethrown to the caller.
 */
package com.vt.sdk.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around android.os.SystemProperties.
 * By calling get() or set(), you can retrieve or modify a system property.
 */
public class SystemPropertiesProxy {
  private static final String TAG = "SystemPropertiesProxy";
  /**
   * Fully qualified name that is resolved at run time on every call; nothing is cached.
   */
  final private static String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    
  /**
   * Private constructor, so only the static methods are offered.
   */
  private SystemPropertiesProxy() {}

  /**
   * Get the value for the given key.
   *
   * @return an empty string if the lookup fails
   */
  public static String get(Context context, String key) throws IllegalArgumentException {
    // Fallback returned when any reflective step fails before the assignment below.
    String ret = "";

    try {
      // Needs a non-null context; the class is loaded again on each call.
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes = { String.class };
      // Looks up the one-argument get(String) overload; if no method has that signature,
      // NoSuchMethodException is thrown and the empty fallback is kept.
      Method get = SystemProperties.getMethod("get", paramTypes);

      //Parameters
      Object[] params = { new String(key) };
      // Invoking a static method ignores the receiver argument, so passing the Class object
      // behaves like passing null; the result is cast to String.
      ret = (String)get.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key, (Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key, (Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key, (Throwable)iAE);
    }

    return ret;
  }

  /**
   * Get the value for the given key.
   *
   * @return if the lookup fails, def if it isn't null, or an empty
   *         string otherwise
   */
  public static String get(Context context, String key, String def) throws IllegalArgumentException {
    // A null def becomes an empty string here, before it is passed on, so the fallback and the
    // default sent to SystemProperties match. For example, get(ctx, key, null) returns an empty
    // string if reflection fails.
    String ret = def != null ? def : "";

    try {
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes= { String.class, String.class };
      // Two-String overload, so SystemProperties receives the default as its second argument.
      Method get = SystemProperties.getMethod("get", paramTypes);

      //Parameters
      Object[] params = { new String(key), new String(ret) };
      ret = (String)get.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key + ", def = " + def, (Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on get() with key = " + key + ", def = " + def, (Throwable)iAE);
    }

    return ret;
  }

  /**
   * Get the value for the given key.
   *
   * @return if the lookup fails, return def.
   */
  public static int getInt(Context context, String key, int def) throws IllegalArgumentException {
    // def serves twice: it is returned if reflection fails, and it is passed to getInt as that
    // method's own default.
    int ret = def;

    try {
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes = { String.class, Integer.TYPE };
      Method get = SystemProperties.getMethod("getInt", paramTypes);

      //Parameters
      Object[] params = { new String(key), new Integer(def) };
      // The boxed Integer result is unboxed when it is assigned to the int.
      ret = (Integer)get.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG, "Exception on getInt() with key = " + key + ", def = " + def, (Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG, "Exception on getInt() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on getInt() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on getInt() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on getInt() with key = " + key + ", def = " + def, (Throwable)iAE);
    }

    return ret;
  }

  /**
   * Get the value for the given key.
   *
   * @return if the lookup fails, return def.
   */
  public static long getLong(Context context, String key, long def) throws IllegalArgumentException {
    long ret = def;

    try {
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes = { String.class, Long.TYPE };
      Method get = SystemProperties.getMethod("getLong", paramTypes);

      //Parameters
      Object[] params = { new String(key), new Long(def) };
      // Unboxed to long; if any reflective step fails first, def is returned unchanged.
      ret = (Long)get.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG, "Exception on getLong() with key = " + key + ", def = " + def, (Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG, "Exception on getLong() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on getLong() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on getLong() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on getLong() with key = " + key + ", def = " + def, (Throwable)iAE);
    }

    return ret;
  }

  /**
   * Get the value for the given key.
   *
   * @return if the lookup fails, return def.
   */
  public static boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
    boolean ret = def;

    try {
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes = { String.class, Boolean.TYPE };
      Method get = SystemProperties.getMethod("getBoolean", paramTypes);

      //Parameters
      Object[] params = { new String(key), new Boolean(def) };
      // Unboxed to boolean; if any reflective step fails first, def is returned unchanged.
      ret = (Boolean)get.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG,"Exception on getBoolean() with key = "+key+", def = "+def,(Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG,"Exception on getBoolean() with key = "+key+", def = "+def,(Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on getBoolean() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on getBoolean() with key = " + key + ", def = " + def, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on getBoolean() with key = " + key + ", def = " + def, (Throwable)iAE);
    }

    return ret;
  }

  /**
   * Set the value for the given key.
   */
  public static void set(Context context, String key, String val) throws IllegalArgumentException {
    // set has no return value, so any failure other than IllegalArgumentException shows up only in
    // the log.
    try {
      ClassLoader cl = context.getClassLoader();
      Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

      //Parameters Types
      @SuppressWarnings("rawtypes")
      Class[] paramTypes = { String.class, String.class };
      Method set = SystemProperties.getMethod("set", paramTypes);

      //Parameters
      Object[] params = { new String(key), new String(val) };
      set.invoke(SystemProperties, params);

    } catch (IllegalArgumentException iAE) {
      Log.e(TAG, "Exception on set() with key = " + key + ", val = " + val, (Throwable)iAE);
      throw iAE;
    } catch (ClassNotFoundException iAE) {
      Log.e(TAG, "Exception on set() with key = " + key + ", val = " + val, (Throwable)iAE);
    } catch (NoSuchMethodException iAE) {
      Log.e(TAG, "Exception on set() with key = " + key + ", val = " + val, (Throwable)iAE);
    } catch (IllegalAccessException iAE) {
      Log.e(TAG, "Exception on set() with key = " + key + ", val = " + val, (Throwable)iAE);
    } catch (InvocationTargetException iAE) {
      Log.e(TAG, "Exception on set() with key = " + key + ", val = " + val, (Throwable)iAE);
    }
  }

}
