/*
 * Drives a product search screen: it loads two keyword lists for the current city from a server,
 * one tagged hot and one tagged cy, shows six of each in tappable cells, and starts ProductSearch
 * with the text typed or tapped. onCreate builds the views, shows a spinner and starts
 * GetItemsTask, whose reply goes through parseXML into setHotCYSearch before the shared handler
 * closes the spinner. PubVariable.isUsedCustomAd decides which banner the screen shows: either an
 * image banner that downloads and opens an APK when tapped, or an AdView banner. The
 * progressDialog field is shared by the initial load and the APK download, and every message sent
 * to handler dismisses whichever dialog that field holds at the time.
 */
package com.renrara.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.compare.ProductSearch;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.compare.MSS_CYSearch_PO;
import com.renrara.module.compare.MSS_HotSearch_PO;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own AdViewInterface listener, so banner callbacks land on onClickAd and onDisplayAd
 * below.
 */
public final class MarketSearchMain extends Activity implements AdViewInterface{
	private ArrayAdapter<String> aryHotAdapter;
    private ArrayAdapter<String> aryCYAdapter;
    /**
     * Filled by setHotCYSearch with every hot keyword received, in server order, not only the six
     * shown; it stays null until a reply parses.
     */
    private String[] hotsearch;
    private String[] cysearch;
    private TextView title_view ;
    private ProgressDialog progressDialog;
	TextView home_search;
	private TextView hot_search_content11;
	private TextView hot_search_content12;
	private TextView hot_search_content21;
	private TextView hot_search_content22;
	private TextView hot_search_content31;
	private TextView hot_search_content32;
	private TextView cy_search_content11;
	private TextView cy_search_content12;
	private TextView cy_search_content21;
	private TextView cy_search_content22;
	private TextView cy_search_content31;
	private TextView cy_search_content32;
	private Map prodMarketMap = new HashMap();
	LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad; 
	/**
	 * Created during construction on the main thread, so it is bound to the main looper; the
	 * keyword task and the download thread both route through it to touch the dialog on that
	 * thread. Any message, whatever its what value, dismisses the current progressDialog.
	 */
	private Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			progressDialog.dismiss();
		}
	};
    @Override
    public void onCreate(Bundle icicle) { 
         super.onCreate(icicle);
		Bundle extraBundle=this.getIntent().getExtras();
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // feature is requested once content exists; setFeatureInt then has to come after it for
        // the custom title bar layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
        setContentView(R.layout.market_search_main);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        title_view = (TextView) findViewById(R.id.title_view_id);
        title_view.setText(R.string.title_market_search_main);

        home_search = (TextView) this.findViewById(R.id.home_search_edit);
        // The spinner is shown before the task starts, and GetItemsTask.onPostExecute always sends
        // the handler message that closes it, whether or not the request succeeded.
        showProgressDialog();
        new GetItemsTask<Object>().execute("");
        ImageButton button_s_mk_normal = (ImageButton)findViewById(R.id.button_s_mk_normal);     
        View.OnClickListener s_mk_normal_Lis=new View.OnClickListener(){
			public void onClick(View v) {
			    Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
			    
			    // Input is accepted only if it is non-blank after trimming and is not the word
			    // null in any letter case. For example, "  tv " is sent untrimmed as searchInfo,
			    // while "NULL" or "   " shows the no-input toast.
			    if(eSearchInfo.getText()!=null
			    && !eSearchInfo.getText().toString().equalsIgnoreCase("null")
			    && eSearchInfo.getText().toString().trim().length()!=0){
			        bundle.putString("searchInfo", eSearchInfo.getText().toString()); 
				    intent.putExtras(bundle);
				    intent.setClass(MarketSearchMain.this, ProductSearch.class);
				    startActivity(intent);
			    }else{
			    	Toast.makeText(MarketSearchMain.this.getApplicationContext(), R.string.no_input_tip, Toast.LENGTH_LONG).show();
			    }	

			}				
		};
		button_s_mk_normal.setOnClickListener(s_mk_normal_Lis);
		
		TextView bottom_navigation_scan = (TextView)findViewById(R.id.bottom_navigation_scan);     
		View.OnClickListener bottom_navigation_scan_Lis=new View.OnClickListener(){
			public void onClick(View v) {
			    Intent intent = new Intent();
			    Bundle bundle = new Bundle();
				intent.setClass(MarketSearchMain.this, ScanPage.class);  
				startActivity(intent);

			}				
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
		
		TextView bottom_navigation_home = (TextView)findViewById(R.id.bottom_navigation_home);     
		View.OnClickListener bottom_navigation_home_Lis=new View.OnClickListener(){
			public void onClick(View v) {
			    Intent intent = new Intent();
				intent.setClass(MarketSearchMain.this, home.class);  
				startActivity(intent);

			}				
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		TextView bottom_navigation_more = (TextView)findViewById(R.id.bottom_navigation_more);     
		View.OnClickListener bottom_navigation_more_Lis=new View.OnClickListener(){
			public void onClick(View v) {
			    Intent intent = new Intent();
				intent.setClass(MarketSearchMain.this, moreFun.class);  
				startActivity(intent);

			}				
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
			
		// These fields hold the twelve cells that setHotCYSearch later fills with server keywords.
		hot_search_content11 = (TextView) findViewById(R.id.hot_search_content11);
		hot_search_content12 = (TextView) findViewById(R.id.hot_search_content12);
		hot_search_content21 = (TextView) findViewById(R.id.hot_search_content21);
		hot_search_content22 = (TextView) findViewById(R.id.hot_search_content22);
		hot_search_content31 = (TextView) findViewById(R.id.hot_search_content31);
		hot_search_content32 = (TextView) findViewById(R.id.hot_search_content32);
		cy_search_content11 = (TextView) findViewById(R.id.cy_search_content11);
		cy_search_content12 = (TextView) findViewById(R.id.cy_search_content12);
		cy_search_content21 = (TextView) findViewById(R.id.cy_search_content21);
		cy_search_content22 = (TextView) findViewById(R.id.cy_search_content22);
		cy_search_content31 = (TextView) findViewById(R.id.cy_search_content31);
		cy_search_content32 = (TextView) findViewById(R.id.cy_search_content32);
		
		// One listener serves all twelve keyword cells. It copies the tapped cell's text into the
		// search box and then runs the same check as the search button, but an empty cell silently
		// does nothing instead of showing the toast.
		View.OnClickListener hot_cy_Lis=new View.OnClickListener(){
			public void onClick(View v) {
			    Intent intent = new Intent();
			    Bundle bundle = new Bundle();
				TextView hot_search_content11 = (TextView) findViewById(R.id.hot_search_content11);
				TextView hot_search_content12 = (TextView) findViewById(R.id.hot_search_content12);
				TextView hot_search_content21 = (TextView) findViewById(R.id.hot_search_content21);
				TextView hot_search_content22 = (TextView) findViewById(R.id.hot_search_content22);
				TextView hot_search_content31 = (TextView) findViewById(R.id.hot_search_content31);
				TextView hot_search_content32 = (TextView) findViewById(R.id.hot_search_content32);
			    TextView cy_search_content11 = (TextView) findViewById(R.id.cy_search_content11);
			    TextView cy_search_content12 = (TextView) findViewById(R.id.cy_search_content12);
			    TextView cy_search_content21 = (TextView) findViewById(R.id.cy_search_content21);
			    TextView cy_search_content22 = (TextView) findViewById(R.id.cy_search_content22);
			    TextView cy_search_content31 = (TextView) findViewById(R.id.cy_search_content31);
			    TextView cy_search_content32 = (TextView) findViewById(R.id.cy_search_content32);
				// Cells are told apart by view id. For a view not in this chain, the search box is
				// left unchanged and its current text is what gets searched.
				if(v.getId()==R.id.hot_search_content11){
					home_search.setText(hot_search_content11.getText().toString());
				}else if(v.getId()==R.id.hot_search_content12){
					home_search.setText(hot_search_content12.getText().toString());
				}else if(v.getId()==R.id.hot_search_content21){
					home_search.setText(hot_search_content21.getText().toString());
				}else if(v.getId()==R.id.hot_search_content22){
					home_search.setText(hot_search_content22.getText().toString());
				}else if(v.getId()==R.id.hot_search_content31){
					home_search.setText(hot_search_content31.getText().toString());
				}else if(v.getId()==R.id.hot_search_content32){
					home_search.setText(hot_search_content32.getText().toString());
				}else if(v.getId()==R.id.cy_search_content11){
					home_search.setText(cy_search_content11.getText().toString());
				}else if(v.getId()==R.id.cy_search_content12){
					home_search.setText(cy_search_content12.getText().toString());
				}else if(v.getId()==R.id.cy_search_content21){
					home_search.setText(cy_search_content21.getText().toString());
				}else if(v.getId()==R.id.cy_search_content22){
					home_search.setText(cy_search_content22.getText().toString());
				}else if(v.getId()==R.id.cy_search_content31){
					home_search.setText(cy_search_content31.getText().toString());
				}else if(v.getId()==R.id.cy_search_content32){
					home_search.setText(cy_search_content32.getText().toString());
				}	
			    EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
			    
			    if(eSearchInfo.getText()!=null
			    && !eSearchInfo.getText().toString().equalsIgnoreCase("null")
			    && eSearchInfo.getText().toString().trim().length()!=0){
			        bundle.putString("searchInfo", eSearchInfo.getText().toString()); 
				    intent.putExtras(bundle);
				    intent.setClass(MarketSearchMain.this, ProductSearch.class);
				    startActivity(intent);
			    }		

			}		
		};
		hot_search_content11.setOnClickListener(hot_cy_Lis);
		hot_search_content12.setOnClickListener(hot_cy_Lis);
		hot_search_content21.setOnClickListener(hot_cy_Lis);
		hot_search_content22.setOnClickListener(hot_cy_Lis);
		hot_search_content31.setOnClickListener(hot_cy_Lis);
		hot_search_content32.setOnClickListener(hot_cy_Lis);
		cy_search_content11.setOnClickListener(hot_cy_Lis);
		cy_search_content12.setOnClickListener(hot_cy_Lis);
		cy_search_content21.setOnClickListener(hot_cy_Lis);
		cy_search_content22.setOnClickListener(hot_cy_Lis);
		cy_search_content31.setOnClickListener(hot_cy_Lis);
		cy_search_content32.setOnClickListener(hot_cy_Lis);
        // Putting the literal first means a null isUsedCustomAd does not throw; it goes to the
        // AdView branch.
        if("1".equals(PubVariable.isUsedCustomAd)){
        	custom_Ad_Ly = (LinearLayout)findViewById(R.id.custom_Ad);
            custom_Ad_Ly.setVisibility(View.VISIBLE);
            custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);
            // custom_Ad_Lis is a field initializer, so it already exists when onCreate runs, even
            // though it is declared further down.
            custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
            // The banner image loads off the main thread; custom_Image_Ad is looked up just above
            // because LoadCustomAdImageTask writes the bitmap into it.
            new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
        }else{
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.adLayout);
            layout.setVisibility(View.VISIBLE);
            if(layout!=null){
            	AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
                // The SDK layout is built with the configured key and added to the ad container,
                // and the container is invalidated so it redraws with the new child.
                AdViewLayout adViewLayout = new AdViewLayout(this,PubVariable.ADViewKey);
                //广告条接口回调
                adViewLayout.setAdViewInterface(this);
                layout.addView(adViewLayout);
                layout.invalidate();
            	
            }

        }
        
    }
	 /**
	  * AdView callbacks; they only log.
	  */
	 public void onClickAd() {
			Log.i("AdViewSample", "onClickAd");
		}

		public void onDisplayAd() {
			Log.i("AdViewSample", "onDisplayAd");
		}
	/**
	 * Tapping the custom banner downloads the file at PubVariable.customAdApp and, on success,
	 * opens the package installer on it.
	 */
	View.OnClickListener custom_Ad_Lis = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {
        	MarketSearchMain.this.downFile(PubVariable.customAdApp);
        }

   };
	
    /**
     * Fetches the keyword lists on a background thread; the string passed to execute is ignored.
     */
    class GetItemsTask<T> extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try{
	
				// The only request parameter is the current city id, so the lists differ per city.
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mycityid", PubVariable.city));
				result = new HttpPostUtil().getPostResult("rest/hotCYSearchResource?method=put", param, MarketSearchMain.this.getApplicationContext());
			}
			catch(Exception e){
				// Any failure, including network errors, leaves result null, which onPostExecute
				// treats as no data.
				e.printStackTrace();
				
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Null and empty replies both show the generic tip instead of being parsed; the cells
			// then keep their layout text.
			if(result==null || result.equals("")){
				InfoTip.showTip(MarketSearchMain.this);
			}else{
                setHotCYSearch(result);
			}
			// Sent on every path, so this task never leaves the loading spinner open.
			handler.sendEmptyMessage(0);
		}    	
    }
    /**
     * Downloads the custom banner bitmap from the URL given as the first execute argument.
     */
    class LoadCustomAdImageTask extends AsyncTask<String,Void,Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			return  NetBMPUtil.getBitmapByUrl(url);

		}
		@Override
		protected void onPostExecute(Bitmap result){
			super.onPostExecute(result);
			// Runs on the main thread; a null bitmap from a failed download clears the image view.
			MarketSearchMain.this.custom_Image_Ad.setImageBitmap(result);
		}    	
    }
    
    
    /**
     * Each list fills its cells only when it holds at least six entries, and only entries 0 to 5
     * are shown, in server order. With four hot entries, for example, the hot cells keep their
     * layout text while hotsearch still receives all four keywords.
     */
    public void setHotCYSearch(String strXml){
		
	    	Map retMap = parseXML(strXml);
	    	List<MSS_HotSearch_PO>   hotLists=new ArrayList();
	    	List<MSS_CYSearch_PO>  cyLists =new ArrayList();	    		
	    	hotLists=(ArrayList<MSS_HotSearch_PO>)retMap.get("hotLists");
	    	cyLists=(ArrayList<MSS_CYSearch_PO>) retMap.get("cyLists");
	    	if( hotLists!=null && hotLists.size()>=6){
				hot_search_content11 = (TextView) findViewById(R.id.hot_search_content11);
				hot_search_content12 = (TextView) findViewById(R.id.hot_search_content12);
				hot_search_content21 = (TextView) findViewById(R.id.hot_search_content21);
				hot_search_content22 = (TextView) findViewById(R.id.hot_search_content22);
				hot_search_content31 = (TextView) findViewById(R.id.hot_search_content31);
				hot_search_content32 = (TextView) findViewById(R.id.hot_search_content32);

	    		hot_search_content11.setText(hotLists.get(0).getKeyword());
				hot_search_content12.setText(hotLists.get(1).getKeyword());
				hot_search_content21.setText(hotLists.get(2).getKeyword());
				hot_search_content22.setText(hotLists.get(3).getKeyword());
				hot_search_content31.setText(hotLists.get(4).getKeyword());
				hot_search_content32.setText(hotLists.get(5).getKeyword());
	
	    	}
	    	if( cyLists!=null && cyLists.size()>=6){
				cy_search_content11 = (TextView) findViewById(R.id.cy_search_content11);
				cy_search_content12 = (TextView) findViewById(R.id.cy_search_content12);
				cy_search_content21 = (TextView) findViewById(R.id.cy_search_content21);
				cy_search_content22 = (TextView) findViewById(R.id.cy_search_content22);
				cy_search_content31 = (TextView) findViewById(R.id.cy_search_content31);
				cy_search_content32 = (TextView) findViewById(R.id.cy_search_content32);
	    		cy_search_content11.setText(cyLists.get(0).getKeyword());
				cy_search_content12.setText(cyLists.get(1).getKeyword());
				cy_search_content21.setText(cyLists.get(2).getKeyword());
				cy_search_content22.setText(cyLists.get(3).getKeyword());
				cy_search_content31.setText(cyLists.get(4).getKeyword());
				cy_search_content32.setText(cyLists.get(5).getKeyword());
	
	    	}
	    	// the lists are missing when the response could not be parsed
	    	if(hotLists!=null){
				hotsearch = new String[hotLists.size()];
				for(int i=0;i<hotLists.size();i++){
					hotsearch[i] = hotLists.get(i).getKeyword();
				}
	    	}
	    	if(cyLists!=null){
				cysearch = new String[cyLists.size()];
				for(int i=0;i<cyLists.size();i++){
					cysearch[i] = cyLists.get(i).getKeyword();
				}
	    	}
	    	

	}
    //parse web service xml result using XmlPullPaser
	public Map parseXML(String strXML){
		// The hotLists and cyLists keys are added only after the whole document parses. A parse or
		// read error leaves the map empty, which setHotCYSearch sees as two null lists.
		Map retMap = new HashMap();
		List<MSS_HotSearch_PO>   hotLists=new ArrayList();
		List<MSS_CYSearch_PO>  cyLists =new ArrayList();
		StringBuffer sb = new StringBuffer();
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return the local tag name, so prefixed tags still
			// match hot, cy and the field tags.
			factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput( new StringReader (strXML) );
	        
	        int eventType = xpp.getEventType(); 
           
            // Walks the events once; each hot or cy start tag is handed to an inner loop that
            // consumes events up to its matching end tag.
            while (eventType != XmlPullParser.END_DOCUMENT) 
            {
			 	if(eventType == XmlPullParser.START_TAG ){
			 		if (xpp.getName().equals("hot")){
			 			MSS_HotSearch_PO hot_po = new MSS_HotSearch_PO();
			 			eventType = xpp.getEventType();
			 			// The inner loop starts on the hot start tag itself and stops at the first
			 			// hot end tag. The END_TAG test comes first so that getName is compared
			 			// only on tag events.
			 			while(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("hot")))
		                {
				 			if(eventType == XmlPullParser.START_TAG){
				 				
					 	        // Each field is read from the first attribute of its child tag,
					 	        // whatever that attribute is named. For example, <hot><keyword
					 	        // v="tv"/><seq v="3"/></hot> gives keyword tv and seq 3, with
					 	        // factory left unset.
					 	        if (xpp.getName().equals("keyword")){
					 	        	hot_po.setKeyword(xpp.getAttributeValue(0));
					 	        }
					 	        if (xpp.getName().equals("factory")){
					 	        	hot_po.setFactory(xpp.getAttributeValue(0));
					 	        }
					 	        if (xpp.getName().equals("seq")){
					 	        	hot_po.setSeq(Long.parseLong(xpp.getAttributeValue(0)));
					 	        }
				 			}

			 			    eventType = xpp.next();
		                }
				 		// A hot element with no recognised children still adds an entry, whose
				 		// fields keep the PO's defaults.
				 		hotLists.add(hot_po); 

			 		}
			 		// The START_TAG check is repeated because after a hot block eventType is that
			 		// block's end tag; this branch therefore runs only when the current tag is cy.
			 		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("cy")){
			 			MSS_CYSearch_PO cy_po = new MSS_CYSearch_PO();

			 			eventType = xpp.getEventType();
			 			while(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("cy")))
		                {
				 			if(eventType == XmlPullParser.START_TAG){
					 	        if (xpp.getName().equals("keyword")){
					 	        	cy_po.setKeyword(xpp.getAttributeValue(0));
					 	        }
					 	        if (xpp.getName().equals("factory")){
					 	        	cy_po.setFactory(xpp.getAttributeValue(0));
					 	        }
					 	        if (xpp.getName().equals("seq")){
					 	        	cy_po.setSeq(Long.parseLong(xpp.getAttributeValue(0)));
					 	        }
				 			}
			 			    eventType = xpp.next();
		                }
				 		cyLists.add(cy_po); 
			 		}

			 	}
                // Advances past the current event, including the end tag left by an inner loop.
                eventType = xpp.next();
            }
            retMap.put("hotLists", hotLists);
            retMap.put("cyLists", cyLists);
		}
		catch (XmlPullParserException xmlEx)
        {
            Log.d(getClass().toString(),xmlEx.getMessage());
        }
        catch (IOException ioEx)
        {
        	Log.d(getClass().toString(),ioEx.getMessage());
        }
        return retMap;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   // Inflate the menu; this adds items to the action bar if it is present.
	   getMenuInflater().inflate(R.menu.options_menu, menu);
	   return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.menu_home:
				Intent home_intent = new Intent(); 
				home_intent.setClass(this, home.class);  
				startActivity(home_intent);
				break;
			case R.id.menu_exit:
	            MarketSearchMain.this.exitSureDialog();
				break;
			case R.id.menu_scan:
				Intent scan_intent = new Intent();
				scan_intent.setClass(this, ScanPage.class);  
				startActivity(scan_intent);
				break;
			case R.id.menu_more:
				Intent more_intent = new Intent();
				more_intent.setClass(this, moreFun.class);  
				startActivity(more_intent);
				
				break;
			case R.id.menu_help:
				Intent help_intent = new Intent();
				help_intent.putExtra("url", CommInfoUtil.getHelpUrl());  
				help_intent.setClass(this, HelpActivity.class);  
				startActivity(help_intent);
				break;
		}
		// Returns false for every item, including handled ones; ids not listed in the switch fall
		// through with no action.
		return false;
	}	      
    /**
     * Asks for confirmation; only the positive button leaves, by returning to StartPage.
     */
    protected void exitSureDialog() {
		//退出确认
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
		builder.setTitle(R.string.EXIT_DIALOG_TITLE);
		builder.setIcon(R.drawable.default_img_small);
		builder.setPositiveButton(R.string.EXIT_DIALOG_OK, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
						Intent exit_intent = new Intent();
						exit_intent.setClass(MarketSearchMain.this, StartPage.class);
						// CLEAR_TOP finishes every activity above an existing StartPage in the
						// task, this one included, and StartPage receives the isexit extra.
						exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle mBundle = new Bundle();
						mBundle.putString("isexit", "yes");
						exit_intent.putExtras(mBundle);
						startActivity(exit_intent);
					}
				});
		builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL,new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}	
        
    /**
     * Each call replaces the progressDialog field, so a later handler message dismisses only the
     * newest dialog. Being cancelable lets the back key close it early.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.pro_dialog_title);
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        progressDialog.setIcon(R.drawable.default_img_small);
        progressDialog.setCancelable(true);
        progressDialog.show();
        return;
    } 
	/**
	 * The HTTP GET runs on its own thread because network access is not allowed on the main
	 * thread; the outcome returns through down or downFailed, which post to the main thread.
	 */
	void downFile(final String url) {
		showProgressDialog();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// Any status other than 200 is turned into an IOException, so it takes the
					// same failure path as a network error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					String apkName = "tuiguang.apk";
					if (is != null) {
						// 存在应用自己的目录：别的应用改不了，安装程序可读
						File file = new File(getFilesDir(), apkName);
						fileOutputStream = new FileOutputStream(file);
						file.setReadable(true, false);
						// Copies in 1 KB chunks, writing only the count that read returns; a
						// 2500-byte body, for example, is written as 1024, 1024 and 452 bytes.
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					// The file is flushed and closed before down() so the installer sees the
					// complete file.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				} finally {
					try {
						// Closing again here covers the exception paths, where the success-path
						// close never ran.
						if (fileOutputStream != null) fileOutputStream.close();
						if (is != null) is.close();
					} catch (IOException e) {
					}
					// Releases the client's connections whether or not the download worked.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Posted to the main thread. The dismiss message is queued behind this runnable, so update
	 * starts the installer before the spinner actually closes.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				update();
			}
		});
	}

	// 下载失败：撤销对话框并提示
	void downFailed() {
		// Posting moves the dialog and tip work onto the main thread, since this method is called
		// from the download thread.
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				InfoTip.showTip(MarketSearchMain.this);
			}
		});
	}

	/**
	 * Must use the same directory and file name that downFile writes; the APK MIME type makes the
	 * system offer the package installer.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}	
}
