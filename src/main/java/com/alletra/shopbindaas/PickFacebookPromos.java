/*
 * Collects a page address, a brand and a category, checks them, and hands them to
 * SaveFacebookPromotionIDTask as a five-element array whose last element is a reuse-brand flag.
 * The task's reply comes back through onTaskComplete. While the task runs, the form panel is
 * hidden and a loading panel is shown, and onTaskComplete swaps them back. A reply without an
 * "Error" entry counts as success and restarts the parent activity. A reply with one opens a
 * dialog whose Ok resends the current field values with the flag set to true. Both brand and
 * category suggest words from the comma-separated "SearchTags" preference.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.SaveFacebookPromotionIDTask;

public class PickFacebookPromos extends AbstractFragment implements AsyncTaskCompleteListener<String> {

	View rootView;
	Intent formData;
	MultiAutoCompleteTextView brandView;
	MultiAutoCompleteTextView categoryView;
	LinearLayout resourceView;
	LinearLayout loadingView;
	SharedPreferences mPrefs;
	protected static final int GALLERY_PICTURE = 101;
	Intent cameraIntent;
	String latitude, longitude;
	int person_id;
	String action = "";
    /**
     * Read from preferences in onCreateView and sent as the fourth element of every submission; it
     * is "" when the preference is absent.
     */
    String merchant_id;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		rootView = inflater.inflate(R.layout.pick_facebook_promos, container, false);
		resourceView = (LinearLayout) rootView.findViewById(R.id.resourceView);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);
		brandView = (MultiAutoCompleteTextView) rootView.findViewById(R.id.brand);
		categoryView = (MultiAutoCompleteTextView) rootView.findViewById(R.id.category);
		Button saveButton = (Button) rootView.findViewById(R.id.savebutton);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String[] searchTags;
		// With no stored tags, the default "" splits into a one-element array holding "", so the
		// adapter gets a single empty suggestion; "shoes,bags" gives two suggestions.
		searchTags = mPrefs.getString("SearchTags", "").split(",");
		System.out.println("Getting Search Tags Form mPrefs"+searchTags.toString());

		// One adapter is shared by both fields, so brand and category offer the same suggestions.
		ArrayAdapter<String> adapter = new ArrayAdapter<String> 
		(rootView.getContext(), R.layout.list_item_layout, R.id.listItemtext, searchTags);

		// Suggestions start after two typed characters of the current token. CommaTokenizer
		// completes each comma-separated token on its own, so several values can be entered in one
		// field.
		brandView.setThreshold(2);
		brandView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer()); 
        brandView.setAdapter(adapter);

        categoryView.setThreshold(2);
		categoryView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer()); 
        categoryView.setAdapter(adapter);

		merchant_id = mPrefs.getString("merchant_id", "");	

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilityActivity.hideSoftKeyboard(v);

				String fbid = ((EditText) rootView.findViewById(R.id.facebookid)).getText().toString();
				String brand = brandView.getText().toString();
				String catg = categoryView.getText().toString();

				if (fbid.equals("") || brand.equals("") || catg.equals("")) {
					Toast.makeText(getActivity().getApplicationContext(), "Facebook ID, Brand Name & Category cannot be blank" , Toast.LENGTH_LONG).show();
				} else if (!(fbid.toLowerCase().startsWith("www.facebook.com"))) {
					Toast.makeText(getActivity().getApplicationContext(), "Facebook URL is not correct.Enter Correct URL like 'www.facebook.com/levies-india' " , Toast.LENGTH_LONG).show();
				} else {
					// The task receives the fields in this order. The last element is false on the
					// first submission; only the dialog's Ok path sends true.
					Object[] formList = {fbid, brand, catg, merchant_id, false};

					// The form is hidden before the task starts, and onTaskComplete makes it
					// visible again.
					resourceView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);

					try{
						launchTask (formList);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} 
			}

		});

		return rootView;	
	}

	@Override
	public void onTaskComplete(String sResponse) {
		// The screen was left while the task ran: there is nothing to show the reply on.
		if (!isAdded()) {
			return;
		}
		// The panels are restored before the reply is examined, so the form is visible in every
		// branch below.
		resourceView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		if (sResponse != null && !sResponse.isEmpty()) {
			// Only the presence of an "Error" entry in the map built from the reply decides the
			// branch, and its text becomes the start of the dialog message.
			String error = UtilityActivity.getMapforJsonString(sResponse).get("Error");

			if (error == null) {
				Toast.makeText(getActivity().getApplicationContext(), "Your Promotions would be live after Review" , Toast.LENGTH_SHORT).show();
				restartParentActivity();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
				builder.setTitle("Brand Already Exists.");
				builder.setMessage( error +"Do you want to use Same Brand for getting Your Promotions from Facebook.");
				builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// The fields are read again when Ok is tapped, so the resubmission carries
						// whatever the form holds at that moment.
						String fbid = ((EditText) rootView.findViewById(R.id.facebookid)).getText().toString();
						String brand = brandView.getText().toString();
						String catg = categoryView.getText().toString();

						// last flag: reuse the already existing brand
						Object[] formList = {fbid, brand, catg, merchant_id, true};
						// Unlike the save button, this path leaves the form visible and does not
						// catch exceptions from launchTask.
						launchTask (formList);
					}
				});

				builder.setNegativeButton(	"Cancle", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			// A null or empty reply is treated as a failed save.
			UtilityActivity.showMessage("unable to save your facebook page details. Please reach out to Shop Bindaas Team.", getActivity());
		}

	}

	/**
	 * Each call builds a new task, because a task instance runs only once. Passing this as the
	 * listener routes the reply to onTaskComplete.
	 */
	public void launchTask ( Object[] formList) {
		SaveFacebookPromotionIDTask asynTask = new SaveFacebookPromotionIDTask ( getActivity(), this);
		asynTask.execute(formList);
	}

	protected void clearAllFields(View v) {
		( (EditText)rootView.findViewById(R.id.name) ).setText("");
		( (EditText)rootView.findViewById(R.id.email) ).setText("");
		( (EditText)rootView.findViewById(R.id.mobile)).setText("");
	}

	@Override public void onResume() {
		super.onResume();
	}
	@Override public void onPause() {
		super.onPause();
	}
	@Override public void onDestroy() {
		super.onDestroy();		
	}
}
