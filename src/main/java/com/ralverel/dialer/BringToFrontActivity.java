/*
 * Finishes as soon as it is created, so it never shows a screen.
 */
package com.ralverel.dialer;

import android.app.Activity;
import android.os.Bundle;

public class BringToFrontActivity extends Activity{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		finish();
	}
}
