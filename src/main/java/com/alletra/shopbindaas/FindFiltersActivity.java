/*
 * Lets the user look for promotions either by typed search tags or by a typed address. The tag
 * search reads the saved latitude, longitude and radius from default shared preferences, runs
 * GetPromosByTagsAsyncTask and opens FlipWebViewActivity with the response. The address search
 * geocodes the joined address, city and pincode through GetLocationFromGoogleAsyncTask, which
 * reports back through onTaskComplete. launchActivity then opens MainActivity at the first match.
 * A single progress dialog built in onCreate is shown before either task starts and is dismissed
 * in that task's callback.
 */
package com.alletra.shopbindaas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetLocationFromGoogleAsyncTask;
import com.alletra.shopbindaas.util.GetPromosByTagsAsyncTask;

import java.util.List;

public class FindFiltersActivity extends AbstractActivity implements AsyncTaskCompleteListener<List<Address>> {

	
	
	Context context = null;
	Button findLocationbutton = null;
	Button findByBrandbutton = null;
	SharedPreferences mPrefs;
	List<Address> list = null;
	Geocoder geoCoder;
	 ProgressDialog dialog;
	EditText pincodeText;
	MultiAutoCompleteTextView tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_filters_activity);
		this.context = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		geoCoder = new Geocoder(this);
		
		
		
		tag = (MultiAutoCompleteTextView)findViewById( R.id.tag_name);
		pincodeText = (EditText)findViewById( R.id.pincode);
		
		// Tags are stored as one comma-joined preference string. With none saved, split returns a
		// single empty entry, so the adapter then holds one blank suggestion.
		String SearchTagsString =  mPrefs.getString("SearchTags", "");

		String[] SearchTags = SearchTagsString.split(",");
		System.out.println("Getting Search Tags Form mPrefs"+SearchTags.toString());
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	             R.layout.list_item_layout, R.id.listItemtext, SearchTags);
		
	     // Suggestions appear after two typed characters, and the comma tokenizer completes each
	     // comma-separated tag on its own.
	     tag.setThreshold(2);
	     tag.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	     tag.setAdapter(adapter);
		
		findLocationbutton = (Button) findViewById(R.id.findbylocationBtn);
		findByBrandbutton = (Button) findViewById(R.id.findbybrandBtn);
		
		 dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("loading please wait...");
		
		addFindByLocationListner();
		addFindByBrandListner();
	}
	
	private void addFindByBrandListner() {
		findByBrandbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilityActivity.hideSoftKeyboard(findByBrandbutton);
				
				String SearchTags = tag.getText().toString();
				// An empty field only shows a toast and sends no request.
				if(SearchTags.equals("")|| SearchTags==null)
				{
					Toast.makeText(getApplicationContext(),
							"Please Enter alleast 1 Search Tag",
							Toast.LENGTH_LONG).show();
					
				}
				else{
				// Missing preferences fall back to "0.0" for the coordinates and to an empty
				// radius.
				String latitude = mPrefs.getString("latitude", "0.0");
				String longitude = mPrefs.getString("longitude", "0.0");
				String userSearchRadius = mPrefs.getString("userSearchRadius", "");
				
				
				getFacebookPromoURL( latitude ,  longitude , SearchTags, userSearchRadius);
				}
			}

			
		});
		
	}
	/**
	 * Arguments go to the task in the order latitude, longitude, tags, radius. A null or empty
	 * response is treated as no promotions for the location; otherwise the response text is handed
	 * to FlipWebViewActivity as urlString.
	 */
	private void getFacebookPromoURL(String latitude, String longitude, String SearchTags, String userSearchRadius) {

		dialog.show();
		new GetPromosByTagsAsyncTask(getApplicationContext(),new AsyncTaskCompleteListener<String>() {

			@Override
			public void onTaskComplete(String response) {
				dialog.dismiss();
				if (response!=null && ! response.isEmpty() ) {
					
					Intent intent = new Intent(getApplicationContext(), FlipWebViewActivity.class);
					intent.putExtra("urlString",response);
					Log.d("GET FB PRMO ASYNC TASK","Response is : " + response );
					startActivity(intent);
				}
				
				
				else{
					Toast.makeText(getApplicationContext(),
							"Sorry, there are no promotions running for this location. Please choose some other location",
							Toast.LENGTH_LONG).show();
				}
			}
		}).execute(latitude,longitude,SearchTags,userSearchRadius);
		
	}
	private void addFindByLocationListner() {
		findLocationbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilityActivity.hideSoftKeyboard(findLocationbutton);
				Log.d("Find FIlter","On click find by location button");
				
				String address = ((EditText)findViewById( R.id.address) ).getText().toString();
				
				String city = ((EditText)findViewById( R.id.city) ).getText().toString();
				
				String pincode = pincodeText.getText().toString();
				
				// Pincode may be blank; only address and city are required.
				if( address.trim().equals("") || city.trim().equals("")){
					UtilityActivity.showMessage("Address and City can't be blank.", context);
				}else{
					
					
					dialog.show();
					// Parts are joined with commas, so a blank pincode leaves a trailing comma, as
					// in "addr,city,".
					String inputLocation= address+","+city+","+pincode;
					
					// Passing this activity as the listener routes the geocoding result to
					// onTaskComplete and from there to launchActivity.
					GetLocationFromGoogleAsyncTask getLocationTask = new GetLocationFromGoogleAsyncTask(context,FindFiltersActivity.this);
					getLocationTask.execute(inputLocation);
				}
			}
		});
	}
	
	
	
	/**
	 * Dismisses the dialog shown by the location click. An empty list shows a message; otherwise
	 * only the first geocoded address is used, and its coordinates go to MainActivity as the
	 * other-location extras.
	 */
	public void launchActivity(List<Address> result){

		dialog.dismiss();
		
		list = result;
		if (list.isEmpty()) {
			UtilityActivity.showMessage("we didn't find "
							+ "that location which you filter please try again later.",
					context);

		} else {
			Address a = list.get(0); // choose the first one
			Double latitude = a.getLatitude();
			Double longitude = a.getLongitude();
			
			Intent i = new Intent(this , MainActivity.class);
			i.putExtra("shopper_other_loc_latitude",latitude);
			i.putExtra("shopper_other_loc_longitude",longitude);
			
			startActivity(i);

		}
	
		
	}

	@Override
	public void onTaskComplete(List<Address> result) {
		
		launchActivity(result);

	}

}
