/*
 * Inflates the keypad layout into itself and routes every key click through one listener. The
 * twelve digit, star and pound keys map by index, through three parallel arrays, to a key code and
 * a DTMF tone. Delete, call and add-contact send their own codes with tone -1. Long presses are
 * registered only on zero and delete. With no listener set, presses are dropped.
 */
package com.ralverel.dialer.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralverel.dialer.R;

/**
 * The dialer's keypad. Each key is passed on with its key code and the tone it plays
 * (-1 for none); the call, delete and add contact keys have codes of their own.
 * A long press on 0 types +, a long press on delete clears the number.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * All four codes are negative, so a listener can tell them from KeyEvent key codes, none of
	 * which is negative.
	 */
	public static final int KEY_DELETE = -110324;
	public static final int KEY_CLEAR = -110323;
	public static final int KEY_CALL = -15624;
	public static final int KEY_ADD_CONTACT = -1324;

	public interface OnDialpadKeyListener {
		void onClick(int keyCode, int keyTone);
	}

	/**
	 * The three arrays are parallel: entry i of each belongs to the same key, e.g. index 10 is
	 * star, KEYCODE_STAR and TONE_DTMF_S. A key added to one array must be added to all three at
	 * the same index.
	 */
	private static final int[] KEY_IDS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound };
	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND };
	private static final int[] KEY_TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
			ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P };

	private OnDialpadKeyListener mListener;

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dialpad_layout, this);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btnDel).setOnClickListener(this);
		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnAddContact).setOnClickListener(this);
		findViewById(R.id.zero).setOnLongClickListener(this);
		findViewById(R.id.btnDel).setOnLongClickListener(this);
	}

	public void setOnDialpadKeyListener(OnDialpadKeyListener listener) {
		mListener = listener;
	}

	private void send(int keyCode, int keyTone) {
		if (mListener != null) {
			mListener.onClick(keyCode, keyTone);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDel) {
			send(KEY_DELETE, -1);
		} else if (id == R.id.btnCall) {
			send(KEY_CALL, -1);
		} else if (id == R.id.btnAddContact) {
			send(KEY_ADD_CONTACT, -1);
		} else {
			// Linear search over the twelve ids; a view id missing from the list sends nothing.
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == id) {
					send(KEY_CODES[i], KEY_TONES[i]);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only zero and delete have long-click listeners, so any other view here is the delete
		// key, which sends KEY_CLEAR.
		if (v.getId() == R.id.zero) {
			send(KeyEvent.KEYCODE_PLUS, -1);
		} else {
			send(KEY_CLEAR, -1);
		}
		// Returning true consumes the long press, so the ordinary click (a 0 or a single delete)
		// does not also fire.
		return true;
	}
}
