/*
 * Drives login to the authentication server through the native library. start reads the
 * credentials, opcodes, last authentication time and saved server addresses from the default
 * SharedPreferences, hands them to CksNativeLibrary and connects. The library answers through
 * AuthResponseListener: new settings are written to preferences, cached ones are read back and
 * pushed into the library, and server addresses are kept for the next start. reAuthenticate and
 * authenticationTimeOut schedule a thread that waits two seconds, sets mReAuth and calls start
 * again. mReAuthThread and mReAuth are shared between start and that thread.
 */
package com.ralverel.dialer.auth;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Receiver;
import com.ralverel.dialer.ckslib.AuthResponseListener;
import com.ralverel.dialer.ckslib.CksLogger;
import com.ralverel.dialer.ckslib.CksNativeLibrary;
import com.ralverel.dialer.info.PhoneInformation;

public class AuthenticationManager implements AuthResponseListener {
	/**
	 * Opcode sent by the last start or connection thread run; usingNewAuthSettings stores it as
	 * the cached opcode, so it tags the settings it saves.
	 */
	private int mOpcode;
	private CksNativeLibrary mCksNative;
	/**
	 * One-shot flag: set by the re-authentication thread and cleared by the next start that reads
	 * it.
	 */
	private boolean mReAuth = false;

	public AuthenticationManager(CksNativeLibrary nativeLib) {
		mCksNative = nativeLib;
		mCksNative.addAuthResponseListener(this);
	}

	/**
	 * Used to start authentication process
	 */
	public synchronized void start() {

		// Cancels a pending re-authentication so it does not issue a second connect after this
		// one. When start is itself running on that thread, this only sets the current thread's
		// interrupt flag and drops the reference.
		if (mReAuthThread != null) {
			mReAuthThread.interrupt();
			mReAuthThread = null;
		}

		SharedPreferences preferences =
		         PreferenceManager.getDefaultSharedPreferences(Receiver.mContext);
		mOpcode = preferences.getInt(DialerSettings.PREF_OPCODE,0);
		int copcode = preferences.getInt(DialerSettings.PREF_CACHE_OPCODE, 0);
		long lastupdate = preferences.getLong(DialerSettings.LAST_AUTHENTICATION_TIME,0);
		
		// A re-authentication sends zeros in place of the cached opcode and last authentication
		// time. Clearing the flag limits this to one start.
		if(mReAuth){
			copcode = 0;
			lastupdate = 0;
			mReAuth = false;
		}

		String username = preferences.getString(DialerSettings.PREF_USERNAME, "");
		String password = preferences.getString(DialerSettings.PREF_PASSWORD, "");
		String phone = preferences.getString(DialerSettings.PREF_PHONENO, "");
		
		long server1 = preferences.getLong(DialerSettings.SERVER_1,0);
		long server2 = preferences.getLong(DialerSettings.SERVER_2,0);
		
		// Only the first two entries are sent, so getVersion must return at least two.
		int version[] = PhoneInformation.getVersion(Receiver.mContext);
		// Set login credentials
		mCksNative.setCredentials(DialerSettings.DIALER_ID,PhoneInformation.DIALER_TYPE,Build.VERSION.RELEASE,Build.MODEL,
                                  PhoneInformation.getIMEI(),
								  PhoneInformation.getCountryCode(), PhoneInformation.getOperatorCode(),
								  PhoneInformation.getCellId(), mOpcode,
								  username, password, phone,
								  copcode, lastupdate,
								  version[0],version[1]
								);
		mCksNative.setPlatinumOpcode(DialerSettings.PLATINUM_OPCODE);
		// Saved addresses are used only when both are non-zero; the preference default of 0 covers
		// the case where saveServerAddress has never run.
		if(server1 != 0 && server2 != 0){
			mCksNative.setServerSettings(server1,server2);
		}else{
			mCksNative.setServerSettings(0,0);
		}
	
		CksLogger.printDebug(mCksNative.getState(),"AuthenticationManager:Connect", "Connect");
		mCksNative.connectAuthServer();
	}
	
	/**
	 * Used to stop authentication
	 */
	public void stop(){
		// Only this call is made, so a pending re-authentication thread still calls start after
		// its delay.
		mCksNative.addAuthResponseListener(null);
	}

	@Override
	@Deprecated
	public void onReady() {

	}

