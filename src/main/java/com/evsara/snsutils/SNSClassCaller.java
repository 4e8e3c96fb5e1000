package com.evsara.snsutils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls methods by name, for plugins and SDK classes that a build may or may not hold. A call
 * takes the first public method of that name whose parameters accept the arguments (a boxed
 * value for a primitive parameter, a subclass for a class parameter, null for any object).
 */
public class SNSClassCaller {
	private static final String TAG = "SNSClassCaller";

	/** Returns the static method's result, or null when the class or the method is absent. */
	public static Object callStaticMethod(String className, String methodName, Object... args) {
		Class<?> cls;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
		// getMethods gives no set order, so when two overloads both accept the arguments, either
		// one may be picked.
		Method method = findMethod(cls, methodName, true, args);
		if (method == null) {
			Log.w(TAG, "no static method " + className + "." + methodName);
			return null;
		}
		// A static method is invoked with a null receiver.
		return invoke(method, null, args);
	}

	/** Returns the method's result, or null when the object has no such method. */
	public static Object callObjectMethod(Object obj, String methodName, Object... args) {
		if (obj == null)
			return null;
		Method method = findMethod(obj.getClass(), methodName, false, args);
		if (method == null) {
			Log.w(TAG, "no method " + obj.getClass().getName() + "." + methodName);
			return null;
		}
		return invoke(method, obj, args);
	}

	private static Object invoke(Method method, Object obj, Object[] args) {
		try {
			return method.invoke(obj, args);
		} catch (InvocationTargetException e) {
			// Logs what the called method threw, not the reflection wrapper; the caller gets null,
			// as it would from a void method.
			Log.e(TAG, "call " + method.getName() + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "call " + method.getName() + " failed", e);
		}
		return null;
	}

	private static Method findMethod(Class<?> cls, String methodName, boolean staticOnly, Object[] args) {
		// A lone null passed as the varargs arrives as a null array and counts as no arguments.
		if (args == null)
			args = new Object[0];
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(methodName) || (staticOnly && !Modifier.isStatic(method.getModifiers())))
				continue;
			Class<?>[] types = method.getParameterTypes();
			if (types.length != args.length)
				continue;
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				match = accepts(types[i], args[i]);
			}
			if (match)
				return method;
		}
		return null;
	}

	private static boolean accepts(Class<?> type, Object arg) {
		if (arg == null)
			return !type.isPrimitive();
		if (type.isPrimitive())
			type = boxedType(type);
		// No widening: an Integer argument matches int or Integer, never a long parameter.
		return type.isInstance(arg);
	}

	private static Class<?> boxedType(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		// Only void is left here, and no parameter has that type.
		return Void.class;
	}
}
