/*
 * Startup hooks an application implements: load configs and save data, start scene and activity.
 */
package com.evsara.snsutils;

public interface SNSApplicationListener {
	void loadConfigFiles();
	void loadSaveData();
	void startGameScene();
	void startMainActivity();
}
