/*
 * Separate activity class with exactly SplashActivity's behavior.
 */
package com.evsara.apphelper;

public class SplashTVActivity extends SplashActivity
{

}
