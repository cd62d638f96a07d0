package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	/** Starts the app and lets the update check and its 2.5 s delay pass */
	static void startAndCheck() throws Exception {
		Device.launch();
		BalanceTest.settle();
	}

	@Test
	public void newerVersionInTheStoreOffersTheUpdateOnce() throws Exception {
		// The installed version is 3.0 (see versionChangeResetsTheSignInCacheOnce), so 3.1 counts
		// as newer.
		Device.publish("3.1");
		Device.launch();
		// The update dialog never shows at launch; it only appears after the check's delay.
		assertNull(Device.dialog());
		assertTrue(Device.waitFor(() -> Device.dialog() != null));
		assertTrue(Device.screen().contains("[dialog]\nNew Update Available\nA new version of Ralverel Dialer is available. Version Code 3.1\n"));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ralverel.dialer", Device.outside.get(0).getDataString());

		startAndCheck();
		// Declining stores the offered version in DIALER_VERSION_UPDATE, so the next start gives a
		// toast instead of the dialog.
		Device.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3.1", SignInTest.prefs().getString(DialerSettings.DIALER_VERSION_UPDATE, null));

		startAndCheck();
		assertNull(Device.dialog());
		assertEquals("New Version Available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyANewerVersionIsOffered() throws Exception {
		// An equal version, an older one, a non-numeric one, or none at all must give neither a
		// dialog nor a toast.
		for (String version : new String[] { "3.0", "2.9", "Varies with device", "not published" }) {
			// Null publishes no version to the store.
			Device.publish(version.equals("not published") ? null : version);
			startAndCheck();
			assertNull(version, Device.dialog());
			assertNull(version, ShadowToast.getTextOfLatestToast());
		}
		// After all the refused versions, a newer one is still offered.
		Device.publish("4.0");
		startAndCheck();
		assertTrue(Device.screen().contains("Version Code 4.0"));
	}

	@Test
	public void pushUpdateNotificationOnlyForAVersionNotYetNotified() throws Exception {
		assertTrue(DialerSettings.pushUpdateNotification(Device.app(), "3.1"));
		SignInTest.prefs().edit().putString(DialerSettings.DIALER_VERSION_UPDATE, "3.1b").commit();
		// A version already notified is matched without regard to case, so "3.1B" counts the same
		// as the stored "3.1b".
		assertFalse(DialerSettings.pushUpdateNotification(Device.app(), "3.1B"));
		// Any other version is still notified.
		assertTrue(DialerSettings.pushUpdateNotification(Device.app(), "3.2"));
	}

	@Test
	public void versionChangeResetsTheSignInCacheOnce() throws Exception {
		SharedPreferences p = SignInTest.prefs();
		// This saves a sign-in cache under version 2.9; launching as 3.0 must reset the opcode and
		// authentication time to 0 and store "3.0".
		p.edit().putString(DialerSettings.DIALER_VERSION, "2.9").putInt(DialerSettings.PREF_CACHE_OPCODE, 800107)
				.putLong(DialerSettings.LAST_AUTHENTICATION_TIME, 1764547200L).commit();
		Device.launch();
		p = SignInTest.prefs();
		assertEquals(0, p.getInt(DialerSettings.PREF_CACHE_OPCODE, -1));
		assertEquals(0, p.getLong(DialerSettings.LAST_AUTHENTICATION_TIME, -1));
		assertEquals("3.0", p.getString(DialerSettings.DIALER_VERSION, ""));

		// A second launch with the version unchanged must leave the cache as it is.
		p.edit().putInt(DialerSettings.PREF_CACHE_OPCODE, 800107).commit();
		Device.launch();
		assertEquals(800107, SignInTest.prefs().getInt(DialerSettings.PREF_CACHE_OPCODE, -1));
	}
}
