/*
 * Shows the About screen without a title bar and fills its version field with the installed
 * package's version name.
 */
package com.ralverel.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The About screen: the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// Any failure of the lookup is swallowed, leaving the version view as the layout defines
		// it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText("Version " + versionName);
		} catch (Exception e) {
		}
	}
}
