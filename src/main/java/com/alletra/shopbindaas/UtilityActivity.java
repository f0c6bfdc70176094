package com.alletra.shopbindaas;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Static helpers shared by the screens: keyboard, server replies and messages.
 */
public class UtilityActivity {

	public static void hideSoftKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Reads a JSON object reply into a map of its values as text. A reply that is not a JSON
	 * object throws an unchecked exception.
	 */
	public static HashMap<String, String> getMapforJsonString(String json) {
		JSONObject jsonObj;
		try {
			jsonObj = (JSONObject) new JSONParser().parse(json);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a JSON reply: " + json, e);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (Object key : jsonObj.keySet()) {
			Object value = jsonObj.get(key);
			map.put(key.toString(), value == null ? null : value.toString());
		}
		return map;
	}

	public static void showMessage(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.action_ok, null).show();
	}

	public static void showMessage(Context context, String message, int gravity) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
