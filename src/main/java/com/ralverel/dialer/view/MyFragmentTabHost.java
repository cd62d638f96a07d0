package com.ralverel.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A TabHost whose tabs are fragments, shown in the container given to setup.
 * A tab's fragment is made when its tab is first selected, and detached while
 * another tab is selected. Changes made before the host is on screen are carried
 * out once it is, in order, so the first tab's fragment is made out of sight.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	private final HashMap<String, Class<?>> mClasses = new HashMap<String, Class<?>>();
	private final HashMap<String, Bundle> mArgs = new HashMap<String, Bundle>();
	private final ArrayList<String> mPending = new ArrayList<String>();
	private String mLastTag;
	private boolean mAttached;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mClasses.put(tabSpec.getTag(), clss);
		mArgs.put(tabSpec.getTag(), args);
		addTab(tabSpec);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			showTab(tabId);
		} else {
			mPending.add(tabId);
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		for (String tag : mPending) {
			showTab(tag);
		}
		mPending.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	private void showTab(String tag) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mLastTag != null) {
			Fragment last = mFragmentManager.findFragmentByTag(mLastTag);
			if (last != null) {
				ft.detach(last);
			}
		}
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			ft.add(mContainerId, Fragment.instantiate(mContext, mClasses.get(tag).getName(), mArgs.get(tag)), tag);
		} else {
			ft.attach(fragment);
		}
		mLastTag = tag;
		ft.commit();
		mFragmentManager.executePendingTransactions();
	}
}
