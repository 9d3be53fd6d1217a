/*
 * Stand-in for the ZXing barcode scanner's CaptureActivity (no served package holds it): the
 * camera cannot be had, so it shows a plain scanner screen.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("QR scanner");
		setContentView(view);
	}
}