	@Override
	public void usingNewAuthSettings(String strSipIp, int iSipPort,
			int iVpnIp, int iVpnPort,
			int iBalanceIp, int iBalancePort,
			boolean bQuickRegistration, boolean bUseVpn,
			boolean bAllowSipIncoming, boolean bUsePhoneNo,
			boolean bEnableOpcodeEdit, boolean bUseBalanceServer,
			String strBrandName, String strIvr,
			String strFooter, long iUpdateTime,
			int iMessageSize, byte[] strMessage) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Receiver.mContext).edit();
		
		// Records which opcode the settings saved below belong to; start sends it back as the
		// cached opcode.
		editor.putInt(DialerSettings.PREF_CACHE_OPCODE, mOpcode);

		editor.putString(DialerSettings.SIP_SERVER_IP, strSipIp);
		editor.putInt(DialerSettings.SIP_SERVER_PORT, iSipPort);

		editor.putInt(DialerSettings.VPN_IP, iVpnIp);
		editor.putInt(DialerSettings.VPN_HANDSHAKE_PORT, iVpnPort);

		editor.putBoolean(DialerSettings.DIALER_USE_BALANCE_SERVER, bUseBalanceServer);
		editor.putInt(DialerSettings.BALANCE_IP, iBalanceIp);
		editor.putInt(DialerSettings.BALANCE_PORT, iBalancePort);

		editor.putBoolean(DialerSettings.DIALER_OPCODE_EDITABLE, bEnableOpcodeEdit);

		editor.putString(DialerSettings.DIALER_NAME, strBrandName);
		editor.putString(DialerSettings.DIALER_IVR, strIvr);
		editor.putString(DialerSettings.DIALER_FOOTER, strFooter);

		// Becomes the lastupdate value that the next start sends.
		editor.putLong(DialerSettings.LAST_AUTHENTICATION_TIME, iUpdateTime);
		// commit writes synchronously, so the next start sees these values.
		editor.commit();
	}

	@Override
	public void UseCachedAuthSettings(String strMessage) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Receiver.mContext);

		// Reads back what usingNewAuthSettings stored, with "" and 0 when nothing has been saved
		// yet.
		String strSipIp = preferences.getString(DialerSettings.SIP_SERVER_IP, "");
		int iSipPort = preferences.getInt(DialerSettings.SIP_SERVER_PORT, 0);

		int iVpnIp = preferences.getInt(DialerSettings.VPN_IP, 0);
		int iVpnPort = preferences.getInt(DialerSettings.VPN_HANDSHAKE_PORT,
      0);

		int iBalanceIp = preferences.getInt(DialerSettings.BALANCE_IP, 0);
		int iBalancePort = preferences.getInt(DialerSettings.BALANCE_PORT,
                0);

		// The four flags are passed as fixed values rather than read from preferences.
		mCksNative.setCachedAttributes(strSipIp, iSipPort, iVpnIp, iVpnPort, iBalanceIp, iBalancePort, false, true, false, false);
	}
	@Override
	public void saveServerAddress(long lServerAddress1,long lServerAddress2) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Receiver.mContext).edit();
		// Read by the next start, which uses them only if both are non-zero.
		editor.putLong(DialerSettings.SERVER_1, lServerAddress1);
		editor.putLong(DialerSettings.SERVER_2, lServerAddress2);
		editor.commit();
	}


	private Thread mReAuthThread = null;

	@Override
	public void reAuthenticate() {
		createReAuthenticationTask();
	}

	@Override
	public void authenticationTimeOut() {
		createReAuthenticationTask();
	}
	
	/**
	 * Replaces any pending thread, so repeated reAuthenticate or timeout calls collapse into one
	 * start two seconds after the last call.
	 */
	public synchronized void createReAuthenticationTask(){
		if (mReAuthThread != null) {
			mReAuthThread.interrupt();
			mReAuthThread = null;
		}

		mReAuthThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// An interrupt during the sleep ends the thread without calling start.
				try {
					// Set before sleeping. If the sleep is interrupted, the flag stays true, so
					// whichever start runs next still sends zeroed cache fields.
					mReAuth = true;
					Thread.sleep(2000);
					start();
				} catch (Exception e) {
					
				}
			}
		});
		mReAuthThread.start();
	}
	
	/**
	 * Created with each instance but runs only if something calls start on it. It repeats start's
	 * work with dialer id 2 in place of DialerSettings.DIALER_ID, and it does not handle mReAuth.
	 */
	final Thread connectionThread = new Thread(new Runnable(){
		@Override
		public void run() {
			Thread.currentThread().setName(
					"ConnectionThread");

			SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(Receiver.mContext);
			mOpcode = prefs.getInt(
					DialerSettings.PREF_OPCODE, 0);
			int copcode = prefs.getInt(
					DialerSettings.PREF_CACHE_OPCODE, 0);
			String username = prefs.getString(
					DialerSettings.PREF_USERNAME, "");
			String password = prefs.getString(
					DialerSettings.PREF_PASSWORD, "");
			String phone = prefs.getString(
					DialerSettings.PREF_PHONENO, "");
			long lastupdate = prefs.getLong(
					DialerSettings.LAST_AUTHENTICATION_TIME, 0);

			long server1 = prefs.getLong(
					DialerSettings.SERVER_1, 0);
			long server2 = prefs.getLong(
					DialerSettings.SERVER_2, 0);
			
			if(server1 != 0 && server2 != 0){
				mCksNative.setServerSettings(server1,server2);
			}else{
				mCksNative.setServerSettings(0,0);
			}

			mCksNative.setPlatinumOpcode(DialerSettings.PLATINUM_OPCODE);

			int version[] = PhoneInformation.getVersion(Receiver.mContext);
			// Set login credentials
			mCksNative.setCredentials(2,PhoneInformation.DIALER_TYPE,Build.VERSION.RELEASE,Build.MODEL,
                                      PhoneInformation.getIMEI(),
									  PhoneInformation.getCountryCode(), PhoneInformation.getOperatorCode(),
									  PhoneInformation.getCellId(), mOpcode,
									  username, password, phone,
									  copcode, lastupdate,
									  version[0],version[1]
									);



			CksLogger.printDebug(mCksNative.getState(),
					"AuthenticationManager:Connect", "Connect");

			mCksNative.connectAuthServer();
			
		}
	});
}
