/*
 * In-call screen that shows the call held in StateManager and turns button presses into
 * StateManager and audio calls. onCreate sets the window flags and layout and wires the views in
 * init. onStart takes a screen-waking wake lock and disables the keyguard, and onStop gives both
 * back. onResume turns StateManager.mState into status text and starts the chronometer once from
 * mCallInfo.base. When mInCall is false it shows the end of the call and posts a delayed handler
 * message that closes the screen. Speaker and Bluetooth routing are kept mutually exclusive by
 * onClick.
 */
package com.ralverel.dialer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.dialer.media.RtpStreamReceiver;
import com.ralverel.dialer.view.Dtmfpad;
import com.component.CkslibraryEnum;

public class IncallActivity extends Activity implements View.OnClickListener {

	private Button endButton;
	private ImageButton dtmf;
	private ImageButton mic;
	/**
	 * Static, so the value is shared across instances; init and call termination reset it to
	 * false.
	 */
	public static boolean mSpeakerOn = false;
	private ImageButton speaker;
	private ImageButton btooth;
	public static boolean mBtoothOn = false;
	private Button acceptButton;
	/**
	 * True while muted: the mic branch calls SetMute(true) when this is false and then flips it.
	 */
	private boolean mMicOn;
	private EditText dtmfEdiText;
	private Dtmfpad dtmfpad;
	private Chronometer incallElapsedTime;
	private TextView incallName;
	private TextView incallNumber;
	private TextView incallState;
	/**
	 * Makes sure the chronometer is started from mCallInfo.base only once, whether by onResume or
	 * by handler message 1.
	 */
	private boolean started;
	private AudioManager mAudioManager;
	
	private KeyguardManager.KeyguardLock keyLock;
	private PowerManager.WakeLock powerLock;

