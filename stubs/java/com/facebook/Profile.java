/*
 * Stand-in for the Facebook SDK's Profile (sign-in service): a user's public profile. Nothing
 * here reads a profile, so it carries no fields.
 */
package com.facebook;

public final class Profile {
}
