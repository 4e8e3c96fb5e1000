package com.evsara.snsutils;

/**
 * Base of the optional plugins that SNSConfigManager.callPluginMethod reaches by name: a call
 * goes to the public method of that name whose parameters take the arguments. The lifecycle
 * methods do nothing unless the plugin overrides them.
 */
public class SNSPluginBase implements SNSPluginInterface {

	@Override
	public Object callObjectMethod(String methodName, Object... args) {
		// Looks through this object's public methods, subclass ones included; an absent method
		// gives null.
		return SNSClassCaller.callObjectMethod(this, methodName, args);
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
