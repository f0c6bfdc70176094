package com.alletra.shopbindaas;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the drawer's sections.
 */
public class AbstractFragment extends Fragment {

	/**
	 * Finishes the hosting activity and starts it again with the intent it was started with.
	 */
	public void restartParentActivity() {
		Activity activity = getActivity();
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
