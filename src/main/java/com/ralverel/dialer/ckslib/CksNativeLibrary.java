package com.ralverel.dialer.ckslib;

import com.component.Ckslibrary;
import com.component.CkslibraryEnum;
import com.ralverel.dialer.media.RtpStreamReceiver;

/**
 * The dialer's one instance of the engine: hands the engine's callbacks on to
 * the state, authentication and balance listeners and to the call's media.
 */
public class CksNativeLibrary extends Ckslibrary {
	private static CksNativeLibrary mInstance = null;

	private StatusListener mStatusListener;
	private AuthResponseListener mAuthResponseListener;
	private BalanceListener mBalanceListener;
	private CkslibraryEnum mState = CkslibraryEnum.EAccessPoint;
	public RtpStreamReceiver mRtpReceiver;

	public static synchronized CksNativeLibrary getInstance() {
		if (mInstance == null) {
			mInstance = new CksNativeLibrary();
		}
		return mInstance;
	}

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
	public void receivedBalanceURL(String recoveryUrl) {
		if (mBalanceListener != null) {
			mBalanceListener.onBalanceUrlResponse(recoveryUrl);
		}
	}

	@Override
	public void usingNewAuthSettings(String strHostSip, int port_sip, int port_ping_sip, int port_sip_register, int port_quality, int port_balance, boolean USE_REGISTRATION,
									 boolean sendPingToServer, boolean charging_over_ajax, boolean sip_over_tcp, boolean sound_enable_noise_suppression, boolean sound_enable_auto_gain_control,
									 String strTitle, String call_button_text, String keep_ringing_text, long call_lifetime, int form_option2, byte[] jsonResponse) {
		if (mAuthResponseListener != null) {
			mAuthResponseListener.usingNewAuthSettings(strHostSip, port_sip, port_ping_sip, port_sip_register, port_quality, port_balance, USE_REGISTRATION,
					sendPingToServer, charging_over_ajax, sip_over_tcp, sound_enable_noise_suppression, sound_enable_auto_gain_control,
					strTitle, call_button_text, keep_ringing_text, call_lifetime, form_option2, jsonResponse);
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
		RtpStreamReceiver receiver = mRtpReceiver;
		if (receiver != null) {
			receiver.play(rtpFrame, length);
		}
	}
}
