/*
 * Entry activity that sets the app name, icon and type fields before calling MainActivity's
 * onCreate, so they are already set while it runs.
 */
package com.elravo.allin;

import android.os.Bundle;

public class PokerSquaresGame extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app_name = "Super Poker Squares Free";
		app_icon = R.drawable.ic_launcher;
		app_type = AppType.PokerSquaresFree;
		super.onCreate(savedInstanceState);
	}

}
