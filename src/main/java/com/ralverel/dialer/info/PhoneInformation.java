package com.ralverel.dialer.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Receiver;

public class PhoneInformation {

	public static final String DIALER_TYPE 		= "2";
	public static final String DIALER_VERSION 	= "3.0";

	/**
	 * gets CellId of Primary SIM
	 * 
	 * @return String CellId
	 */
	public static String getCellId() {
		// Non-GSM phones, a null location and any exception all leave -1, which becomes "0" below.
		int cellID = -1;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) Receiver.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			int phonetype = telephonyManager.getPhoneType();
			switch (phonetype) {
			case TelephonyManager.PHONE_TYPE_GSM:
				GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
				if (location != null) {
					cellID = location.getCid();
				}
				break;
			}
		} catch (Exception ex) {
		}
		// Both -1 and 0 are reported as "0".
		if (cellID == -1 || cellID == 0) {
			cellID = 0;
		}
		return cellID + "";
	}

	/**
	 * gets IMEI of Primary SIM
	 * 
	 * @return String IMEI
	 */
	public static String getIMEI() {
		String ident = null;
		try {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) Receiver.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			ident = telephonyManager.getDeviceId();
		} catch (Exception ex) {
		}if (ident == null) {
			ident = "0";
		}
		return ident;
	}

	/**
	 * gets MCC (country code) of the current network operator
	 * 
	 * @return String country code
	 */
	public static String getCountryCode() {
		String countrycode = "";
		try {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) Receiver.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			String networkOperator = telephonyManager.getNetworkOperator();
			if (networkOperator != null) {
				// The MCC is the first three characters, parsed to drop leading zeros, e.g.
				// "310260" gives "310". A null operator returns "", while a string shorter than
				// three or non-numeric gives "0".
				countrycode = "" + Integer.parseInt(networkOperator.substring(0, 3));
			}

		} catch (Exception ex) {
			countrycode = "0";
		}
		return countrycode;
	}

	/**
	 * gets MNC (Operator Code) of the current network operator
	 * 
	 * @return String Opearator Code
	 */
	public static String getOperatorCode() {
		String sOperatorCode = "";
		try {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) Receiver.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			if (networkOperator != null) {
				// The MNC is everything after the third character, leading zeros kept, e.g.
				// "310260" gives "260". A null operator returns "", while a string shorter than
				// three gives "0".
				sOperatorCode = "" + networkOperator.substring(3);
			}
		} catch (Exception ex) {
			sOperatorCode = "0";
		}
		return sOperatorCode;
	}

	/**
	 * Returns major and minor from the version name, e.g. "3.1.4" gives {3, 1}. A name with fewer
	 * than two numeric parts gives {0, 0}; both slots are reset so a half-parsed result never
	 * leaks.
	 */
	public static int[] getVersion(Context applicationcontext) {
		int[] vrsn = new int[2];
		try {
			String versionName;
			String[] build;
			versionName = applicationcontext.getPackageManager().getPackageInfo(applicationcontext.getPackageName(), 0).versionName;
			build = versionName.split("\\.");
			
			vrsn[0] = Integer.parseInt(build[0]);
			vrsn[1] = Integer.parseInt(build[1]);
		} catch (Exception ex) {
			vrsn[0] = 0;
			vrsn[1] = 0;
		}
		
		return vrsn;
	}

	/**
	 * checks for active network
	 * 
	 * @param context
	 * @return boolean true/false
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No default network gives null, which counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Run this only once when Dialer version number changes
	 */
	public static void checkVersionInfo(Context context) {
		// If the version name cannot be read, "2.0.0" is compared instead.
		String version = "2.0.0";
		String lastVersion = "";
		try{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
			lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(DialerSettings.DIALER_VERSION, "");
		} catch (Exception ex) {}
		
		// Compares against the stored name; any difference, including first run with nothing
		// stored, clears the opcode cache and last authentication time and records the current
		// version, so this runs once per change.
		if(!version.equals(lastVersion)) {
			//New Version, change cache values
			Log.e("New Version", "New Version Installed!! Changing Cache Settings...");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        editor.putInt(DialerSettings.PREF_CACHE_OPCODE, 0);
	        editor.putLong(DialerSettings.LAST_AUTHENTICATION_TIME, 0);
	        editor.putString(DialerSettings.DIALER_VERSION, version);
	        editor.commit();
		}
		
	}
	
}
