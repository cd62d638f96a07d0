/*
 * Connects the native call library's status callbacks to the dialer. The constructor registers
 * this object, an authentication handler and a balance handler as listeners on the library.
 * onState stores each state in static fields that other classes can read, forwards some states to
 * a single observer, and drives the ringtone, call audio, the in-call screen and call-log writes.
 * Dialing, hang-up and accept each run on a new thread. disconnect tears everything down and
 * resets the shared fields, and a connection error triggers a reconnect five seconds later.
 */
package com.ralverel.dialer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralverel.dialer.auth.AuthenticationManager;
import com.ralverel.dialer.auth.BalanceManagerNew;
import com.ralverel.dialer.ckslib.CksNativeLibrary;
import com.ralverel.dialer.ckslib.StatusListener;
import com.ralverel.dialer.db.CallInformation;
import com.ralverel.dialer.db.DBAdapter;
import com.ralverel.dialer.media.JAudioLauncher;
import com.ralverel.dialer.media.MediaLauncher;
import com.ralverel.dialer.media.RtpStreamReceiver;
import com.component.CkslibraryEnum;

import java.util.Calendar;

public class StateManager implements StatusListener {

    /**
     * Started by connect, then stopped and set to null by disconnect, so connect does nothing
     * after a disconnect.
     */
    private AuthenticationManager mAuthManager = null;

    private BalanceManagerNew mBalanceManagerNew = null;

    /**
     * The constructor is the only place in this class that assigns it, and disconnect sets it to
     * null, so every use checks for null first.
     */
    public static CksNativeLibrary mCksLibrary = null;

    /**
     * Holds the last state other than JBalanceReceived, so balance updates never overwrite the
     * call or registration state; disconnect resets it to EAccessPoint.
     */
    public static CkslibraryEnum mState = CkslibraryEnum.EAccessPoint;
    public static String mStateInfo = "";
    /**
     * Set by ECalling, ERinging and ECallReceiving; an ERegistered state while this is true is
     * handled as the end of a call.
     */
    public static boolean mInCall = false;
    /**
     * Set only by ECallReceiving, so that an established call can be marked as an answered
     * incoming call.
     */
    public static boolean mIncoming = false;
    /**
     * Holds the last balance string of 20 characters or fewer.
     */
    public static String mBalance = "";
    /**
     * Built by initCallInfo for each call and written to the database when the call ends.
     */
    public static CallInformation mCallInfo;
    public static Ringtone oRingtone;
    /**
     * Created by initMedia for each call and set to null by stopMedia; a null value means no call
     * audio is set up.
     */
    public MediaLauncher mMediaLauncher;
    private StateObserver mStateObserver;

    /**
     * If getInstance returns null, no handlers are created, and every later method that needs the
     * library does nothing.
     */
    public StateManager() {
        mCksLibrary = CksNativeLibrary.getInstance();
        if( mCksLibrary != null ){
            mCksLibrary.addStatusListener(this);

            mAuthManager = new AuthenticationManager(mCksLibrary);
            mCksLibrary.addAuthResponseListener(mAuthManager);

            mBalanceManagerNew = new BalanceManagerNew();
            mCksLibrary.addBalanceListener(mBalanceManagerNew);

        }
    }

    /**
     * Disposes any pending balance request before starting authentication; the retry thread in
     * connectionError also runs this.
     */
    public void connect() {
        if( mBalanceManagerNew != null ) {
            mBalanceManagerNew.dispose();
        }
        // now authenticate
        if (mAuthManager != null) {
            mAuthManager.start();
        }
    }

    public void connectionEstablished() {
        if( mCksLibrary != null ){
            mCksLibrary.ConnectionStablished();
        }
    }

    public void connectionLost() {
        if( mCksLibrary != null ){
            mCksLibrary.ConnectionLost();
        }
    }

    /**
     * Stops the handlers before calling the library's exit, then clears the shared static state so
     * that a later reader sees the idle state.
     */
    public void disconnect() {
        if( mAuthManager != null ){
            mAuthManager.stop();
            mAuthManager = null;
        }
        if( mBalanceManagerNew != null ){
            mBalanceManagerNew.dispose();
            mBalanceManagerNew = null;
        }
        if( mCksLibrary != null ){
            mCksLibrary.onExit();
            mCksLibrary = null;
        }
        mState = CkslibraryEnum.EAccessPoint;
        mStateInfo = "";
        mInCall = false;
        mIncoming = false;
        mBalance = "";
        mCallInfo = null;
        mStateObserver = null;
    }

