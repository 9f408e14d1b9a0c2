/*
 * Compile-time build constants: the version string and its numeric parts, the source revision, and
 * whether the Android debug menu is enabled.
 */
package com.welnenia.freerdpcore.utils;

public class BuildConfiguration
{
	public static final String WELNENIA_VERSION       = "1.2.0";
	/**
	 * Joins the base version and the suffix with a hyphen: 1.2.0 and dev give 1.2.0-dev.
	 */
	public static final String WELNENIA_VERSION_FULL  = "1.2.0-dev";
	public static final String WELNENIA_API_VERSION   = "1.2";
	public static final String WELNENIA_VERSION_SUFFIX = "dev";
	public static final int WELNENIA_VERSION_MAJOR = 1;
	public static final int WELNENIA_VERSION_MINOR = 2;
	public static final int WELNENIA_VERSION_REVISION = 0;
	public static final String GIT_REVISION = "n/a";
	public static final String WITH_ANDROID_DEBUG_MENU = "OFF";
}
