package com.talreria.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the Total Blast game (layout game_screen, whose view stands in for the Unity player).
 */
public class UnityGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talreria.totalblast.R.layout.game_screen);
	}
}
