/*
 * Callbacks through which authentication reports its outcome: ready, new settings to use, cached
 * settings, server addresses to save, a request to authenticate again, or a timeout.
 */
package com.ralverel.dialer.ckslib;

public interface AuthResponseListener {
	void onReady();

	void usingNewAuthSettings(String strSipIp, int iSipPort,
			int iVpnIp, int iVpnPort,
			int iBalanceIp, int iBalancePort,
			boolean bQuickRegistration, boolean bUseVpn,
			boolean bAllowSipIncoming, boolean bUsePhoneNo,
			boolean bEnableOpcodeEdit, boolean bUseBalanceServer,
			String strBrandName, String strIvr,
			String strFooter, long iUpdateTime,
			int iMessageSize, byte[] strMessage);

	void UseCachedAuthSettings(String strMessage);

	void saveServerAddress(long lServerAddress1, long lServerAddress2);

	void reAuthenticate();

	void authenticationTimeOut();
}
