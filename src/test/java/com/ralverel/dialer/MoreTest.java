package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Test
	public void clearDataCodeWipesTheAppsData() throws Exception {
		SignInTest.signIn();
		SignInTest.shows("Balance: 12.50");
		HistoryTest.logCall("Bob", "5551234", 2, 0);
		// The default preferences file, which must be gone after clearing.
		File prefs = new File(Device.app().getDataDir(), "shared_prefs/com.ralverel.dialer_preferences.xml");
		assertTrue(prefs.exists());
		// This code on the Call key asks to clear data instead of placing a call.
		CallTest.dial("*#0101#");
		Device.click(R.id.btnCall);
		assertTrue(Device.screen().contains("[dialog]\nWant to clear data?\n"));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// Both the preferences file and the call database are removed.
		assertTrue(Device.waitFor(() -> !prefs.exists()));
		assertFalse(Device.app().getDatabasePath("dialer.db").exists());

		// After a restart the app opens on Settings, as before the first sign-in, with an empty
		// log.
		Device.kill();
		Device.launch();
		assertTrue(Device.screen().contains("[tab] Settings"));
		assertTrue(CallTest.log().isEmpty());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SignInTest.signIn();
		Device.tab(4);
		Device.click(R.id.more_about);
		assertTrue(Device.top() instanceof AboutActivity);
		assertTrue(Device.screen().contains("Ralverel Dialer\nVersion 3.0\n"));
	}

	@Test
	public void ivrCallsTheOperatorsNumberAndVasDoesNothing() throws Exception {
		SignInTest.signIn();
		Device.tab(4);
		Device.click(R.id.more_vas);
		Device.pass(2000);
		assertTrue(Device.top() instanceof Main);
		Device.click(R.id.more_ivr);
		// Calls the IVR number from the operator's settings, stored under DIALER_IVR.
		SignInTest.shows("Calling...\n5559000\n");
	}

	@Test
	public void ivrWithoutANumberDoesNothing() throws Exception {
		Device.operator("ivr", "");
		SignInTest.signIn();
		Device.tab(4);
		Device.click(R.id.more_ivr);
		Device.pass(2000);
		assertTrue(Device.top() instanceof Main);
		// The default "x" tells a stored empty string apart from a missing key.
		assertEquals("", SignInTest.prefs().getString(DialerSettings.DIALER_IVR, "x"));
	}
}
