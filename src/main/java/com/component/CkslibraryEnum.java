package com.component;

/**
 * States and messages of the VoIP engine, each with the id that the engine
 * and the dialer's handlers pass around.
 */
public enum CkslibraryEnum {
	EUnknown(-1),
	EAccessPoint(0),
	EAuthenticating(1),
	EAuthenticationError(2),
	ERegistering(3),
	ERegistered(4),
	EUnregistered(5),
	ECalling(6),
	ERinging(7),
	ECallReceiving(8),
	ECallEstablished(9),
	EConnectionError(10),
	JBalanceReceived(11),
	JContact(12);

	private final int mStatus;

	CkslibraryEnum(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * @return the state with that id, EUnknown for an id that the engine does not use
	 */
	public static CkslibraryEnum findById(int status) {
		for (CkslibraryEnum state : values()) {
			if (state.mStatus == status)
				return state;
		}
		return EUnknown;
	}
}
