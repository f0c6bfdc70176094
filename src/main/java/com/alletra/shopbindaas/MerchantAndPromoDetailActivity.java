/*
 * Shows one promotion with its merchant's details and lets a shopper claim reward points or call
 * the merchant. The promo id comes from the starting intent. A background fetch returns a JSON
 * string that is parsed into merchPromoDetailsMap, sets merchantID, and fills or hides each field.
 * The two buttons read that shared state later: the call button takes the merchant's mobile from
 * the map, and the reward button sends the form values along with the promo and merchant ids.
 * Until the fetch completes, the map is empty and merchantID is null.
 */
package com.alletra.shopbindaas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetMerchantAndPromosDetailsAsyncTask;
import com.alletra.shopbindaas.util.SaveRewardPointsAsyncTask;

import java.util.HashMap;

public class MerchantAndPromoDetailActivity  extends AbstractActivity{

	String promoID;				
	String merchantID; 
	HashMap<String, String> merchPromoDetailsMap;
	String url;
	Context context=null;
	SharedPreferences mPrefs;


	@Override protected void onCreate(Bundle savedInstanceState)	{		
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.mechant_and_promo_detail);							
		Intent secondIntent = getIntent();		    			    
		context = this;		
		promoID = secondIntent.getStringExtra("promoID");
		url = secondIntent.getStringExtra("url");	
		// Created empty before the fetch starts, so a call button tap that comes early finds no
		// mobile instead of a null map.
		merchPromoDetailsMap = new HashMap<String, String>();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		setMerchantAndPromoInfo(promoID);
		addCallMerchantButtonListner();
		addGetRewardPointsButtonListner();
		}				


	private void addGetRewardPointsButtonListner() {
		//on click listener to get reward points
		Button button= (Button)findViewById(R.id.getRewardBtn);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// Hide Keyboard
				 InputMethodManager inputManager =(InputMethodManager) MerchantAndPromoDetailActivity.this.
				            getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputManager.hideSoftInputFromWindow(
				            MerchantAndPromoDetailActivity.this.getCurrentFocus().getWindowToken(),
				            InputMethodManager.HIDE_NOT_ALWAYS);
				        
				String mobile=((EditText)findViewById(R.id.usermobile)).getText().toString();
				String email=((EditText)findViewById(R.id.email)).getText().toString();
				String pin=((EditText)findViewById(R.id.merchantpin)).getText().toString();

				((EditText)findViewById(R.id.merchantpin)).setText("");
				
				// All three fields must be non-empty; nothing is trimmed, so a field holding only
				// spaces counts as filled.
				if(mobile.isEmpty() || email.isEmpty() ||pin.isEmpty()){
					UtilityActivity.showMessage("All fields are mandatory. Please fill in mobile, email and pin numbers.", v.getContext());
				}else{
				
					// The task receives these positionally: mobile, email, pin, promo id, merchant
					// id. The merchant id is null if the details fetch failed or the response had
					// no "merchantID".
					Object[] formList={mobile,email,pin,promoID, merchantID};
					// Mobile and email are saved before sending, so the next detail screen
					// prefills them even if this claim fails.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("mobile",mobile);
					editor.putString("email",email);
					editor.commit();

					// The reply is handled when it arrives.
					new SaveRewardPointsAsyncTask() {
						@Override
						protected void onPostExecute(String sResponse) {
					try {
							if(sResponse!=null && !sResponse.isEmpty()){
								// The reply is parsed into a map. A missing "Error" key means
								// success, and "new_points" and "total_points" are then read from
								// it.
								HashMap<String, String> map = UtilityActivity.getMapforJsonString(sResponse);
								String error= map.get("Error");
								if(error==null){
								   String newly_earned_points = map.get("new_points");
								   String total_reward_points = map.get("total_points");		
								   SharedPreferences.Editor editor = mPrefs.edit();								   
								   // The saved total is also shown in the totalpoints field just
								   // below.
								   editor.putString("total_reward_points",String.valueOf(total_reward_points));
								   editor.commit();
								   EditText totalPts = (EditText)findViewById(R.id.totalpoints);
								   totalPts.setText(total_reward_points);
								   UtilityActivity.showMessage("Congrates, You have earned  "+newly_earned_points+"  points just now !", v.getContext());
								}else{
									// The server's error text is placed inside the message; an
									// error value X shows as "Sorry,X . Try again.".
									UtilityActivity.showMessage("Sorry,"+error+" . Try again.", v.getContext());
								}
								return;
							}else{
								UtilityActivity.showMessage("Could not Get Rewards", v.getContext());
							}
						}
					catch (Exception e) {
							// An unparsable reply is a failed claim too.
							e.printStackTrace();
							UtilityActivity.showMessage("Could not Get Rewards", v.getContext());
						}
						}
					}.execute(formList);
			}			
		}});
	}


	/**
	 * Fetches the details in the background; when they arrive, hides each view whose value is
	 * missing or empty.
	 */
	private void setMerchantAndPromoInfo(String promoID) {
		// context is the activity itself, set in onCreate before this runs.
		new GetMerchantAndPromosDetailsAsyncTask(context) {
			@Override
			protected void onPostExecute(String sResponse) {
		try{				
				if(sResponse!=null && !sResponse.isEmpty()){
					System.out.println("sResponse   -   "+sResponse);
					// The parsed reply replaces the empty map, so from here on the call button can
					// find the merchant's mobile.
					merchPromoDetailsMap = UtilityActivity.getMapforJsonString(sResponse);	
					System.out.println("map values   -   "+merchPromoDetailsMap.values());																	
								
					merchantID =merchPromoDetailsMap.get("merchantID");
														         
					//Setting promotion details					
					TextView promoName = (TextView)findViewById(R.id.promoname);			
					String mPromoName = merchPromoDetailsMap.get("promo_name");				
					String mPromoDesc = merchPromoDetailsMap.get("promo_desc");				
					String mPromoDiscount = merchPromoDetailsMap.get("discount_percentage");
								
					//Setting Merchant details	
					String mMerchantName = merchPromoDetailsMap.get("merchantName");				
					String mMerchantPhone = merchPromoDetailsMap.get("mobile");				
					String mMerchantBussinessName = merchPromoDetailsMap.get("businessname");	
										
					// The address is built from parts: the first line is followed by a newline
					// only when present, and the pincode is added only when a city is present. For
					// example, "Shop 4", "Springfield" and "123456" give "Shop 4\nSpringfield,
					// pincode - 123456".
					String mMerchantaddress = "";
					String addressLine1 = merchPromoDetailsMap.get("address_line1");	
					if(addressLine1!=null && !addressLine1.equals("")){
						mMerchantaddress = addressLine1+"\n";
					}
					if( merchPromoDetailsMap.get("city")!=null && !merchPromoDetailsMap.get("city").equals("")){
						mMerchantaddress = mMerchantaddress+merchPromoDetailsMap.get("city");
						if( merchPromoDetailsMap.get("pincode")!=null && !merchPromoDetailsMap.get("pincode").equals("")){
							mMerchantaddress = mMerchantaddress+", pincode - "+merchPromoDetailsMap.get("pincode");
						}
					}
					String mMerchantWebsite = merchPromoDetailsMap.get("website");				
									
					String mStoreLocations = "";				
					// Defaults to empty so the check below can hide the store section without a
					// null test.
					if(merchPromoDetailsMap.get("Store_Locations")!=null){
						mStoreLocations = merchPromoDetailsMap.get("Store_Locations");
					}					
						
					//promoName, merchantName, merchantMobile, merchantAddress, businessName, promoDesc, storeLocations					
										
					if(mPromoName!=null && !mPromoName.equals(""))
						promoName.setText(mPromoName);
					else
						promoName.setVisibility(View.GONE);				
					
					TextView promoDesc = (TextView) findViewById(R.id.promoDesc);				
					if(mPromoDesc!=null && !mPromoDesc.equals(""))								
						promoDesc.setText(mPromoDesc);									
					else
						promoDesc.setVisibility(View.GONE);					
												
					TextView promoDiscount = (TextView) findViewById(R.id.promoDiscount);				
					 // Hidden when missing or exactly "0"; a value of "15" is shown as "Discount
					 // :15%".
					 if(mPromoDiscount!=null && !mPromoDiscount.equals("0"))								
						promoDiscount.setText("Discount :" +mPromoDiscount + "%");  								
					 else							
						 promoDiscount.setVisibility(View.GONE);
																		
					 TextView storeLocations = (TextView) findViewById(R.id.storeLocations);								
					 LinearLayout storeLocationLayout = (LinearLayout) findViewById(R.id.llStoreLocation);								
					 LinearLayout storeLocationLabel = (LinearLayout) findViewById(R.id.storeLocationLabel);
				     
					 // An empty value hides the layout, the text and its label together.
					 if(mStoreLocations.equals(""))	{
					 	storeLocationLayout.setVisibility(View.GONE);	
					 	storeLocations.setVisibility(View.GONE);
						storeLocationLabel.setVisibility(View.GONE);
					 }								
					 else
						 storeLocations.setText(mStoreLocations);
																		
					 TextView merchantName = (TextView) findViewById(R.id.merchantName);	
					 if(mMerchantName == null || mMerchantName.equals(""))
						 merchantName.setVisibility(View.GONE);
					 else							
						 merchantName.setText(mMerchantName); 									
											
					 TextView merchantMobile = (TextView) findViewById(R.id.merchantMobile);				
					 if(mMerchantPhone == null || mMerchantPhone.equals(""))					
						 merchantMobile.setVisibility(View.GONE);
					 else
					 	 merchantMobile.setText(mMerchantPhone); 																	
																		
					 TextView businessName = (TextView) findViewById(R.id.businessName);				
					 if(mMerchantBussinessName == null || mMerchantBussinessName.equals(""))					
						 businessName.setVisibility(View.GONE);
					 else
						 businessName.setText(mMerchantBussinessName); 
																		
					 TextView merchantAddress = (TextView) findViewById(R.id.merchantAddress);								
					 if(mMerchantaddress.trim().equals("")||mMerchantaddress == null)					
						 merchantAddress.setVisibility(View.GONE);					 											
					 else
						 merchantAddress.setText(mMerchantaddress); 
											
					 TextView website = (TextView) findViewById(R.id.merchantWebsite);								
					 if(mMerchantWebsite == null || mMerchantWebsite.equals(""))					
						 website.setVisibility(View.GONE);					
					 else
						 website.setText(mMerchantWebsite);		
					 
					 // Prefills the shopper's fields with the values saved on an earlier claim, or
					 // leaves them empty when none were saved.
					 EditText mobile = (EditText) findViewById(R.id.usermobile);
					 mobile.setText(mPrefs.getString("mobile",""));
					 
					 EditText email = (EditText) findViewById(R.id.email);
					 email.setText(mPrefs.getString("email",""));
									
						//setting data end															
					}else{
						// Reached only for a null or empty reply; a parse failure goes to the
						// catch instead.
						Toast.makeText(getApplicationContext(),"Sorry, could not find any details for this promotion.", Toast.LENGTH_LONG).show(); 				
					}
				}
				catch (Exception e) {
					// An exception while parsing or filling leaves the fields as far as they got,
					// and the user sees no message.
					e.printStackTrace();
				}				
			}
		}.execute(promoID);
			}


	
	private void addCallMerchantButtonListner() {
		//on click listener to call merchant
		
		Button button= (Button)findViewById(R.id.callMerchBtn);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {								
								
				// The map's "mobile" is the merchant's phone, the same value shown in
				// merchantMobile, not the shopper's form field.
				String mobile=merchPromoDetailsMap.get("mobile");
				if(mobile!=null && !mobile.isEmpty()){
					
					String uri = "tel:"+mobile;
					// ACTION_CALL places the call at once instead of opening the dialer, which
					// Android allows only when the app holds the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);	
				}else{
					UtilityActivity.showMessage("Sorry, Merchant has not provided his Mobile details", v.getContext());
				}
				return;
			}
		});
	}

	
}
