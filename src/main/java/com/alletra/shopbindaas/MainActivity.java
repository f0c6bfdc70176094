/*
 * Builds the main screen from a drawer list whose rows come from a string array resource, and a
 * click on a row swaps the matching section into the content frame and closes the drawer. On first
 * creation it shows the map section. An openDrawer extra in the launching intent leaves the drawer
 * open afterwards. It also starts a background refresh of the search tags.
 */
package com.alletra.shopbindaas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alletra.shopbindaas.util.GetSearchTagsAsyncTask;

/**
 * The main screen: the map first, and a navigation drawer that opens the other sections.
 */
public class MainActivity extends FragmentActivity {

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_layout,
				R.id.listItemtext, getResources().getStringArray(R.array.drawer_sections)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		// Refreshes the stored tags that the search and upload forms suggest.
		new GetSearchTagsAsyncTask(this).execute();

		// Only on a fresh start, because after recreation the fragment manager restores the
		// section that was shown, and replacing it would discard that.
		if (savedInstanceState == null) {
			displayView(0);
		}
		// Runs after displayView(0), which closes the drawer, so the drawer ends up open.
		if (getIntent().getStringExtra("openDrawer") != null) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * Shows the section at that position of the drawer's list and closes the drawer.
	 */
	private void displayView(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new AddMerchantFragment();
			break;
		case 2:
			fragment = new AddPromotionsFragment();
			break;
		case 3:
			fragment = new ManagePromoFragment();
			break;
		case 4:
			fragment = new PickFacebookPromos();
			break;
		case 5:
			fragment = new UserPrefFragment();
			break;
		// Covers position 0 and any position without a case, so the map is the fallback.
		default:
			fragment = new MainMapFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
}
