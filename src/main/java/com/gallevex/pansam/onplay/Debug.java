/*
 * Sends debug messages to the Android log under one shared tag, which the tests read back.
 */
package com.gallevex.pansam.onplay;

import android.util.Log;

public class Debug {

	public static final String TAG = "onplay";

	public static void Log(String s)
	{
		Log.d(TAG, s);
	}
}
