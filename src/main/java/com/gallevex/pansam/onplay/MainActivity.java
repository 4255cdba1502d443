/*
 * Hosts the game: loads the native library, builds the sound and Facebook services with this
 * activity on create, and passes pause, resume and destroy on to the sound service.
 */
package com.gallevex.pansam.onplay;

import android.app.Activity;
import android.os.Bundle;

import com.gallevex.Facebook.FacebookService;
import com.gallevex.library.Sound;
import com.sromku.simple.fb.SimpleFacebook;

public class MainActivity extends Activity {

	static {
		// A static initializer runs once when the class is first initialised, so the library is
		// loaded before any instance's onCreate.
		System.loadLibrary("game");
	}

	Sound mSound = new Sound();
	FacebookService mFacebookService = new FacebookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSound.Init(this);
		mFacebookService.Init(SimpleFacebook.getInstance(this), this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSound.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSound.Resume();
	}

	@Override
	protected void onDestroy() {
		mSound.release();
		super.onDestroy();
	}
}