	private int mBtoothState = -1;
	private void init() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		dtmfpad = (Dtmfpad)this.findViewById(R.id.dtmfpad);
		incallElapsedTime = (Chronometer)this.findViewById(R.id.callElapsed);
		incallName = (TextView)this.findViewById(R.id.incall_name);
		incallNumber = (TextView)this.findViewById(R.id.incall_number);
		incallState =(TextView)this.findViewById(R.id.incall_state);
		endButton = (Button)this.findViewById(R.id.button_end_call);
		acceptButton = (Button)this.findViewById(R.id.button_accept_call);
		speaker = (ImageButton)this.findViewById(R.id.speaker);
		dtmf = (ImageButton)this.findViewById(R.id.dtmf);
		mic = (ImageButton)this.findViewById(R.id.mic);
		btooth = (ImageButton)this.findViewById(R.id.btooth);
		endButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		speaker.setOnClickListener(this);
		dtmf.setOnClickListener(this);
		btooth.setOnClickListener(this);
		mic.setOnClickListener(this);
		started = false;
		mMicOn = false;
		mSpeakerOn = false;
		mBtoothOn = false;
		if(StateManager.mCallInfo!=null){
			incallName.setText(StateManager.mCallInfo.getName());
			incallNumber.setText(StateManager.mCallInfo.getPhoneNo());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES); 
		// Must come before setContentView, which fixes the window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall_layout);
		init();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		powerLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
           PowerManager.SCREEN_BRIGHT_WAKE_LOCK,  "PlDialer.PWLock");
	    powerLock.acquire();  
	    
	    KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE); 
	    keyLock = km.newKeyguardLock("PlDialer.KYLock");
	    keyLock.disableKeyguard();
	    // With the nested if, the chronometer restarts only if it was already started earlier. It
	    // resumes counting from the call's base after the activity returns to the foreground.
	    if (incallElapsedTime != null && StateManager.mCallInfo !=null)
	    if(started){
	    	incallElapsedTime.setBase(StateManager.mCallInfo.base);
	    	incallElapsedTime.start();
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		switch(StateManager.mState){
		case ECalling:
			incallState.setText("Calling...");
			break;
		case ERinging:
			incallState.setText("Ringing...");
			break;
		// Only an incoming call shows the accept button. States not listed leave the text
		// unchanged.
		case ECallReceiving:
			incallState.setText("Ringing...");
			acceptButton.setVisibility(View.VISIBLE);
			break;
		case ECallEstablished:
			if(StateManager.mCallInfo!=null){
				if(!started){
					incallElapsedTime.setTextColor(Color.BLUE);
					incallElapsedTime.setBase(StateManager.mCallInfo.base);
					incallElapsedTime.start();
					started = true;
				}
				incallState.setText("Call Established");
			}
			break;
		}
		// Runs after the switch, so an ended call overrides any state text. Two seconds later,
		// message 0 opens BringToFrontActivity and finishes this screen.
		if(!StateManager.mInCall){
			incallState.setTextColor(Color.RED);
			incallState.setText("Call Terminated");
			incallElapsedTime.stop();
			if(mBtoothOn) mAudioManager.stopBluetoothSco();
			handler.sendEmptyMessageDelayed(0, 2000);
			mSpeakerOn = false;
			mBtoothOn  = false;
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// The isHeld check avoids releasing a lock that is not held, which throws.
		if(powerLock!=null && powerLock.isHeld()){
			powerLock.release(); 
			powerLock = null;
		}
		
		if(keyLock!=null){
			keyLock.reenableKeyguard();
			keyLock = null;
		}
		if(incallElapsedTime !=null)
		incallElapsedTime.stop();
	}
	
	public void onClick(View v){
		// While the DTMF pad is visible, every click here is ignored, end call included. Only
		// Back, in onKeyDown, hides the pad again.
		if(dtmfpad.getVisibility()!=View.VISIBLE)
		switch(v.getId()){
		case R.id.button_end_call:
			StateManager.callEnd();
			break;
		case R.id.button_accept_call:
			acceptButton.setVisibility(View.GONE);
			StateManager.callAccept();
			break;
		
		case R.id.speaker:
			// The icon is chosen from the old value before the flag flips. restoreSpeakerMode then
			// applies the new value.
			if(!mBtoothOn && (StateManager.mState==CkslibraryEnum.ECallEstablished||StateManager.mState==CkslibraryEnum.ERinging))		{
				if(mSpeakerOn)
					speaker.setImageResource(R.drawable.incall_speaker2);
				else
					speaker.setImageResource(R.drawable.incall_speaker);
				mSpeakerOn = !mSpeakerOn;
				restoreSpeakerMode();
			}
			break;
		case R.id.dtmf:
			if(StateManager.mState== CkslibraryEnum.ECallEstablished)
			{
				if(dtmfpad.getVisibility()==View.GONE)
					dtmfpad.setVisibility(View.VISIBLE);
				else
					dtmfpad.setVisibility(View.GONE);
				}
			break;
		case R.id.mic:
			if(StateManager.mState==CkslibraryEnum.ECallEstablished){
				if(mMicOn){
					StateManager.mCksLibrary.SetMute(false);
					mic.setImageResource(R.drawable.incall_mic2);
					}
				else
				{
					StateManager.mCksLibrary.SetMute(true);
					mic.setImageResource(R.drawable.incall_mic);
					}
				mMicOn = !mMicOn;
			}
			break;
		case R.id.btooth:
			// This unbraced if covers the whole if/else below, so Bluetooth toggles only when the
			// speaker is off and the call is ringing or established.
			if(!mSpeakerOn && (StateManager.mState==CkslibraryEnum.ECallEstablished||StateManager.mState==CkslibraryEnum.ERinging))
			if(mBtoothOn){
				mAudioManager.stopBluetoothSco();
				stopBtooth();
				
			}else{
				mAudioManager.stopBluetoothSco();
				mAudioManager.startBluetoothSco();
				startBtooth();
			}
			break;
		}
	}
	
	  /**
	   * Back is always reported as handled, even when the pad is already hidden. Volume keys go to
	   * RtpStreamReceiver.adjust, and any other key returns false.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  boolean processed = true;
		  switch(keyCode){
			  case KeyEvent.KEYCODE_BACK:
				  if(dtmfpad.getVisibility()==View.VISIBLE){
					  dtmfpad.setVisibility(View.GONE);
				  }break;
			  	case KeyEvent.KEYCODE_VOLUME_UP:
			  	case KeyEvent.KEYCODE_VOLUME_DOWN:
			  		RtpStreamReceiver.adjust(keyCode,true);
			  		break;
			  	default: processed = false;
		  }
		  return processed;
	  } 

	/**
	 * Runs on the main thread. Message 0 ends the screen, and message 1 starts the chronometer if
	 * onResume has not already done so.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message m){
			switch(m.what){
			case 0:
				Intent intent = new Intent();
				intent.setClass(IncallActivity.this, BringToFrontActivity.class);
                startActivity(intent);
				IncallActivity.this.finish();
				break; 
			case 1:
		        if (!started && StateManager.mCallInfo!=null) {
		        	incallElapsedTime.setTextColor(Color.BLUE);
		        	incallElapsedTime.setBase(StateManager.mCallInfo.base);
		        	incallElapsedTime.start();
		        	started=true;
		        	incallState.setText("Call Established");
		        }
				break;
			}
		}
	};
	
	  /**
	   * Passes the current mSpeakerOn value to Receiver.manager(this).speaker.
	   */
	  public void restoreSpeakerMode() {
	    if (mSpeakerOn) {
	      Receiver.manager(this).speaker(true);
	    } else {
	      Receiver.manager(this).speaker(false);
	    }
	  }
	  
	  /**
	   * Updates only the flag and icon; the SCO calls are made in onClick.
	   */
	  public void startBtooth(){
		  mBtoothOn = true;
		  btooth.setImageResource(R.drawable.incall_btooth);
	  }
	  public void stopBtooth(){
		  mBtoothOn = false;
		  btooth.setImageResource(R.drawable.incall_btooth2);
	  }
}
