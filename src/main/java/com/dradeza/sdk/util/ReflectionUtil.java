/*
 * Calls public methods through Java reflection, either on an object or as a static method of a
 * class named by a string. Both entry points go through invokeMethod, which finds the method by
 * name and parameter types and invokes it. Reflection errors pass to the caller as checked
 * exceptions.
 */
package com.dradeza.sdk.util;

import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Object invokeInstanceMethod(Object object, String methodName,
            @SuppressWarnings("rawtypes") Class[] methodArgsClass, Object... methodArgsObject) throws Exception {
        // Looks up the method on the object's runtime class, so a null object fails before any
        // lookup.
        return invokeMethod(object.getClass(), methodName, object, methodArgsClass, methodArgsObject);
    }

    public static Object invokeMethod(@SuppressWarnings("rawtypes") Class objClass, String methodName, Object object,
            @SuppressWarnings("rawtypes") Class[] methodArgsClass, Object... methodArgsObject) throws Exception {
        // getMethod finds only public methods, inherited ones included; a null type array means no
        // parameters, and a missing method throws NoSuchMethodException.
        Method method = objClass.getMethod(methodName, methodArgsClass);
        return null != method ? method.invoke(object, methodArgsObject) : null;
    }

    public static Object invokeStaticMethodFromLocal(String className, String methodName,
            @SuppressWarnings("rawtypes") Class[] methodArgsClass, Object... methodArgsObject) throws Exception {
        // Loads the class by name and invokes with a null target, which only works for static
        // methods.
        Class reflectionClass = Class.forName(className);
        return invokeMethod(reflectionClass, methodName, null, methodArgsClass, methodArgsObject);
    }
}
