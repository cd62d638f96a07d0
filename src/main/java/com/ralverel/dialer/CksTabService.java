/*
 * Background service that, on creation, registers a Receiver for connectivity, data-state and
 * phone-state broadcasts and takes a partial wake lock and a high-performance Wi-Fi lock.
 * onDestroy undoes both. mRunning is cleared in onCreate and set only in onStartCommand, which
 * returns START_STICKY so the system restarts the service if it is killed.
 */
package com.ralverel.dialer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class CksTabService extends Service {

	PowerManager.WakeLock pwl;
	WifiManager.WifiLock wwl;
	Receiver m_receiver;
	NotificationManager mNM;
	public static boolean mRunning = false;
	  @Override  
	  public void onDestroy() {
		    super.onDestroy();
		    if(m_receiver!=null){
			    unregisterReceiver(m_receiver);
			    m_receiver=null;
			    mRunning = false;
		    }
		    if(pwl!=null && wwl!=null){
			    pwl.release();
			    wwl.release();
		    }
	  }
		@Override
		public void onCreate() {
			super.onCreate();
			mRunning = false;
			// Receiver.mContext is shared static state; the service fills it only when empty and
			// then uses it to reach the system services below.
			if (Receiver.mContext == null) Receiver.mContext = this;
			if (m_receiver==null){
			    IntentFilter intentfilter = new IntentFilter();
			    intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			    intentfilter.addAction("android.intent.action.ANY_DATA_STATE");
			    intentfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			    registerReceiver(m_receiver = new Receiver(), intentfilter);
				// The locks are created and acquired together, which is why onDestroy releases
				// them only when both are non-null.
				if (pwl == null && wwl == null){
					PowerManager pm = (PowerManager) Receiver.mContext.getSystemService(Context.POWER_SERVICE);
			        WifiManager wm = (WifiManager) Receiver.mContext.getSystemService(Context.WIFI_SERVICE);
			        pwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sipdroid.Receiver");
					pwl.acquire();
					wwl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Sipdroid.Receiver");
					wwl.acquire();
				}
		    }
		}

	@Override  
	  public int onStartCommand(Intent intent, int flags, int startId) {  
		mRunning = true;
	    return START_STICKY;  
	  }  
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
