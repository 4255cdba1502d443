package com.sromku.simple.fb.listeners;

import java.util.List;

/** Stand-in for the Facebook sign-in library's invite listener. */
public interface OnInviteListener {
	void onFail(String reason);
	void onException(Throwable throwable);
	void onComplete(List<String> invitedFriends, String requestId);
	void onCancel();
}
