/*
 * Reacts to system broadcasts for connectivity, cellular call state and Bluetooth SCO audio,
 * sharing one context and StateManager through static fields. manager() creates the StateManager
 * and starts CksTabService; unregister() stops the service, disconnects and clears both.
 * Connectivity changes call connect or connectionLost on the manager, and while
 * StateManager.mInCall is set, a ringing, idle or off-hook phone holds, resumes or cancels the
 * native call.
 */
package com.ralverel.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralverel.dialer.ckslib.CksNativeLibrary;

public class Receiver extends BroadcastReceiver {
	
	static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
	static final String ACTION_DATA_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
	static final String ACTION_SCO_AUDIO_STATE_CHANGED = "android.media.SCO_AUDIO_STATE_CHANGED";
    static final String EXTRA_SCO_AUDIO_STATE = "android.media.extra.SCO_AUDIO_STATE";
	
	public static Context mContext = null;
	public static StateManager mManager = null;
	
	public static boolean mNoConnection = true;
	public static int mBtooth = -1;
	
	public static synchronized StateManager manager(Context context){
		// A receiver-restricted context only fills an empty slot and never replaces a stored
		// context, while any other context always replaces it.
		if(mContext == null || !context.getClass().getName().contains("ReceiverRestrictedContext")){
			mContext = context;
		}
		if(mManager == null){
			mManager = new StateManager();
		}
		context.startService(new Intent(context, CksTabService.class));
		return mManager;
	}
	
	public static synchronized void unregister(){
		if(mContext != null){
			mContext.stopService(new Intent(mContext, CksTabService.class));
			mManager.disconnect();
			
			mManager = null;
			mContext = null;
			
			mNoConnection = false;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mNoConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// Reconnects only when a network is present, a manager exists and no call is active; a
			// lost network with a manager reports connectionLost.
			if(!mNoConnection && mManager != null && !StateManager.mInCall)	mManager.connect();
			else if(mNoConnection && mManager != null) mManager.connectionLost();
		}else if(action.equals(ACTION_DATA_STATE_CHANGED)) {
			// data state changes are ignored
		}else if (action.equals(ACTION_PHONE_STATE_CHANGED)) {
			// Skips the intent when its boolean extra keyed by the app_name string is true.
			if(!intent.getBooleanExtra(context.getString(R.string.app_name), false)){
				String phnState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
	       
				if (phnState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					if(StateManager.mInCall){
						CksNativeLibrary.getInstance().SetHold(true);
					}
				}else if (phnState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					if(StateManager.mInCall){
						CksNativeLibrary.getInstance().SetHold(false);
					}
				}else if (phnState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					if(StateManager.mInCall){
						// The phone going off-hook during an active call cancels it rather than
						// holding it.
						CksNativeLibrary.getInstance().CancelCall();
					}
				}
			}
		}else if(intent.getAction().equals(ACTION_SCO_AUDIO_STATE_CHANGED)){
			  mBtooth = intent.getIntExtra(EXTRA_SCO_AUDIO_STATE, -1);
			  switch(mBtooth){
				default:
					break;
			  }
		 }
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no default network exists, so that case yields
	    // false.
	    return netInfo != null && netInfo.isConnected();
	}
}
