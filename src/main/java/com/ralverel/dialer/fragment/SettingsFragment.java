package com.ralverel.dialer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.dialer.DemoActivity;
import com.ralverel.dialer.DialerSettings;
import com.ralverel.dialer.Main;
import com.ralverel.dialer.R;
import com.ralverel.dialer.Receiver;

import java.math.BigInteger;
import java.util.Random;

/**
 * Settings screen that saves the opcode, credentials, phone number and echo option to the default
 * shared preferences.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Pool of the ten digit characters used by getRandom, so generated phone numbers always pass
	 * isNumeric.
	 */
	private static char[] VALID_CHARACTERS = "0123456879".toCharArray();
	
	private TextView			reqDemoTitle;
	private LinearLayout 	reqDemoLayout;

	private LinearLayout	opcodeLayout;
	private View 			opcodeSeparator;
	private EditText 		opcodeEditText;
	private EditText 		usernameEditText;
	private EditText 		passwordEditText;
	private EditText 		phoneEditText;
	private CheckedTextView echoCancel;
	private Button 			saveButton;
	private Button 			cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance survives configuration changes, but the view is recreated, so setupFragment
		// runs again on each onActivityCreated to rebind the new widgets.
		setRetainInstance(true);
		setupFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateFragment();
	}
	
	private void setupFragment() {
		reqDemoTitle 		= (TextView) 			getView().findViewById(R.id.reqDemoTextView);
		reqDemoLayout 		= (LinearLayout) 		getView().findViewById(R.id.reqDemoLayout);
		opcodeLayout 		= (LinearLayout) 		getView().findViewById(R.id.opcodeLayout);
		opcodeSeparator 	= 					 	getView().findViewById(R.id.opcodSeparator);
		opcodeEditText 		= (EditText) 			getView().findViewById(R.id.opcode);
		usernameEditText 	= (EditText) 			getView().findViewById(R.id.username);
		passwordEditText 	= (EditText) 			getView().findViewById(R.id.password);
		phoneEditText 		= (EditText) 			getView().findViewById(R.id.phone);
		echoCancel 			= (CheckedTextView) 	getView().findViewById(R.id.echoCancel);
		saveButton			= (Button) 				getView().findViewById(R.id.save);
		cancelButton		= (Button) 				getView().findViewById(R.id.cancel);
		
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		reqDemoLayout.setOnClickListener(this);
		
		// One editor is created here and reused by every tap on the echo checkbox for as long as
		// this view exists.
		final SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext).edit();
		echoCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Stores the negated current state first, then flips the checkbox, so the stored
				// value and the widget end up equal.
				editor.putBoolean(DialerSettings.PREF_ECHO_CANCEL, !echoCancel.isChecked());
				editor.commit();
				echoCancel.setChecked(!echoCancel.isChecked());
				
			}

		});
	}
	
    private void updateFragment() {
    	        
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext);
        
        prefs.getBoolean(DialerSettings.APP_SETTINGS				, false);
        int 	opcode 						= prefs.getInt(DialerSettings.PREF_OPCODE, 0);
        String 	username 					= prefs.getString(DialerSettings.PREF_USERNAME 				, ""); 
        String 	password 					= prefs.getString(DialerSettings.PREF_PASSWORD 				, ""); 
		String 	phone 						= prefs.getString(DialerSettings.PREF_PHONENO 				, ""); 
		boolean encho 						= prefs.getBoolean(DialerSettings.PREF_ECHO_CANCEL , DialerSettings.DEFAULT_ECHO_OPTION);
    	boolean dialerOpcodeEditable 		= prefs.getBoolean(DialerSettings.DIALER_OPCODE_EDITABLE	, DialerSettings.DEFAULT_DIALER_OPCODE_EDITABLE);
    	
    	reqDemoTitle 	.setVisibility(View.GONE);
		reqDemoLayout 	.setVisibility(View.GONE);
		
        // The opcode row is shown only when the stored flag allows editing; isValid, isNewInfo and
        // saveSettings all key off this.
        if(dialerOpcodeEditable) {
        	opcodeLayout 	.setVisibility(View.VISIBLE);
        	opcodeSeparator .setVisibility(View.VISIBLE);
    		// The platinum opcode and the unset value 0 both show as an empty field, so the user
    		// must type an opcode before saving.
    		if( opcode == DialerSettings.PLATINUM_OPCODE ) { opcodeEditText	.setText(""); }
        	else 										  { opcodeEditText	.setText(opcode == 0 ? "" : Integer.toString(opcode) ); }
        } else {
        	opcodeLayout 	.setVisibility(View.GONE);
        	opcodeSeparator .setVisibility(View.GONE);
        }
        usernameEditText		.setText(username);
        passwordEditText		.setText(password);
        phoneEditText			.setText(phone);
        echoCancel				.setChecked(encho);
		
	
	}
    
    @Override
    public void onClick(View v) {
    	Intent intent;
    	switch(v.getId()) {
    	// Saves only when the fields are valid and differ from storage; an unchanged valid form
    	// just exits.
    	case R.id.save: 		if(isValid()) 
    								{ if(isNewInfo())
    										{ saveSettings(); }
    								else { onExit(); } }
    						break;
    	case R.id.cancel: 		onExit();
    						break;
    	case R.id.reqDemoLayout:	intent = new Intent(getActivity(), DemoActivity.class);
									startActivity(intent);
									break;
    	default:
    		break;
    	}
    }
    
    /**
     * Assumes the host activity is Main; any other host throws ClassCastException.
     */
    @SuppressWarnings("static-access")
	private void onExit() {
    	((Main)getActivity()).onBackPressed();
    }
    
    /**
     * Make sure all the fields are not blank
     * @return true/false
     */
    public boolean isValid() {
		boolean valid = false;
		
		if(opcodeLayout.getVisibility() == View.VISIBLE) {
			if(opcodeEditText.getText().toString().length() < 1)	{ errorDialog("Error", "Please enter Opcode"); return valid; }
			else if( !isNumeric(opcodeEditText.getText().toString()) ) { errorDialog("Error", "Opcode must be numeric"); return valid; }
			else if( new BigInteger(opcodeEditText.getText().toString()).bitLength() > 31 ) { errorDialog("Error", "Opcode is too large"); return valid; }
			
		} 
		
		if(usernameEditText.getText().toString().length() < 1)	{ errorDialog("Error", "Please enter Username"); }
		else if(passwordEditText.getText().toString().length() < 1)	{ errorDialog("Error", "Please enter Password"); }
		else if( phoneEditText.getText().toString().length() >= 1 && !isNumeric(phoneEditText.getText().toString()) ) { errorDialog("Error", "Phone number must be numeric"); }
		else { valid = true; }
		
    	return valid;
    }
    
    /**
     * Checks whether the entered values differ from the saved ones
     * @return true/false
     */
    public boolean isNewInfo() {
		boolean newInfo = false;
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext);
        
        int 	opcode 			= prefs.getInt	(DialerSettings.PREF_OPCODE 				, 0);
        String 	username 		= prefs.getString(DialerSettings.PREF_USERNAME 				, ""); 
        String 	password 		= prefs.getString(DialerSettings.PREF_PASSWORD 				, ""); 
		String 	phone 			= prefs.getString(DialerSettings.PREF_PHONENO 				, ""); 
		
		if(opcodeLayout.getVisibility() == View.VISIBLE) {
		
			// parseInt cannot fail here because isValid has already checked the opcode is numeric
			// and fits in an int.
			if( Integer.parseInt(opcodeEditText.getText().toString()) != opcode || 
					!usernameEditText	.getText().toString().equalsIgnoreCase(username) ||
					!passwordEditText	.getText().toString().equals(password) ||
					!phoneEditText		.getText().toString().equalsIgnoreCase(phone) ) { newInfo = true; }
		} else {
			if( 	!usernameEditText	.getText().toString().equalsIgnoreCase(username) ||
					!passwordEditText	.getText().toString().equals(password) ||
					!phoneEditText		.getText().toString().equalsIgnoreCase(phone) ) { newInfo = true; }
		}
		return newInfo;
	}
    
    public void saveSettings() {
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.mApplicationContext).edit();
		

        boolean dialerOpcodeEditable 		= prefs.getBoolean(DialerSettings.DIALER_OPCODE_EDITABLE	, DialerSettings.DEFAULT_DIALER_OPCODE_EDITABLE);
		
        if( dialerOpcodeEditable )  { editor.putInt(DialerSettings.PREF_OPCODE, Integer.parseInt(opcodeEditText.getText().toString())); }
        else if (!dialerOpcodeEditable) { editor.putInt(DialerSettings.PREF_OPCODE, DialerSettings.PLATINUM_OPCODE); }
        else { editor.putInt(DialerSettings.PREF_OPCODE, Integer.parseInt(opcodeEditText.getText().toString())); }
        // The cached opcode is cleared on every save, whatever changed.
        editor.putInt(DialerSettings.PREF_CACHE_OPCODE, 0);
        editor.putString(DialerSettings.PREF_USERNAME					, usernameEditText	.getText().toString());
        editor.putString(DialerSettings.PREF_PASSWORD 					, passwordEditText	.getText().toString());
        String username = usernameEditText.getText().toString();
        String phnNumber = phoneEditText.getText().toString();
        // An empty phone falls back to the username if it is all digits, otherwise to nine random
        // digits.
        if( phnNumber.length() < 1 ) {
        	if(isNumeric(username)) { phnNumber = username; }
        	else 					{ phnNumber = getRandom(9); }
        }
        editor.putString(DialerSettings.PREF_PHONENO					, phnNumber );
        // Writes the derived number back so the field shows what was stored.
        phoneEditText.setText(phnNumber);
		editor.putBoolean(DialerSettings.APP_SETTINGS					, true);
		  
		// commit writes synchronously, so the new values are stored before connect is called and
		// the screen closes.
		editor.commit();
		Toast.makeText(Main.mApplicationContext, "Settings Updated", Toast.LENGTH_SHORT).show();
		Receiver.manager(Main.mApplicationContext).connect();
		onExit();
    	
    }
    /**
     * Generic Error dialog 
     * @param title
     * @param message
     */
    private void errorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
               .setTitle(title)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
               .setCancelable(true);
        builder.show();
	}
    
    /**
	 * 
	 * @param numChars
	 * @return random string of digits
	 */
    private String getRandom(int numChars) {
		// Not cryptographic; the output only needs to be a numeric placeholder.
		Random rand = new Random();
		char[] buff = new char[numChars];
		for (int i = 0; i < numChars; ++i) {
			buff[i] = VALID_CHARACTERS[rand.nextInt(VALID_CHARACTERS.length)];
		}
		return new String(buff);
	}
    
    /**
     * checks for numeric strings
     * @param text
     * @return true/false
     */
    public static boolean isNumeric(String text) {
    	// matches tests the whole string, so an empty string or any non-digit yields false.
    	String regx = "[0-9]+";
    	return text.matches(regx);
    }
	
	
	
	
}
