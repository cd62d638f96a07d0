package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import host.Device;
import host.ShadowCkslibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	static void save(String user, String pass) {
		Device.type(R.id.username, user);
		Device.type(R.id.password, pass);
		Device.click(R.id.save);
	}

	static void shows(String text) {
		// On failure, the assert message is the screen dump.
		assertTrue(Device.screen(), Device.waitFor(() -> Device.screen().contains(text)));
	}

	static int stateColor() {
		return ((TextView) Device.top().findViewById(R.id.dialerState)).getCurrentTextColor();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Device.app());
	}

	/** Launches the app and signs in as 1001, as a user does on a first start */
	static Main signIn() throws Exception {
		Main main = Device.launch();
		save("1001", "secret");
		shows("Registered\n");
		return main;
	}

	static void error(String message) {
		assertTrue(Device.screen(), Device.screen().contains("[dialog]\nError\n" + message + "\n"));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void saveChecksTheFieldsInOrder() throws Exception {
		Device.launch();
		// Username, then password, then phone are checked, and each error dialog is dismissed.
		save("", "secret");
		error("Please enter Username");
		save("1001", "");
		error("Please enter Password");
		Device.type(R.id.phone, "12ab");
		save("1001", "secret");
		error("Phone number must be numeric");
		assertFalse(DialerSettings.isSettingsSaved(Device.app()));
		// The opcode field stays hidden unless the operator makes it editable.
		assertEquals(View.GONE, Device.top().findViewById(R.id.opcodeLayout).getVisibility());
	}

	@Test
	public void editableOpcodeIsChecked() throws Exception {
		Device.operator("opcode.editable", "true");
		signIn();
		Device.tab(1);
		assertEquals(View.VISIBLE, Device.top().findViewById(R.id.opcodeLayout).getVisibility());
		Device.type(R.id.opcode, "");
		save("1001", "secret");
		error("Please enter Opcode");
		Device.type(R.id.opcode, "8a");
		save("1001", "secret");
		error("Opcode must be numeric");
		// 11 digits is more than the int maximum of 2147483647.
		Device.type(R.id.opcode, "99999999999");
		save("1001", "secret");
		error("Opcode is too large");
		Device.type(R.id.opcode, "77");
		save("1001", "secret");
		// Stored as an int.
		assertEquals(77, prefs().getInt(DialerSettings.PREF_OPCODE, 0));
		shows("Registered\n");
	}

	@Test
	public void echoCancelStaysToggledAfterARestart() throws Exception {
		Device.launch();
		Device.click(R.id.echoCancel);
		assertTrue(((CheckedTextView) Device.top().findViewById(R.id.echoCancel)).isChecked());
		Device.launch();
		assertTrue(((CheckedTextView) Device.top().findViewById(R.id.echoCancel)).isChecked());
	}

	@Test
	public void saveSignsInAndRegisters() throws Exception {
		Device.launch();
		save("1001", "secret");
		assertTrue(Device.screen().contains("[toast] Settings Updated"));
		assertTrue(Device.screen().contains("[tab] Dialer"));
		shows("Authenticating...");
		shows("Registering...\nRalverel Voice\n");
		shows("Calls to 200 countries");
		shows("Registered\nRalverel Voice\n");
		// Opaque white while registered; errors turn the state red (0xffff0000).
		assertEquals(0xffffffff, stateColor());
		shows("Top up at ralverel.example");

		SharedPreferences p = prefs();
		assertEquals("127.0.0.1", p.getString(DialerSettings.SIP_SERVER_IP, ""));
		assertEquals(5060, p.getInt(DialerSettings.SIP_SERVER_PORT, 0));
		assertEquals(2130706433, p.getInt(DialerSettings.VPN_IP, 0));
		assertEquals(5062, p.getInt(DialerSettings.BALANCE_PORT, 0));
		assertEquals("5559000", p.getString(DialerSettings.DIALER_IVR, ""));
		// The operator's settings time, in seconds.
		assertEquals(1764547200L, p.getLong(DialerSettings.LAST_AUTHENTICATION_TIME, 0));
		assertEquals(2130706433L, p.getLong(DialerSettings.SERVER_1, 0));
		assertEquals(800107, p.getInt(DialerSettings.PREF_CACHE_OPCODE, 0));
		assertEquals("1001", p.getString(DialerSettings.PREF_PHONENO, ""));

		Device.tab(1);
		Device.click(R.id.cancel);
		assertTrue(Device.screen().contains("[tab] Dialer"));
	}

	@Test
	public void wrongPasswordShowsTheEnginesError() throws Exception {
		Device.launch();
		save("1001", "wrong");
		shows("Error\nAuthentication failed: wrong username or password\n");
		assertEquals(0xffff0000, stateColor());
	}

	@Test
	public void restartSignsInWithCachedSettingsUntilTheOperatorChangesThem() throws Exception {
		signIn();
		// The counts start again on each launch, as the 0 after the relaunch shows.
		assertEquals(1, ShadowCkslibrary.authentications);
		Device.launch();
		assertTrue(Device.screen().contains("[tab] Dialer"));
		shows("Registered\nRalverel Voice\n");
		assertEquals(1, ShadowCkslibrary.cachedAuthentications);
		assertEquals(0, ShadowCkslibrary.authentications);

		// A newer settings time forces a full authentication, which brings in the new brand.
		Device.operator("settings.time", "1767225600");
		Device.operator("brand", "Ralverel Plus");
		Device.launch();
		shows("Registered\nRalverel Plus\n");
		assertEquals(1, ShadowCkslibrary.authentications);
		assertEquals(1767225600L, prefs().getLong(DialerSettings.LAST_AUTHENTICATION_TIME, 0));
	}

	@Test
	public void theConnectionFollowsTheNetwork() throws Exception {
		signIn();
		// Losing the network unregisters with a red state, and getting it back registers again;
		// launching offline shows "No Internet Connection".
		Device.network(false);
		shows("Unregistered\n");
		assertTrue(Device.screen().contains("Network connection lost"));
		assertEquals(0xffff0000, stateColor());
		Device.network(true);
		shows("Registered\n");

		Device.network(false);
		Device.launch();
		shows("No Internet Connection");
	}

	@Test
	public void reconnectSignsInAgain() throws Exception {
		signIn();
		Device.tab(4);
		// A reconnect may use either cached or full authentication, but exactly one more of the
		// two.
		int before = ShadowCkslibrary.cachedAuthentications + ShadowCkslibrary.authentications;
		Device.click(R.id.more_reconnect);
		assertTrue(Device.screen().contains("[tab] Dialer"));
		shows("Authenticating...");
		shows("Registered\n");
		assertEquals(before + 1, ShadowCkslibrary.cachedAuthentications + ShadowCkslibrary.authentications);
	}
}
