/*
 * Shows a merchant's promotions and lets the merchant deactivate selected ones. The view is
 * returned at once, and a background fetch keyed by the merchant id in the default preferences
 * later fills the list and only then wires the deactivate button. The button reads the selection
 * from the adapter and sends the chosen promo ids to a delete task as one comma-joined string. On
 * a non-empty reply it drops those promotions from the list it shares with the adapter and
 * refreshes the rows.
 */
package com.alletra.shopbindaas;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.DeletePromosAsyncTask;
import com.alletra.shopbindaas.util.GetPromoListByMerchantAsyncTask;
import com.alletra.shopbindaas.util.PromoDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManagePromoFragment extends AbstractFragment{

	View rootview;
	SharedPreferences mPrefs;

	/**
	 * The same list object is handed to the adapter, so removing entries here changes what the
	 * adapter shows.
	 */
	ArrayList<PromoDetails> promos = null;
	ManagePromoListAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Rendering the activity
		rootview = inflater.inflate(R.layout.manage_promo_activity, container, false);

		Button deactivatePromos = (Button) rootview.findViewById(R.id.deletePromoBtn);
		ListView promoList = (ListView) rootview.findViewById(R.id.promoListView);
		final TextView noPromo = (TextView) rootview.findViewById(R.id.noPromos);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no stored merchant id, the fetch runs with an empty string.
		String merchantId = mPrefs.getString("merchant_id", "");

		// Get list of promos for the merchant. The view is filled when the list arrives.
		new GetPromoListByMerchantAsyncTask() {
			@Override
			protected void onPostExecute(JSONObject jsonObj) {
			// The screen was left while the task ran: there is nothing to show the list on.
			if (!isAdded()) {
				return;
			}
			if(jsonObj != null) {
				System.out.println("Json Object is "+jsonObj.toJSONString());

				// The reply must carry "post_count". A count of 0 shows the no-promotions text in
				// place of the list, and no adapter is created.
				final int promoCount = Integer.parseInt(jsonObj.get("post_count").toString());
				if(promoCount == 0) {
					noPromo.setVisibility(View.VISIBLE);
					promoList.setVisibility(View.GONE);
				}
				else {
					promos = convertJObjectToPromoList(jsonObj);
					adapter = new ManagePromoListAdapter(getActivity(), promos);
					promoList.setAdapter(adapter);
				}

				// The listener is attached only after the list has arrived, so a click before that
				// does nothing.
				deactivatePromos.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// promoCount comes from this reply. When it is 0 the adapter was never
						// created, so this test must come before any use of it.
						if(promoCount == 0) {
							Toast.makeText(getActivity(), "You don't have any Promotions to Deactivate.", Toast.LENGTH_SHORT).show();
						}
						else {
							HashMap<String, String> selecetedPromos = adapter.getSelectedPromo();
							StringBuilder commaSepPromoIds = new StringBuilder();

							// The map's values are promo ids, joined in the map's iteration order;
							// ids 12 and 15 give "12,15", with no trailing comma.
							Object[] array = selecetedPromos.values().toArray();
							if(!selecetedPromos.isEmpty()) {
								for(int i = 0; i< array.length; i++) {
									commaSepPromoIds.append(array[i].toString());
									if(i != array.length - 1) {
										commaSepPromoIds.append(",");
									}
								}

								System.out.println("Promo iDs String is :"+commaSepPromoIds.toString());

								Object[] params={commaSepPromoIds.toString()};
								new DeletePromosAsyncTask() {
									@Override
									protected void onPostExecute(String sResponse) {
								if (!isAdded()) {
									return;
								}
								// Any non-blank reply counts as success; its content is not read.
								if(sResponse!=null && !sResponse.trim().equals("")){

									//remove the deleted promo from promo list
									Iterator<PromoDetails> promosItr = promos.listIterator();
									while(promosItr.hasNext()) {
										String rowId = promosItr.next().getPromoId();

										Iterator<String> promoRowIdsItr = selecetedPromos.values().iterator();
										while(promoRowIdsItr.hasNext()) {
											String promRowId = promoRowIdsItr.next();
											if(rowId.equals(promRowId)) {
												promoRowIdsItr.remove();
												promosItr.remove();
												break;
											}
										}
									}
									//since the promo is deleted sync the adapter with promo list
									for (int i = 0; i < promos.size(); i++) {
										if(promos.get(i) == null) {
											promos.remove(i);
										}
									}
									// Needed because the list was changed in place; without it the
									// list view keeps showing the deleted rows.
									adapter.notifyDataSetChanged();	
									
								}else{
									UtilityActivity.showMessage("unable to delete promotion. Please reach out to Shop Bindaas Team.", getActivity());
								}
									}
								}.execute(params);
							}
							else {
								Toast.makeText(getActivity(), "You didn't Select any promotions to Deactivate.", Toast.LENGTH_SHORT).show();								
							}
						}
					}
				});
			}
			else {
				UtilityActivity.showMessage("unable to get your Promotion. Please reach out to Shop Bindaas Team", getActivity());
			}
			}
		}.execute(merchantId);

		return rootview;
	}


	/**
	 * Each element of the "promos" array must hold promo_id, promo_name, promo_status and
	 * promo_desc, or get returns null and toString throws. The array's order is kept.
	 */
	private ArrayList<PromoDetails> convertJObjectToPromoList(JSONObject jsonObj) {
		ArrayList<PromoDetails> promos = new ArrayList<PromoDetails>();
		JSONArray promoArray = (JSONArray) jsonObj.get("promos");
		for(int i =0; i < promoArray.size(); i++) {
			JSONObject obj = (JSONObject) promoArray.get(i);
			PromoDetails promo = new PromoDetails();
			promo.setPromoId(obj.get("promo_id").toString());
			promo.setPromoName(obj.get("promo_name").toString());
			promo.setPromoStatus(obj.get("promo_status").toString());
			promo.setPromoDesc(obj.get("promo_desc").toString());
			promos.add(promo);
		}
		return promos;
	}

}
