/*
 * Shows the stored call log in a list with three tabs (all, dialed, missed), plus an options menu
 * that deletes log entries by category. Choosing a tab through tabSelect recolors the three tab
 * headers and starts a CallLogTask. That task opens a DBAdapter, removes expired rows and loads
 * the matching list off the UI thread, then hands it to the shared CalllogAdapter. Menu choices
 * start a ClearCallLogTask, which deletes rows and then reselects the all tab so the list reloads.
 * Tapping a row passes its name and number to the hosting Main activity.
 */
package com.ralverel.dialer.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.dialer.Main;
import com.ralverel.dialer.R;
import com.ralverel.dialer.db.CallInformation;
import com.ralverel.dialer.db.CalllogAdapter;
import com.ralverel.dialer.db.DBAdapter;

import java.util.Vector;

/**
 * 
 * The Class CallogFragment handle all and dialed and missed Call logs and clear
 * the declared category.
 */
public class CallogFragment extends Fragment implements View.OnClickListener {

	/** The list adapter. */
	private CalllogAdapter listAdapter = null;

	/** The m list view. */
	private ListView mListView;

	/** The all, dialed and missed log tabs. */
	private LinearLayout allLog, dialedLog, missedLog;

	/** The all log text. */
	private TextView allLogText, dialedLogText, missedLogText;

	/** The all log state view. */
	private View allLogStateView, dialedLogStateView, missedLogStateView;

	/** The selected tab. */
	private int selectedTab = 0;

	/** The check for update first tab later. */
	private boolean check = false;

	/** The first menu id. */
	public static final int FIRST_MENU_ID = Menu.FIRST;

