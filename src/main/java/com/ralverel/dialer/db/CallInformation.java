package com.ralverel.dialer.db;

/**
 * One call of the call log. state: 1 received, 2 dialed, 3 missed.
 */
public class CallInformation {
	private String name;
	private String phoneNo;
	private long time;
	private long duration;
	private long callaccepttime;
	private int state;
	/** elapsed realtime at which the call was established, for the call's timer */
	public long base;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getCallaccepttime() {
		return callaccepttime;
	}

	public void setCallaccepttime(long callaccepttime) {
		this.callaccepttime = callaccepttime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
