package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.dialer.db.CallInformation;
import com.ralverel.dialer.db.DBAdapter;
import com.ralverel.dialer.fragment.CallogFragment;

import host.ContactsStandIn;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * age is in milliseconds before now; each call lasts 65000 ms, shown as 01:05.
	 */
	static void logCall(String name, String number, int state, long age) {
		CallInformation call = new CallInformation();
		call.setName(name);
		call.setPhoneNo(number);
		call.setState(state);
		call.setTime(System.currentTimeMillis() - age);
		call.setDuration(65000);
		DBAdapter db = new DBAdapter(Device.app()).open();
		db.addCallInfoToDB(call);
		db.close();
	}

	static String rows() {
		// Waits for any dialog to close, so the list has loaded before it is read.
		Device.waitFor(() -> Device.dialog() == null);
		ListView list = Device.top().findViewById(R.id.log_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.line1)).getText()).append(';');
		return sb.toString();
	}

	static Main withThreeCalls() throws Exception {
		Main main = SignInTest.signIn();
		// Logged oldest first; the list shows the newest first: Carol, 5550000, Bob.
		logCall("Bob", "5551234", 2, 3000);
		logCall("", "5550000", 1, 2000);
		logCall("Carol", "5550002", 3, 1000);
		return main;
	}

	@Test
	public void historyListsTheCallsAndFiltersThem() throws Exception {
		withThreeCalls();
		// One minute older than CALLLOG_MAX_AGE, so it must not be listed.
		logCall("Old", "5559999", 2, DBAdapter.CALLLOG_MAX_AGE + 60000);
		Device.tab(0);
		assertEquals("Carol;5550000;Bob;", rows());
		ListView list = Device.top().findViewById(R.id.log_list);
		android.view.View row = list.getAdapter().getView(2, null, list);
		assertEquals("5551234", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals("01:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);
		// A dialed call (state 2) gets the outgoing icon.
		assertEquals(android.R.drawable.sym_call_outgoing,
				shadowOf(((ImageView) row.findViewById(R.id.call_type_icon)).getDrawable()).getCreatedFromResId());

		Device.click(R.id.dialedLog);
		assertEquals("Bob;", rows());
		Device.click(R.id.missedLog);
		assertEquals("Carol;", rows());
		Device.click(R.id.allLog);
		assertEquals("Carol;5550000;Bob;", rows());
	}

	@Test
	public void tappingARowCallsIt() throws Exception {
		withThreeCalls();
		Device.tab(0);
		rows();
		ListView list = Device.top().findViewById(R.id.log_list);
		// Position 2 is Bob, the oldest of the three.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		SignInTest.shows("Calling...\n5551234\n");
		Device.click(R.id.button_end_call);
		SignInTest.shows("Call Terminated");
		Device.pass(2500);
		assertTrue(Device.screen(), Device.screen().contains("[tab] Dialer"));
		// Back on the dialer after the call, showing Bob and his number.
		assertTrue(Device.screen().contains("Bob\n[field] 5551234"));
	}

	@Test
	public void menuClearsEachKindOfCall() throws Exception {
		Main main = withThreeCalls();
		Device.tab(0);
		rows();
		Device.click(R.id.dialedLog);
		// Each clear removes only its own kind; the rows left are the other kinds.
		shadowOf(main).clickMenuItem(CallogFragment.CLEAR_DIALED_LOG_MENU_ITEM);
		assertTrue(Device.waitFor(() -> rows().equals("Carol;5550000;")));
		shadowOf(main).clickMenuItem(CallogFragment.CLEAR_RECV_LOG_MENU_ITEM);
		assertTrue(Device.waitFor(() -> rows().equals("Carol;")));
		shadowOf(main).clickMenuItem(CallogFragment.CLEAR_MISSED_LOG_MENU_ITEM);
		assertTrue(Device.waitFor(() -> rows().equals("")));
		// Logged after the three clears so that clearing all has more than one kind to remove.
		logCall("Bob", "5551234", 2, 0);
		logCall("Dan", "5551235", 1, 0);
		shadowOf(main).clickMenuItem(CallogFragment.CLEAR_ALL_LOG_MENU_ITEM);
		assertTrue(Device.waitFor(() -> rows().equals("")));
	}

	@Test
	public void contactTabPicksAContactAndCallsIt() throws Exception {
		Main main = SignInTest.signIn();
		Device.tab(3);
		// The contacts tab sends a pick request for phone numbers out of the app.
		Intent pick = Device.outside.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsStandIn.add("Alice", "+1 (555) 010-2030")));
		Device.pump();
		assertTrue(Device.screen().contains("[tab] Dialer"));
		// "+", spaces, brackets and dashes are dropped: "+1 (555) 010-2030" becomes 15550102030.
		SignInTest.shows("Calling...\nAlice\n15550102030\n");
	}

	@Test
	public void cancelledPickerReturnsToTheDialer() throws Exception {
		Main main = SignInTest.signIn();
		Device.tab(3);
		shadowOf(main).receiveResult(Device.outside.get(0), Activity.RESULT_CANCELED, null);
		Device.pass(3000);
		assertTrue(Device.screen().contains("[tab] Dialer"));
		assertTrue(Device.top() instanceof Main);
	}

	@Test
	public void addContactKeyOpensTheContactsEditor() throws Exception {
		SignInTest.signIn();
		Device.click(R.id.btnAddContact);
		// With no number typed, nothing is sent.
		assertTrue(Device.outside.isEmpty());
		CallTest.dial("5551234");
		Device.click(R.id.btnAddContact);
		Intent intent = Device.outside.get(0);
		assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", intent.getAction());
		// A tel: URI holding the typed number.
		assertEquals("tel:5551234", intent.getDataString());
	}
}
