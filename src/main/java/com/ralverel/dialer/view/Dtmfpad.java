/*
 * Inflates the in-call keypad. Each press appends the key's character to the pad's text field and
 * sends the key's index to the engine held in StateManager. KEYS and KEY_IDS are parallel, so
 * index i picks both the character shown and the DTMF code sent.
 */
package com.ralverel.dialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralverel.dialer.R;
import com.ralverel.dialer.StateManager;

/**
 * The keypad of a call: each key goes to the engine as a DTMF event
 * (0 to 9, 10 for *, 11 for #) and shows in the pad's field.
 */
public class Dtmfpad extends LinearLayout implements View.OnClickListener {
	private static final int[] KEY_IDS = { R.id.dtmfzero, R.id.dtmfone, R.id.dtmftwo, R.id.dtmfthree,
			R.id.dtmffour, R.id.dtmffive, R.id.dtmfsix, R.id.dtmfseven, R.id.dtmfeight, R.id.dtmfnine,
			R.id.dtmfstar, R.id.dtmfpound };
	private static final String KEYS = "0123456789*#";

	private EditText mDtmfEditText;

	public Dtmfpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dtmf_layout, this);
		mDtmfEditText = (EditText) findViewById(R.id.dtmfEditText);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < KEY_IDS.length; i++) {
			if (KEY_IDS[i] == v.getId()) {
				// substring(i, i + 1) takes the single character at index i, e.g. i = 11 gives #.
				mDtmfEditText.append(KEYS.substring(i, i + 1));
				// With no engine set, the key still shows in the field, but nothing is sent.
				if (StateManager.mCksLibrary != null) {
					StateManager.mCksLibrary.SendDtmf(i);
				}
			}
		}
	}
}
