/*
 * Holds app-wide constants, most of them short string key names, plus two helpers that read the
 * default SharedPreferences. isSettingsSaved uses APP_SETTINGS as a key, and
 * pushUpdateNotification compares the version stored under DIALER_VERSION_UPDATE with a given one.
 * Neither helper writes to preferences. Whatever records a notified version must store it under
 * that same key for the comparison to work.
 */
package com.ralverel.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DialerSettings {
		public static final boolean IS_PLATINUM_DIALER = true;
		
		/**
		 * Used by isSettingsSaved as the key of a boolean preference.
		 */
		public static String APP_SETTINGS = "noprofile";
		public static String APP_ON = "on";
		public static final String DIALER_VERSION = "dialerversion";
		/**
		 * Key of the last version a notification was sent for, read by pushUpdateNotification.
		 */
		public static final String DIALER_VERSION_UPDATE = "lastdialerversionupdate";
	
		public static String SERVER_1 = "server1";
		public static String SERVER_2 = "server2";
		
		public static String DIALER_USE_BALANCE_SERVER = "bUseBalanceServer";
		public static boolean DEFAULT_DIALER_USE_BALANCE_SERVER = false;
		public static String DIALER_BALANCE_URL = "dialerbalanceurl";
		public static String DEFAULT_DIALER_BALANCE_URL = null;
		
		public static final int PLATINUM_OPCODE = 800107;
		
		public static String SIP_SERVER_IP = "sipserverip";
		public static String SIP_SERVER_PORT = "sipserverport";
		public static String ENCRYPTION_KEY = "encryptkey";
		public static String VPN_RTP_PORT = "vpnrtpport";
		public static String VPN_HANDSHAKE_PORT = "vpnhandshakeport";
		public static String VPN_RTP_BUNDLE_SIZE = "rtpbundlesize";
		
		public static String LAST_AUTHENTICATION_TIME = "authtime";
		
		public static String BALANCE_IP = "balanceip";
		
		public static String PTIME = "ptime";
		public static String LOCAL_IP = "localip";
		public static String LOCAL_PORT = "localport";
		public static String LOCAL_RTP_PORT = "localrtpport";
		public static String VPN_IP = "vpnip";
		public static String BALANCE_PORT = "balanceport";
		
		public static String PREF_USERNAME = "username";
		public static String PREF_PASSWORD ="password";
		public static String PREF_OPCODE = "opcode";
		public static String PREF_PHONENO = "phoneno";
		public static String PREF_ECHO_CANCEL = "echooption2";
		public static String PREF_AUDIO_MODE = "audiooption";
		public static String PREF_CACHE_OPCODE = "cacheopcode";
	
		public static int DIALER_ID = 22;
		public static String DIALER_NAME = "dialername";
		public static String DIALER_FOOTER = "dialerfooter";
		public static String DIALER_IVR = "dialerivr";
		public static String DIALER_OPCODE_EDITABLE = "dialeropcodeedit";
		
		public static boolean DEFAULT_DIALER_OPCODE_EDITABLE = false;
		public static boolean DEFAULT_ECHO_OPTION = false;
		public static boolean DEFAULT_AUDIO_OPTION = true;
		
		/**
		 * Returns false when the APP_SETTINGS key has never been written, because false is the
		 * default passed to getBoolean.
		 */
		public static boolean isSettingsSaved(Context context){
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPref.getBoolean(APP_SETTINGS, false);
		}
		
		/**
		 * Returns true when no version has been recorded (null or empty) or when the recorded one
		 * differs from latestDialerVersion, ignoring case. For example, stored "V2.1" against
		 * latest "v2.1" gives false, and stored "2.0" against "2.1" gives true.
		 */
		public static boolean pushUpdateNotification(Context context,String latestDialerVersion){
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			String lastNotifiedVersion = sharedPref.getString(DIALER_VERSION_UPDATE,null);
			if(lastNotifiedVersion==null||lastNotifiedVersion.isEmpty()){
				//null means user hadn't get any notification before, send a new push notification!
				return true;
			}else{
				//not null means user has been notified before
				lastNotifiedVersion = lastNotifiedVersion.toLowerCase();
				// This is reached only when a version is stored, and here latestDialerVersion must
				// be non-null or toLowerCase throws NullPointerException.
				latestDialerVersion = latestDialerVersion.toLowerCase();
				boolean notify = !(lastNotifiedVersion.equalsIgnoreCase(latestDialerVersion));
				return notify;
			}
		}
}
