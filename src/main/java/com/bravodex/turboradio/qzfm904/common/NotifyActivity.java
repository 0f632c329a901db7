/*
 * An activity that finishes in onCreate, so tapping an alarm notification shows nothing.
 */
package com.bravodex.turboradio.qzfm904.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by tapping a program alarm. The app has no other screen to bring forward, so it closes itself.
 */
public class NotifyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}
}
