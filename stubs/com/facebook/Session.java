package com.facebook;

/** Stand-in for the Facebook SDK's session: closed until a login opens it with an access token. */
public class Session {

	private String accessToken;

	public void open(String accessToken) {
		this.accessToken = accessToken;
	}

	public void close() {
		accessToken = null;
	}

	public boolean isOpened() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
