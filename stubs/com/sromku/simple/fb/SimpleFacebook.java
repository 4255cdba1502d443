package com.sromku.simple.fb;

import android.app.Activity;

import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Facebook sign-in library, which is not served here: it reaches no server.
 * Login opens the session with a newly made token, and an invite needs an open session.
 */
public class SimpleFacebook {

	private static SimpleFacebook instance;
	private static SimpleFacebookConfiguration configuration;
	private final Activity activity;
	private final Session session = new Session();

	private SimpleFacebook(Activity activity) {
		this.activity = activity;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new SimpleFacebook(activity);
		}
		return instance;
	}

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		SimpleFacebook.configuration = configuration;
	}

	public Session getSession() {
		return session;
	}

	public void login(OnLoginListener listener) {
		listener.onThinking();
		if (configuration == null || configuration.appId == null) {
			listener.onFail("No app id is configured");
			return;
		}
		session.open(UUID.randomUUID().toString());
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		listener.onThinking();
		session.close();
		listener.onLogout();
	}

	public void invite(String message, OnInviteListener listener, String data) {
		if (!session.isOpened()) {
			listener.onFail("The session is not open");
			return;
		}
		// Reports success at once, with an empty friend list and a random request id, and shows
		// nothing, unlike the library, whose invite opens Facebook's request dialog.
		listener.onComplete(new ArrayList<String>(), UUID.randomUUID().toString());
	}
}
