package com.sromku.simple.fb.listeners;

/** Stand-in for the Facebook sign-in library's logout listener. */
public interface OnLogoutListener {
	void onThinking();
	void onFail(String reason);
	void onException(Throwable throwable);
	void onLogout();
}
