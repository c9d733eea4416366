/*
 * Lets the user enter a six-digit SMS pin and verifies it in two stages: a background task first
 * registers with Google Cloud Messaging and stores the push token, and only on success sends the
 * trimmed pin to the API. The API's answer arrives later as an ApiResponse event through EventBus,
 * which is registered in onCreateView and unregistered in onDestroy. A status of 200 saves the
 * auth token and XMPP credentials, starts XmppService and moves to the pin-accepted screen. The
 * back button clears the whole back stack and returns to phone entry.
 */
package fragments.sign_up_fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.android.myhappy.com.SignUpActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.myhappy.R;

import data.ApiResponse;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.TextViewPlus;
import view.TextViewPlusBold;

import quadenix.XmppService;

public class VerifyPinFragment extends Fragment implements TextWatcher {
	/**
	 * Shared by all instances; initializeItems copies it into the pin field when non-empty, which
	 * also runs onTextChanged, so a six-character code enables the button at once.
	 */
	public static String smsCode = "";
	private View fragmentView;
	private TextViewPlus txtPin;
	private TextViewPlusBold txtPinCode, btnActivatePin;
	private ImageView imgBack;
	/**
	 * The single token task; requestPushToken replaces it on each valid click and onDestroy
	 * cancels it.
	 */
	private SendDeviceInfoAsync mTask;
	/**
	 * Written by the background task and returned as its result.
	 */
	private boolean succed = false;
	
