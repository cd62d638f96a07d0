/*
 * Shows the dialer screen: a dialpad that edits a number field and places calls, plus a status
 * bar, an error banner, a header and a rotating footer. Registration states arrive through
 * onState, which posts them as messages to mHandler so the UI changes on the handler's thread
 * after a short delay. onResume rebuilds the same view from the snapshot kept in StateManager
 * through restoreView. The shown contact name and number are written to default SharedPreferences
 * when the view is destroyed and read back on restore, so they survive view recreation.
 */
package com.ralverel.dialer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Main;
import com.ralverel.dialer.R;
import com.ralverel.dialer.Receiver;
import com.ralverel.dialer.StateManager;
import com.ralverel.dialer.StateObserver;
import com.ralverel.dialer.info.PhoneInformation;
import com.ralverel.dialer.view.Dialpad;
import com.component.CkslibraryEnum;

public class DialerFragment extends Fragment implements Dialpad.OnDialpadKeyListener, StateObserver {
	private ImageView dialerStateLight;
	private TextView dialerState;
	private TextView dialerName;
	private TextView dialerError;
	private TextView dialerBalance;
	private TextView dialerContact;
	private TextView dialerFooter;
	private FrameLayout dialerErrorLayout;
	private EditText dialerNumber;
	/**
	 * Footer entries from the DIALER_FOOTER preference split on "|"; footerNum is the index of the
	 * next entry to show.
	 */
	String[] footer;
	int footerNum = 0;
	final Handler footerHandler = new Handler ();
	/**
	 * Shows one footer entry every 10 seconds, wrapping to the first after the last. For "A|B" the
	 * text goes A, B, A and so on. An empty preference splits to a single empty string, so the
	 * footer stays blank while the runnable keeps re-posting itself.
	 */
	final Runnable footerRunnable = new Runnable() {
        public void run() {
            if (footerNum >= footer.length)
            	footerNum = 0;
            
            dialerFooter.setText(footer[footerNum]);
            dialerFooter.setSelected(true);
            footerNum++;
            footerHandler.postDelayed(this, 10000);
        }
    };
	
	/**
	 * Null when creation failed, in which case key presses make no sound.
	 */
	private ToneGenerator toneGenerator;
	private Animation slidingTopIn,slidingTopOut;
	
	public DialerFragment () {}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		return inflater.inflate (R.layout.dialer_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		
		// Retaining the instance keeps fields such as the animations and the handler across
		// configuration changes.
		setRetainInstance (true);
		setupFragment ();
		
		setupDialpad ();
		
		// Sends a status with no detail, so the error banner is skipped; the switch's default
		// branch is where this fragment registers itself as the state observer.
		mHandler.sendEmptyMessage (-1);
	}
	
	@Override
	public void onResume () {
		super.onResume ();
		
		InputMethodManager imm = (InputMethodManager)Main.mApplicationContext.getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (getView ().getWindowToken (), 0);
		
		// In the access point state nothing is restored; during a call the call screen is brought
		// forward instead of the dialer.
		if (StateManager.mState != CkslibraryEnum.EAccessPoint && !StateManager.mInCall)
			restoreView ();
		else if (StateManager.mInCall)
			StateManager.startCallScreen ();
	}
	
	@Override
	public void onDestroyView () {
		// Must run before removeHeaderFooter, which clears both fields; reversing the order would
		// save empty strings.
		saveContactInfo (dialerContact.getText ().toString (), dialerNumber.getEditableText ().toString ());
		
		removeHeaderFooter ();
		
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		
		super.onDestroyView ();
	}
	
	@Override
	public void onDestroy () {
		// Drops queued state messages and the pending 5 second banner hide so none touch the view
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy ();
	}
	
