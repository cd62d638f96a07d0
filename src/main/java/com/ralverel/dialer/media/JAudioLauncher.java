package com.ralverel.dialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralverel.dialer.Receiver;
import com.ralverel.dialer.ckslib.CksNativeLibrary;

import java.util.Arrays;

/**
 * Sends the microphone to the engine a frame at a time and plays the frames it returns.
 */
public class JAudioLauncher implements MediaLauncher {
	private final CksNativeLibrary mCksLibrary;
	private final int mSampleRate;
	private final int mFrameSize;
	private final int mBufferSize;
	/**
	 * Volatile because the recorder thread polls it: stopMedia sets it to null, and the loop in
	 * record sees that and ends.
	 */
	private volatile Thread mRecorder;
	private RtpStreamReceiver mReceiver;

	public JAudioLauncher(CksNativeLibrary cksLibrary, int sampleRate, int frameSize, int bufferSize) {
		mCksLibrary = cksLibrary;
		mSampleRate = sampleRate;
		mFrameSize = frameSize;
		mBufferSize = bufferSize;
	}

	@Override
	public synchronized void startMedia(int dir) {
		// A positive dir starts sending and a negative one starts receiving; zero does nothing,
		// and a repeat call while that side already runs is ignored.
		if (dir > 0 && mRecorder == null) {
			mRecorder = new Thread(new Runnable() {
				public void run() {
					record();
				}
			}, "RtpStreamSender");
			mRecorder.start();
		} else if (dir < 0 && mReceiver == null) {
			mReceiver = new RtpStreamReceiver(mSampleRate, mBufferSize);
			mCksLibrary.mRtpReceiver = mReceiver;
		}
	}

	private void record() {
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		recorder.startRecording();
		// 16-bit PCM takes two bytes per sample, so 160 samples make a 320-byte frame.
		byte[] frame = new byte[mFrameSize * 2];
		// Ends when stopMedia clears the field or a later startMedia has put a new thread there,
		// so only one sender keeps running.
		while (mRecorder == Thread.currentThread()) {
			int read = recorder.read(frame, 0, frame.length);
			// Checked again after the blocking read so a frame read after stop is not sent.
			if (read > 0 && mRecorder == Thread.currentThread()) {
				mCksLibrary.SendRtp(Arrays.copyOf(frame, read));
			}
		}
		recorder.stop();
		recorder.release();
	}

	@Override
	public synchronized void stopMedia() {
		// Does not wait: the recorder thread stops and releases its AudioRecord itself.
		mRecorder = null;
		if (mReceiver != null) {
			// Detached before halt so the engine no longer hands frames to a halted receiver.
			mCksLibrary.mRtpReceiver = null;
			mReceiver.halt();
			mReceiver = null;
		}
	}

	@Override
	public boolean speaker(boolean mode) {
		AudioManager am = (AudioManager) Receiver.mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean old = am.isSpeakerphoneOn();
		am.setSpeakerphoneOn(mode);
		return old;
	}

	@Override
	public boolean isRecorderRunning() {
		return mRecorder != null;
	}

	@Override
	public boolean isPlayerRunning() {
		return mReceiver != null;
	}
}
