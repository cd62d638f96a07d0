/*
 * Gets the account balance by one of two paths, chosen by a preference. On the first, it
 * repeatedly asks the balance server through the native library. On the second, it asks the
 * library for a balance URL and then fetches that URL over HTTP. The library answers through
 * BalanceListener. A received URL is stored and starts a fetch thread, which reduces the response
 * to its first number, formats it to two decimals and passes it to receivedBalance.
 */
package com.ralverel.dialer.auth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Receiver;
import com.ralverel.dialer.ckslib.BalanceListener;
import com.ralverel.dialer.ckslib.CksNativeLibrary;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BalanceManager implements BalanceListener {

	/**
	 * Static, so all instances share this counter; the constructor resets it.
	 */
	private static int mTimeout = 0;
	private Timer mBalanceTimer;

	public BalanceManager() {
		mTimeout = 0;
	}

	public synchronized void reqBalance() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(Receiver.mContext);
		boolean using_balancesever = settings.getBoolean(
				DialerSettings.DIALER_USE_BALANCE_SERVER,
				DialerSettings.DEFAULT_DIALER_USE_BALANCE_SERVER);
		if (using_balancesever) {
			reqBalanceServer();
		} else {
			new BalanceTask(BalanceTask.REQ_BALANCE_URL).start();
		}
	}

	private synchronized void reqBalanceServer() {
		disposeBalanceServerRequest();
		mBalanceTimer = new Timer();
		// Runs at once and then every 3 s. With mTimeout at 0, the task disposes the timer after
		// its second run, so one call sends two server requests, at 0 s and 3 s.
		mBalanceTimer.scheduleAtFixedRate(newBalanceTask(), 0, 3000);
	}

	public synchronized void disposeBalanceServerRequest() {
		if (mBalanceTimer != null) {
			mBalanceTimer.cancel();
			mBalanceTimer.purge();
			mBalanceTimer = null;
			mTimeout = 0;
		}
	}

	@Override
	public void onBalanceUrlResponse(String strBalanceUrl) {
		// Accepts the URL only if every character is ASCII; any other answer triggers a fresh URL
		// request.
		if (strBalanceUrl.matches("\\A\\p{ASCII}*\\z")) {
			Log.e("Balance URL", strBalanceUrl);
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(Receiver.mContext);
			SharedPreferences.Editor ed = sharedPreferences.edit();
			ed.putString(DialerSettings.DIALER_BALANCE_URL, strBalanceUrl);
			ed.commit();
			new BalanceTask(BalanceTask.FETCH_BALANCE).start();
		} else {
			new BalanceTask(BalanceTask.REQ_BALANCE_URL).start();
		}
	}

	@Override
	public void onBalanceURLRequestTimeout() {
		// A URL timeout falls back to polling the balance server.
		reqBalanceServer();
	}

	// A TimerTask can only be scheduled once, so each request gets a fresh one
	private TimerTask newBalanceTask() {
		return new TimerTask() {
			@Override
			public void run() {
				Log.i("BalanceManager", "Requesting Balance Server..");
				CksNativeLibrary.getInstance().ConnectBalanceServer();
				mTimeout += 1;
				if (mTimeout >= 2) {
					if (mBalanceTimer != null)
						disposeBalanceServerRequest();
				}
			}
		};
	}

	private class BalanceTask extends Thread {

		public static final int REQ_BALANCE_URL = 0;
		public static final int FETCH_BALANCE = 1;
		/**
		 * Any other task type does nothing and leaves result null.
		 */
		private int taskType = -1;

		public BalanceTask(int t) {
			taskType = t;
		}

		public void run() {
			String result = null;
			switch (taskType) {
			case REQ_BALANCE_URL:
				// Only sends the request; the URL arrives later through onBalanceUrlResponse, so
				// result stays null and the parsing below is skipped.
				CksNativeLibrary.getInstance().RequestBalanceUrl();
				break;
			case FETCH_BALANCE:
				result = fetchBalance();
				break;
			}
			if(result != null){
				try{
					String strReText = result;
					// Takes the first number in the body, e.g. "Balance: 12.5" gives "12.5",
					// formatted as "12.50". With no match the whole text is parsed, and a failure
					// is only logged.
					Pattern pib = Pattern.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
					Matcher mr = pib.matcher(strReText);
					if(mr.find()){
						strReText = mr.group();
					}
					double mBalance = Double.parseDouble(strReText);
					DecimalFormat f = new DecimalFormat("0.00");
					result = f.format(mBalance);
					CksNativeLibrary.getInstance().receivedBalance(result);
				}catch(Exception e){
					Log.e("Balance Parse","Error");
				}
			}
		}

		public String fetchBalance() {
			String responseString = null;
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(Receiver.mContext);
			String url = sharedPreferences.getString(
					DialerSettings.DIALER_BALANCE_URL,
					DialerSettings.DEFAULT_DIALER_BALANCE_URL);

			String username = sharedPreferences.getString(DialerSettings.PREF_USERNAME, "");
			// The stored URL must contain the "<pin>" placeholder and a username must be saved;
			// otherwise no request is made and null is returned.
			if (url == null || !url.contains("<pin>") || username.equals("")) {
				return responseString;
			}

			// Replaces every "<pin>" occurrence with the username.
			url = url.replace("<pin>", username);

			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);

				HttpResponse response = httpclient.execute(httpGet);

				// Reads the body whatever the HTTP status is; exceptions leave the result null.
				responseString = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				Log.e("BalanceManager", "Balance fetch failed: " + e);
			}

			return responseString;
		}
	}
}
