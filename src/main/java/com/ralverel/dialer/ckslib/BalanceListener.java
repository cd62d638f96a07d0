/*
 * Callbacks for the balance URL request: its response or a timeout.
 */
package com.ralverel.dialer.ckslib;

public interface BalanceListener {
	void onBalanceUrlResponse(String strBalanceUrl);

	void onBalanceURLRequestTimeout();
}
