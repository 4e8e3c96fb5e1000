package com.evsara.snsutils;

public interface SNSPluginInterface {
	/**
	 * Calls the named method and returns its result.
	 */
	Object callObjectMethod(String methodName, Object... args);
}
