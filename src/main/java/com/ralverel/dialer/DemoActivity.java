/*
 * Form screen that collects a user's account details and dialer settings, checks them locally, and
 * posts them as one JSON request to a registration endpoint, then reports the server's answer.
 * init binds the views and fills the country spinner from the embedded country list, and choosing
 * a country prefills the phone field with its calling code. A save click runs checkMandatory,
 * which stops at the first invalid field and marks it, then packs fourteen trimmed strings in a
 * fixed order and hands them to RequestDemo. RequestDemo shows a non-cancelable progress dialog
 * and posts the request on a worker thread through getJsonRequestParams. Back on the main thread
 * it either marks a field with the server's message or calls showMsg. The error, errorMsg, mDialog
 * and mProgressDialog fields are shared between the activity and the task, and a "Success" dialog
 * closes the screen when dismissed.
 */
package com.ralverel.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralverel.dialer.info.PhoneInformation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends Activity {
	/**
	 * First spinner entry and sentinel value: prepareSpinner places it at index 0, and when this
	 * text is chosen the selection listener clears the phone field instead of looking up a code,
	 * so it must not equal any country name.
	 */
	private static final String DEFAULT_SPINNER_ITEM="Select a country";
	
	private Spinner demoCountry;
	/**
	 * Bound once in init; onClick reads them in a fixed order to build the request array, and
	 * checkMandatory and onPostExecute attach inline errors to them.
	 */
	private EditText demoName,demoEmail,demoPass,demoMobile,demoSkype,demoBrand,demoSwitchIp,demoSwitchPort,demoBalance,demoIvr,demoTestPin,demoTestPass;
	private Button demoSave,demoCancel;
	/**
	 * Country name to calling code, e.g. "India" to "91"; filled by init from the country string
	 * and read by the spinner listener.
	 */
	private Map<String,String> countryHashMap;
	/**
	 * Status code of the last server reply; reset to 0 at the start of each onPostExecute before
	 * parsing, so a reply that fails to parse leaves it at 0.
	 */
	private int error=0;
	/**
	 * Message text of the last server reply, shown in a dialog or as a field error; reset to empty
	 * together with error.
	 */
	private String errorMsg="";
	/**
	 * The alert dialog currently tracked; showMsg and onPostExecute dismiss it before anything new
	 * is shown, so alerts do not pile up.
	 */
	private AlertDialog mDialog;
	/**
	 * Created in onPreExecute, then dismissed and cleared in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, because Android only accepts window features before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout_demo);
		
		// Runs after setContentView because init looks views up by id in the inflated layout.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Dispatches on the clicked view's id: save validates and submits, cancel closes the screen,
	 * and any other id does nothing.
	 */
	public void onClick(View v) {
		// These stay empty strings unless the mobile and balance fields are read below; they are
		// the only values that get URL-encoded.
		String phn="",bal="";
		switch(v.getId()) {
		case R.id.demoSave:
			InputMethodManager inputManager = (InputMethodManager)  
            getSystemService(Context.INPUT_METHOD_SERVICE); 

			// Hides the soft keyboard using the focused view's window token before validation
			// runs.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
			InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Nothing is sent when a mandatory field fails; checkMandatory has already marked the
			// failing field.
			if(checkMandatory()) {
				try {
					if(demoMobile.getText().toString()!=null)
						phn = URLEncoder.encode(demoMobile.getText().toString().trim(), "UTF-8");
					if(demoBalance.getText().toString()!=null)
						bal = URLEncoder.encode(demoBalance.getText().toString().trim(), "UTF-8");
					
					String appName = getString(R.string.app_name);
					String versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
					// The agent string is the app name, a space, the package version name, " -
					// Android " and the OS release. getPackageInfo can throw
					// NameNotFoundException, which the surrounding catch absorbs, and then nothing
					// is sent.
					String agent=appName+" "+versionName+" - "+"Android "+Build.VERSION.RELEASE;
					
					// The order of these fourteen values is the contract with
					// getJsonRequestParams, which reads them by index 0 to 13; inserting or moving
					// one shifts every field after it. The spinner's country is not included and
					// reaches the server only through the prefilled phone code.
					String[] val = {demoName.getText().toString().trim(), demoEmail.getText().toString().trim(), demoPass.getText().toString().trim(),
							phn, demoSkype.getText().toString().trim(),
							demoBrand.getText().toString().trim(), demoSwitchIp.getText().toString().trim(), demoSwitchPort.getText().toString().trim(), bal,demoIvr.getText().toString().trim(),
							demoTestPin.getText().toString().trim(),demoTestPass.getText().toString().trim(),PhoneInformation.getIMEI(),agent};
					
					// Each save click that passes validation starts a new task. The modal progress
					// dialog it shows keeps the form from being used until the reply arrives.
					new RequestDemo().execute(val);
				} catch(Exception e) {
					
				}
			}
			break;
			
		case R.id.demoCancel:
			// Closes the form without sending anything.
			finish();
			break;
		}
	}
	
	/**
	 * Binds every form view, then builds countryHashMap from the embedded JSON and fills the
	 * spinner. If parsing throws, the exception is dropped and prepareSpinner is not reached, so
	 * the spinner gets no adapter.
	 */
	public void init() {
		demoName=(EditText) findViewById(R.id.demoName);
		demoEmail=(EditText) findViewById(R.id.demoEmail);
		demoPass=(EditText) findViewById(R.id.demoPass);
		demoCountry=(Spinner) findViewById(R.id.demoCountry);
		demoMobile=(EditText) findViewById(R.id.demoMobile);
		demoSkype=(EditText) findViewById(R.id.demoSkype);
		demoBrand=(EditText) findViewById(R.id.demoBrand);
		demoSwitchIp=(EditText) findViewById(R.id.demoSwitchIp);
		demoSwitchPort=(EditText) findViewById(R.id.demoSwitchPort);
		demoBalance=(EditText) findViewById(R.id.demoBalance);
		demoIvr=(EditText) findViewById(R.id.demoIvr);
		demoTestPin=(EditText) findViewById(R.id.demoTestPin);
		demoTestPass=(EditText) findViewById(R.id.demoTestPass);
		
		try {
			countryHashMap=new HashMap<String,String>();
			// Each element supplies name as the key and phoneCode as the value; a repeated name
			// would keep the later code, since put replaces the earlier entry.
			JSONArray jsonCountry=new JSONArray(country);
			for(int i=0;i<jsonCountry.length();i++) {
				JSONObject obj=jsonCountry.getJSONObject(i);
				countryHashMap.put(obj.getString("name"),obj.getString("phoneCode"));
			}
			// Called only after the map is complete, because prepareSpinner takes its items from
			// the map's keys.
			prepareSpinner();
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Shows a one-button alert and tracks it in mDialog. The title doubles as a flag: only the
	 * exact title "Success" makes the OK button close the activity as well.
	 */
	public void showMsg(final String title, final String msg) {
	   	// Dismissing the tracked dialog first keeps at most one alert on screen.
	   	if(mDialog!=null) {
			mDialog.dismiss();
			mDialog=null;
		}
	   	AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
	   	alertBuilder.setTitle(title);
	   	
		alertBuilder.setMessage(msg);
		
		alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			                
				// Only the success case closes the form; "Failed" and "Error" dialogs just close
				// themselves, leaving the form open for editing and another attempt.
				if (title.equals("Success")) {
					dialog.dismiss();
			   		finish();
			   	}
				else {
					dialog.dismiss();
				}
			}
		});
		mDialog=alertBuilder.create();
		mDialog.show();
	}
	
	/**
	 * Sends the form. The progress dialog is shown on the main thread, the HTTP post runs on a
	 * worker thread, and the reply is handled back on the main thread, where views and dialogs may
	 * be touched. Input is the fourteen strings from onClick; the result is the raw response body,
	 * or null on any failure.
	 */
	public class RequestDemo extends AsyncTask<String, Void, String> {
		final String CMS_SERVER="https://user.dialer.example";
		/**
		 * Endpoint the form is posted to; all request data travels in the POST body rather than
		 * the query string.
		 */
		final String URL="https://user.dialer.example/portal/user_registration?";
		
		@Override
		protected void onPreExecute() {

			mProgressDialog = new ProgressDialog(DemoActivity.this);
			mProgressDialog.setMessage("Requesting Demo...");
			// Not cancelable, so the back key cannot dismiss it while the request is in flight;
			// onPostExecute relies on it being non-null.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		/**
		 * Posts a single form field named data whose value is the JSON text from
		 * getJsonRequestParams. For example, data={"userdetails":{...},"demodetails":{...}} is
		 * sent as an application/x-www-form-urlencoded body.
		 */
		@Override
		protected String doInBackground(final String... args) {
			try {
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data",getJsonRequestParams(args).toString()));
				
				DefaultHttpClient httpClient=new DefaultHttpClient();
				HttpPost httpPost=new HttpPost(URL);
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// The body is read in full before the connection manager is shut down, because
				// shutdown releases the client's connections.
				String result=EntityUtils.toString(httpResponse.getEntity());
				httpClient.getConnectionManager().shutdown();
				return result;
				
			} catch (Exception e) {
				// Any failure, from building the JSON to network errors, ends here with null,
				// which onPostExecute turns into the generic error dialog.
				Log.e("Error", "Server Error");
				return null;
			}
		}
		
		/**
		 * Runs on the main thread with the body from doInBackground; it closes the progress dialog
		 * and then routes the server's status to a field marker or a dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Dismissed and cleared only while showing; the next onPreExecute creates a fresh one.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			try {
		   		error=0;
		   		errorMsg="";
		   		
		   		// Expects an object with status and message. A null body, non-JSON text, a missing
		   		// key, or a status that is not an integer all throw and fall through to the Error
		   		// dialog.
		   		JSONObject jsonResult=new JSONObject(result);
				String status = jsonResult.get("status").toString();
				error=Integer.parseInt(status);
				errorMsg=jsonResult.get("message").toString();
			    
				// Codes 8 to 13 are handled as field-level rejections: any open alert is dismissed
				// first, then the switch picks how the message is shown.
				if (error == 8 || error == 9 || error == 10 || error == 11 || error == 12 || error == 13) {
					if(mDialog!=null) {
						mDialog.dismiss();
						mDialog=null;
					}
					
					
					// Codes 8 and 11 mark the email field, 9 and 12 mark the switch IP field, and
					// 10 and 13 reach the default branch and show a "Failed" dialog. For example,
					// {"status":"8","message":"..."} focuses the email field and shows the message
					// on it.
					switch(error) {
			   		case 8: requestFocus(demoEmail, errorMsg);
			   			break;
			   			
			   		case 9: requestFocus(demoSwitchIp, errorMsg);
			   			break;
			   			
			   		case 11: requestFocus(demoEmail, errorMsg);
			   			break;
			   			
			   		case 12: requestFocus(demoSwitchIp, errorMsg);
			   			break;
			   			
			   		default: showMsg("Failed", errorMsg);
			   		}
			   	} else {
			   		// Status 0 gives a "Success" dialog that closes the form on OK; any other code
			   		// outside 8 to 13, for example 3, gives a "Failed" dialog with the server's
			   		// message.
			   		showMsg(error==0?"Success":"Failed", errorMsg);
			   	}
			} catch(Exception e) {
				// Reached for null or unparseable replies; if parsing itself failed, error is
				// still 0 and errorMsg is still empty.
				showMsg("Error", "Server Error");
			}
		}
	};
	
	/**
	 * Builds the nested request object from the fourteen positional strings made by onClick:
	 * userdetails holds username, email, password, phone_number and skype_id, and demodetails
	 * holds the switch, balance, IVR, test, device, agent and footer values. Passing fewer than
	 * fourteen strings throws ArrayIndexOutOfBoundsException, and index 9 must not be null.
	 */
	public JSONObject getJsonRequestParams(final String... args) throws JSONException {
		String username=args[0];
		String email=args[1];
		String password=args[2];
		String phone=args[3];
		String skype=args[4];
		
		String brand_name=args[5];
		String sip_ip=args[6];
		String sip_port=args[7];
		String balance_url=args[8];
		// An empty IVR field is sent as "0" and anything else is passed through as typed, so ""
		// becomes "0" and "5" stays "5".
		String ivr=args[9].equals("")?"0":args[9];
		String test_pin=args[10];
		String test_pass=args[11];
		String imei=args[12];
		String agent=args[13];
		// Footer is always sent as an empty string.
		String footer="";
		
		JSONObject userdetails=new JSONObject();
		userdetails.put("username",username);
		userdetails.put("email",email);
		userdetails.put("password", password);
		userdetails.put("phone_number",phone);
		userdetails.put("skype_id",skype);
		
		JSONObject demoDetails=new JSONObject();
		demoDetails.put("dialer_name",brand_name);
		demoDetails.put("sip_ip",sip_ip);
		demoDetails.put("sip_port",sip_port);
		demoDetails.put("balance_url",balance_url);
		demoDetails.put("ivr",ivr);
		demoDetails.put("test_pin",test_pin);
		demoDetails.put("test_pass",test_pass);
		demoDetails.put("request_imei", imei);
		demoDetails.put("agent", agent);
		demoDetails.put("footer", footer);
		
		JSONObject jsonRequestParam=new JSONObject();
		jsonRequestParam.put("userdetails", userdetails);
		jsonRequestParam.put("demodetails", demoDetails);
		
		return jsonRequestParam;
	}
	
	public void prepareSpinner() {
		// Items come from the map's key set, whose order follows hashing. Sorting puts them in
		// String.compareTo order, which compares UTF-16 units, so "Côte D'ivoire" lands after
		// "Czech Republic" because ô sorts after z.
		List<String> list= new ArrayList<String>(countryHashMap.keySet());
		Collections.sort(list);
    	// The sentinel is inserted after sorting so it stays at index 0 instead of being sorted in
    	// among the countries.
    	list.add(0, DEFAULT_SPINNER_ITEM);
    	ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	demoCountry.setAdapter(dataAdapter);
    	
		// getPosition returns 0 because of the insert above, so the form starts with no country
		// chosen.
		int spinnerPosition = dataAdapter.getPosition(DEFAULT_SPINNER_ITEM);
    	demoCountry.setSelection(spinnerPosition);
    	
    	demoCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		// Picking a real country writes its code into the phone field without a plus sign,
    		// replacing whatever was typed; for example, "Germany" gives "49".
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
    			// Prefill the phone field with the selected country's calling code
    			if(!demoCountry.getSelectedItem().toString().equals(DEFAULT_SPINNER_ITEM))
    				demoMobile.setText(countryHashMap.get(demoCountry.getSelectedItem().toString()));
    			else
    				demoMobile.setText("");
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {
    		}
		});
	}
	
	 /**
	  * Moves focus to the field and sets its error text. A null error removes the error marker,
	  * which is how checkMandatory clears a field once it passes.
	  */
	 public void requestFocus(EditText editText, String error) {
		 editText.requestFocus();
		 editText.setError(error);
   	 }


	/**
	 * Checks name, email, password, mobile, brand, switch IP and switch port in that order, and
	 * returns false at the first failure after marking that field. Fields after the failing one
	 * keep whatever marker they had. Skype, balance, IVR, test PIN and test password are not
	 * checked, and any exception shows a "Wrong Input" dialog and counts as a failure.
	 */
	public boolean checkMandatory() {
		try {
			if(demoName.getText().toString().trim().length() >= 1 && validateUsername(demoName.getText().toString().trim())) {
				requestFocus(demoName, null);
			} else {
				requestFocus(demoName,"Invalid name");
				
				return false;
			}
			
			if(demoEmail.getText().toString().trim().length() >= 1 && validateEmail(demoEmail.getText().toString().trim())) {
				requestFocus(demoEmail, null);
			} else {
				requestFocus(demoEmail,"Invalid email format");
				
				return false;
			}
			
			// The password only needs one non-space character after trimming; no pattern applies.
			if(demoPass.getText().toString().trim().length() >= 1) {
				requestFocus(demoPass, null);
			} else {
				requestFocus(demoPass,"Password length cannot be zero");
				
				return false;
			}
			
			// The minimum length of 5 counts a leading plus, so "+1234" passes that test but fails
			// validatePhn, which needs at least five digits.
			if(demoMobile.getText().toString().trim().length() >= 5 && validatePhn(demoMobile.getText().toString().trim())) {
				requestFocus(demoMobile, null);
			} else {
				requestFocus(demoMobile,"Invalid phone number");
				
				return false;
			}
			
			if(demoBrand.getText().toString().trim().length() >= 1 && validateBrand(demoBrand.getText().toString().trim())) {
				requestFocus(demoBrand, null);
			} else {
				requestFocus(demoBrand,"Invalid brand name");
				
				return false;	
			}
			
			// Only dotted IPv4 addresses pass here; host names are rejected.
			if(demoSwitchIp.getText().toString().trim().length() >= 1 && validateSwitchip(demoSwitchIp.getText().toString().trim())) {
				requestFocus(demoSwitchIp, null);
			} else {
				requestFocus(demoSwitchIp,"Invalid ip address");
				
				return false;
			}
			
			// Digits only; the port is not checked against a numeric range.
			if(demoSwitchPort.getText().toString().trim().length() >= 1 && validateSwitchport(demoSwitchPort.getText().toString().trim())) {
				requestFocus(demoSwitchPort, null);
			} else {
				requestFocus(demoSwitchPort,"Invalid ip port");
				
				return false;	
			}
			
			return true;
		} catch(Exception e) {
			showMsg("Error", "Wrong Input");
			
			return false;
		}
   	}
	
	public boolean checkValidation() {
		return false;
	}
	
	/**
	 * Each pattern is anchored with ^ and $, so find in these validators works like a whole-string
	 * match.
	 */
	public static boolean validateEmail(String email) 
    { 
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(email);
        return matcher.find();
    }
	
	public static boolean validateUsername(String username) 
    { 
        Matcher matcher = VALID_USERNAME_REGEX .matcher(username);
        return matcher.find();
    }
	
	public static boolean validatePhn(String phn) 
    { 
        Matcher matcher = VALID_PHN_REGEX .matcher(phn);
        return matcher.find();
    }
	
	public static boolean validateSwitchip(String ip) 
    { 
        Matcher matcher = VALID_SWITCH_IP_REGEX .matcher(ip);
        return matcher.find();
    }
	
	public static boolean validateSwitchport(String port) 
    { 
        Matcher matcher = VALID_SWITCH_PORT_REGEX .matcher(port);
        return matcher.find();
    }
	
	public static boolean validateBrand(String brand) 
    { 
		// Logs the brand text at error level on every call, before matching.
		Log.e("Brand",""+brand);
        Matcher matcher = VALID_BRAND_REGEX.matcher(brand);
        return matcher.find();
    }
	
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
		    Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * An optional leading plus followed by 5 to 25 digits and nothing else: "+4915" passes, "49
	 * 15" fails on the space, and 26 digits fail on length.
	 */
	public static final Pattern VALID_PHN_REGEX=Pattern.compile("^([\\+]?(\\d){5,25})$");
	
	/**
	 * At least one letter is required. Digits and the symbols _.:- may appear around the letters,
	 * and single spaces may separate groups, but two spaces in a row never match. "john doe" and
	 * "1st user" pass; "123" and "a  b" fail.
	 */
	public static final Pattern VALID_USERNAME_REGEX=Pattern.compile("^([0-9_.:-]|([0-9_.:-]+\\s))*[A-Za-z]+"
			  			+"([A-Za-z0-9_.:-]|(\\s[A-Za-z0-9_.:-]+))*$");
	
	public static final Pattern VALID_SWITCH_IP_REGEX=Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5]))$", Pattern.CASE_INSENSITIVE);
			
	/**
	 * One or more digits with no range limit, so "5060" and "99999" both pass and "50 60" fails.
	 */
	public static final Pattern VALID_SWITCH_PORT_REGEX=Pattern.compile("^\\d+$",Pattern.CASE_INSENSITIVE);
	
	/**
	 * Same structure as the username pattern, but many more symbols are allowed beside letters.
	 * "My Dialer #1" passes; "123" fails because it has no letter.
	 */
	public static final Pattern VALID_BRAND_REGEX=Pattern.compile("^([0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+\\=\\*/]|([0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+\\=\\*/]+\\s))*[A-Za-z]+"
			  			+"([A-Za-z0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+\\=\\*/]|(\\s[A-Za-z0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+\\=\\*/]+))*$");
	
	 /**
	  * Embedded country list, read only by init: each entry's name becomes a spinner item and map
	  * key, with its phoneCode as the value, and code is never read. Several names share a calling
	  * code, e.g. Canada, Puerto Rico and United States all map to 1.
	  */
	 private String country="[{\"code\": \"af\",\"phoneCode\": \"93\",\"name\": \"Afghanistan\"},"
			 		+"{\"code\": \"al\",\"phoneCode\": \"355\",\"name\": \"Albania\"},"
			 		+"{\"code\": \"dz\",\"phoneCode\": \"213\",\"name\": \"Algeria\"},"
			 		+"{\"code\": \"ad\",\"phoneCode\": \"376\",\"name\": \"Andorra\"},"
			 		+"{\"code\": \"ao\",\"phoneCode\": \"244\",\"name\": \"Angola\"},"
			 		+"{\"code\": \"aq\",\"phoneCode\": \"672\",\"name\": \"Antarctica\"},"
			 		+"{\"code\": \"ar\",\"phoneCode\": \"54\",\"name\": \"Argentina\"},"
			 		+"{\"code\": \"am\",\"phoneCode\": \"374\",\"name\": \"Armenia\"},"
			 		+"{\"code\": \"aw\",\"phoneCode\": \"297\",\"name\": \"Aruba\"},"
			 		+"{\"code\": \"au\",\"phoneCode\": \"61\",\"name\": \"Australia\"},"
			 		+"{\"code\": \"at\",\"phoneCode\": \"43\",\"name\": \"Austria\"},"
			 		+"{\"code\": \"az\",\"phoneCode\": \"994\",\"name\": \"Azerbaijan\"},"
			 		+"{\"code\": \"bh\",\"phoneCode\": \"973\",\"name\": \"Bahrain\"},"
			 		+"{\"code\": \"bd\",\"phoneCode\": \"880\",\"name\": \"Bangladesh\"},"
			 		+"{\"code\": \"by\",\"phoneCode\": \"375\",\"name\": \"Belarus\"},"
			 		+"{\"code\": \"be\",\"phoneCode\": \"32\",\"name\": \"Belgium\"},"
			 		+"{\"code\": \"bz\",\"phoneCode\": \"501\",\"name\": \"Belize\"},"
			 		+"{\"code\": \"bj\",\"phoneCode\": \"229\",\"name\": \"Benin\"},"
			 		+"{\"code\": \"bt\",\"phoneCode\": \"975\",\"name\": \"Bhutan\"},"
			 		+"{\"code\": \"bo\",\"phoneCode\": \"591\",\"name\": \"Bolivia, Plurinational State Of\"},"
			 		+"{\"code\": \"ba\",\"phoneCode\": \"387\",\"name\": \"Bosnia And Herzegovina\"},"
			 		+"{\"code\": \"bw\",\"phoneCode\": \"267\",\"name\": \"Botswana\"},"
			 		+"{\"code\": \"br\",\"phoneCode\": \"55\",\"name\": \"Brazil\"},"
			 		+"{\"code\": \"bn\",\"phoneCode\": \"673\",\"name\": \"Brunei Darussalam\"},"
			 		+"{\"code\": \"bg\",\"phoneCode\": \"359\",\"name\": \"Bulgaria\"},"
			 		+"{\"code\": \"bf\",\"phoneCode\": \"226\",\"name\": \"Burkina Faso\"},"
			 		+"{\"code\": \"mm\",\"phoneCode\": \"95\",\"name\": \"Myanmar\"},"
			 		+"{\"code\": \"bi\",\"phoneCode\": \"257\",\"name\": \"Burundi\"},"
			 		+"{\"code\": \"kh\",\"phoneCode\": \"855\",\"name\": \"Cambodia\"},"
			 		+"{\"code\": \"cm\",\"phoneCode\": \"237\",\"name\": \"Cameroon\"},"
			 		+"{\"code\": \"ca\",\"phoneCode\": \"1\",\"name\": \"Canada\"},"
			 		+"{\"code\": \"cv\",\"phoneCode\": \"238\",\"name\": \"Cape Verde\"},"
			 		+"{\"code\": \"cf\",\"phoneCode\": \"236\",\"name\": \"Central African Republic\"},"
			 		+"{\"code\": \"td\",\"phoneCode\": \"235\",\"name\": \"Chad\"},"
			 		+"{\"code\": \"cl\",\"phoneCode\": \"56\",\"name\": \"Chile\"},"
			 		+"{\"code\": \"cn\",\"phoneCode\": \"86\",\"name\": \"China\"},"
			 		+"{\"code\": \"cx\",\"phoneCode\": \"61\",\"name\": \"Christmas Island\"},"
			 		+"{\"code\": \"cc\",\"phoneCode\": \"61\",\"name\": \"Cocos (keeling) Islands\"},"
			 		+"{\"code\": \"co\",\"phoneCode\": \"57\",\"name\": \"Colombia\"},"
			 		+"{\"code\": \"km\",\"phoneCode\": \"269\",\"name\": \"Comoros\"},"
			 		+"{\"code\": \"cg\",\"phoneCode\": \"242\",\"name\": \"Congo\"},"
			 		+"{\"code\": \"cd\",\"phoneCode\": \"243\",\"name\": \"Congo, The Democratic Republic Of The\"},"
			 		+"{\"code\": \"ck\",\"phoneCode\": \"682\",\"name\": \"Cook Islands\"},"
			 		+"{\"code\": \"cr\",\"phoneCode\": \"506\",\"name\": \"Costa Rica\"},"
			 		+"{\"code\": \"hr\",\"phoneCode\": \"385\",\"name\": \"Croatia\"},"
			 		+"{\"code\": \"cu\",\"phoneCode\": \"53\",\"name\": \"Cuba\"},"
			 		+"{\"code\": \"cy\",\"phoneCode\": \"357\",\"name\": \"Cyprus\"},"
			 		+"{\"code\": \"cz\",\"phoneCode\": \"420\",\"name\": \"Czech Republic\"},"
			 		+"{\"code\": \"dk\",\"phoneCode\": \"45\",\"name\": \"Denmark\"},"
			 		+"{\"code\": \"dj\",\"phoneCode\": \"253\",\"name\": \"Djibouti\"},"
			 		+"{\"code\": \"tl\",\"phoneCode\": \"670\",\"name\": \"Timorleste\"},"
			 		+"{\"code\": \"ec\",\"phoneCode\": \"593\",\"name\": \"Ecuador\"},"
			 		+"{\"code\": \"eg\",\"phoneCode\": \"20\",\"name\": \"Egypt\"},"
			 		+"{\"code\": \"sv\",\"phoneCode\": \"503\",\"name\": \"El Salvador\"},"
			 		+"{\"code\": \"gq\",\"phoneCode\": \"240\",\"name\": \"Equatorial Guinea\"},"
			 		+"{\"code\": \"er\",\"phoneCode\": \"291\",\"name\": \"Eritrea\"},"
			 		+"{\"code\": \"ee\",\"phoneCode\": \"372\",\"name\": \"Estonia\"},"
			 		+"{\"code\": \"et\",\"phoneCode\": \"251\",\"name\": \"Ethiopia\"},"
			 		+"{\"code\": \"fk\",\"phoneCode\": \"500\",\"name\": \"Falkland Islands (malvinas)\"},"
			 		+"{\"code\": \"fo\",\"phoneCode\": \"298\",\"name\": \"Faroe Islands\"},"
			 		+"{\"code\": \"fj\",\"phoneCode\": \"679\",\"name\": \"Fiji\"},"
			 		+"{\"code\": \"fi\",\"phoneCode\": \"358\",\"name\": \"Finland\"},"
			 		+"{\"code\": \"fr\",\"phoneCode\": \"33\",\"name\": \"France\"},"
			 		+"{\"code\": \"pf\",\"phoneCode\": \"689\",\"name\": \"French Polynesia\"},"
			 		+"{\"code\": \"ga\",\"phoneCode\": \"241\",\"name\": \"Gabon\"},"
			 		+"{\"code\": \"gm\",\"phoneCode\": \"220\",\"name\": \"Gambia\"},"
			 		+"{\"code\": \"ge\",\"phoneCode\": \"995\",\"name\": \"Georgia\"},"
			 		+"{\"code\": \"de\",\"phoneCode\": \"49\",\"name\": \"Germany\"},"
			 		+"{\"code\": \"gh\",\"phoneCode\": \"233\",\"name\": \"Ghana\"},"
			 		+"{\"code\": \"gi\",\"phoneCode\": \"350\",\"name\": \"Gibraltar\"},"
			 		+"{\"code\": \"gr\",\"phoneCode\": \"30\",\"name\": \"Greece\"},"
			 		+"{\"code\": \"gl\",\"phoneCode\": \"299\",\"name\": \"Greenland\"},"
			 		+"{\"code\": \"gt\",\"phoneCode\": \"502\",\"name\": \"Guatemala\"},"
			 		+"{\"code\": \"gn\",\"phoneCode\": \"224\",\"name\": \"Guinea\"},"
			 		+"{\"code\": \"gw\",\"phoneCode\": \"245\",\"name\": \"Guineabissau\"},"
			 		+"{\"code\": \"gy\",\"phoneCode\": \"592\",\"name\": \"Guyana\"},"
			 		+"{\"code\": \"ht\",\"phoneCode\": \"509\",\"name\": \"Haiti\"},"
			 		+"{\"code\": \"hn\",\"phoneCode\": \"504\",\"name\": \"Honduras\"},"
			 		+"{\"code\": \"hk\",\"phoneCode\": \"852\",\"name\": \"Hong Kong\"},"
			 		+"{\"code\": \"hu\",\"phoneCode\": \"36\",\"name\": \"Hungary\"},"
			 		+"{\"code\": \"in\",\"phoneCode\": \"91\",\"name\": \"India\"},"
			 		+"{\"code\": \"id\",\"phoneCode\": \"62\",\"name\": \"Indonesia\"},"
			 		+"{\"code\": \"ir\",\"phoneCode\": \"98\",\"name\": \"Iran, Islamic Republic Of\"},"
			 		+"{\"code\": \"iq\",\"phoneCode\": \"964\",\"name\": \"Iraq\"},"
			 		+"{\"code\": \"ie\",\"phoneCode\": \"353\",\"name\": \"Ireland\"},"
			 		+"{\"code\": \"im\",\"phoneCode\": \"44\",\"name\": \"Isle Of Man\"},"
			 		+"{\"code\": \"il\",\"phoneCode\": \"972\",\"name\": \"Israel\"},"
			 		+"{\"code\": \"it\",\"phoneCode\": \"39\",\"name\": \"Italy\"},"
			 		+"{\"code\": \"ci\",\"phoneCode\": \"225\",\"name\": \"Côte D'ivoire\"},"
			 		+"{\"code\": \"jp\",\"phoneCode\": \"81\",\"name\": \"Japan\"},"
			 		+"{\"code\": \"jo\",\"phoneCode\": \"962\",\"name\": \"Jordan\"},"
			 		+"{\"code\": \"kz\",\"phoneCode\": \"7\",\"name\": \"Kazakhstan\"},"
			 		+"{\"code\": \"ke\",\"phoneCode\": \"254\",\"name\": \"Kenya\"},"
			 		+"{\"code\": \"ki\",\"phoneCode\": \"686\",\"name\": \"Kiribati\"},"
			 		+"{\"code\": \"kw\",\"phoneCode\": \"965\",\"name\": \"Kuwait\"},"
			 		+"{\"code\": \"kg\",\"phoneCode\": \"996\",\"name\": \"Kyrgyzstan\"},"
			 		+"{\"code\": \"la\",\"phoneCode\": \"856\",\"name\": \"Lao People's Democratic Republic\"},"
			 		+"{\"code\": \"lv\",\"phoneCode\": \"371\",\"name\": \"Latvia\"},"
			 		+"{\"code\": \"lb\",\"phoneCode\": \"961\",\"name\": \"Lebanon\"},"
			 		+"{\"code\": \"ls\",\"phoneCode\": \"266\",\"name\": \"Lesotho\"},"
			 		+"{\"code\": \"lr\",\"phoneCode\": \"231\",\"name\": \"Liberia\"},"
			 		+"{\"code\": \"ly\",\"phoneCode\": \"218\",\"name\": \"Libya\"},"
			 		+"{\"code\": \"li\",\"phoneCode\": \"423\",\"name\": \"Liechtenstein\"},"
			 		+"{\"code\": \"lt\",\"phoneCode\": \"370\",\"name\": \"Lithuania\"},"
			 		+"{\"code\": \"lu\",\"phoneCode\": \"352\",\"name\": \"Luxembourg\"},"
			 		+"{\"code\": \"mo\",\"phoneCode\": \"853\",\"name\": \"Macao\"},"
			 		+"{\"code\": \"mk\",\"phoneCode\": \"389\",\"name\": \"Macedonia, The Former Yugoslav Republic Of\"},"
			 		+"{\"code\": \"mg\",\"phoneCode\": \"261\",\"name\": \"Madagascar\"},"
			 		+"{\"code\": \"mw\",\"phoneCode\": \"265\",\"name\": \"Malawi\"},"
			 		+"{\"code\": \"my\",\"phoneCode\": \"60\",\"name\": \"Malaysia\"},"
			 		+"{\"code\": \"mv\",\"phoneCode\": \"960\",\"name\": \"Maldives\"},"
			 		+"{\"code\": \"ml\",\"phoneCode\": \"223\",\"name\": \"Mali\"},"
			 		+"{\"code\": \"mt\",\"phoneCode\": \"356\",\"name\": \"Malta\"},"
			 		+"{\"code\": \"mh\",\"phoneCode\": \"692\",\"name\": \"Marshall Islands\"},"
			 		+"{\"code\": \"mr\",\"phoneCode\": \"222\",\"name\": \"Mauritania\"},"
			 		+"{\"code\": \"mu\",\"phoneCode\": \"230\",\"name\": \"Mauritius\"},"
			 		+"{\"code\": \"yt\",\"phoneCode\": \"262\",\"name\": \"Mayotte\"},"
			 		+"{\"code\": \"mx\",\"phoneCode\": \"52\",\"name\": \"Mexico\"},"
			 		+"{\"code\": \"fm\",\"phoneCode\": \"691\",\"name\": \"Micronesia, Federated States Of\"},"
			 		+"{\"code\": \"md\",\"phoneCode\": \"373\",\"name\": \"Moldova, Republic Of\"},"
			 		+"{\"code\": \"mc\",\"phoneCode\": \"377\",\"name\": \"Monaco\"},"
			 		+"{\"code\": \"mn\",\"phoneCode\": \"976\",\"name\": \"Mongolia\"},"
			 		+"{\"code\": \"me\",\"phoneCode\": \"382\",\"name\": \"Montenegro\"},"
			 		+"{\"code\": \"ma\",\"phoneCode\": \"212\",\"name\": \"Morocco\"},"
			 		+"{\"code\": \"mz\",\"phoneCode\": \"258\",\"name\": \"Mozambique\"},"
			 		+"{\"code\": \"na\",\"phoneCode\": \"264\",\"name\": \"Namibia\"},"
			 		+"{\"code\": \"nr\",\"phoneCode\": \"674\",\"name\": \"Nauru\"},"
			 		+"{\"code\": \"np\",\"phoneCode\": \"977\",\"name\": \"Nepal\"},"
			 		+"{\"code\": \"nl\",\"phoneCode\": \"31\",\"name\": \"Netherlands\"},"
			 		+"{\"code\": \"nc\",\"phoneCode\": \"687\",\"name\": \"New Caledonia\"},"
			 		+"{\"code\": \"nz\",\"phoneCode\": \"64\",\"name\": \"New Zealand\"},"
			 		+"{\"code\": \"ni\",\"phoneCode\": \"505\",\"name\": \"Nicaragua\"},"
			 		+"{\"code\": \"ne\",\"phoneCode\": \"227\",\"name\": \"Niger\"},"
			 		+"{\"code\": \"ng\",\"phoneCode\": \"234\",\"name\": \"Nigeria\"},"
			 		+"{\"code\": \"nu\",\"phoneCode\": \"683\",\"name\": \"Niue\"},"
			 		+"{\"code\": \"kp\",\"phoneCode\": \"850\",\"name\": \"Korea, Democratic People's Republic Of\"},"
			 		+"{\"code\": \"no\",\"phoneCode\": \"47\",\"name\": \"Norway\"},"
			 		+"{\"code\": \"om\",\"phoneCode\": \"968\",\"name\": \"Oman\"},"
			 		+"{\"code\": \"pk\",\"phoneCode\": \"92\",\"name\": \"Pakistan\"},"
			 		+"{\"code\": \"pw\",\"phoneCode\": \"680\",\"name\": \"Palau\"},"
			 		+"{\"code\": \"pa\",\"phoneCode\": \"507\",\"name\": \"Panama\"},"
			 		+"{\"code\": \"pg\",\"phoneCode\": \"675\",\"name\": \"Papua New Guinea\"},"
			 		+"{\"code\": \"py\",\"phoneCode\": \"595\",\"name\": \"Paraguay\"},"
			 		+"{\"code\": \"pe\",\"phoneCode\": \"51\",\"name\": \"Peru\"},"
			 		+"{\"code\": \"ph\",\"phoneCode\": \"63\",\"name\": \"Philippines\"},"
			 		+"{\"code\": \"pn\",\"phoneCode\": \"870\",\"name\": \"Pitcairn\"},"
			 		+"{\"code\": \"pl\",\"phoneCode\": \"48\",\"name\": \"Poland\"},"
			 		+"{\"code\": \"pt\",\"phoneCode\": \"351\",\"name\": \"Portugal\"},"
			 		+"{\"code\": \"pr\",\"phoneCode\": \"1\",\"name\": \"Puerto Rico\"},"
			 		+"{\"code\": \"qa\",\"phoneCode\": \"974\",\"name\": \"Qatar\"},"
			 		+"{\"code\": \"ro\",\"phoneCode\": \"40\",\"name\": \"Romania\"},"
			 		+"{\"code\": \"ru\",\"phoneCode\": \"7\",\"name\": \"Russian Federation\"},"
			 		+"{\"code\": \"rw\",\"phoneCode\": \"250\",\"name\": \"Rwanda\"},"
			 		+"{\"code\": \"bl\",\"phoneCode\": \"590\",\"name\": \"Saint Barthélemy\"},"
			 		+"{\"code\": \"ws\",\"phoneCode\": \"685\",\"name\": \"Samoa\"},"
			 		+"{\"code\": \"sm\",\"phoneCode\": \"378\",\"name\": \"San Marino\"},"
			 		+"{\"code\": \"st\",\"phoneCode\": \"239\",\"name\": \"Sao Tome And Principe\"},"
			 		+"{\"code\": \"sa\",\"phoneCode\": \"966\",\"name\": \"Saudi Arabia\"},"
			 		+"{\"code\": \"sn\",\"phoneCode\": \"221\",\"name\": \"Senegal\"},"
			 		+"{\"code\": \"rs\",\"phoneCode\": \"381\",\"name\": \"Serbia\"},"
			 		+"{\"code\": \"sc\",\"phoneCode\": \"248\",\"name\": \"Seychelles\"},"
			 		+"{\"code\": \"sl\",\"phoneCode\": \"232\",\"name\": \"Sierra Leone\"},"
			 		+"{\"code\": \"sg\",\"phoneCode\": \"65\",\"name\": \"Singapore\"},"
			 		+"{\"code\": \"sk\",\"phoneCode\": \"421\",\"name\": \"Slovakia\"},"
			 		+"{\"code\": \"si\",\"phoneCode\": \"386\",\"name\": \"Slovenia\"},"
			 		+"{\"code\": \"sb\",\"phoneCode\": \"677\",\"name\": \"Solomon Islands\"},"
			 		+"{\"code\": \"so\",\"phoneCode\": \"252\",\"name\": \"Somalia\"},"
			 		+"{\"code\": \"za\",\"phoneCode\": \"27\",\"name\": \"South Africa\"},"
			 		+"{\"code\": \"kr\",\"phoneCode\": \"82\",\"name\": \"Korea, Republic Of\"},"
			 		+"{\"code\": \"es\",\"phoneCode\": \"34\",\"name\": \"Spain\"},"
			 		+"{\"code\": \"lk\",\"phoneCode\": \"94\",\"name\": \"Sri Lanka\"},"
			 		+"{\"code\": \"sh\",\"phoneCode\": \"290\",\"name\": \"Saint Helena, Ascension And Tristan Da Cunha\"},"
			 		+"{\"code\": \"pm\",\"phoneCode\": \"508\",\"name\": \"Saint Pierre And Miquelon\"},"
			 		+"{\"code\": \"sd\",\"phoneCode\": \"249\",\"name\": \"Sudan\"},"
			 		+"{\"code\": \"sr\",\"phoneCode\": \"597\",\"name\": \"Suriname\"},"
			 		+"{\"code\": \"sz\",\"phoneCode\": \"268\",\"name\": \"Swaziland\"},"
			 		+"{\"code\": \"se\",\"phoneCode\": \"46\",\"name\": \"Sweden\"},"
			 		+"{\"code\": \"ch\",\"phoneCode\": \"41\",\"name\": \"Switzerland\"},"
			 		+"{\"code\": \"sy\",\"phoneCode\": \"963\",\"name\": \"Syrian Arab Republic\"},"
			 		+"{\"code\": \"tw\",\"phoneCode\": \"886\",\"name\": \"Taiwan, Province Of China\"},"
			 		+"{\"code\": \"tj\",\"phoneCode\": \"992\",\"name\": \"Tajikistan\"},"
			 		+"{\"code\": \"tz\",\"phoneCode\": \"255\",\"name\": \"Tanzania, United Republic Of\"},"
			 		+"{\"code\": \"th\",\"phoneCode\": \"66\",\"name\": \"Thailand\"},"
			 		+"{\"code\": \"tg\",\"phoneCode\": \"228\",\"name\": \"Togo\"},"
			 		+"{\"code\": \"tk\",\"phoneCode\": \"690\",\"name\": \"Tokelau\"},"
			 		+"{\"code\": \"to\",\"phoneCode\": \"676\",\"name\": \"Tonga\"},"
			 		+"{\"code\": \"tn\",\"phoneCode\": \"216\",\"name\": \"Tunisia\"},"
			 		+"{\"code\": \"tr\",\"phoneCode\": \"90\",\"name\": \"Turkey\"},"
			 		+"{\"code\": \"tm\",\"phoneCode\": \"993\",\"name\": \"Turkmenistan\"},"
			 		+"{\"code\": \"tv\",\"phoneCode\": \"688\",\"name\": \"Tuvalu\"},"
			 		+"{\"code\": \"ae\",\"phoneCode\": \"971\",\"name\": \"United Arab Emirates\"},"
			 		+"{\"code\": \"ug\",\"phoneCode\": \"256\",\"name\": \"Uganda\"},"
			 		+"{\"code\": \"gb\",\"phoneCode\": \"44\",\"name\": \"United Kingdom\"},"
			 		+"{\"code\": \"ua\",\"phoneCode\": \"380\",\"name\": \"Ukraine\"},"
			 		+"{\"code\": \"uy\",\"phoneCode\": \"598\",\"name\": \"Uruguay\"},"
			 		+"{\"code\": \"us\",\"phoneCode\": \"1\",\"name\": \"United States\"},"
			 		+"{\"code\": \"uz\",\"phoneCode\": \"998\",\"name\": \"Uzbekistan\"},"
			 		+"{\"code\": \"vu\",\"phoneCode\": \"678\",\"name\": \"Vanuatu\"},"
			 		+"{\"code\": \"va\",\"phoneCode\": \"39\",\"name\": \"Holy See (vatican City State)\"},"
			 		+"{\"code\": \"ve\",\"phoneCode\": \"58\",\"name\": \"Venezuela, Bolivarian Republic Of\"},"
			 		+"{\"code\": \"vn\",\"phoneCode\": \"84\",\"name\": \"Viet Nam\"},"
			 		+"{\"code\": \"wf\",\"phoneCode\": \"681\",\"name\": \"Wallis And Futuna\"},"
			 		+"{\"code\": \"ye\",\"phoneCode\": \"967\",\"name\": \"Yemen\"},"
			 		+"{\"code\": \"zm\",\"phoneCode\": \"260\",\"name\": \"Zambia\"},"
			 		+"{\"code\": \"zw\",\"phoneCode\": \"263\",\"name\": \"Zimbabwe\"}]";
}
