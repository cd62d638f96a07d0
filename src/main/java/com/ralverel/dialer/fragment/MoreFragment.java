/*
 * Shows a menu of image buttons for reconnecting, calling a configured IVR number and opening the
 * about screen. Each button reports to onClick, which switches on the clicked view's id.
 */
package com.ralverel.dialer.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralverel.dialer.AboutActivity;
import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Main;
import com.ralverel.dialer.R;
import com.ralverel.dialer.Receiver;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private ImageButton reconnctButton;
	private ImageButton ivrButton;
	private ImageButton vasButton;
	private ImageButton aboutButton;
	
	public MoreFragment () {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		return inflater.inflate (R.layout.more_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);

		setRetainInstance (true);
		setupFragment ();
	}
	
	private void setupFragment () {
		reconnctButton = (ImageButton)getView ().findViewById (R.id.more_reconnect);
		ivrButton = (ImageButton)getView ().findViewById (R.id.more_ivr);
		vasButton = (ImageButton)getView ().findViewById (R.id.more_vas);
		aboutButton = (ImageButton)getView ().findViewById (R.id.more_about);

		reconnctButton.setOnClickListener (this);
		ivrButton.setOnClickListener (this);
		vasButton.setOnClickListener (this);
		aboutButton.setOnClickListener (this);
	}

	@Override
	public void onClick (View view) {
		switch (view.getId()) {
			case R.id.more_reconnect:
				// Starts a reconnect, then leaves this screen via the activity's back handling.
				Receiver.manager (Main.mApplicationContext).connect();
				onExit ();
				break;
			case R.id.more_ivr:
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (Main.mApplicationContext);
				String ivr = settings.getString (DialerSettings.DIALER_IVR, "");
				// No call is placed when the DIALER_IVR preference is unset or empty.
				if (!ivr.equals ("")) {
					Receiver.manager (Main.mApplicationContext).callTo ("IVR", ivr);
				}
				break;
			case R.id.more_about:
				Intent intent = new Intent ();
				intent.setClass (Main.mApplicationContext, AboutActivity.class);
				startActivity (intent);
				break;
		}
	}
	
	private void onExit () {
		((Main)getActivity()).onBackPressed ();
	}

}
