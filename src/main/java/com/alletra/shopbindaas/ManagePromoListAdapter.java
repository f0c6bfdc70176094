/*
 * Binds each promotion to a row showing its name, its description and a status whose color depends
 * on whether it is "Live", and records which rows are checked. The selection is a map from row
 * position, as text, to that row's promo id. The checkbox listener adds or removes entries, and a
 * tap anywhere on the row toggles the box through the same listener. The map is handed out as it
 * is, so removals made by the caller change the adapter's selection.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletra.shopbindaas.util.PromoDetails;

import java.util.ArrayList;
import java.util.HashMap;

/** Adapter that fills the merchant's promotion list and keeps track of the selected promotions. */
public class ManagePromoListAdapter extends BaseAdapter {

	ArrayList<PromoDetails> promoList;
	Activity activity;
	private static LayoutInflater inflater = null;
	/**
	 * Keyed by list position as text, e.g. "2", with the promo id as the value; a position is
	 * present only while its box is checked.
	 */
	HashMap<String,String> selectedPromo = new HashMap<String, String>();

	public ManagePromoListAdapter (Activity activity, ArrayList<PromoDetails> promoList) {
		this.promoList = promoList;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return promoList.size();
	}

	@Override
	public Object getItem(int position) {
		return promoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public HashMap<String, String> getSelectedPromo() {
		return selectedPromo;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.promo_list_item, parent, false);

		TextView promoName = (TextView) vi.findViewById(R.id.promoName);
		TextView promoDesc = (TextView) vi.findViewById(R.id.promoDesc);
		TextView promoStatus = (TextView) vi.findViewById(R.id.promoStatus);
		final CheckBox promoCheckBox = (CheckBox) vi.findViewById(R.id.promoCheck);

		PromoDetails promo = promoList.get(position);

		// The tag carries the id into the checked-change listener, which reads it back from the
		// button.
		promoCheckBox.setTag(promo.getPromoId());

		promoName.setText(promo.getPromoName());
		promoDesc.setText(promo.getPromoDesc());
		promoStatus.setText(promo.getPromoStatus());
		// Any status other than exactly "Live" gets the second color.
		if(promo.getPromoStatus().equals("Live")) {
			promoStatus.setTextColor(activity.getResources().getColor(R.color.green));
		}
		else {
			promoStatus.setTextColor(activity.getResources().getColor(R.color.buttonColor2));
		}

		// If clicked anywhere on the listView, then check that box
		RelativeLayout listItemLayout = (RelativeLayout)vi.findViewById(R.id.listItemLayout);
		listItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling here fires the checked-change listener below, so row taps and box taps
				// update the selection the same way.
				promoCheckBox.setChecked(!promoCheckBox.isChecked());
			}
		});

		final int promoPosition = position;
		// A reused row shows this position's selection, not the one of the row it showed before.
		promoCheckBox.setOnCheckedChangeListener(null);
		promoCheckBox.setChecked(selectedPromo.containsKey(String.valueOf(promoPosition)));
		promoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String promoId = (String) buttonView.getTag();
				if(isChecked) {
					selectedPromo.put(String.valueOf(promoPosition), promoId);
				}
				else {
					selectedPromo.remove(String.valueOf(promoPosition));
				}
			}
		});
		return vi;
	}
}
