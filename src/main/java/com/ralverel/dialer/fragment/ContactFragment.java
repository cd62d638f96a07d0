/*
 * Inflates the contact tab's view and, once the activity exists, asks the hosting activity to open
 * the contact app. The cast means the fragment works only inside Main.
 */
package com.ralverel.dialer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverel.dialer.Main;
import com.ralverel.dialer.R;

/**
 * The Contact tab: opens the phone's contact picker each time the tab is shown.
 */
public class ContactFragment extends Fragment {

	public ContactFragment () {}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate (R.layout.contact_fragment, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		// Runs after the activity is created, so getActivity is set when the request is made.
		super.onActivityCreated (savedInstanceState);
		((Main)getActivity()).requestContactApp ();
	}
}
