/*
 * Stand-in for Facebook Audience Network's Ad (ad service): an ad that listeners hear about.
 */
package com.facebook.ads;

public interface Ad {
}
