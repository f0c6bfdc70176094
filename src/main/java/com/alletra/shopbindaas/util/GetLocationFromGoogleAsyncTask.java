package com.alletra.shopbindaas.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.alletra.shopbindaas.AsyncTaskCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Geocodes an address text in the background. The listener gets the first match, or an empty
 * list, never null, when nothing is found or the geocoder fails.
 */
public class GetLocationFromGoogleAsyncTask extends AsyncTask<String, Void, List<Address>> {

	Context context;
	private AsyncTaskCompleteListener<List<Address>> callback;

	public GetLocationFromGoogleAsyncTask(Context context, AsyncTaskCompleteListener<List<Address>> cb) {
		this.context = context;
		this.callback = cb;
	}

	@Override
	protected List<Address> doInBackground(String... args) {
		try {
			List<Address> result = new Geocoder(context).getFromLocationName(args[0], 1);
			if (result != null) {
				return result;
			}
		} catch (IOException e) {
			System.out.println("Error in geocoding " + args[0] + " - " + e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<Address>();
	}

	@Override
	protected void onPostExecute(List<Address> result) {
		super.onPostExecute(result);
		callback.onTaskComplete(result);
	}
}
