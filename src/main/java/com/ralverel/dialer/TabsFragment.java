/*
 * Shows a five-tab bar inside a horizontally scrolling strip and switches the content fragment for
 * each tab. Each tab's fragment is created and added on first selection under the tab's tag, and
 * is attached on later selections; the Contact tab hands off to the activity instead.
 * onActivityCreated recovers retained fragments by tag, wires an arrow that jumps between the ends
 * of the strip, shows that arrow only when the strip overflows, and opens Settings with tab taps
 * blocked until settings are saved, otherwise Dialer.
 */
package com.ralverel.dialer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ralverel.dialer.fragment.CallogFragment;
import com.ralverel.dialer.fragment.ContactFragment;
import com.ralverel.dialer.fragment.DialerFragment;
import com.ralverel.dialer.fragment.MoreFragment;
import com.ralverel.dialer.fragment.SettingsFragment;
import com.ralverel.dialer.view.CustomHorizontalScrollView;

public class TabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	
	private static final String TAB_DIALPAD = "Dialer";
	private static final String TAB_CALLLOG = "History";
	private static final String TAB_SETTINGS = "Settings";
	private static final String TAB_CONTACT = "Contact";
	private static final String TAB_MORE = "More";
	private TabHost mTabHost;
	private View mRoot;
	/**
	 * An index in the order setupTabs adds the tabs: 0 History, 1 Settings, 2 Dialer, 3 Contact, 4
	 * More.
	 */
	private int mCurrentTab = 2;
	private CallogFragment history;
	private ContactFragment contact;
	private DialerFragment dialer;
	private SettingsFragment settings;
	private MoreFragment more;
	private ImageView moreImageView;
	/**
	 * Holds View.FOCUS_LEFT or View.FOCUS_RIGHT for the end the strip currently shows, so the
	 * arrow scrolls to the opposite end.
	 */
	private int scrollPosition;
	private CustomHorizontalScrollView scrollView;
	/**
	 * Updated together in onTabChanged; the previous tag is read only by detach.
	 */
	private String mCurrentFragment = "";
	private String mPreviousFragment = "";
	/**
	 * True only between blockTabChange and unblockTabChange; unblock does nothing while it is
	 * false.
	 */
	private boolean mTabBlocked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.tabs_fragment, null);

		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);

		setupTabs();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fragments are found again by the tags used in onTabChanged, so after recreation the
		// existing instances are attached rather than added a second time.
		setRetainInstance(true);

		FragmentManager fm = getFragmentManager();

		dialer = (DialerFragment) fm
				.findFragmentByTag(TAB_DIALPAD);
		history = (CallogFragment) fm
				.findFragmentByTag(TAB_CALLLOG);
		settings = (SettingsFragment) fm
				.findFragmentByTag(TAB_SETTINGS);
		
		contact = (ContactFragment)fm
				.findFragmentByTag(TAB_CONTACT);
		
		more = (MoreFragment)fm
				.findFragmentByTag(TAB_MORE);
		
		moreImageView = (ImageView)getView().findViewById(R.id.more);
		moreImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Jumps to the opposite end; the scroll listener then updates scrollPosition and
				// the arrow icon.
				if(scrollPosition == View.FOCUS_RIGHT){
					scrollView.fullScroll(View.FOCUS_LEFT);
				}
				else if(scrollPosition == View.FOCUS_LEFT){
					scrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}
		});
		
		// The strip starts at its left end.
		scrollPosition = View.FOCUS_LEFT;
		scrollView =(CustomHorizontalScrollView) getView().findViewById(R.id.tabScroll);
		scrollView.setOnScrollListener(new CustomHorizontalScrollView.onScrollListener() {
			
			@Override
			public void onScroll(int scrollPostion) {
				// 1: scrolled to the left end, 2: scrolled to the right end
				switch(scrollPostion){
				case 1 :{
					moreImageView.setImageResource(R.drawable.forward);
					scrollPosition = View.FOCUS_LEFT;
				}break;
				case 2 :{
					moreImageView.setImageResource(R.drawable.back);
					scrollPosition = View.FOCUS_RIGHT;
				}break;
				
				}
			}
		});
		final LinearLayout tabBarlayout = (LinearLayout)getView().findViewById(R.id.tab_bar);
		ViewTreeObserver vto = tabBarlayout.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @SuppressWarnings("deprecation")
			@Override 
		    public void onGlobalLayout() { 
		        // The listener is removed on the first layout, so the width check runs only once;
		        // the arrow is shown only when the content is wider than the bar.
		        tabBarlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		        int desiredWidth = tabBarlayout.getMeasuredWidth();
		        int actualWidth = scrollView.getChildAt(0).getWidth();
		        if(actualWidth >desiredWidth)
		        moreImageView.setVisibility(View.VISIBLE);
		        else
		        moreImageView.setVisibility(View.GONE);
		    } 
		});

		mTabHost.setOnTabChangedListener(this);

		
		// Until settings are saved, the Settings tab (index 1) is shown with taps blocked;
		// onTabChanged is also called directly with the matching tag.
		if (!DialerSettings.isSettingsSaved(getActivity())) {

			blockTabChange();
			mCurrentTab = 1;
			mTabHost.setCurrentTab(mCurrentTab);
			onTabChanged(TAB_SETTINGS);
		} else {

			mCurrentTab = 2;
			mTabHost.setCurrentTab(mCurrentTab);
			onTabChanged(TAB_DIALPAD);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setupTabs() {
		mTabHost.setup();

		// The order of these calls fixes the tab indexes used by mCurrentTab.
		mTabHost.addTab(newTab(TAB_CALLLOG, TAB_CALLLOG, R.id.tab_3, R.drawable.tab_history));
		mTabHost.addTab(newTab(TAB_SETTINGS, TAB_SETTINGS, R.id.tab_2, R.drawable.tab_setting));
		mTabHost.addTab(newTab(TAB_DIALPAD, TAB_DIALPAD, R.id.tab_1, R.drawable.tab_dialer));
		mTabHost.addTab(newTab(TAB_CONTACT,TAB_CONTACT, R.id.tab_4,R.drawable.tab_contact));
		mTabHost.addTab(newTab(TAB_MORE, TAB_MORE,R.id.tab_5,R.drawable.tab_more));
		
	}

	private TabHost.TabSpec newTab(String tag, String labelId, int tabContectId, int resId) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);

		// The indicator shows only an icon and no text label.
		tabSpec.setIndicator(new CustomTabIndicator(getActivity(), resId));
		tabSpec.setContent(tabContectId);

		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		mPreviousFragment = mCurrentFragment;
		mCurrentFragment = tabId;

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (tabId.equalsIgnoreCase(TAB_DIALPAD)) {
			if (dialer == null) {
				dialer = new DialerFragment();
				ft.add(R.id.tab_1, dialer, TAB_DIALPAD);
			} else {

				ft.attach(dialer);
				scrollView.fullScroll(View.FOCUS_LEFT);
			}
		} else if (tabId.equalsIgnoreCase(TAB_SETTINGS)) {
			if (settings == null) {
				settings = new SettingsFragment();
				ft.add(R.id.tab_2, settings, TAB_SETTINGS);
			} else {
				ft.attach(settings);
				scrollView.fullScroll(View.FOCUS_LEFT);
			}

		} else if (tabId.equalsIgnoreCase(TAB_CALLLOG)) {
			if (history == null) {
				history = new CallogFragment();
				ft.add(R.id.tab_3, history, TAB_CALLLOG);
			} else {

				ft.attach(history);
				scrollView.fullScroll(View.FOCUS_LEFT);

			}

		} else if(tabId.equalsIgnoreCase(TAB_CONTACT)) {
			((Main)getActivity()).requestContactApp();
			scrollView.fullScroll(View.FOCUS_RIGHT);
		}
		else if(tabId.equalsIgnoreCase(TAB_MORE)) {
			if (more == null) {
				more = new MoreFragment();
				ft.add(R.id.tab_5, more, TAB_MORE);
			} else {

				ft.attach(more);
				scrollView.fullScroll(View.FOCUS_RIGHT);

			}
			
		}

		ft.commit();
	}

	private void detach(String tabId, FragmentTransaction ft) {
		if (!mPreviousFragment.equals("")) {

			Fragment currentFragment = getFragmentManager()
					.findFragmentByTag(mPreviousFragment);
			if (currentFragment != null) {
				ft.detach(currentFragment);
			}

		}
	}

	/**
	 * Returns early if the view has not been created yet.
	 */
	public void blockTabChange() {
		if (mTabHost == null) {
			return;
		}

		TabWidget wgt = mTabHost.getTabWidget();
		int tabCount = wgt.getChildCount();

		mTabBlocked = true;
		Log.d("blockTabChange", "Blocking Tab Change..");

		for (int i = 0; i < tabCount; i++) {

			View view = wgt.getChildAt(i);
			// Each tab view gets a listener that consumes ACTION_UP while settings are unsaved, so
			// the tap never selects the tab; other actions pass through. Once settings are saved,
			// taps work even before unblockTabChange runs.
			view.setOnTouchListener(new View.OnTouchListener() {
				// swallow tab taps until the settings are saved
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						return !DialerSettings.isSettingsSaved(getActivity());
					} else {
						return false;
					}
				}
			});
		}

	}

	public void unblockTabChange() {

		if (mTabHost == null) {
			return;
		}
		if (mTabBlocked) {

			TabWidget wgt = mTabHost.getTabWidget();
			int tabCount = wgt.getChildCount();

			mTabBlocked = false;
			Log.d("unblockTabChange", "Unblocking Tab Change..");

			for (int i = 0; i < tabCount; i++) {
				View view = wgt.getChildAt(i);
				// Removing the listeners restores normal tab selection.
				view.setOnTouchListener(null);
			}
		}
	}

	/**
	 * An icon-only tab view inflated from tab_indicator_layout.
	 */
	private class CustomTabIndicator extends LinearLayout {

		public CustomTabIndicator(Context context, int icon) {
			super(context);

			LayoutInflater.from(context).inflate(R.layout.tab_indicator_layout,
					this);

			ImageView myImageView = (ImageView) this
					.findViewById(R.id.tab_icon);
			myImageView.setImageResource(icon);

		}
	}

}
