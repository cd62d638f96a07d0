package com.ralverel.dialer.ckslib;

import com.component.Ckslibrary;
import com.component.CkslibraryEnum;
import com.ralverel.dialer.media.RtpStreamReceiver;

/**
 * The dialer's one instance of the engine: hands the engine's callbacks on to
 * the state, authentication and balance listeners and to the call's media.
 */
public class CksNativeLibrary extends Ckslibrary {
	/**
	 * The single instance, created on first use; getInstance is synchronized so two threads cannot
	 * each create one.
	 */
	private static CksNativeLibrary mInstance = null;

	private StatusListener mStatusListener;
	private AuthResponseListener mAuthResponseListener;
	private BalanceListener mBalanceListener;
	/**
	 * Starts as EAccessPoint and keeps it until the engine reports its first dialer state.
	 */
	private CkslibraryEnum mState = CkslibraryEnum.EAccessPoint;
	/**
	 * JAudioLauncher sets this while a call's audio plays and clears it on stop; while null,
	 * incoming frames are dropped.
	 */
	public RtpStreamReceiver mRtpReceiver;

	public static synchronized CksNativeLibrary getInstance() {
		if (mInstance == null) {
			mInstance = new CksNativeLibrary();
		}
		return mInstance;
	}

	/**
	 * Each add replaces the listener before it, so only one of each kind is ever notified.
	 */
	public void addStatusListener(StatusListener listener) {
		mStatusListener = listener;
	}

	public void addAuthResponseListener(AuthResponseListener listener) {
		mAuthResponseListener = listener;
	}

	public void addBalanceListener(BalanceListener listener) {
		mBalanceListener = listener;
	}

	public CkslibraryEnum getState() {
		return mState;
	}

	private void onState(CkslibraryEnum state, String strInfo) {
		// A balance is passed to the listener but not kept as the state, so getState still returns
		// the last dialer state after a balance arrives.
		if (state != CkslibraryEnum.JBalanceReceived) {
			mState = state;
		}
		if (mStatusListener != null) {
			mStatusListener.onState(state, strInfo);
		}
	}

	@Override
	public void UpdateDialerState(int iDialerState, String strDialerStateMessage, int andServiceType) {
		onState(CkslibraryEnum.findById(iDialerState), strDialerStateMessage);
	}

	@Override
	public void IncommingCallFrom(String strNumber) {
		onState(CkslibraryEnum.ECallReceiving, strNumber);
	}

	@Override
	public void receivedBalance(String balanceText) {
		onState(CkslibraryEnum.JBalanceReceived, balanceText);
	}

	@Override
	public void receivedBalanceURL(String strBalanceUrl) {
		if (mBalanceListener != null) {
			mBalanceListener.onBalanceUrlResponse(strBalanceUrl);
		}
	}

	@Override
	public void usingNewAuthSettings(String strSipIp, int iSipPort, int iVpnIp, int iVpnPort, int iBalanceIp, int iBalancePort, boolean bQuickRegistration,
									 boolean bUseVpn, boolean bAllowSipIncoming, boolean bUsePhoneNo, boolean bEnableOpcodeEdit, boolean bUseBalanceServer,
									 String strBrandName, String strIvr, String strFooter, long iUpdateTime, int iMessageSize, byte[] strMessage) {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.usingNewAuthSettings(strSipIp, iSipPort, iVpnIp, iVpnPort, iBalanceIp, iBalancePort, bQuickRegistration,
					bUseVpn, bAllowSipIncoming, bUsePhoneNo, bEnableOpcodeEdit, bUseBalanceServer,
					strBrandName, strIvr, strFooter, iUpdateTime, iMessageSize, strMessage);
		}
	}

	@Override
	public void UseCashedAuthSettings(String response) {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.UseCachedAuthSettings(response);
		}
	}

	@Override
	public void StoreServerAddress(long host1, long host2) {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.saveServerAddress(host1, host2);
		}
	}

	@Override
	public void ReAuthenticate() {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.reAuthenticate();
		}
	}

	@Override
	public void AuthenticationTimeout() {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.authenticationTimeOut();
		}
	}

	@Override
	public void receivedRtp(byte[] rtpFrame, int length) {
		// Read once into a local so that stopMedia clearing the field between the check and the
		// call cannot cause a null dereference.
		RtpStreamReceiver receiver = mRtpReceiver;
		if (receiver != null) {
			receiver.play(rtpFrame, length);
		}
	}
}