    @Override
    public synchronized void onState(CkslibraryEnum state, String strInfo) {

        if (state != CkslibraryEnum.JBalanceReceived) {
            mState = state;
            mStateInfo = strInfo;
        }

        switch (state) {
            case EAuthenticating:
                sendMsg(state, strInfo);
                break;
            case EAuthenticationError:
                sendMsg(state, strInfo);
                break;
            case ERegistering:
                sendMsg(state, strInfo);
                break;
            case ERegistered:
                sendMsg(state, strInfo);
                // Returning to ERegistered during a call means the call has ended: the ringtone
                // and audio stop, the record is completed and stored, and the screen is refreshed.
                // The balance is requested again whether or not a call was active.
                if (mInCall)
                {
                    mInCall = false;
                    mIncoming = false;
                    stopRingtone();
                    stopMedia();
                    // Callaccepttime stays at -1 from initCallInfo until ECallEstablished, so an
                    // unanswered call keeps duration 0. For example, accepted at 10000 ms and
                    // ended at 70000 ms gives 60000 ms.
                    if (mCallInfo.getCallaccepttime() > 0) {
                        long dur = Calendar.getInstance().getTimeInMillis()
                                - mCallInfo.getCallaccepttime();
                        mCallInfo.setDuration(dur);
                    }
                    // A database connection is opened and closed for each stored call.
                    DBAdapter controller = new DBAdapter(Receiver.mContext);
                    controller.open();
                    controller.addCallInfoToDB(mCallInfo);
                    controller.close();
                    startCallScreen();
                }
                if (mBalanceManagerNew != null) {
                    mBalanceManagerNew.requestBalance();
                }
                break;
            case EUnregistered:
                sendMsg(state, strInfo);
                break;
            case ECalling:
                // For outgoing calls, callTo has already built the call record with direction 2
                // before dialing.
                mInCall = true;
                initMedia();
                startCallScreen();
                break;
            case ERinging:
                mInCall = true;
                startCallScreen();
                // Starts media with 2 and then -2, the same pair that ECallEstablished starts if
                // they are not already running.
                startMedia(2);
                startMedia(-2);
                break;
            case ECallReceiving:
                mInCall = true;
                mIncoming = true;

                AudioManager audioManager = (AudioManager) Receiver.mContext
                        .getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);

                // The ringtone plays only when the ring stream volume is above zero; it is kept in
                // oRingtone so that stopRingtone can stop it from any thread.
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    String sUriSipRingtone = Settings.System.DEFAULT_RINGTONE_URI
                            .toString();
                    if (!TextUtils.isEmpty(sUriSipRingtone)) {
                        oRingtone = null;
                        oRingtone = RingtoneManager.getRingtone(
                                Receiver.mContext, Uri.parse(sUriSipRingtone));
                        if (oRingtone != null) {
                            oRingtone.play();
                        }
                    }
                }