	/**
	 * Item ids start one past Menu.FIRST, so they run 2 to 5. ClearCallLogTask receives these same
	 * ids as its parameter, so changing one here also changes which delete it runs.
	 */
	public static final int CLEAR_ALL_LOG_MENU_ITEM = FIRST_MENU_ID + 1;
	public static final int CLEAR_DIALED_LOG_MENU_ITEM = FIRST_MENU_ID + 2;
	public static final int CLEAR_RECV_LOG_MENU_ITEM = FIRST_MENU_ID + 3;
	public static final int CLEAR_MISSED_LOG_MENU_ITEM = FIRST_MENU_ID + 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching to the container; its child views are looked up
		// later in onActivityCreated through getView().
		View v = inflater.inflate(R.layout.calllog_fragment, container, false);
		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps fields such as check and selectedTab across activity
		// recreation, and the check test below depends on that.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		mListView = (ListView) getView().findViewById(R.id.log_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView number = (TextView) view.findViewById(R.id.number);
				TextView name = (TextView) view.findViewById(R.id.line1);
				String num = number.getText().toString().trim();
				String nam = name.getText().toString().trim();
				// When a row has no separate name, its line1 text equals the number; the name is
				// blanked so Main receives an empty name rather than the number twice.
				if (nam.equals(num)) {
					nam = "";
				}
				((Main) getActivity()).sendContact(nam, num, 1);
			}
		});
		// The adapter starts with no data; CallLogTask later fills it through setCallInformation.
		listAdapter = new CalllogAdapter(getActivity(), null);
		mListView.setAdapter(listAdapter);
		allLog = (LinearLayout) getView().findViewById(R.id.allLog);
		dialedLog = (LinearLayout) getView().findViewById(R.id.dialedLog);
		missedLog = (LinearLayout) getView().findViewById(R.id.missedLog);

		allLogText = (TextView) getView().findViewById(R.id.callLogTitleAll);
		dialedLogText = (TextView) getView().findViewById(
				R.id.callLogTitleDialed);
		missedLogText = (TextView) getView().findViewById(
				R.id.callLogTitleMissed);

		allLogStateView = getView().findViewById(R.id.callLogStateAll);
		dialedLogStateView = getView().findViewById(R.id.callLogStateDialed);
		missedLogStateView = getView().findViewById(R.id.callLogStateMissed);

		allLog.setOnClickListener(this);
		dialedLog.setOnClickListener(this);
		missedLog.setOnClickListener(this);

		// On the first call this only sets the flag and loads nothing. On any later call, such as
		// when the retained fragment is attached to a new activity, it reloads the all tab.
		if (!check) {
			check = true;
		} else {
			tabSelect(0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.allLog:
			// Tapping the tab already shown does nothing, so no reload task is started for it.
			if (selectedTab != 0) {
				tabSelect(0);
			}
			break;
		case R.id.dialedLog:
			if (selectedTab != 1) {
				tabSelect(1);
			}
			break;
		case R.id.missedLog:
			if (selectedTab != 2) {
				tabSelect(2);
			}
			break;
		}
	}

	/**
	 * Tab select.
	 * 
	 * @param tab
	 *            the tab number type
	 */
	public void tabSelect(int tab) {
		// Recorded up front so onClick can skip reselecting the tab that is already shown.
		selectedTab = tab;
		// Each of the three tabs is visited once: the one equal to tab gets the selected colors
		// and starts its own CallLogTask with the same index, and the others get the unselected
		// colors. For example, tabSelect(1) highlights dialed, greys all and missed, and runs one
		// task with 1. A value outside 0 to 2 greys every header and starts no task.
		for (int i = 0; i < 3; i++) {
			if (tab == i) {
				int color = getResources().getColor(R.color.callog_selected);
				if (i == 0) {
					allLogText.setTextColor(color);
					allLogStateView.setBackgroundColor(color);
					new CallLogTask(getActivity()).execute(0);
				} else if (i == 1) {
					dialedLogText.setTextColor(color);
					dialedLogStateView.setBackgroundColor(color);
					new CallLogTask(getActivity()).execute(1);
				} else if (i == 2) {
					missedLogText.setTextColor(color);
					missedLogStateView.setBackgroundColor(color);
					new CallLogTask(getActivity()).execute(2);
				}
			} else {
				int color = getResources().getColor(R.color.callog_unselected);
				int colorText = getResources().getColor(
						R.color.callog_unselected_text);

				if (i == 0) {
					allLogText.setTextColor(colorText);
					allLogStateView.setBackgroundColor(color);
				} else if (i == 1) {
					dialedLogText.setTextColor(colorText);
					dialedLogStateView.setBackgroundColor(color);
				} else if (i == 2) {
					missedLogText.setTextColor(colorText);
					missedLogStateView.setBackgroundColor(color);
				}
			}
		}
	}

	/**
	 * The Class CallLogTask reads and update all, dialed and missed call logs
	 * from database according to the declared category.
	 */
	public class CallLogTask extends AsyncTask<Integer, Void, Vector<CallInformation>> {

		/** The context. */
		private Context mContext;

		/** The progress dialog. */
		private ProgressDialog mProgressDialog;

		/** The database adapter. */
		private DBAdapter mDBAdapter;

		/**
		 * Instantiates a new call log task.
		 * 
		 * @param context
		 *            the context
		 */
		public CallLogTask(Context context) {
			mContext = context;
			// The dialog is built on the given context and made non-cancelable, so it stays up
			// until onPostExecute cancels it.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setCancelable(false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
			// Opened on the UI thread before the background work and closed in onPostExecute, so
			// each task uses its own DBAdapter for exactly one run.
			mDBAdapter = new DBAdapter(mContext);
			mDBAdapter.open();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Vector<CallInformation> doInBackground(Integer... params) {
			Vector<CallInformation> mList = null;
			int callogType = params[0];
			/* Removed old call logs from table. */
			mDBAdapter.removeCallLogExpiredEntries();
			// The cases match the tab numbers passed by tabSelect; any other value leaves mList
			// null, and onPostExecute then keeps the list already shown.
			switch (callogType) {
			case 0: // all log
				mList = mDBAdapter.getCallList();
				break;
			case 1: // dialed
				mList = mDBAdapter.getDialCallList();
				break;
			case 2: // missed
				mList = mDBAdapter.getMissedCallList();
				break;
			}
			return mList;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Vector<CallInformation> list) {
			mProgressDialog.cancel();
			// The list is replaced only when a result arrived and the adapter exists, but the
			// database is closed in either case.
			if (list != null && listAdapter != null) {
				listAdapter.setCallInformation(list);
				listAdapter.notifyDataSetChanged();
			}
			mDBAdapter.close();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Each item uses one of the ids above, which onOptionsItemSelected maps back to a
		// ClearCallLogTask.
		menu.add(Menu.NONE, CLEAR_ALL_LOG_MENU_ITEM, Menu.NONE, "Clear All");
		menu.add(Menu.NONE, CLEAR_DIALED_LOG_MENU_ITEM, Menu.NONE,
				"Clear Dialed");
		menu.add(Menu.NONE, CLEAR_RECV_LOG_MENU_ITEM, Menu.NONE,
				"Clear Received");
		menu.add(Menu.NONE, CLEAR_MISSED_LOG_MENU_ITEM, Menu.NONE,
				"Clear Missed");
	}

	/**
	 * Deletes one category of call log rows in the background and then reloads the all tab. The
	 * Integer parameter is a menu item id; an unknown id deletes nothing but still triggers the
	 * reload.
	 */
	public class ClearCallLogTask extends AsyncTask<Integer, Void, Void> {
		private Context mContext;
		private DBAdapter mDBAdapter;

		public ClearCallLogTask(Context context) {
			mContext = context;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Opened before doInBackground runs and closed in onPostExecute once the delete has
			// finished.
			mDBAdapter = new DBAdapter(mContext);
			mDBAdapter.open();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int type = params[0];
			switch (type) {
			case CLEAR_ALL_LOG_MENU_ITEM: {
				mDBAdapter.removeAllCallLogEntries();
				break;
			}
			case CLEAR_DIALED_LOG_MENU_ITEM: {
				mDBAdapter.removeDialedCallLogEntries();
				break;
			}
			case CLEAR_RECV_LOG_MENU_ITEM: {
				mDBAdapter.removeReceivedCallLogEntries();
				break;
			}
			case CLEAR_MISSED_LOG_MENU_ITEM: {
				mDBAdapter.removeMissedCallLogEntries();
				break;
			}
			default: {
				break;
			}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDBAdapter.close();
			// The all tab is reloaded whichever tab was showing, so the list reflects the deletion
			// and selectedTab becomes 0.
			tabSelect(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false only for ids this fragment did not add, leaving those items to other
		// handlers.
		boolean retValue = true;
		switch (item.getItemId()) {
		case CLEAR_ALL_LOG_MENU_ITEM: {
			new ClearCallLogTask(getActivity())
					.execute(CLEAR_ALL_LOG_MENU_ITEM);
			break;
		}
		case CLEAR_DIALED_LOG_MENU_ITEM: {
			new ClearCallLogTask(getActivity()).execute(CLEAR_DIALED_LOG_MENU_ITEM);
			break;
		}
		case CLEAR_RECV_LOG_MENU_ITEM: {
			new ClearCallLogTask(getActivity()).execute(CLEAR_RECV_LOG_MENU_ITEM);
			break;
		}
		case CLEAR_MISSED_LOG_MENU_ITEM: {
			new ClearCallLogTask(getActivity()).execute(CLEAR_MISSED_LOG_MENU_ITEM);
			break;
		}
		default: {
			retValue = false;
		}
		}

		return retValue;
	}

}
