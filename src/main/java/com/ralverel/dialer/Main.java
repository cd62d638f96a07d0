/*
 * Hosts the dialer's five-tab screen and its app-level chores. onCreate builds the tabs and starts
 * a background scrape of the store listing. The version string it finds comes back through the
 * handler and is compared with the installed version to show an update dialog or a toast. Tab
 * navigation depends on saved settings: until DialerSettings reports them saved, the host opens on
 * the settings tab with tab releases intercepted, and the back button moves between tabs or opens
 * an exit dialog. A picked contact is reduced to a name and digits and forwarded through Receiver.
 */
package com.ralverel.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.ralverel.dialer.ckslib.CksLogger;
import com.ralverel.dialer.ckslib.CksNativeLibrary;
import com.ralverel.dialer.fragment.CallogFragment;
import com.ralverel.dialer.fragment.ContactFragment;
import com.ralverel.dialer.fragment.DialerFragment;
import com.ralverel.dialer.fragment.MoreFragment;
import com.ralverel.dialer.fragment.SettingsFragment;
import com.ralverel.dialer.info.PhoneInformation;
import com.ralverel.dialer.view.MyFragmentTabHost;
import com.component.CkslibraryEnum;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class Main extends FragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * Public and static; set in onCreate and reset to null in onDestroy and when exit is
	 * confirmed, so any reader must handle null.
	 */
	public static Context mApplicationContext = null;
	private MyFragmentTabHost mTabHost;
	/**
	 * Message codes dispatched by handler; only APP_UPDATE carries a payload, the store version
	 * string in msg.obj.
	 */
	private static final int SPLASH_START = 0;
	private static final int SPLASH_STOP = 1;
	private static final int APP_UPDATE = 2;
	private static final int APP_LIB = 3;
	/**
	 * Timing base in milliseconds: splash() posts start at 500, native library load at 1000 and
	 * stop at 2000, and update results are delayed by this plus 500, i.e. 2500.
	 */
	private static final int SPLASH_SCREEN_OUT = 2 * 1000;
	private AlertDialog.Builder mExitAlertDialogBuilder;
	private AlertDialog.Builder mCacheClearAlertDialogBuilder;
	private AlertDialog.Builder mUpdateAlertDialogBuilder;
	private static final String TAB_SETTINGS = "Settings";
	private static final String TAB_DIALPAD = "Dialer";
	private static final String TAB_CALLLOG = "History";
	private static final String TAB_CONTACT = "Contact";
	private static final String TAB_MORE = "More";
	/**
	 * True while blockTabChange's touch listeners are installed; unblockTabChange clears them only
	 * when this is set.
	 */
	private boolean mTabBlocked = false;
	/**
	 * Index of the shown tab as numbered by getTabId, -1 until the first tab change; onBackPressed
	 * ignores back while it is -1.
	 */
	private int mCurrentTab = -1;
	/**
	 * Cleared in onPause so a late update result does not open a dialog on a paused activity.
	 */
	private boolean isActivityRunning = false;

	/**
	 * onPause removes the pending SPLASH_STOP, so onStart uses this flag to rebuild the tabs
	 * instead.
	 */
	private boolean isAnimationStarted = false;
	private Animation anim1 = null, anim2 = null;
	public static final int PICK_CONTACT = 88;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Defaults to an empty string when a message has no payload; the cast assumes any
			// payload is a String.
			String obj = "";
			if (msg.obj != null)
				obj = (String) msg.obj;
			switch (what) {

			case SPLASH_START:
				setContentView(R.layout.splash_layout);
				startAnimations();
				// The splash path starts its own version check besides the one in onCreate.
				new UpdateApplicationTask().execute();
				isAnimationStarted = true;
				break;
			case SPLASH_STOP:
				stopAnimations();
				isAnimationStarted = false;
				initTabHost();
				break;
			case APP_UPDATE:
				// The regex in onPostExecute guarantees at least two numeric parts, e.g. "3.12.1"
				// gives low 3 and up 12, and the trailing part is ignored.
				String array[] = obj.split("\\.");
				int low = Integer.parseInt(array[0]);
				int up = Integer.parseInt(array[1]);
				int[] current_major_minor = PhoneInformation.getVersion(Main.this);
				// Compares major first, then minor only on an equal major: installed 3.4 against
				// store 3.12 notifies, against 2.9 does not.
				if (low > current_major_minor[0]) {
					// pushUpdateNotification receives the store version string and chooses between
					// the dialog and a short toast.
					if (DialerSettings.pushUpdateNotification(mApplicationContext, obj)) {
						onUpdateAvailableDialog(obj);
					} else {
						Toast.makeText(mApplicationContext, "New Version Available!", Toast.LENGTH_SHORT).show();
					}
				} else if (low == current_major_minor[0]) {
					if (up > current_major_minor[1]) {
						if (DialerSettings.pushUpdateNotification(mApplicationContext, obj)) {
							onUpdateAvailableDialog(obj);
						} else {
							Toast.makeText(mApplicationContext, "New Version Available!", Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			case APP_LIB:
				CksNativeLibrary.getInstance();
				break;
			default:
				break;
			}
			// Drops any still-queued message with the same code, e.g. a second APP_UPDATE from the
			// other update task.
			super.removeMessages(what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set, which initTabHost does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mApplicationContext = getApplicationContext();
		isActivityRunning = true;
		// A launcher start on top of an existing task finishes at once, leaving the existing
		// screen in place.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		initTabHost();
		new UpdateApplicationTask().execute();
		PhoneInformation.checkVersionInfo(mApplicationContext);
	}

	@Override
	public void onStart() {
		super.onStart();
		isActivityRunning = true;
		// The splash was interrupted before SPLASH_STOP ran, so the tabs are built here.
		if (isAnimationStarted) {
			initTabHost();
			isAnimationStarted = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
		// Removes every pending message, including splash steps and a delayed APP_UPDATE, so none
		// runs while paused.
		handler.removeCallbacksAndMessages(null);
		stopAnimations();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mApplicationContext = null;
	}

	private void initTabHost() {
		// Replaces the whole content view, so each call discards the splash layout and rebuilds
		// all five tabs.
		setContentView(R.layout.main);
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tabs are added in the order getTabId numbers them: history 0, settings 1, dialer 2,
		// contact 3, more 4.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CALLLOG).setIndicator(new CustomTabIndicator(this, R.drawable.tab_history)), CallogFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTINGS).setIndicator(new CustomTabIndicator(this, R.drawable.tab_setting)), SettingsFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_DIALPAD).setIndicator(new CustomTabIndicator(this, R.drawable.tab_dialer)), DialerFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CONTACT).setIndicator(new CustomTabIndicator(this, R.drawable.tab_contact)), ContactFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MORE).setIndicator(new CustomTabIndicator(this, R.drawable.tab_more)), MoreFragment.class, null);
		// Registered before setCurrentTab so the initial selection can update mCurrentTab.
		mTabHost.setOnTabChangedListener(this);
		// Unsaved settings lock the user on the settings tab; otherwise the dialer opens.
		if (!DialerSettings.isSettingsSaved(this)) {
			blockTabChange();
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(2);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		mCurrentTab = getTabId(tabId);
	}

	/**
	 * TabHost - Changing Behaviour
	 *
	 */
	public void blockTabChange() {
		if (mTabHost != null) {
			final TabWidget tabWidget = mTabHost.getTabWidget();
			mTabBlocked = true;
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				tabWidget.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the release is consumed, and only while settings are unsaved; once
						// they are saved, touches pass even before unblockTabChange runs.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!DialerSettings.isSettingsSaved(Main.this))
								return true;
						}
						return false;
					}
				});
			}
		}
	}

	public void unblockTabChange() {
		if (mTabHost != null && mTabBlocked) {
			final TabWidget tabWidget = mTabHost.getTabWidget();
			mTabBlocked = false;
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				tabWidget.getChildAt(i).setOnTouchListener(null);
			}
		}
	}

	public int getTabId(String tab) {
		// Maps a tab tag to its index, e.g. "Contact" gives 3; an unknown tag gives -1.
		int i = tab.equals(TAB_CALLLOG) ? 0 : tab.equals(TAB_SETTINGS) ? 1 : tab.equals(TAB_DIALPAD) ? 2 : tab.equals(TAB_CONTACT) ? 3
				: tab.equals(TAB_MORE) ? 4 : -1;
		return i;
	}

	@Override
	public void onBackPressed() {
		// The superclass handler is never called, so back never finishes the activity directly;
		// exit goes through onExitDialog.
		if (mTabHost != null && mCurrentTab != -1) {
			if (mCurrentTab == 2) {
				onExitDialog();
			} else if (mCurrentTab == 1) {
				// Leaving settings is allowed only after they are saved, and the touch lock is
				// lifted first.
				if (DialerSettings.isSettingsSaved(this)) {
					unblockTabChange();
					mTabHost.setCurrentTab(2);
				} else {
					onExitDialog();
				}
			} else {
				// Every other tab returns to the dialer.
				mTabHost.setCurrentTab(2);
			}
		}
	}

	private class CustomTabIndicator extends LinearLayout {
		public CustomTabIndicator(Context context, int icon) {
			super(context);
			// Inflates with this layout as parent, so the icon view is found among the attached
			// children.
			View v = LayoutInflater.from(context).inflate(R.layout.tab_indicator_layout, this);
			ImageView iv = (ImageView) v.findViewById(R.id.tab_icon);
			iv.setImageResource(icon);
		}
	}

	private void initSplash() {
		// On failure the fields stay null, which makes startAnimations and stopAnimations do
		// nothing.
		try {
			anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha);
			anim2 = AnimationUtils.loadAnimation(this, R.anim.translate);
		} catch (Exception ex) {
		}
	}

	private void splash() {
		initSplash();
		Message message1 = Message.obtain();
		message1.what = SPLASH_START;
		// Queues start at 500 ms, the native library load at 1000 ms and the stop at 2000 ms on
		// the same handler.
		handler.sendMessageDelayed(message1, SPLASH_SCREEN_OUT / 4);
		Message message2 = Message.obtain();
		message2.what = APP_LIB;
		handler.sendMessageDelayed(message2, SPLASH_SCREEN_OUT / 2);
		Message message3 = Message.obtain();
		message3.what = SPLASH_STOP;
		handler.sendMessageDelayed(message3, SPLASH_SCREEN_OUT);
	}

	private void startAnimations() {
		// Skipped unless initSplash loaded both animations.
		if (anim1 != null && anim2 != null) {
			LinearLayout l = (LinearLayout) findViewById(R.id.splashLayout);
			l.clearAnimation();
			l.startAnimation(anim1);

			l = (LinearLayout) findViewById(R.id.splashObj);
			l.clearAnimation();
			l.startAnimation(anim2);
		}
	}

	private void stopAnimations() {
		if (anim1 != null && anim2 != null) {
			LinearLayout l = (LinearLayout) findViewById(R.id.splashLayout);
			if (l != null)
				l.clearAnimation();
			l = (LinearLayout) findViewById(R.id.splashObj);
			if (l != null)
				l.clearAnimation();
			// Nulling them means a later startAnimations does nothing until initSplash loads them
			// again.
			anim1 = null;
			anim2 = null;
		}
	}

	public void requestContactApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			// The result comes back to onActivityResult under PICK_CONTACT; a failure to start the
			// picker is ignored.
			startActivityForResult(intent, PICK_CONTACT);
		} catch (Exception ex) {

		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				String[] proj = { Phone.NUMBER, Phone.DISPLAY_NAME };
				Cursor cursor = getContentResolver().query(contactData, proj, null, null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Only the first row is read; the number is then stripped to digits, so
						// "+1 (555) 123-4567" becomes "15551234567".
						int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
						String number = cursor.getString(phoneIndex);
						number = number.replaceAll("[^\\d]", ""); // Only
																	// Numbers
						int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
						String name = cursor.getString(nameIndex);
						// A refresh of 0 keeps sendContact from navigating; the onBackPressed
						// below runs once for every pick result, cancel included.
						sendContact(name, number, 0);
					}
				}
				if (cursor != null)
					cursor.close();
			}
			onBackPressed();
			break;
		}
	}

	public void sendContact(String name, String number, int refresh) {
		// Sends name and number joined by a hyphen, e.g. "Office-15551234567".
		Receiver.manager(Main.this).sendMsg(CkslibraryEnum.JContact, name + "-" + number);
		// Callers passing a positive refresh also get the back navigation of onBackPressed.
		if (refresh > 0) {
			onBackPressed();
		}
	}

	public void onExitDialog() {
		mExitAlertDialogBuilder = new AlertDialog.Builder(this).setMessage("Want to exit?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes unregisters the receiver and clears the log before finishing, then
						// drops the static context.
						Receiver.unregister();
						CksLogger.clearLog();
						Main.this.finish();
						isActivityRunning = false;
						mApplicationContext = null;
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mExitAlertDialogBuilder.create().show();
	}

	public void onCacheClear() {
		// Cancelable, with no negative button; only Ok triggers clearCache.
		mCacheClearAlertDialogBuilder = new AlertDialog.Builder(Main.this).setMessage("Want to clear data?").setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearCache();
					}
				});
		mCacheClearAlertDialogBuilder.create().show();
	}

	public void onUpdateAvailableDialog(final String version) {
		// Skipped while paused, so the update prompt is shown only to a running activity.
		if (isActivityRunning) {
			mUpdateAlertDialogBuilder = new AlertDialog.Builder(this).setTitle("New Update Available")
					.setMessage("A new version of " + getString(R.string.app_name) + " is available. Version Code " + version).setCancelable(false)
					.setPositiveButton("Download", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String appPackageName = getPackageName();
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (Exception ex) {
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel stores the declined version under
							// DialerSettings.DIALER_VERSION_UPDATE in the default preferences.
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext);
							SharedPreferences.Editor e = sp.edit();
							e.putString(DialerSettings.DIALER_VERSION_UPDATE, version);
							e.commit();
							dialog.cancel();
						}
					});
			mUpdateAlertDialogBuilder.create().show();
		}
	}

	private void clearCache() {
		try {
			Runtime runtime = Runtime.getRuntime();
			// Runs the package manager clear command for this app's own package, which removes its
			// data; a failure is only printed.
			runtime.exec("pm clear " + getPackageName().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class UpdateApplicationTask extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			final String packageName = getPackageName().trim();
			String result = null;
			try {
				final String gplink = "https://play.google.com/store/apps/details?id=" + packageName;
				// Runs on the background thread, since it fetches the store page over the network.
				org.jsoup.nodes.Document doc = Jsoup.connect(gplink).get();
				Elements versionElements = doc.select("[itemprop=softwareVersion]");
				// Takes the text of the first softwareVersion element; a missing element or any
				// network or parse error leaves result null.
				result = versionElements.first().text();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// Accepts "3.12" or "3.12.1" but not text like "Varies"; capping each part at nine
			// digits keeps the later parseInt within int range.
			if (result != null && result.matches("\\d{1,9}\\.\\d{1,9}(\\..*)?")) {
				Message m = Message.obtain();
				m.what = APP_UPDATE;
				m.obj = result;
				// Delivered after 2500 ms, past the splash stop, for the handler's version
				// comparison.
				handler.sendMessageDelayed(m, SPLASH_SCREEN_OUT + 500);
			}
		}

	}
}