	private void setupDialpad () {
		Dialpad dialpad = (Dialpad)getView ().findViewById (R.id.dialerFragmentKeypad);
		dialpad.setOnDialpadKeyListener (this);
		
		// The ToneGenerator constructor can throw when audio resources are unavailable; the catch
		// leaves keys silent rather than failing setup.
		if (toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator (AudioManager.STREAM_MUSIC, 100);
			} catch (Exception e) {
				toneGenerator = null;
			}
		}
	}
	
	private void setupFragment () {
		dialerState = (TextView)getView ().findViewById (R.id.dialerState);
		dialerStateLight = (ImageView)getView ().findViewById (R.id.dialerStateLight);
		dialerName = (TextView)getView ().findViewById (R.id.dialerName);
		dialerError = (TextView)getView ().findViewById (R.id.dialerError);
		dialerBalance = (TextView)getView ().findViewById (R.id.dialerBalance);
		dialerContact = (TextView)getView ().findViewById (R.id.dialerContact);
		dialerFooter = (TextView)getView ().findViewById (R.id.dialerFooter);
		dialerErrorLayout = (FrameLayout)getView ().findViewById (R.id.errorLayout);
		
		dialerNumber = (EditText)getView ().findViewById (R.id.EditTextPhoneNumber);
		// Passes the touch to the field so the cursor still moves, then hides the soft keyboard;
		// returning true stops the default handling from reopening it.
		dialerNumber.setOnTouchListener (new View.OnTouchListener () {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				v.onTouchEvent(event);
				InputMethodManager im = (InputMethodManager)Main.mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow (dialerNumber.getWindowToken (), 0);
				return true;
		}});
		
		// Loaded once; the retained instance reuses them when the view is recreated.
		if (slidingTopIn == null || slidingTopOut == null) {
			slidingTopIn = AnimationUtils.loadAnimation(Main.mApplicationContext, R.anim.slide_in_up);
			slidingTopOut = AnimationUtils.loadAnimation(Main.mApplicationContext, android.R.anim.fade_out);
		}
	}
	
	@Override
	public void onClick (int keyCode, int keyTone) {
		if (toneGenerator != null && keyTone != -1)
			toneGenerator.startTone (keyTone, 100);
		
		switch (keyCode) {
			case Dialpad.KEY_DELETE:
				onKeyPressed (KeyEvent.KEYCODE_DEL);
				break;
			case Dialpad.KEY_CLEAR:
				dialerNumber.getText ().clear ();
				dialerContact.setText ("");
				break;
			case Dialpad.KEY_CALL:
				String text = dialerNumber.getText ().toString ();
				String textName = dialerContact.getText ().toString ();
				// The label is cleared before any checks, so even a call that is not placed leaves
				// it empty until the lookup below refills it.
				dialerContact.setText ("");
				
				// Check for Cache Clear USSD Code
				if (text.equals ("*#0101#")) {
					((Main)getActivity()).onCacheClear ();
					break;
				}

				// Calls are only placed with a non-empty number while registered; otherwise the
				// key does nothing beyond clearing the label.
				if (!text.equals ("") && StateManager.mState == CkslibraryEnum.ERegistered) {
					if (textName.equals ("")) {
						// With no name shown, the number is looked up in the contacts provider and
						// the first match's display name is used for the call and the label.
						Uri phoneUri = Uri.withAppendedPath (ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode (text));
						Cursor cursor = Main.mApplicationContext.getContentResolver ().query (
								phoneUri, new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
						if (cursor != null && cursor.getCount () > 0) {
							cursor.moveToFirst ();
							textName = cursor.getString (0);
							cursor.close ();
							dialerContact.setText (textName);
						} else if (cursor != null) {
							cursor.close ();
						}
					}
					
					Receiver.manager (Main.mApplicationContext).callTo (textName, text);
				}
				break;
			case Dialpad.KEY_ADD_CONTACT:
				String contact = dialerNumber.getText ().toString ().trim ();
				
				if (!contact.equals ("")) {
					// Opens the contacts app to add the typed number, forcing the create form.
					Intent intent = new Intent ("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + contact));
		            intent.putExtra ("com.android.contacts.action.FORCE_CREATE", true);
		            startActivity (intent);
				}
				break;
			default:
				onKeyPressed (keyCode);
		}
	}
	
	private void onKeyPressed (int keyCode) {
		// Check to see if we enter + into ediText field
		if (keyCode == KeyEvent.KEYCODE_PLUS && !dialerNumber.getText ().toString ().contains ("+")) {
			// Allow the + key if the field is empty or the cursor position is at the beginning of the field
			if (dialerNumber.getText ().toString ().equals ("") || dialerNumber.getSelectionStart () == 0) {
				KeyEvent event = new KeyEvent (KeyEvent.ACTION_DOWN, keyCode);
				dialerNumber.onKeyDown (keyCode, event);
			}
		} else if (keyCode != KeyEvent.KEYCODE_PLUS) { // Allow all other keys
			KeyEvent event = new KeyEvent (KeyEvent.ACTION_DOWN, keyCode);
			dialerNumber.onKeyDown (keyCode, event);
		}
	}
	
	private void showHeaderFooter () {
		if (Main.mApplicationContext != null) {	
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (Main.mApplicationContext);
			String header = settings.getString (DialerSettings.DIALER_NAME, "");
			// Cancels any running rotation first so repeated calls never leave two chains of the
			// runnable posting.
			footer = settings.getString (DialerSettings.DIALER_FOOTER, "").split ("\\|");
			
			footerHandler.removeCallbacks (footerRunnable);
			
			dialerName.setText (header);
			// The first footer entry appears after one second, then every 10 seconds.
			footerHandler.postDelayed (footerRunnable, 1000);
		}
	}
	
	/**
	 * Resets every text the header, footer and contact display own, including the typed number,
	 * and stops the footer rotation.
	 */
	private void removeHeaderFooter () {	
		dialerName.setText ("");
		footerHandler.removeCallbacks (footerRunnable);
		dialerFooter.setText ("");
		dialerBalance.setText ("");
		dialerContact.setText ("");
		
		dialerNumber.getText ().clear ();
	}
	
	/**
	 * Handles status messages whose what is a CkslibraryEnum status and whose obj is an optional
	 * detail string.
	 */
	@SuppressLint ("HandlerLeak")
	public final Handler mHandler = new Handler () {
		public void handleMessage (Message msg) {
			super.handleMessage (msg);
		    int status = msg.what;
		    String statusDetail = (String)msg.obj;
		    
		    // Any non-empty detail is shown in the error banner, except for balance and contact
		    // statuses, where the detail is data rather than an error.
		    if (statusDetail != null && !statusDetail.equals ("") && status != CkslibraryEnum.JBalanceReceived.getStatus () && status != CkslibraryEnum.JContact.getStatus ()) {
		    	dialerError.setText (statusDetail);
		    	onErrorStart ();
		    	
		    	// Only for the registered state the banner hides itself after 5 seconds; other
		    	// states keep it until a later state calls onErrorStop.
		    	if (status == CkslibraryEnum.ERegistered.getStatus () && statusDetail != null && !statusDetail.isEmpty ()) {
		    		this.postDelayed(new Runnable() {
		    		     public void run() {
		    		    	 onErrorStop ();
		    		     }
		    		}, 5000);
		    	}
		    }
		    
		    switch (CkslibraryEnum.findById(status)) {
		    	case EAccessPoint:
		    		
		    		break;
		    	case EAuthenticating:
		    		dialerState.setTextColor (0xffffffff);
		    		dialerState.setText ("Authenticating...");
					dialerStateLight.setImageResource (R.drawable.offline);
					// Starting authentication clears the header, footer, balance and number from a
					// previous session.
					removeHeaderFooter ();
					onErrorStop ();
		    		break;
		    	case EAuthenticationError:
                    dialerState.setTextColor (0xffff0000);
                    dialerState.setText ("Error");
                    dialerStateLight.setImageResource (R.drawable.offline);
                    break;
		    	case ERegistering:
		    		dialerState.setTextColor (0xffffffff);
		    		dialerState.setText ("Registering...");
					dialerStateLight.setImageResource (R.drawable.waiting);
					onErrorStop ();
					// The header and footer appear as soon as registration starts.
					showHeaderFooter ();
		    		break;
		    	case ERegistered:
		    		dialerState.setTextColor (0xffffffff);
		    		dialerState.setText ("Registered");
					dialerStateLight.setImageResource (R.drawable.online);
		    		break;
		    	case EUnregistered:
		    		dialerState.setTextColor(0xffff0000);
		    		dialerState.setText ("Unregistered");
					dialerStateLight.setImageResource (R.drawable.offline);
		    		break;
		    	case EConnectionError:
		    		dialerState.setTextColor (0xffff0000);
		    		dialerState.setText ("Unregistered");
					dialerStateLight.setImageResource (R.drawable.offline);
		    		break;
		    	case JBalanceReceived:
		    		dialerBalance.setText ("Balance: " + statusDetail);
		    		break;
		    	case JContact:
		    		if (statusDetail != null) {
		    			// The detail is "name-number": "Alice-555" shows Alice and dials 555,
		    			// "-555" dials 555 with an empty name, while "Alice-" splits to one part
		    			// and places no call.
		    			String[] contact = statusDetail.split ("-");
		    			dialerContact.setText ("");
		    			dialerNumber.getText().clear();
		    			if (contact.length >= 2) {
		    				if (!contact[0].equals ("")) {
		    					dialerContact.setText (contact[0]);
		    				}
		    				if (!contact[1].equals ("")) {
		    					dialerNumber.setText (contact[1]);
		    					// Saved before dialing so the shown contact can be restored when
		    					// the view is rebuilt.
		    					saveContactInfo (dialerContact.getText ().toString (),	dialerNumber.getText ().toString ());
		    					Receiver.manager(Main.mApplicationContext).callTo (contact[0], contact[1]);
		    				}
		    			}
		    		}
		    		break;
		    	default:
		    		// Registers this fragment for state callbacks; with no network an error state
		    		// is fed back through onState so it reaches this handler later.
		    		Receiver.manager (Main.mApplicationContext).setStateObserver(DialerFragment.this);
		    		if (!PhoneInformation.isNetworkAvailable (Main.mApplicationContext))
		    			onState (CkslibraryEnum.EConnectionError, "No Internet Connection");
		}}
	};
	
	@Override
	public void onState (CkslibraryEnum state, String info) {
		Message message = Message.obtain ();
		message.what = state.getStatus ();
		message.obj = info;
		
		// Contact and authenticating states are delivered after 100 ms, all others after one
		// second.
		if (state == CkslibraryEnum.JContact || state == CkslibraryEnum.EAuthenticating)
			mHandler.sendMessageDelayed (message, 100);
		else
			mHandler.sendMessageDelayed (message, 1000);
	}
	
	public void onErrorStart () {
		// The visibility checks make repeated start or stop calls no-ops instead of restarting the
		// animations.
		if (dialerErrorLayout.getVisibility () == View.GONE) {
			dialerErrorLayout.setVisibility (View.VISIBLE);
			dialerErrorLayout.startAnimation (slidingTopIn);
		}
	}
	
	public void onErrorStop () {
		if (dialerErrorLayout.getVisibility () == View.VISIBLE) {
			slidingTopOut.setAnimationListener(new Animation.AnimationListener () {
				@Override public void onAnimationEnd (Animation animation) {
					// The banner is hidden and its text cleared only once the fade-out has
					// finished.
					dialerErrorLayout.setVisibility (View.GONE);
					dialerError.setText ("");
				}
				@Override public void onAnimationRepeat (Animation animation) {}
				@Override public void onAnimationStart (Animation animation) {}
			});
			
			dialerErrorLayout.startAnimation (slidingTopOut);
		}
	}
	
	/**
	 * Rebuilds the status bar, error banner, header, footer and balance from StateManager's
	 * current state, matching what mHandler would have shown for it.
	 */
	public void restoreView () {
		if ((StateManager.mState != CkslibraryEnum.JBalanceReceived && StateManager.mState != CkslibraryEnum.JContact) && !StateManager.mStateInfo.equals ("")) {
	    	dialerError.setText (StateManager.mStateInfo);
	    	onErrorStart ();
		}
		
		if (StateManager.mState == CkslibraryEnum.EConnectionError || StateManager.mState == CkslibraryEnum.EUnregistered) {
			dialerState.setTextColor (0xffff0000);
			dialerState.setText ("Unregistered");
			dialerStateLight.setImageResource (R.drawable.offline);
		} else if (StateManager.mState == CkslibraryEnum.EAuthenticating) {
			dialerState.setTextColor (0xffffffff);
			dialerState.setText ("Authenticating...");
			dialerStateLight.setImageResource (R.drawable.offline);
		} else if (StateManager.mState == CkslibraryEnum.ERegistering) {
			dialerState.setTextColor (0xffffffff);
			dialerState.setText ("Registering...");
			dialerStateLight.setImageResource (R.drawable.waiting);
			showHeaderFooter ();
        } else if (StateManager.mState == CkslibraryEnum.ERegistered) {
        	dialerState.setTextColor (0xffffffff);
			dialerState.setText ("Registered");
			dialerStateLight.setImageResource (R.drawable.online);
			showHeaderFooter ();
			if(!StateManager.mBalance.equals (""))
				dialerBalance.setText ("Balance: " + StateManager.mBalance);
		}
		
		restoreContactInfo ();
	}
	
	public void saveContactInfo (String name, String number) {
		if (Main.mApplicationContext != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (Main.mApplicationContext);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString ("dialerContactName", name);
			editor.putString ("dialerContactNumber", number);
			// commit writes synchronously, so the values are stored before the view is torn down.
			editor.commit();
		}
	}
	
	public void restoreContactInfo () {
		String cName = "";
		String cNumber = "";

		// Missing keys give empty strings, which leave both fields blank.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (Main.mApplicationContext);
		cName = settings.getString ("dialerContactName", "");
		cNumber = settings.getString ("dialerContactNumber", "");
		
		dialerContact.setText (cName);
		dialerNumber.setText (cNumber);
	}
}
