package com.ralverel.dialer.media;

/**
 * The audio of a call: dir 2 sends the microphone, -2 plays what is received.
 */
public interface MediaLauncher {
	void startMedia(int dir);

	void stopMedia();

	boolean speaker(boolean mode);

	boolean isRecorderRunning();

	boolean isPlayerRunning();
}
