/*
 * Application subclass whose onCreate only passes through to the framework.
 */
package com.elravo.allin;

import android.app.Application;

public class PokerSquaresApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
