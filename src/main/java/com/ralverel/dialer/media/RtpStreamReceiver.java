/*
 * Wraps a streaming mono 16-bit AudioTrack on the voice-call stream, started in the constructor;
 * play writes received frames to it, and halt stops and releases it. Both are synchronized, so a
 * write cannot race the release. The static timeout counter is reset to zero by each played frame.
 */
package com.ralverel.dialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.KeyEvent;

import com.ralverel.dialer.Receiver;

/**
 * Plays the frames that the engine receives for the call.
 */
public class RtpStreamReceiver {
	/** frames missed since the last one that arrived */
	public static int timeout = 0;

	private AudioTrack mTrack;

	public RtpStreamReceiver(int sampleRate, int bufferSize) {
		mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		mTrack.play();
	}

	public synchronized void play(byte[] frame, int length) {
		if (mTrack != null) {
			timeout = 0;
			mTrack.write(frame, 0, length);
		}
	}

	public synchronized void halt() {
		if (mTrack != null) {
			mTrack.stop();
			mTrack.release();
			// Nulling the track makes later play and halt calls do nothing.
			mTrack = null;
		}
	}

	/**
	 * Volume keys change the call's volume
	 */
	public static void adjust(int keyCode, boolean down) {
		if (down) {
			// Depends on Receiver's static context being set. Key-up events are ignored, and any
			// key other than volume up lowers the volume.
			AudioManager am = (AudioManager) Receiver.mContext.getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		}
	}
}
