/*
 * Callback that receives each engine state together with its info text.
 */
package com.ralverel.dialer.ckslib;

import com.component.CkslibraryEnum;

public interface StatusListener {
	void onState(CkslibraryEnum state, String strInfo);
}
