/*
 * Same two balance paths as BalanceManager, but each uses its own timer firing every 2 s. dispose
 * cancels both timers and resets the per-instance attempt counter. requestBalance starts each
 * cycle from that clean state, and each timer task disposes after two runs. A URL answer stops
 * polling and starts a thread that fetches the URL and passes only short responses on as the
 * balance.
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

public class BalanceManagerNew implements BalanceListener {
	private Timer mBalanceUrlTimer;
	private Timer mBalanceConTimer;
	private int mTimeout = 0;
	/**
	 * While false, println logs nothing.
	 */
	private boolean DEBUG = false;

	public BalanceManagerNew() {
	}

	public synchronized void requestBalance() {
		// Cancels both timers and resets the counter before the new cycle starts.
		dispose();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(Receiver.mContext);
		boolean using_balancesever = settings.getBoolean(
				DialerSettings.DIALER_USE_BALANCE_SERVER,
				DialerSettings.DEFAULT_DIALER_USE_BALANCE_SERVER);
		println("Using Balance Server: " + using_balancesever);
		if (using_balancesever) {
			mBalanceConTimer = new Timer();
			// Fires at 0 s and 2 s, then the task disposes the timer.
			mBalanceConTimer.scheduleAtFixedRate(new FetchBalance(), 0, 2000);
		} else {
			mBalanceUrlTimer = new Timer();
			mBalanceUrlTimer.scheduleAtFixedRate(new FetchBalanceUrl(), 0, 2000);
		}

	}
	
	public synchronized void dispose()
	{
		mTimeout = 0;
		if (mBalanceUrlTimer != null) {
			mBalanceUrlTimer.cancel();
			mBalanceUrlTimer.purge();
			mBalanceUrlTimer = null;
		}
		if (mBalanceConTimer != null) {
			mBalanceConTimer.cancel();
			mBalanceConTimer.purge();
			mBalanceConTimer = null;
		}
	}

	@Override
	public synchronized void onBalanceUrlResponse(String strBalanceUrl) {
		// Any answer stops URL polling at once, so no further requests go out.
		dispose();
		if (strBalanceUrl.matches("\\A\\p{ASCII}*\\z")) {
			println("Balance URL: "+strBalanceUrl);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Receiver.mContext);
			SharedPreferences.Editor ed = sharedPreferences.edit();
			ed.putString(DialerSettings.DIALER_BALANCE_URL,
					strBalanceUrl);
			ed.commit();
			new BalanceFetcherThread().start();
		} else {
			// dispose has just reset the counter, so this starts a new cycle of two URL requests.
			mBalanceUrlTimer = new Timer();
			mBalanceUrlTimer.scheduleAtFixedRate(new FetchBalanceUrl(), 0, 2000);
		}

	}

	/**
	 * Does nothing; the polling cycles already stop after two attempts.
	 */
	@Override
	public void onBalanceURLRequestTimeout() {

	}

	private class FetchBalance extends TimerTask {
		@Override
		public void run() {
			CksNativeLibrary.getInstance().ConnectBalanceServer();
			mTimeout += 1;
			println("Fetching Balance From BALANCE SERVER..");
			if (mTimeout >= 2) {
				// Runs on the timer thread; dispose cancels both timers and resets the counter.
				if (mBalanceConTimer != null)
					dispose();
			}
		}
	}

	private class FetchBalanceUrl extends TimerTask {
		@Override
		public void run() {
			CksNativeLibrary.getInstance().RequestBalanceUrl();
			mTimeout += 1;
			println("Fetching Balance From URL..");
			if (mTimeout >= 2) {
				// Same two-run limit as FetchBalance, applied to the URL timer.
				if (mBalanceUrlTimer != null)
					dispose();
			}
		}
	}

	private class BalanceFetcherThread extends Thread {
		public void run() {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(Receiver.mContext);
			String url = sharedPreferences.getString(
					DialerSettings.DIALER_BALANCE_URL,
					DialerSettings.DEFAULT_DIALER_BALANCE_URL);

			String username = sharedPreferences.getString(
					DialerSettings.PREF_USERNAME, "");
			// Needs the "<pin>" placeholder and a saved username; otherwise the thread ends
			// silently.
			if (url == null || !url.contains("<pin>") || username.equals("")) {
				return;
			}

			url = url.replace("<pin>", username);

			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);

				HttpResponse response = httpclient.execute(httpGet);
				String result = EntityUtils.toString(response.getEntity());
				
				// Responses of 20 characters or more are ignored. For example, "12.5" becomes
				// "12.50". A short body with no number is parsed as a whole and ends in the catch.
				if (result != null && result.length()<20) {
					Pattern pib = Pattern
							.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
					Matcher mr = pib.matcher(result);
					if (mr.find()) {
						result = mr.group();
					}

					double mBalance = Double.parseDouble(result);
					DecimalFormat f = new DecimalFormat("0.00");
					result = f.format(mBalance);
					println("Balance Parsed: "+result);
					CksNativeLibrary.getInstance().receivedBalance(result);
				}

			} catch (Exception e) {
				Log.e("BalanceFetcherFromURL", e.toString());
			}
		}
	}
	
	public void println(String msg) {
		if (DEBUG) {
			Log.d("BalanceManagerNew", msg);
		}

	}
}