                // Direction -2 is not above 1, so the record gets state 3, and strInfo is used as
                // the number for the contact lookup.
                initCallInfo(-2, strInfo);
                initMedia();
                startCallScreen();
                break;
            case ECallEstablished:
                // Ignored unless a call is in progress.
                if (mInCall) {
                    stopRingtone();

                    mCallInfo.setCallaccepttime(Calendar.getInstance()
                            .getTimeInMillis());
                    // A monotonic base that is separate from the wall-clock accept time used to
                    // compute the duration.
                    mCallInfo.base = SystemClock.elapsedRealtime();
                    // An answered incoming call changes from state 3 to state 1; an outgoing call
                    // keeps state 2.
                    if (mIncoming) {
                        mCallInfo
                                .setState(1);
                    }
                    RtpStreamReceiver.timeout = 1;
                    // Starts only the directions that are not already running, since ERinging may
                    // have started both for an outgoing call.
                    if( mMediaLauncher != null && !mMediaLauncher.isRecorderRunning() ){
                        startMedia(2);
                    }
                    if( mMediaLauncher != null && !mMediaLauncher.isPlayerRunning() ){
                        startMedia(-2);
                    }

                    startCallScreen();
                }
                break;
            case EConnectionError:
                sendMsg(state, strInfo);
                connectionError();
                break;
            case JBalanceReceived:
                if( mBalanceManagerNew != null ) {
                    mBalanceManagerNew.dispose();
                }
                // The balance handler is disposed first; a string longer than 20 characters is
                // then dropped without notifying anyone or storing it.
                if (strInfo.length() <= 20) {
                    sendMsg(state, strInfo);
                    mBalance = strInfo;
                }
                break;
        }
    }

    /**
     * With no observer set, the message is dropped.
     */
    public synchronized void sendMsg(CkslibraryEnum state, String msg) {
        if( mStateObserver != null ) {
            mStateObserver.onState(state, msg);
        }
    }

    /**
     * There is a single observer: each call replaces the previous one, and disconnect clears it.
     */
    public void setStateObserver(StateObserver observer) {
        mStateObserver = observer;
    }

    public void callTo(final String name, final String number) {
        // The call record (direction 2, so state 2) and the dial both run on a new thread, so the
        // contacts query and the library call stay off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                if (mCksLibrary != null) {
                    initCallInfo(2, number);
                    mCksLibrary.CallToNumber(number);
                }
            }
        }).start();
    }

    /**
     * Static, so the UI can hang up without an instance; the library is checked for null on the
     * worker thread.
     */
    public static void callEnd() {
        new Thread(new Runnable() {
            public void run() {
                if (mCksLibrary != null) {
                    mCksLibrary.CancelCall();
                }
            }
        }).start();
    }

    public static void callAccept() {
        // The ringtone is stopped before the library is asked to accept the call.
        new Thread(new Runnable() {
            public void run() {
                stopRingtone();
                if (mCksLibrary != null) {
                    mCksLibrary.AcceptCall();
                }
            }
        }).start();
    }

    public static void stopRingtone() {

        if (oRingtone != null) {
            oRingtone.stop();
            oRingtone = null;
        }

    }

    /**
     * A direction above 1 gives state 2 and any other value gives state 3. The name stays empty
     * unless the contacts filter returns a non-empty display name in its first row. A null number
     * becomes "", and then no lookup is made.
     */
    public void initCallInfo(int dir, String phoneNo) {
        mCallInfo = null;
        mCallInfo = new CallInformation();
        mCallInfo.base = 0;
        mCallInfo.setName("");
        if (phoneNo == null) {
            phoneNo = "";
        }
        mCallInfo.setPhoneNo(phoneNo);
        mCallInfo.setDuration(0);
        mCallInfo.setTime(Calendar.getInstance().getTimeInMillis());
        mCallInfo.setCallaccepttime(-1);
        if (dir > 1) {
            mCallInfo.setState(2);
        } else {
            mCallInfo.setState(3);
        }
        if (phoneNo != null && !phoneNo.equals("")) {
            Uri directoryUri = Uri
                    .withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNo));
            Cursor cursorPhones = Receiver.mContext.getContentResolver().query(
                    directoryUri, new String[] { ContactsContract.Data.DISPLAY_NAME },
                    null, null, null);
            if (cursorPhones != null && cursorPhones.getCount() > 0) {
                if (cursorPhones.moveToFirst()) {
                    if (!cursorPhones.getString(0).equals("")) {
                        mCallInfo.setName(cursorPhones.getString(0));
                    }
                }
            }
            if (cursorPhones != null) {
                cursorPhones.close();
            }
        }
    }

    public void initMedia() {
        if( mCksLibrary != null ) {
            // Creates a new launcher bound to the library for each call; startMedia and stopMedia
            // act on this instance.
            mMediaLauncher = new JAudioLauncher(mCksLibrary, 8000, 160, 49152);
        }
    }

    public void startMedia(int dir) {
        if( mMediaLauncher != null ) {
            mMediaLauncher.startMedia(dir);
        }
    }

    public void stopMedia() {
        if( mMediaLauncher != null ) {
            mMediaLauncher.stopMedia();
            mMediaLauncher = null;
        }
    }

    /**
     * Returns false when no call audio is set up.
     */
    public boolean speaker(boolean mode) {
        if( mMediaLauncher != null ) {
            return mMediaLauncher.speaker(mode);
        }
        return false;
    }

    public static void startCallScreen() {
        Intent it = new Intent();
        it.setClass(Receiver.mContext, IncallActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Receiver.mContext.startActivity(it);
    }

    public void connectionError() {
        // Sleeps five seconds on a new thread and then calls connect; any exception, including an
        // interrupt, ends the thread without reconnecting.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // wait for 5sec
                    Thread.sleep(1000 * 5);
                    connect();
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
