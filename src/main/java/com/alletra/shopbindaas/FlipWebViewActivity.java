/*
 * Shows promotions one per page in a horizontal flip view, each page rendering the promotion's
 * image in a WebView along with its business name and city. onCreate parses the comma-separated
 * id|url|city|businessName records from the urlString extra into the insertion-ordered map urls.
 * MyBaseAdapter holds that same map instance, so entries added later appear after
 * notifyDataSetChanged. When promoType is "seeMore" and the user reaches the last page, a dialog
 * offers to fetch more; the openFrom extra picks GetPromosByTypeAsyncTask or GetPromosAsyncTask,
 * and the parsed records are appended to the map. onResume and onPause register and clear this
 * activity as MyApp's current activity.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetPromosAsyncTask;
import com.alletra.shopbindaas.util.GetPromosByTypeAsyncTask;
import com.alletra.shopbindaas.util.PromoDetails;
import com.aphidmobile.flip.FlipViewController;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;

public class FlipWebViewActivity extends AbstractActivity {

	private FlipViewController flipView;
	/**
	 * Keyed by promo id in arrival order, so page position N is the Nth entry. Putting an id that
	 * is already present replaces its value without moving it or adding a page.
	 */
	LinkedHashMap<String, PromoDetails> urls= new LinkedHashMap<String, PromoDetails>();
	 MyBaseAdapter adapter;
	 Context context;
	 SharedPreferences mPrefs;
	LatLng userLocation;
	protected MyApp mMyApp;
	
     /**
      * Read once from default shared preferences in onCreate and reused as request arguments.
      * Coordinates default to "0.0"; radius and city default to "".
      */
     String latitude,longitude ,userSearchRadius ,user_city , tags; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setTitle(R.string.activity_title);
		
		mMyApp=(MyApp)this.getApplication();

		// get the shared preferences
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		userSearchRadius = mPrefs.getString("userSearchRadius", "");
		user_city = mPrefs.getString("user_city", "");
		longitude = mPrefs.getString("longitude", "0.0");
		latitude = mPrefs.getString("latitude", "0.0");

		//getting the width of the screen.
		Display display = getWindowManager().getDefaultDisplay(); 
		// Width in pixels of the default display, passed to the adapter.
		final int width = display.getWidth();  // deprecated
		   
		
		// Android only accepts window features requested before setContentView, which is called
		// later in this method.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		
	    this.context = this;
		
		//Receiving Response string from intent
	    final Intent secondIntent = getIntent();
		String urlString = secondIntent.getStringExtra("urlString");
		final String promoType = secondIntent.getStringExtra("promoType");
		
		// convertUrlHashMap fills the urls field itself and returns it, so this assignment keeps
		// the same map.
		urls = convertUrlHashMap(urlString);
		
        // flip setting
		flipView = new FlipViewController(this, FlipViewController.HORIZONTAL);
		adapter = new MyBaseAdapter(this, flipView,urls,width);
		flipView.setAdapter(adapter);
		setContentView(flipView);
		
		UtilityActivity.showMessage(this,"Flip from right to left",Gravity.TOP);

		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			@Override
			public void onViewFlipped(View view, final int position) {
				
				System.err.println("Flip VIew Listner Position is :"+position);
				// Fires only on reaching the final page, e.g. position 9 when ten promotions are
				// loaded, and again each time that page is flipped to.
				if(promoType!=null && promoType.equals("seeMore") && position==urls.size()-1)
				{
					
		            AlertDialog.Builder build = new AlertDialog.Builder(FlipWebViewActivity.this);
		            // The builder is made non-cancelable, so back or an outside tap does not close
		            // the dialog; only Continue or Cancel does.
		            build.setMessage("Do you want to see more Promotions and Discounts ? Alternatively, You can filter by a brand or category to see more specific promotions.")
		                    .setTitle("Want to see more promotions ? ")
		                    .setPositiveButton("Continue..",
		                                new DialogInterface.OnClickListener() {
		                                    public void onClick(
		                                                DialogInterface dialog, int id) {
		                                        dialog.dismiss();
		                                        
		                                        final ProgressDialog loadingDialog = new ProgressDialog(FlipWebViewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		                                		loadingDialog.setMessage("loading please wait...");
		                                		
		                                		
		                                		
		                                		loadingDialog.show();
		                                		
		                                		System.out.println(longitude+" "+latitude+" "+userSearchRadius+" "+user_city);
		                                        // openFrom selects the request: "getBrandPromotions"
		                                        // fetches by type, and any other value fetches all
		                                        // promotions.
		                                        String requestUrl = secondIntent.getStringExtra("openFrom");
		                                        
		                                       if(requestUrl.equals("getBrandPromotions"))
		                                       {
		                               			Log.d("Task","Get Brand Promotion Task Called");
		                                    	   // Arguments are latitude, longitude, radius, city,
		                                    	   // the number of promotions already loaded as a
		                                    	   // string (e.g. "10"), and the openFrom value.
		                                    	   new GetPromosByTypeAsyncTask (
		              							            new AsyncTaskCompleteListener<String>() {
		              						 
		              								        @Override
		              								        public void onTaskComplete(String response) {
		              									
		              									       // The loading dialog closes before either outcome is
		              									       // handled.
		              									       loadingDialog.dismiss();
		              									      
		              									        if (response != null && !response.isEmpty()) {
		              										
		              									        System.out.println("URL STRING :"+response);
		              									     
		              									        // Each record is id|url|city|businessName. The -1
		              									        // limit keeps a trailing empty business name as "".
		              									        String[] result=response.split(",");
		              									         
		              									        for(String res : result)
		              									        {
		              										        PromoDetails promo = new PromoDetails();
		              									    	    String tokens[]=res.split("\\|", -1);
		              										        String promoId = tokens[0];
		              											    String promoUrl = tokens[1];
		              											    String promoCity = tokens[2];
		              											    String promoBusinessName = tokens[3];
		              											    
		              											    
		              												promo.setPromoId(promoId);
		              												promo.setPromoUrl(promoUrl);
		              												
		              												if(promoBusinessName!=null && ! promoBusinessName.equals(""))
		              												    promo.setPromoBusinessName(promoBusinessName);
		              													
		              												
		              												if(promoCity!=null &&! promoCity.equals(""))
		              												   promo.setPromoCity(promoCity);
		              													
		              												// A returned id already in the map updates that
		              												// entry in place, so the page count grows only by
		              												// new ids.
		              												urls.put(promoId,promo);
		              												
		              									        }
		              									        // Tells the flip view that getCount has grown so the
		              									        // new pages can be reached.
		              									        adapter.notifyDataSetChanged();
		              									        } // check for null string
		              									        else
		              										        Toast.makeText(FlipWebViewActivity.this,
		                      										         "Sorry, there are no More  promotions.",
		                      										         Toast.LENGTH_LONG).show();
		              								        }
		              							}).execute(latitude,longitude,userSearchRadius,user_city,String.valueOf(urls.size()),requestUrl);
		              								
		                                       
		                                       }else{
		                                	Log.d("Task All Promotiojn","Get All Promotion Task Called");
		                                    // Same first five arguments as the brand request,
		                                    // without the openFrom value; the response is parsed
		                                    // the same way.
		                                    new GetPromosAsyncTask (
			              			            new AsyncTaskCompleteListener<String>() {
			              						 
			              						        @Override
			              						        public void onTaskComplete(String response) {
			              							
			              							       loadingDialog.dismiss();
			              							       
			              							        if (response != null && !response.isEmpty()) {
			              								
			              							        System.out.println("URL STRING :"+response);
			              							     
			              							        String[] result=response.split(",");
			              							         
			              							        for(String res : result)
			              							        {
			              								        PromoDetails promo = new PromoDetails();
			              							    	    String tokens[]=res.split("\\|", -1);
			              								        String promoId = tokens[0];
			              									    String promoUrl = tokens[1];
			              									    String promoCity = tokens[2];
			              									    String promoBusinessName = tokens[3];
			              									    
			              									    
			              										promo.setPromoId(promoId);
			              										promo.setPromoUrl(promoUrl);
			              										
			              										if(promoBusinessName!=null && ! promoBusinessName.equals(""))
			              										    promo.setPromoBusinessName(promoBusinessName);
			              											
			              										if(promoCity!=null &&! promoCity.equals(""))
			              										   promo.setPromoCity(promoCity);
			              											
			              										urls.put(promoId,promo);
			              										
			              							        }
			              							        adapter.notifyDataSetChanged();
			              							        } // check for null string
			              							        else
			              								       Toast.makeText(FlipWebViewActivity.this,
			                      										         "Sorry, there are no More  promotions.",
			                      										         Toast.LENGTH_LONG).show();
			              						        }
			              					}).execute(latitude,longitude,userSearchRadius,user_city,String.valueOf(urls.size()));
											
		                                       }
		                                    }

		                                }).setNegativeButton("Cancel",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog,
		                                        int which) {
		                                    dialog.dismiss();
		                                }
		                            }).setCancelable(false);

		            AlertDialog dialog = build.create();
		            dialog.show();
		            
				}
			}
		});
	}
	
	/**
	 * Static, so the count of finished page loads is shared by every instance and outlives the
	 * activity. It is incremented and printed in onPageFinished.
	 */
	static int m_currentCnt=0;
	static int m_maxCount = 5;
	
	/*
	 Converting the String Response in a map with values as the arrays
	*/
	private  LinkedHashMap<String, PromoDetails> convertUrlHashMap( String sResponse) {
		
		    int counter = 0;
		    // A non-null response is required here; each comma-separated record becomes one entry.
		    String[] result = sResponse.split(",");
		    for(String res : result)
	        {
		        PromoDetails promo = new PromoDetails();
		        // With the -1 limit, "7|u||" gives the four tokens "7", "u", "", "", and the entry
		        // gets no city or business name. Without the limit, trailing empty tokens are
		        // dropped and tokens[3] would not exist. A record with fewer than three pipes
		        // throws ArrayIndexOutOfBoundsException.
		        String tokens[]=res.split("\\|", -1);
		        String promoId = tokens[0];
			    String promoUrl = tokens[1];
			    String promoCity = tokens[2];
			    String promoBusinessName = tokens[3];
		    
			    counter++;
			    
			    // Only the first record is checked for this id. When it matches, its fourth field
			    // is shown as a message and the record is not stored; later records are still
			    // parsed.
			    if(counter==1 && promoId.equals("-99999")) // Case when we cant get any promotion for the given location
			    {
			    	
			    	String message = promoBusinessName;
			    	UtilityActivity.showMessage(this,message,Gravity.TOP);
			    	
			    }
			  else{	    
			    promo.setPromoId(promoId);
				promo.setPromoUrl(promoUrl);
				
				if(promoBusinessName!=null && ! promoBusinessName.equals(""))
				    promo.setPromoBusinessName(promoBusinessName);
					
				
				if(promoCity!=null &&! promoCity.equals(""))
				   promo.setPromoCity(promoCity);
					
				// Writes into the field, so the returned map is the activity's own urls.
				urls.put(promoId,promo);
			   }
			}
		
		 return urls;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// The flip view is paused and resumed together with the activity.
		flipView.onResume();
		// Registers this as MyApp's current activity while it is in the foreground.
		mMyApp.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		flipView.onPause();
		

		  clearReferences();
	}
	/**
	 * Clears the registration only if it still points at this activity, so an activity that
	 * registered itself in the meantime is left in place.
	 */
	private void clearReferences(){
	    Activity currActivity = mMyApp.getCurrentActivity();
	    if (currActivity != null && currActivity.equals(this))
	        mMyApp.setCurrentActivity(null);
	}
	
	/**
	 * Serves one page per map entry. A position maps to the entry at that insertion index, and
	 * getItem and getItemId simply return the position.
	 */
	static class MyBaseAdapter extends BaseAdapter {

		Activity activity;
		FlipViewController controller;
		
		MyBaseAdapter adapter;
		LinkedHashMap<String, PromoDetails> urls= new LinkedHashMap<String, PromoDetails>();	
		int width;
		/**
		 * Static and reassigned by each constructor call, so all adapters share the inflater from
		 * the most recently created one.
		 */
		private static LayoutInflater inflater=null;
		int activeLoadingCount = 0;
		
		
		private MyBaseAdapter(Activity activity, FlipViewController controller,LinkedHashMap<String, PromoDetails> urls,int width) {
			this.activity = activity;
			this.controller = controller;
			this.adapter = this;
			this.urls = urls;
			this.width = width;
			
			
			inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {
			// The page count follows the shared map, so it changes as the activity adds entries.
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {

			final View vi;
			// A recycled page view keeps its layout but gets new clients, texts and a new listener
			// below.
			if (convertView == null)
				vi = inflater.inflate(R.layout.flipwebviewactivity, null);
			else
				vi = convertView;
			
			final WebView webView = (WebView) vi.findViewById(R.id.webview);
		
			final  LinearLayout waitView = (LinearLayout) vi.findViewById(R.id.progressbarView);
			final TextView loadingText =  (TextView) vi.findViewById(R.id.loadingText);
			final LinearLayout ribbonView = (LinearLayout) vi.findViewById(R.id.ribenView);
			
			final TextView brand = (TextView) vi.findViewById(R.id.promoBrand);
			final TextView city = (TextView) vi.findViewById(R.id.promoCity);
			
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
			    {
			          // While a page loads, the WebView and ribbon are hidden and the wait view is
			          // shown; onPageFinished reverses all three.
			          webView.setVisibility(View.GONE);
			          waitView.setVisibility(View.VISIBLE);
			          ribbonView.setVisibility(View.GONE);
			          
			    }
				@Override
				public void onPageFinished(WebView view, String url){
					FlipWebViewActivity.m_currentCnt++;
					System.out.println("page finished :"+FlipWebViewActivity.m_currentCnt);
					
					 webView.setVisibility(View.VISIBLE);
					 waitView.setVisibility(View.GONE);
					 ribbonView.setVisibility(View.VISIBLE);
				}
				
			});
			
			webView.setWebChromeClient(new WebChromeClient() {
				 @Override
				 public void onProgressChanged(WebView view, int newProgress) {

				       Log.d("DEBUG PROGRESS","DEBUG: progress : " + newProgress); 

				       // The ranges share their endpoints and later checks win: at 30 the second
				       // message replaces the first, at 50 the third wins, and at 70 the fourth.
				       // Below 10 the text is left as it was.
				       if(newProgress>=10 && newProgress<=30)
				       {
				    	   System.out.println("progress: 10 ");
				    	   loadingText.setText("Loading... a bit more patience");
				       }
                       if(newProgress>=30 && newProgress<=50){
                    	   System.out.println("progress: 30 ");
                    	   loadingText.setText("BTW, you can flip through quickly all the promotions.");
                       }
                       if(newProgress>=50 && newProgress<=70){
                    	   System.out.println("progress: 50 ");
                    	   loadingText.setText("We first show promotions closer to your current location and then all others..");
                       }
                       if(newProgress>=70){
                    	   System.out.println("progress: 70 ");
                    	   loadingText.setText("Almost Done..");
                       }
                       

				 } 
				
				
			});

			// Looks up the entry by position in insertion order; the id is read separately for the
			// details button.
			PromoDetails promo= getValueByIndex(urls,position);
			
			String promoID = getKeyByIndex(urls, position);
			System.out.println("position is :"+position);
			System.out.println("URL size is :"+urls.size());
			Log.d("Flip VIew","Flip GetView Call");
			// The image URL is escaped because it sits inside a double-quoted src attribute. The
			// image is sized to the full width and height of the page.
			String html = "<html><body style=\"margin:0px;padding:0px; \"><img src=\""+escapeAttribute(promo.getPromoUrl())+"\"  width=\"100%\" height=\"100%\"\"/></body></html>";
			
			webView.loadData(html,"text/html",null);
			
			brand.setText(promo.getPromoBusinessName());
			city.setText(promo.getPromoCity());
			
			Button moreDetailsBtn = (Button)vi.findViewById(R.id.button1);
			// The URL and id travel on the button's tags, so the click handler reads the values of
			// the promotion last bound to this view.
			moreDetailsBtn.setTag(R.id.TAG_URL,promo.getPromoUrl());
			moreDetailsBtn.setTag(R.id.TAG_PROMOID, promoID);
			moreDetailsBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Goes through MyApp.Context() with FLAG_ACTIVITY_NEW_TASK, which Android
					// requires when the starting context is not an Activity.
					Intent i = new Intent(MyApp.Context(),MerchantAndPromoDetailActivity.class );
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					String url = (String) v.getTag(R.id.TAG_URL);
					String promoID = (String) v.getTag(R.id.TAG_PROMOID);
					System.out.println("Promo ID"+promoID);
					System.out.println("URL : "+url);
					
					i.putExtra("promoID",promoID);	
					i.putExtra("url",url);
					

					MyApp.Context().startActivity(i);
				}
				
			 });
			
			
			return vi;
		}
		
		  /**
		   * Copies all values into a new array on each call to index by position, so the cost
		   * grows with the map size; an index at or past the size throws.
		   */
		  public PromoDetails getValueByIndex(LinkedHashMap<String, PromoDetails> hMap, int index)
		  {
		    return (PromoDetails)hMap.values().toArray()[index];
		  }
		  
		  /**
		   * The same index walk over the keys, giving the promo id for a position.
		   */
		  public String getKeyByIndex(LinkedHashMap<String, PromoDetails> hMap, int index)
		  {
		    return (String) hMap.keySet().toArray()[index];
		  }
		  
		  /**
		   * Escapes text for a double-quoted attribute. & goes first so the entities added later
		   * are not escaped again: a"b&c becomes a&quot;b&amp;c. null becomes "null".
		   */
		  private static String escapeAttribute(String value)
		  {
		    return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
		        .replace("<", "&lt;").replace(">", "&gt;");
		  }
		
	
	}
}
