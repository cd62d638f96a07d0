package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import host.Device;
import host.WebStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	/**
	 * Form order; fill and the validation order both follow it.
	 */
	static final int[] FIELDS = { R.id.demoName, R.id.demoEmail, R.id.demoPass, R.id.demoMobile, R.id.demoBrand,
			R.id.demoSwitchIp, R.id.demoSwitchPort };

	static DemoActivity open() throws Exception {
		Main main = Device.launch();
		main.startActivity(new Intent(main, DemoActivity.class));
		Device.pump();
		return (DemoActivity) Device.top();
	}

	static EditText field(int id) {
		return Device.top().findViewById(id);
	}

	static void fill(String... values) {
		// Fewer values than fields leave the later fields as they were.
		for (int i = 0; i < values.length; i++)
			Device.type(FIELDS[i], values[i]);
	}

	static void fillGood(String email, String brand) {
		fill("Ann Lee", email, "pw", "+915550101", brand, "10.0.0.1", "5060");
	}

	static CharSequence error(int id) {
		return field(id).getError();
	}

	@Test
	public void demoRequestIsSentAndSucceeds() throws Exception {
		DemoActivity demo = open();
		fillGood("ann@example.com", "Ann Voice");
		Device.click(R.id.demoSave);
		assertTrue(Device.screen().contains("Requesting Demo..."));
		assertTrue(Device.waitFor(() -> Device.screen().contains("[dialog]\nSuccess\nYour demo account has been created\n")));
		JSONObject data = WebStandIn.lastDemoRequest;
		assertEquals("ann@example.com", data.getJSONObject("userdetails").getString("email"));
		// The "+" of the mobile number is sent percent-encoded as %2B.
		assertEquals("%2B915550101", data.getJSONObject("userdetails").getString("phone_number"));
		assertEquals("Ann Voice", data.getJSONObject("demodetails").getString("dialer_name"));
		assertEquals("0", data.getJSONObject("demodetails").getString("ivr"));
		assertTrue(data.getJSONObject("demodetails").getString("agent").startsWith("Ralverel Dialer 3.0 - Android "));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(demo.isFinishing());
	}

	@Test
	public void countryListAndCancel() throws Exception {
		DemoActivity demo = open();
		Spinner country = demo.findViewById(R.id.demoCountry);
		assertEquals("Select a country", country.getItemAtPosition(0));
		assertEquals("Afghanistan", country.getItemAtPosition(1));
		assertEquals("Zimbabwe", country.getItemAtPosition(country.getCount() - 1));
		// The cast is needed because getAdapter returns a SpinnerAdapter; choosing India fills in
		// its code 91, and choosing the first, placeholder item clears it.
		country.setSelection(((android.widget.ArrayAdapter<String>) country.getAdapter()).getPosition("India"));
		Device.pump();
		assertEquals("91", field(R.id.demoMobile).getText().toString());
		country.setSelection(0);
		Device.pump();
		assertEquals("", field(R.id.demoMobile).getText().toString());
		Device.click(R.id.demoCancel);
		assertTrue(demo.isFinishing());
	}

	@Test
	public void saveStopsAtTheFirstBadField() throws Exception {
		open();
		String[] good = { "Ann Lee", "ann@example.com", "pw", "915550101", "Ann Voice", "10.0.0.1", "5060" };
		// bad, errors and FIELDS line up by index.
		String[] bad = { "1234", "ann@", "", "91-555", "123", "10.0.0.256", "50a" };
		String[] errors = { "Invalid name", "Invalid email format", "Password length cannot be zero",
				"Invalid phone number", "Invalid brand name", "Invalid ip address", "Invalid ip port" };
		// Each round makes field i and the one after it bad; only field i gets an error, so
		// checking stops at the first bad field.
		for (int i = 0; i < FIELDS.length; i++) {
			fill(good);
			Device.type(FIELDS[i], bad[i]);
			if (i + 1 < FIELDS.length)
				Device.type(FIELDS[i + 1], bad[i + 1]);
			Device.click(R.id.demoSave);
			assertEquals(errors[i], String.valueOf(error(FIELDS[i])));
			if (i + 1 < FIELDS.length)
				assertNull(error(FIELDS[i + 1]));
		}
		// No bad round ever got as far as the request dialog.
		assertNull(Device.dialog());
	}

	@Test
	public void theCmsAnswersAreShown() throws Exception {
		open();
		fillGood("bob@example.com", "Bob Voice");
		Device.click(R.id.demoSave);
		assertTrue(Device.waitFor(() -> Device.screen().contains("[dialog]\nSuccess")));
		Device.answer(DialogInterface.BUTTON_POSITIVE);

		open();
		// The email check ignores case, and its answer appears on the field, not in a dialog.
		fillGood("BOB@example.com", "Other Voice");
		Device.click(R.id.demoSave);
		assertTrue(Device.waitFor(() -> "Email already registered".equals(String.valueOf(error(R.id.demoEmail)))));
		assertNull(Device.dialog());

		// The brand check also ignores case, but its answer comes in a Failed dialog.
		fillGood("carl@example.com", "bob voice");
		Device.click(R.id.demoSave);
		assertTrue(Device.waitFor(() -> Device.screen().contains("[dialog]\nFailed\nBrand name already in use\n")));
		Device.answer(DialogInterface.BUTTON_POSITIVE);

		// Any other status shows the server's message in a Failed dialog.
		WebStandIn.demoAnswer = new JSONObject().put("status", 10).put("message", "Demo requests are closed");
		Device.click(R.id.demoSave);
		assertTrue(Device.waitFor(() -> Device.screen().contains("[dialog]\nFailed\nDemo requests are closed\n")));
		Device.answer(DialogInterface.BUTTON_POSITIVE);

		// With no server answering, an Error dialog reads "Server Error".
		WebStandIn.stop();
		fillGood("dan@example.com", "Dan Voice");
		Device.click(R.id.demoSave);
		assertTrue(Device.waitFor(() -> Device.screen().contains("[dialog]\nError\nServer Error\n")));
	}
}