	private String TAG = getClass().getName().toString();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_verify_pin,
				container, false);
		// The guard stops a second registration when onCreateView runs again for the same
		// instance, for example on return from the back stack, since EventBus rejects registering
		// a subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initializeItems();

		return fragmentView;
	}

	public void initializeItems() {
		txtPin = (TextViewPlus) fragmentView.findViewById(R.id.txt_pin);
		txtPinCode = (TextViewPlusBold) fragmentView
				.findViewById(R.id.txt_pin_code);
		btnActivatePin = (TextViewPlusBold) fragmentView
				.findViewById(R.id.btn_activate_pin);

		imgBack = (ImageView) fragmentView
				.findViewById(R.id.img_back_button);

		btnActivatePin.setOnClickListener(activatePinClickListener);
		imgBack.setOnClickListener(imgBackClickListener);

		txtPin.setText(getString(R.string.enter_sms) + "\n"
				+ getString(R.string.to_get_started_now));
		txtPinCode.addTextChangedListener(this);
		// Starts disabled; onTextChanged is the only place that makes it clickable, at exactly six
		// characters.
		btnActivatePin.setClickable(false);
		Utils.setClickListenerForNumericKeyword(fragmentView, txtPinCode);
		
		if (smsCode.length() > 0) {
			txtPinCode.setText(smsCode);
		}
	}

	public void startPinAcceptedFragment() {
		PinAcceptedFragment pinAcceptedFragment = new PinAcceptedFragment();
		FragmentTransaction fragmentManager = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentManager.replace(R.id.frame_layout, pinAcceptedFragment);
		fragmentManager.addToBackStack(null);
		fragmentManager.commit();
	}

	public void startAddPhoneNumberFragment() {
		// Popping with null and POP_BACK_STACK_INCLUSIVE removes every back-stack entry before
		// AddPhoneNumberFragment is added as a new one.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		AddPhoneNumberFragment addPhoneNumberFragment = new AddPhoneNumberFragment();
		FragmentTransaction fragmentManager = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentManager.replace(R.id.frame_layout, addPhoneNumberFragment);
		fragmentManager.addToBackStack(null);
		fragmentManager.commit();
	}

	View.OnClickListener activatePinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty input and fewer than six characters each get their own toast; six or more, for
			// example 123456, start token registration, which is skipped if the fragment is no
			// longer attached.
			if (txtPinCode.getText().length() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.please_fill_all_data),
						Toast.LENGTH_SHORT).show();
			}
			else if(txtPinCode.getText().length() < 6){
				Toast.makeText(getActivity(),
						getString(R.string.pin_too_short),
						Toast.LENGTH_SHORT).show();
			}
			else{
				if(getActivity() != null){
					requestPushToken();
				}
			}
		}
	};

	View.OnClickListener imgBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startAddPhoneNumberFragment();
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button follows the current length: 6 characters enable it and show it pressed, while
		// 5 or 7 disable it again.
		if (s.length() == 6) {
			btnActivatePin.setPressed(true);
			btnActivatePin.setClickable(true);
		} else {
			btnActivatePin.setPressed(false);
			btnActivatePin.setClickable(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Handles the verification reply. A null response gives a generic failure toast. Status 200
	 * must carry auth_token, xmpp_username and xmpp_token under data; a missing key throws
	 * JSONException, which is only printed, so nothing is saved and the screen stays.
	 */
	private void sendSMSCodeForVerifyingInApiResponse(String response) {
		if (response != null) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				if (obj.getInt("status") == 200) {
					Utils.Log(TAG, "response received");
					JSONObject data = obj.getJSONObject("data");
					String authToken = data.getString("auth_token");
					String xmmpUserName = data.getString("xmpp_username");
					String xmmpUserPass = data.getString("xmpp_token");
					// Saving and navigation need a live activity, so a reply that arrives after
					// detach is parsed and then dropped.
					if(getActivity()!=null){
						SharePreferencesFunctions.saveAuthTokenInSharedPreferences(
								authToken, getActivity());
						SharePreferencesFunctions
						.saveXmppUserNameToSharePreferences(getActivity(),
								new XmppUser(xmmpUserName, xmmpUserPass));
						Intent i = new Intent(getActivity(), XmppService.class);
						getActivity().startService(i);
						startPinAcceptedFragment();
					}
					
				}
				else{
					
					// Any other status clears the entered pin, which through onTextChanged also
					// disables the button, then shows the server's message.
					txtPinCode.setText("");
					String error = obj.optString("message").toString();
					Log.d(TAG,error);
					Toast.makeText(getActivity(), error,
							Toast.LENGTH_SHORT).show();
					
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.error_verify_pin_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	
	
	/**
	 * EventBus calls this for each posted ApiResponse; only the SMS-code verification type is
	 * handled and other types are ignored.
	 */
	public void onEvent(ApiResponse apiResponse) {
		switch (apiResponse.getResponseType()) {
		case AppConfig.VERIFIYNG_SMS_CODE_RESPONSE:
			sendSMSCodeForVerifyingInApiResponse(apiResponse.getResponse());
			break;
		}
	}
	
	/**
	 * Restarts the task that registers for a push token and then sends the
	 * entered pin for verification.
	 */
	private void requestPushToken() {
		if (mTask == null) {
			mTask = new SendDeviceInfoAsync();
			mTask.execute();
		} else {
			// cancel(true) interrupts the old task, and a cancelled AsyncTask never reaches
			// onPostExecute, so only the new task can send the pin.
			mTask.cancel(true);
			mTask = null;
			mTask = new SendDeviceInfoAsync();
			mTask.execute();
		}
	}

	/**
	 * Runs GCM registration off the main thread, stores the registration id in AppConfig.DEVICE_ID
	 * and shared preferences, and passes success to onPostExecute.
	 */
	public class SendDeviceInfoAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			GoogleCloudMessaging gcm = null;

			try {
				boolean registered = false;
				if (!registered) {
					gcm = GoogleCloudMessaging
							.getInstance(getActivity());
				}

				String regid = gcm.register("YOUR_GCM_SENDER_ID");

				AppConfig.DEVICE_ID = regid;

				succed = true;

				Log.d(TAG, "Device id received");
				
				SharePreferencesFunctions.savePushTokenInSharedPreferences(AppConfig.DEVICE_ID, getActivity().getApplicationContext());

			} catch (IOException ex) {
				// An IOException from registration or a NullPointerException, for example from a
				// null activity once detached, is printed and the current succed value is
				// returned.
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
			return succed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful registration sends the pin, together with the sign-up or login
			// flag; the reply comes back later through onEvent.
			if (result) {

				ApiFunctions.sendSMSCodeForVerifyingInApi(getActivity(),
						txtPinCode.getText().toString().trim(),
						SignUpActivity.isLogin);
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task is cancelled and the EventBus registration from onCreateView removed.
		if (mTask != null) {
			mTask.cancel(true);
		}
		EventBus.getDefault().unregister(this);
	}
}
