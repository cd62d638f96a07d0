/*
 * Wraps two native libraries behind Java methods. Construction loads them and starts the native
 * side through init; the native methods then drive authentication, VPN, SIP calls, DTMF, RTP audio
 * and balance queries. The non-native public methods are hooks that do nothing or only log, except
 * ReadyToAuthenticate, which starts doAuthentication at once. The Handler is static, so every
 * instance shares the one most recently set by the Handler constructor.
 */
package com.component;

import android.os.Handler;
import android.util.Log;

public class Ckslibrary {


    /**
     * True once both libraries have loaded. It stays false if either load fails, because the
     * failure is caught and not rethrown.
     */
    public boolean loaded;

    /**
     * Static, so every instance sees the same value; the no-argument constructor leaves it
     * unchanged.
     */
    static Handler handler;

    public Ckslibrary() {

        loadLibrary();
    }

    /**
     * The Handler is stored only after loadLibrary returns, so init runs before this caller's
     * Handler is in place.
     */
    public Ckslibrary(Handler caller) {

        loadLibrary();
        handler = caller;
    }

    /**
     * Loads cryptox and then ckslibrary. loaded is set before init, so it stays true even if init
     * throws. A failure in either load skips init entirely.
     */
    public void loadLibrary() {
        try {
            System.loadLibrary("cryptox");
            System.loadLibrary("ckslibrary");
            loaded = true;
            init();
        } catch (Exception | UnsatisfiedLinkError e) {

        }
    }

    public void ReAuthenticate() {

    }


    /**
     * Each call starts a new native authentication round.
     */
    public void ReadyToAuthenticate() {
        System.out.println("Ready to Authenticate");
        this.doAuthentication();


    }

    public void AuthenticationTimeout() {

    }

    public void usingNewAuthSettings(String strSipIp, int iSipPort, int iVpnIp, int iVpnPort, int iBalanceIp, int iBalancePort, boolean bQuickRegistration,
                                     boolean bUseVpn, boolean bAllowSipIncoming, boolean bUsePhoneNo, boolean bEnableOpcodeEdit, boolean bUseBalanceServer,
                                     String strBrandName, String strIvr, String strFooter, long iUpdateTime, int iMessageSize, byte[] strMessage) {
        // Only the SIP address, port, brand and footer are logged; the other settings are ignored
        // here.
        Log.d("Native", "GOT Values FROM JNI " + strSipIp + ":" + iSipPort + " " + strBrandName + " " + strFooter);
    }

    public void UseCashedAuthSettings(String response) {
        System.out.println("Use cache");
    }

    /**
     * Server addresses are passed as two longs, the same form that StoreServerAddress receives.
     */
    public native void setServerSettings(long startServerAddress, long endServerAddress);

    public native void init();

    public native void onExit();

    public native void doAuthentication();

    public native void SetLocalSocketPort(int port);

    public native void connectVpn();

    public native void connectAuthServer();

    public native void setCredentials(int iDialerId, String strDialerType, String strOsVersion, String strModel, String strImei, String strCountryCode, String strOperatorCode, String strCellId, int iOpcode, String strUsername, String strPassword, String strPhoneNo, int iCacheOpcode, long iUpdateTime, int iVersionMajor, int iVersionMinor);

    public native void ConnectionLost();

    public native void ConnectionStablished();

    public native void CallToNumber(String strNumber);

    public native void AcceptCall();

    public native void CancelCall();

    public native void SendDtmf(int digits);

    public native void SendDtmfSipInfo(int digits);

    public native void sendAuthCSUM(int fsum_length, int sumSize, String fsum);

    public native void setPlatinumAuthserverDomain(String strDomain, String strAuthDomain);

    public native void setPlatinumOpcode(int iOpcode);

    public native void SetPingIntervalTime(int iMilliSeconds);

    /**
     * Takes the same first ten values, in the same order, as usingNewAuthSettings.
     */
    public native void setCachedAttributes(String strSipIp, int iSipPort, int iVpnIp, int iVpnPort, int iBalanceIp, int iBalancePort, boolean bQuickRegistration,
                                           boolean bUseVpn, boolean bAllowSipIncoming, boolean bUsePhoneNo);

    public native void useCustomAuth(boolean value);

    public native void setCustomAuth(String sipReg, boolean bEnable);

    public void IncommingCallFrom(String strNumber) {

    }

    public void UpdateDialerState(int iDialerState, String strDialerStateMessage, int andServiceType) {

    }

    public void UpdateInfo(String dialerInfo, int error_code) {

    }

    public void StoreServerAddress(long host1, long host2) {

        Log.d("FROM NATIVE", "STORE SERVERADD -- " + host1 + " -- " + host2);
    }

    public void receivedRtp(byte[] rtpFrame, int length) {

    }

    // balance request

    public native void RequestBalanceUrl();

    public native void ConnectBalanceServer();

    public void receivedBalance(String balanceText) {


    }

    public void receivedBalanceURL(String strBalanceUrl) {


    }

    public native void RequestBalance();

    public native void balanceURLRequestTimeout();

    public native void SendBusy();

    public native void SendRtp(byte[] rtpFrame);

    public native void SetMute(boolean b);

    public native void SetHold(boolean b);

}
