package com.ralverel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.dialer.db.CallInformation;
import com.ralverel.dialer.db.DBAdapter;
import com.ralverel.dialer.media.MediaLauncher;

import host.ContactsStandIn;
import host.Device;
import host.ShadowCkslibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * Same order as "0123456789*#", so a character's index there picks its button.
	 */
	static final int[] KEYS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
			R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound };

	static String text(int id) {
		return ((TextView) Device.top().findViewById(id)).getText().toString();
	}

	static void dial(String keys) {
		for (char c : keys.toCharArray())
			Device.click(KEYS["0123456789*#".indexOf(c)]);
	}

	static void longPress(int id) {
		Device.top().findViewById(id).performLongClick();
		Device.pump();
	}

	static int icon(int id) {
		// The resource id the drawable was loaded from, used to tell the icons apart.
		return shadowOf(((ImageView) Device.top().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Vector<CallInformation> log() {
		DBAdapter db = new DBAdapter(Device.app()).open();
		Vector<CallInformation> list = db.getCallList();
		db.close();
		return list;
	}

	/** Signs in, calls 5551234 and waits until the far end answers */
	static void callEstablished() throws Exception {
		SignInTest.signIn();
		dial("5551234");
		Device.click(R.id.btnCall);
		SignInTest.shows("Call Established");
	}

	/**
	 * Nothing placed means still on Main and not in a call two seconds later.
	 */
	static void callPlacesNothing() {
		Device.click(R.id.btnCall);
		Device.pass(2000);
		assertTrue(Device.top() instanceof Main);
		assertFalse(StateManager.mInCall);
	}

	@Test
	public void keypadEditsTheNumber() throws Exception {
		Device.launch();
		// The sign-in fails, yet the keypad still edits the number.
		SignInTest.save("1001", "wrong");
		dial("12*#");
		assertEquals("12*#", text(R.id.EditTextPhoneNumber));
		Device.click(R.id.btnDel);
		assertEquals("12*", text(R.id.EditTextPhoneNumber));
		// Long-pressing zero types "+" only into an empty number; here it leaves "12*" as it is.
		longPress(R.id.zero);
		assertEquals("12*", text(R.id.EditTextPhoneNumber));
		// Long-pressing delete clears the whole number.
		longPress(R.id.btnDel);
		assertEquals("", text(R.id.EditTextPhoneNumber));
		longPress(R.id.zero);
		dial("1");
		longPress(R.id.zero);
		assertEquals("+1", text(R.id.EditTextPhoneNumber));

		callPlacesNothing();
	}

	@Test
	public void callWithAnEmptyNumberPlacesNothing() throws Exception {
		SignInTest.signIn();
		callPlacesNothing();
	}

	@Test
	public void outgoingCallIsLoggedAsDialed() throws Exception {
		ContactsStandIn.add("Bob", "5551234");
		SignInTest.signIn();
		dial("5551234");
		Device.click(R.id.btnCall);
		SignInTest.shows("Calling...\nBob\n5551234\n");
		SignInTest.shows("Ringing...");
		SignInTest.shows("Call Established");
		Chronometer timer = Device.top().findViewById(R.id.callElapsed);
		// mStarted is private, so it is read by reflection to see that the timer is running.
		assertEquals(StateManager.mCallInfo.base, timer.getBase());
		assertTrue(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));

		Device.click(R.id.button_end_call);
		SignInTest.shows("Call Terminated");
		// 0xffff0000 is opaque red in ARGB.
		assertEquals(0xffff0000, ((TextView) Device.top().findViewById(R.id.incall_state)).getCurrentTextColor());
		// The in-call screen closes 2.5 seconds after the call ends.
		Device.pass(2500);
		assertTrue(Device.top() instanceof Main);
		CallInformation call = log().get(0);
		assertEquals("Bob", call.getName());
		assertEquals("5551234", call.getPhoneNo());
		// Log states as these tests use them: 1 received, 2 dialed, 3 missed.
		assertEquals(2, call.getState());
		assertTrue(call.getDuration() > 0);
	}

	@Test
	public void incomingCallRingsAndIsLoggedAsReceivedOrMissed() throws Exception {
		SignInTest.signIn();
		ShadowCkslibrary.ring("5550000");
		SignInTest.shows("Ringing...\n5550000");
		assertTrue(StateManager.oRingtone.isPlaying());
		assertEquals(View.VISIBLE, Device.top().findViewById(R.id.button_accept_call).getVisibility());
		Device.click(R.id.button_accept_call);
		SignInTest.shows("Call Established");
		// The ringtone is released once the call is answered.
		assertNull(StateManager.oRingtone);
		ShadowCkslibrary.hangUp();
		SignInTest.shows("Call Terminated");
		assertEquals(1, log().get(0).getState());

		// Lets the first call's screen close before the second ring.
		Device.pass(2500);
		ShadowCkslibrary.ring("5550001");
		SignInTest.shows("Ringing...");
		ShadowCkslibrary.hangUp();
		SignInTest.shows("Call Terminated");
		// The log lists the newest call first; an unanswered call is logged as missed.
		assertEquals("5550001", log().get(0).getPhoneNo());
		assertEquals(3, log().get(0).getState());
	}

	@Test
	public void inCallControls() throws Exception {
		callEstablished();
		AudioManager am = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);

		Device.click(R.id.mic);
		assertTrue(ShadowCkslibrary.muted);
		assertEquals(R.drawable.incall_mic, icon(R.id.mic));
		Device.click(R.id.mic);
		assertFalse(ShadowCkslibrary.muted);

		Device.click(R.id.speaker);
		assertTrue(am.isSpeakerphoneOn());
		assertEquals(R.drawable.incall_speaker, icon(R.id.speaker));
		Device.click(R.id.speaker);
		assertFalse(am.isSpeakerphoneOn());

		Device.click(R.id.btooth);
		assertTrue(IncallActivity.mBtoothOn);
		assertEquals(R.drawable.incall_btooth, icon(R.id.btooth));
		// With Bluetooth on, the speaker key leaves the speakerphone off.
		Device.click(R.id.speaker);
		assertFalse(am.isSpeakerphoneOn());
		Device.click(R.id.btooth);
		assertEquals(R.drawable.incall_btooth2, icon(R.id.btooth));

		Device.click(R.id.dtmf);
		assertEquals(View.VISIBLE, Device.top().findViewById(R.id.dtmfpad).getVisibility());
		Device.click(R.id.dtmfone);
		Device.click(R.id.dtmfpound);
		// Keys are sent to the engine and echoed in the field.
		assertEquals("1#", ShadowCkslibrary.dtmf.toString());
		assertEquals("1#", text(R.id.dtmfEditText));
		// Back closes the pad and keeps the call screen.
		Device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, Device.top().findViewById(R.id.dtmfpad).getVisibility());

		int volume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		Device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void gsmCallHoldsAndEndsTheVoipCall() throws Exception {
		callEstablished();
		// A GSM call ringing holds the VoIP call, going idle resumes it, and answering it ends it.
		Device.phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(ShadowCkslibrary.held);
		Device.phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(ShadowCkslibrary.held);
		Device.phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		SignInTest.shows("Call Terminated");
	}

	@Test
	public void callAudioGoesToTheEngineAndIsPlayed() throws Exception {
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		callEstablished();
		assertTrue(Device.waitFor(() -> ShadowCkslibrary.framesSent > 10 && played.get() > 0));
		// 320 bytes is 160 16-bit samples.
		assertEquals(320, ShadowCkslibrary.lastFrameLength);
		MediaLauncher media = Receiver.mManager.mMediaLauncher;
		media.stopMedia();
		// Restarted at once: the old sender must leave its loop, so after 200 ms only one
		// RtpStreamSender thread remains.
		media.startMedia(2);
		Thread.sleep(200);
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("RtpStreamSender")).count());
		Device.click(R.id.button_end_call);
		SignInTest.shows("Call Terminated");
		Thread.sleep(100);
		// Counts taken after the call ends must stay the same, proving that sending and playing
		// both stopped.
		int sent = ShadowCkslibrary.framesSent, heard = played.get();
		Thread.sleep(200);
		assertEquals(sent, ShadowCkslibrary.framesSent);
		assertEquals(heard, played.get());
	}
}
