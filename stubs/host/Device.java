package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.component.CkslibraryEnum;
import com.ralverel.dialer.CksTabService;
import com.ralverel.dialer.IncallActivity;
import com.ralverel.dialer.Main;
import com.ralverel.dialer.Receiver;
import com.ralverel.dialer.StateManager;
import com.ralverel.dialer.ckslib.CksNativeLibrary;
import com.ralverel.dialer.media.RtpStreamReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app (Android's system side), for the launcher and the tests:
 * starts the app's process, launches its activities and its service when the app asks Android to,
 * keeps the activity stack (IncallActivity is single-task), sets the ring and call volumes and the ringtone, sends the system's sticky connectivity
 * broadcast, gives the microphone (a 440 Hz tone, in real time), the contacts (host.ContactsStandIn)
 * and the web (host.WebStandIn), and reads what the screen shows.
 * Intents for other apps (contact picker, store, contacts editor) are kept in {@link #outside}.
 */
public class Device {
	public static final List<Intent> outside = new ArrayList<Intent>();
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static ServiceController<CksTabService> service;
	private static Application process;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as its launcher icon does, in a new process, with the network up */
	public static Main launch() throws Exception {
		WebStandIn.start();
		shutdown();
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			double phase;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i + 1 < offset + size; i += 2, phase += 2 * Math.PI * 440 / 8000) {
					short s = (short) (8000 * Math.sin(phase));
					data[i] = (byte) s;
					data[i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		File link = new File("target/data/" + app().getPackageName());
		link.getParentFile().mkdirs();
		link.delete();
		Files.createSymbolicLink(link.toPath(), app().getDataDir().toPath());
		if (app().registerReceiver(null, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) == null)
			network(true);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(intent);
		pump();
		return (Main) stack.get(0).get();
	}

	static void newPhone() {
		if (process != app()) {
			// a new test: what the last one left belongs to another phone
			stack.clear();
			service = null;
			process = app();
			System.clearProperty("operator.data");
			WebStandIn.publishedVersion = null;
			ContactsStandIn.clear();
		}
	}

	/** The app's process ends: its activities and service go, and its static state with them */
	public static void shutdown() {
		newPhone();
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).pause().stop().destroy();
		stack.clear();
		if (service != null)
			service.destroy();
		service = null;
		outside.clear();
		pump();
		newProcess();
	}

	/** Android ends the app's process at once, as pm clear does: no callbacks run */
	public static void kill() {
		shadowOf(app()).clearRegisteredReceivers();
		stack.clear();
		service = null;
		newProcess();
	}

	private static void newProcess() {
		Receiver.mContext = null;
		Receiver.mManager = null;
		Receiver.mNoConnection = true;
		Receiver.mBtooth = -1;
		StateManager.mCksLibrary = null;
		StateManager.mState = CkslibraryEnum.EAccessPoint;
		StateManager.mStateInfo = "";
		StateManager.mInCall = StateManager.mIncoming = false;
		StateManager.mBalance = "";
		StateManager.mCallInfo = null;
		StateManager.oRingtone = null;
		Main.mApplicationContext = null;
		CksTabService.mRunning = false;
		IncallActivity.mSpeakerOn = IncallActivity.mBtoothOn = false;
		RtpStreamReceiver.timeout = 0;
		ReflectionHelpers.setStaticField(CksNativeLibrary.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(), "android.app.ContextImpl"),
				"sSharedPrefsCache", null);
		ShadowCkslibrary.reset();
	}

	/** The operator changes its data: a run's own copy of stubs/operator.properties */
	public static void operator(String key, String value) throws Exception {
		newPhone();
		Properties op = ShadowCkslibrary.operator();
		if (System.getProperty("operator.data") == null) {
			File copy = File.createTempFile("operator", ".properties");
			copy.deleteOnExit();
			System.setProperty("operator.data", copy.getPath());
		}
		op.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(System.getProperty("operator.data"))) {
			op.store(out, "operator data of this run");
		}
	}

	/** A version of the app is published to the store (null: none) */
	public static void publish(String version) {
		newPhone();
		WebStandIn.publishedVersion = version;
	}

	/** The network comes up or goes down: Android's sticky connectivity broadcast */
	public static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
		app().sendStickyBroadcast(intent);
		pump();
	}

	/** The phone's own call changes state (TelephonyManager.EXTRA_STATE_*): Android's phone-state broadcast */
	public static void phone(String state) {
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		pump();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs what is due on the main thread, and what the app asked Android for */
	public static void pump() {
		ShadowApplication shadowApp = shadowOf(app());
		for (boolean busy = true; busy;) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(CksTabService.class, intent).create();
				service.withIntent(intent).startCommand(0, 1);
				busy = true;
			}
			if (shadowApp.getNextStoppedService() != null && service != null) {
				service.destroy();
				service = null;
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				start(intent);
				busy = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i).pause().stop().destroy();
					if (wasTop && !stack.isEmpty())
						stack.get(stack.size() - 1).restart().resume().visible();
					busy = true;
				}
			}
		}
	}

	private static void start(Intent intent) {
		if (intent.getComponent() == null) {
			outside.add(intent);
			return;
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() instanceof IncallActivity && intent.getComponent().getClassName().equals(IncallActivity.class.getName())) {
				if (c == top) {
					c.pause().newIntent(intent).resume();
				} else {
					top.pause().stop();
					stack.remove(c);
					stack.add(c);
					c.newIntent(intent).restart().resume().visible();
				}
				return;
			}
		}
		if (top != null)
			top.pause();
		Class<? extends Activity> clss = ReflectionHelpers.loadClass(Device.class.getClassLoader(), intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(clss, intent);
		stack.add(c);
		c.setup();
		if (top != null)
			top.stop();
	}

	/** Waits, in the app's time and in real time, until the condition holds; false after 20 s */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}

	/** Lets ms of the app's time pass */
	public static void pass(long ms) {
		for (long t = 0; t < ms; t += 100) {
			pump();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		pump();
	}

	/** Taps the view as a finger does: down, then up */
	public static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		pump();
	}

	/** Types into the field, which takes the focus */
	public static void type(int id, String text) {
		TextView field = top().findViewById(id);
		field.requestFocus();
		shadowOf(top()).setCurrentFocus(field);
		field.setText(text);
	}

	public static void click(int id) {
		top().findViewById(id).performClick();
		pump();
	}

	/** Taps the tab of the tab bar with that index */
	public static void tab(int index) {
		touch(((TabHost) top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
	}

	/** The dialog on screen, or null */
	public static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Presses the button of the dialog on screen */
	public static void answer(int which) {
		dialog().getButton(which).performClick();
		pump();
	}

	/** What the screen shows: the texts of the visible views, a line each, then a dialog and the last toast; none when the app has closed */
	public static String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		if (a == null)
			return "[screen] none\n";
		sb.append("[screen] ").append(a.getClass().getSimpleName()).append('\n');
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		if (tabs != null)
			sb.append("[tab] ").append(tabs.getCurrentTabTag()).append('\n');
		texts(a.getWindow().getDecorView(), sb);
		if (dialog() != null) {
			sb.append("[dialog]\n");
			texts(dialog().getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (v instanceof EditText)
				sb.append("[").append(t.getHint() == null ? "field" : t.getHint()).append("] ").append(text).append('\n');
			else if (!text.isEmpty())
				sb.append(text).append('\n');
		} else if (v instanceof ImageView && v.getContentDescription() != null) {
			sb.append("[").append(v.getContentDescription()).append("]\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
