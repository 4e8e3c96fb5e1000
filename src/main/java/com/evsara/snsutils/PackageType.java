package com.evsara.snsutils;

/** The kind of package this build is; 10 would be the Kakao build, which this one is not. */
public class PackageType {
	private static PackageType sInstance = null;
	/**
	 * No setter exists, so getPackageType always returns 0.
	 */
	private int packageType = 0;

	public static PackageType instance() {
		if (sInstance == null) {
			sInstance = new PackageType();
		}
		return sInstance;
	}

	public int getPackageType() {
		return packageType;
	}
}
