package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.component.CkslibraryEnum;
import com.ralverel.dialer.ckslib.CksLogger;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * These tests start the app through Device on Robolectric and check what the screen shows as text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartOpensSettingsAndBlocksTheOtherTabs() throws Exception {
		Device.launch();
		String screen = Device.screen();
		// The screen text is the assertion message, so a failure prints what was actually shown.
		// The fields must appear in this order, all empty.
		assertTrue(screen, screen.contains("[tab] Settings\nUsername\n[field] \nPassword\n[field] \nPhone\n[field] \nEcho Cancel\nSave\nCancel\n"));
		// Tab 2 is refused while settings are unsaved, so the Settings tab stays in front.
		Device.tab(2);
		assertTrue(Device.screen().contains("[tab] Settings"));
	}

	@Test
	public void savedSettingsOpenTheDialerAndBackAsksToExit() throws Exception {
		// This is committed before launch, so the app starts as if settings were already saved and
		// opens the Dialer tab.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean(DialerSettings.APP_SETTINGS, true).commit();
		Main main = Device.launch();
		assertTrue(Device.screen().contains("[tab] Dialer"));
		assertTrue(CksTabService.mRunning);
		Device.tab(4);
		assertTrue(Device.screen().contains("[tab] More"));
		// The first back press from another tab returns to Dialer without asking; only a back
		// press on Dialer asks to exit.
		main.onBackPressed();
		assertTrue(Device.screen().contains("[tab] Dialer"));
		// This puts a line into the log buffer, so the check at the end proves that exiting
		// empties it.
		CksLogger.printDebug(CkslibraryEnum.EAccessPoint, "test", "line");

		main.onBackPressed();
		assertTrue(Device.screen().contains("Want to exit?"));
		Device.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertFalse(CksTabService.mRunning);
		// Confirming exit must stop CksTabService and leave CksLogger's static mLog buffer empty.
		assertEquals(0, ReflectionHelpers.<StringBuffer>getStaticField(CksLogger.class, "mLog").length());
	}
}
