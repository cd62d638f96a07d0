package host;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.component.Ckslibrary;
import com.component.CkslibraryEnum;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Stand-in for the native VoIP engine (libcryptox, libckslibrary: the native methods of
 * com.component.Ckslibrary) and the operator's servers behind it: authentication, SIP
 * registration, calls and the balance server. It answers from the operator data file
 * (stubs/operator.properties, or the file -Doperator.data names) and calls the engine's
 * Java callbacks back on the main thread, a step at a time, as the engine's threads would.
 * The far end of a call answers and echoes the audio; a run can ring the app (ring) and
 * hang up the far end (hangUp).
 */
@Implements(Ckslibrary.class)
public class ShadowCkslibrary {
	private static final Object CALL = new Object();
	private static final String DTMF_KEYS = "0123456789*#";

	@RealObject
	private Ckslibrary real;

	private static Ckslibrary engine;
	private static Handler handler;
	private static String username = "", password = "";
	private static int opcode, cacheOpcode;
	private static long lastUpdate;
	private static boolean connected, registered, inCall, incoming;
	/** what the app asked of the engine, for a run to look at */
	public static boolean muted, held;
	public static StringBuilder dtmf = new StringBuilder();
	public static int framesSent, lastFrameLength;
	public static int authentications, cachedAuthentications;

	/** The engine is unloaded: calls, registration and what was asked of it are gone */
	@Resetter
	public static void reset() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		engine = null;
		handler = null;
		connected = registered = inCall = incoming = muted = held = false;
		dtmf = new StringBuilder();
		framesSent = lastFrameLength = authentications = cachedAuthentications = 0;
	}

	public static Properties operator() {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("operator.data", "stubs/operator.properties"))) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("operator data: " + e);
		}
		return p;
	}

	private static int number(Properties op, String key) {
		return Integer.parseInt(op.getProperty(key, "0"));
	}

	private static void post(long delay, Object token, Runnable r) {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
	}

	private static void state(long delay, final CkslibraryEnum state, final String msg) {
		boolean call = state == CkslibraryEnum.ECalling || state == CkslibraryEnum.ERinging || state == CkslibraryEnum.ECallEstablished;
		post(delay, call ? CALL : null, new Runnable() {
			public void run() {
				engine.UpdateDialerState(state.getStatus(), msg, 0);
			}
		});
	}

	@Implementation
	protected void setCredentials(int iDialerId, String strDialerType, String strOsVersion, String strModel, String strImei, String strCountryCode, String strOperatorCode, String strCellId, int iOpcode, String strUsername, String strPassword, String strPhoneNo, int iCacheOpcode, long iUpdateTime, int iVersionMajor, int iVersionMinor) {
		opcode = iOpcode;
		username = strUsername;
		password = strPassword;
		cacheOpcode = iCacheOpcode;
		lastUpdate = iUpdateTime;
	}

	@Implementation
	protected void connectAuthServer() {
		engine = real;
		handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
		handler.removeCallbacksAndMessages(null);
		registered = false;
		connected = true;
		final Properties op = operator();
		state(0, CkslibraryEnum.EAuthenticating, "");
		if (!password.equals(op.getProperty("account." + username + ".password"))) {
			state(500, CkslibraryEnum.EAuthenticationError, "Authentication failed: wrong username or password");
			return;
		}
		final long time = Long.parseLong(op.getProperty("settings.time"));
		post(500, null, new Runnable() {
			public void run() {
				if (cacheOpcode != 0 && cacheOpcode == opcode && lastUpdate == time) {
					cachedAuthentications++;
					engine.UseCashedAuthSettings("Settings unchanged");
					return;
				}
				authentications++;
				byte[] msg = "Welcome".getBytes();
				engine.usingNewAuthSettings(op.getProperty("sip.ip"), number(op, "sip.port"), number(op, "vpn.ip"), number(op, "vpn.port"),
						number(op, "balance.ip"), number(op, "balance.port"), true, true, true, true,
						Boolean.parseBoolean(op.getProperty("opcode.editable")), Boolean.parseBoolean(op.getProperty("balance.server")),
						op.getProperty("brand"), op.getProperty("ivr"), op.getProperty("footer"), time, msg.length, msg);
				engine.StoreServerAddress(Long.parseLong(op.getProperty("server1")), Long.parseLong(op.getProperty("server2")));
				register();
			}
		});
	}

	@Implementation
	protected void setCachedAttributes(String strSipIp, int iSipPort, int iVpnIp, int iVpnPort, int iBalanceIp, int iBalancePort, boolean bQuickRegistration,
			boolean bUseVpn, boolean bAllowSipIncoming, boolean bUsePhoneNo) {
		register();
	}

	private static void register() {
		state(500, CkslibraryEnum.ERegistering, "");
		post(1500, null, new Runnable() {
			public void run() {
				registered = true;
				engine.UpdateDialerState(CkslibraryEnum.ERegistered.getStatus(), "", 0);
			}
		});
	}

	@Implementation
	protected void ConnectionLost() {
		if (!connected)
			return;
		handler.removeCallbacksAndMessages(null);
		connected = registered = inCall = false;
		state(0, CkslibraryEnum.EUnregistered, "Network connection lost");
	}

	@Implementation
	protected void onExit() {
		reset();
	}

	@Implementation
	protected void CallToNumber(String strNumber) {
		if (!registered || inCall)
			return;
		inCall = true;
		incoming = false;
		state(0, CkslibraryEnum.ECalling, "");
		state(1000, CkslibraryEnum.ERinging, "");
		state(3000, CkslibraryEnum.ECallEstablished, "");
	}

	/** The far end rings the app from number */
	public static void ring(final String number) {
		inCall = incoming = true;
		post(0, CALL, new Runnable() {
			public void run() {
				engine.IncommingCallFrom(number);
			}
		});
	}

	/** The far end hangs up */
	public static void hangUp() {
		if (inCall)
			endCall();
	}

	private static void endCall() {
		handler.removeCallbacksAndMessages(CALL);
		inCall = incoming = held = muted = false;
		state(0, CkslibraryEnum.ERegistered, "");
	}

	@Implementation
	protected void AcceptCall() {
		if (inCall && incoming)
			state(0, CkslibraryEnum.ECallEstablished, "");
	}

	@Implementation
	protected void CancelCall() {
		if (inCall)
			endCall();
	}

	@Implementation
	protected void SetMute(boolean b) {
		muted = b;
	}

	@Implementation
	protected void SetHold(boolean b) {
		held = b;
	}

	@Implementation
	protected void SendDtmf(int digits) {
		dtmf.append(DTMF_KEYS.charAt(digits));
	}

	@Implementation
	protected void SendRtp(byte[] rtpFrame) {
		framesSent++;
		lastFrameLength = rtpFrame.length;
		if (inCall && !held)
			real.receivedRtp(rtpFrame, rtpFrame.length);
	}

	@Implementation
	protected void RequestBalanceUrl() {
		final String url = operator().getProperty("balance.url");
		post(0, null, new Runnable() {
			public void run() {
				engine.receivedBalanceURL(url);
			}
		});
	}

	@Implementation
	protected void ConnectBalanceServer() {
		String balance = operator().getProperty("account." + username + ".balance", "");
		try {
			balance = String.format("%.2f", Double.parseDouble(balance));
		} catch (NumberFormatException e) {
		}
		final String text = balance;
		post(0, null, new Runnable() {
			public void run() {
				engine.receivedBalance(text);
			}
		});
	}
}
