/*
 * Stand-in for the Blackjack table game, which the app opens by class name and which is not part
 * of this project: a plain screen with the game's name.
 */
package com.rnftechs.blackjack.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Blackjack");
		setContentView(view);
	}
}
