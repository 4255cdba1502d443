package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/** Stand-in for the Facebook sign-in library's login listener. */
public interface OnLoginListener {
	void onFail(String reason);
	void onException(Throwable throwable);
	void onThinking();
	void onLogin();
	void onNotAcceptingPermissions(Permission.Type type);
}
