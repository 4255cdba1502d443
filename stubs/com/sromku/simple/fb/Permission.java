package com.sromku.simple.fb;

/** Stand-in for the Facebook sign-in library's permissions. */
public enum Permission {
	USER_PHOTOS, EMAIL, PUBLISH_ACTION;

	public enum Type {
	}
}
