package com.cynonor.mtbt;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what the app is: the about layout and its text.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

}
