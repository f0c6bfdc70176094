/*
 * Merchant registration form. onCreateView reads the saved coordinates and merchant id from the
 * default preferences, shows a tip dialog, and prefills the form from the server when an id is
 * already stored. The save button checks the required fields, packs them into a positional array
 * and runs UploadMerchantAsyncTask with this fragment as its listener. The reply arrives in
 * onTaskComplete, which stores the returned merchant id and restarts the parent activity. The
 * stored id is therefore what later visits use for prefilling, and it is sent back in slot 12.
 */
package com.alletra.shopbindaas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetMerchantDetailsAsyncTask;
import com.alletra.shopbindaas.util.UploadMerchantAsyncTask;

import java.util.HashMap;

public class AddMerchantFragment extends AbstractFragment implements
		AsyncTaskCompleteListener<String> {

	Intent cameraIntent;

	SharedPreferences mPrefs;
	String action = "";
	int person_id;

	protected static final int GALLERY_PICTURE = 101;

	LinearLayout resourceView;
	LinearLayout loadingView;
	View rootView;
	Intent formData;
	String merchant_id;
	/**
	 * Latitude and longitude are read once when the view is built and are "" if never saved; they
	 * are sent unchanged in slots 9 and 10.
	 */
	String latitude;
	String longitude;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.add_merchant_activity, container,
				false);

		resourceView = (LinearLayout) rootView.findViewById(R.id.resourceView);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

		Button saveButton = (Button) rootView.findViewById(R.id.savebutton);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		latitude = mPrefs.getString("latitude", "");
		longitude = mPrefs.getString("longitude", "");
		merchant_id = mPrefs.getString("merchant_id", "");
		// The tip is shown each time the view is created; because it is not cancelable, only its
		// OK button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				"Please Add Yourself as a Merchant when you are at your Store. This process "
						+ "registers store location cordinates needed for customer to find your Store.")
				.setTitle("Important Tip")
				.setPositiveButton(R.string.action_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).setCancelable(false);
		final AlertDialog alert = builder.create();
		alert.show();
		// The default of "" means no merchant has been saved, so the form starts blank.
		if(merchant_id!=null && !merchant_id.equals("")){
		// The form is filled when the lookup task's reply arrives.
		setupMerchantDetails(merchant_id);
		}
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UtilityActivity.hideSoftKeyboard(v);
				EditText nameText = (EditText) rootView.findViewById(R.id.name);
				String name = nameText.getText().toString();
				EditText mobileText = (EditText) rootView.findViewById(R.id.mobile);
				String mobile = mobileText.getText().toString();
				EditText secretPinText = (EditText) rootView.findViewById(R.id.secretPin);
				String secretPin = secretPinText.getText().toString();
				EditText businessNameText = (EditText) rootView
						.findViewById(R.id.businessname);
				String bussinessName = businessNameText.getText().toString();
				EditText cityText = (EditText) rootView.findViewById(R.id.city);
				String city = cityText.getText().toString();
				EditText emailText = (EditText) rootView.findViewById(R.id.email);
				String email = emailText.getText().toString();

				// Fields are compared without trimming, so a field holding only spaces passes this
				// check.
				if (name.equals("") || email.equals("") || mobile.equals("")
						|| secretPin.equals("") || bussinessName.equals("")
						|| city.equals("")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							"Name, Mobile,Bussiness Name,City,Email & Secret PIN  cannot be blank",
							Toast.LENGTH_SHORT).show();

				} else {

					// Slots by position: 0 name, 1 business name, 2 mobile, 3 email, 4 landline, 5
					// address, 6 city, 7 pincode, 8 country, 9 latitude, 10 longitude, 11 PIN, 12
					// merchant id; slot 13 stays null. The task gets these values only by their
					// index, so the order matters.
					Object[] formList = new Object[14];
					formList[0] = name;
					formList[1] = bussinessName;
					formList[2] = mobile;
					formList[3] = email;

					EditText landlineText = (EditText) rootView
							.findViewById(R.id.landline);
					String landline = landlineText.getText().toString();
					formList[4] = landline;

					EditText addressLine1Text = (EditText) rootView
							.findViewById(R.id.addressline1);
					String adddressline1 = addressLine1Text.getText().toString();
					formList[5] = adddressline1;

					formList[6] = city;

					EditText pincodeText = (EditText) rootView
							.findViewById(R.id.pincode);
					String pincode = pincodeText.getText().toString();
					formList[7] = pincode;

					EditText countryText = (EditText) rootView
							.findViewById(R.id.country);
					String country = countryText.getText().toString();
					formList[8] = country;
					formList[9] = latitude;
					formList[10] = longitude;
					formList[11] = secretPin;
					formList[12] = merchant_id;

					// The form stays hidden behind the loading view until onTaskComplete swaps
					// them back.
					resourceView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);

					try {
						launchTask(formList);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		return rootView;

	}

	/**
	 * A reply counts as a success when its parsed map has no "Error" key. For example,
	 * {"merchant_id":"42"} stores "42", while {"Error":"x"} shows "Sorry,x . Try again.".
	 */
	public void onTaskComplete(String sResponse) {
		// The screen was left while the task ran: there is nothing to show the reply on.
		if (!isAdded()) {
			return;
		}
		Toast toast;
		// A null or empty reply shows no message and only brings the form back.
		if ((sResponse != null) && (!sResponse.isEmpty())) {

			HashMap<String, String> jsonMap = UtilityActivity
					.getMapforJsonString(sResponse);

			String error = jsonMap.get("Error");

			if (error == null) {
				String merchantID = jsonMap.get("merchant_id");
				SharedPreferences.Editor editor1 = mPrefs.edit();
				// If the success reply has no merchant_id key, String.valueOf(null) stores the
				// text "null".
				editor1.putString("merchant_id", String.valueOf(merchantID));
				// commit writes synchronously, so the id is saved before restartParentActivity
				// runs.
				editor1.commit();
				toast = Toast.makeText(getActivity().getApplicationContext(),
						"Add Merchant Successful", Toast.LENGTH_SHORT);
				toast.show();
				restartParentActivity();
			} else {
				UtilityActivity.showMessage("Sorry," + error + " . Try again.",
						rootView.getContext());				
			}
		}

		// This runs for every reply once the fragment is attached, including after a successful
		// restart.
		resourceView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}


	/**
	 * A new task is built on each call, because an AsyncTask instance can be executed only once.
	 */
	public void launchTask(Object[] formList) {
		UploadMerchantAsyncTask asynTask = new UploadMerchantAsyncTask(
				getActivity(), this);
		asynTask.execute(formList);

	}

	/**
	 * Fills the form from the server copy of the merchant when it arrives. If the task fails, the
	 * fields keep their current text.
	 */
	private void setupMerchantDetails(String merchant_id) {
		// Anonymous subclass whose onPostExecute runs on the UI thread, so it can write to the
		// views directly.
		new GetMerchantDetailsAsyncTask() {
			@Override
			protected void onPostExecute(String sResponse) {
			if((sResponse!=null) && !sResponse.isEmpty()){
				HashMap<String, String> jsonMap = UtilityActivity
						.getMapforJsonString(sResponse);
		        
		        // Now we have a map to play with
		        EditText text = (EditText) rootView.findViewById(R.id.name);
		        // A key missing from the reply gives null, and TextView shows null as empty text.
		        text.setText(jsonMap.get("name"));
		        
		        text = (EditText) rootView.findViewById(R.id.businessname);
		        text.setText(jsonMap.get("businessname"));
		        
		        text = (EditText) rootView.findViewById(R.id.mobile);
		        text.setText(jsonMap.get("mobile"));
		        
		        text = (EditText) rootView.findViewById(R.id.email);
		        text.setText(jsonMap.get("email"));
		        
		        text = (EditText) rootView.findViewById(R.id.secretPin);
		        text.setText(jsonMap.get("secretPin"));
		        
		        text = (EditText) rootView.findViewById(R.id.landline);
		        text.setText(jsonMap.get("landline"));
		        
		        text = (EditText) rootView.findViewById(R.id.addressline1);
		        // The server key is "address_line1", while the view id is addressline1.
		        text.setText(jsonMap.get("address_line1"));
		        
		        text = (EditText) rootView.findViewById(R.id.city);
		        text.setText(jsonMap.get("city"));
		        
		        text = (EditText) rootView.findViewById(R.id.pincode);
		        text.setText(jsonMap.get("pincode"));
		        
		        text = (EditText) rootView.findViewById(R.id.country);
		        text.setText(jsonMap.get("country"));
	        }
			}
		}.execute(merchant_id);
	}
	
	/**
	 * Only the name, email and mobile fields are cleared; the other fields keep their text.
	 */
	protected void clearAllFields(View v) {
		EditText nameText = (EditText) rootView.findViewById(R.id.name);
		nameText.setText("");
		EditText emailText = (EditText) rootView.findViewById(R.id.email);
		emailText.setText("");
		EditText mobileText = (EditText) rootView.findViewById(R.id.mobile);
		mobileText.setText("");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

}
