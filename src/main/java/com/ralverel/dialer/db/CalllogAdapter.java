/*
 * Adapts a vector of call records to list rows, inflating the call_list layout only when no
 * recycled row is given and filling each row's views from the record at that position.
 * setCallInformation swaps the backing vector without telling the list, so a refresh has to be
 * triggered separately.
 */
package com.ralverel.dialer.db;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.dialer.R;

import java.util.Vector;

/**
 * Rows of the call log: name (or the number), number, date, duration and the call's type.
 */
public class CalllogAdapter extends BaseAdapter {
	private final Context mContext;
	private Vector<CallInformation> mCallInformation;

	public CalllogAdapter(Context context, Vector<CallInformation> callInformation) {
		mContext = context;
		mCallInformation = callInformation;
	}

	public void setCallInformation(Vector<CallInformation> callInformation) {
		mCallInformation = callInformation;
	}

	@Override
	public int getCount() {
		// A null vector counts as an empty log; getItem and getView index the vector directly, so
		// they are reached only while getCount is above zero.
		return mCallInformation == null ? 0 : mCallInformation.size();
	}

	@Override
	public Object getItem(int position) {
		return mCallInformation.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a record when the vector changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is. Inflating with attachToRoot false leaves adding the row
		// to the list itself.
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.call_list, parent, false);
		}
		// Duration is stored in milliseconds and divided by 1000 for formatElapsedTime, e.g. 65000
		// shows as 01:05.
		CallInformation info = mCallInformation.get(position);
		// A null or empty name falls back to the number, so the first line shows the number for
		// unnamed calls.
		String name = info.getName();
		((TextView) row.findViewById(R.id.line1)).setText(name == null || name.equals("") ? info.getPhoneNo() : name);
		((TextView) row.findViewById(R.id.number)).setText(info.getPhoneNo());
		((TextView) row.findViewById(R.id.date)).setText(DateUtils.formatDateTime(mContext, info.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		((TextView) row.findViewById(R.id.duration)).setText(DateUtils.formatElapsedTime(info.getDuration() / 1000));
		// State 1 gives the incoming icon, 2 the outgoing one, and any other value, including 3
		// for missed, the missed icon.
		int icon = info.getState() == 1 ? android.R.drawable.sym_call_incoming
				: info.getState() == 2 ? android.R.drawable.sym_call_outgoing : android.R.drawable.sym_call_missed;
		((ImageView) row.findViewById(R.id.call_type_icon)).setImageResource(icon);
		return row;
	}
}
