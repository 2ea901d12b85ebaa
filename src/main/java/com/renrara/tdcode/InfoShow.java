/*
 * Shows a server-supplied info page in a WebView. onCreate builds a custom-titled screen, then an
 * AsyncTask posts the shared city id off the UI thread and parses the XML reply into an
 * MSS_InfoShow_PO. Back on the UI thread the company goes into the title bar and the content text
 * is loaded into the WebView as a URL. Three bottom bar labels open the scan, home and more
 * screens.
 */
package com.renrara.tdcode;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.shop.ScanPage;
import com.renrara.module.tdcode.MSS_InfoShow_PO;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.PubVariable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class InfoShow extends Activity
{
	private final String mimeType = "text/html";
	
	private final String encoding = "UTF-8";
    private WebView mWebView = null;
    private Gallery photo_gallery;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         Bundle bundle=getIntent().getExtras();
         
         // requestWindowFeature must come before setContentView, and setFeatureInt after it;
         // Android rejects a feature request once content is set.
         requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
         
         setContentView(R.layout.info);
         
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); 
         
        // Found before execute() below, because onPostExecute writes to this view.
        title_view = (TextView)this.findViewById(R.id.title_view_id);
        
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
         mWebView.getSettings().setBuiltInZoomControls(true);
         mWebView.requestFocus();
        
        // The post runs off the UI thread; the reply fills the title and the WebView.
        new AsyncTask<Void, Void, MSS_InfoShow_PO>() {
        	// Runs on a worker thread, so the network post and the parsing never block the UI.
        	protected MSS_InfoShow_PO doInBackground(Void... params) {
        		return getInfoShowContent();
        	}
        	protected void onPostExecute(MSS_InfoShow_PO mss_InfoShow_PO) {
        		// Runs on the UI thread. The object is never null, since both getInfoShowContent
        		// and parseXML return an instance, but its fields stay at their defaults when the
        		// reply was empty or had no matching tags.
        		title_view.setText(mss_InfoShow_PO.getCompany());
        		try
        		{
        			// The parsed content text is used as the address to load; a failure is only
        			// printed, so the title set above remains.
        			mWebView.loadUrl(mss_InfoShow_PO.getContent());
        		}
        		catch(Exception ex)
        		{
        			ex.printStackTrace();
        		}
        	}
        }.execute();

        TextView bottom_navigation_scan=(TextView )findViewById(R.id.bottom_navigation_scan);
		View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener()
	    {
			public void onClick(View v)
	    	{
				Intent intent = new Intent();
				final Bundle bundle = new Bundle();
		
				intent.setClass(InfoShow.this, ScanPage.class);
		        
		        startActivity(intent);
			}
	    };
	    
	    bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
	    
	    TextView bottom_navigation_home=(TextView )findViewById(R.id.bottom_navigation_home);
		View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener()
	    {
			public void onClick(View v)
	    	{
				Intent intent = new Intent();
				intent.setClass(InfoShow.this, home.class);
		    	startActivity(intent);
			}
	    };
	    
	    bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
	    
	    TextView bottom_navigation_more=(TextView )findViewById(R.id.bottom_navigation_more);
		View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener()
	    {
			public void onClick(View v)
	    	{
				Intent intent = new Intent();
				intent.setClass(InfoShow.this, moreFun.class);
		    	startActivity(intent);
			}
	    };
	    
	    bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);

    }
 
    
    
    /**
     * Posts the city id and parses the reply. Returns an empty object when the reply is an empty string.
     */
    private MSS_InfoShow_PO getInfoShowContent()
	{
		MSS_InfoShow_PO mss_InfoShow_PO = new MSS_InfoShow_PO();
	
		String result;
	        
		List<NameValuePair> param = new ArrayList<NameValuePair>(); 
		param.add(new BasicNameValuePair("mycityid", PubVariable.city));

		HttpPostUtil httppostutil = new HttpPostUtil();
	        
		result = httppostutil.getPostResult("rest/infoShowResource?method=put", param, getApplicationContext());

		if (!"".equals(result))
		{
			mss_InfoShow_PO = parseXML(result);
		}
	    	    	
	        return mss_InfoShow_PO;
	}
	
	 /**
	  * Fills one MSS_InfoShow_PO from the children of the info_show element. A parse or read error
	  * is logged and the object is returned with whatever was set before it. If a tag repeats, the
	  * later value overwrites the earlier one.
	  */
	 public MSS_InfoShow_PO parseXML(String strXML) 
 	{
 		MSS_InfoShow_PO mss_InfoShow_PO=new MSS_InfoShow_PO();
 		
 		try {
 			
 			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
 			
 			factory.setNamespaceAware(true);
            
 			XmlPullParser xpp = factory.newPullParser();

 			xpp.setInput( new StringReader ( strXML ) );
 			int eventType = xpp.getEventType();
           
 			while (eventType != XmlPullParser.END_DOCUMENT) 
 			{
 				if(eventType == XmlPullParser.START_TAG) 	
 				{
 					if(xpp.getName().equals("info_show"))
 					{
 						// The current event is still the info_show START_TAG, so the inner loop's
 						// first pass matches no child name and only advances.
 						eventType = xpp.getEventType();
 						
 						// getName is called only on END_TAG events, because the first test
 						// short-circuits, so text events never reach equals.
 						while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals("info_show"))
 						{
 							if(eventType == XmlPullParser.START_TAG)
 							{
 								if(xpp.getName().equals("company"))
 	                          	 {
 									// company, tel and code take the first attribute, whatever its
 									// name: a company element with name=Acme then id=7 yields
 									// Acme.
 									mss_InfoShow_PO.setCompany(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("tel"))
 	                          	 {
 									mss_InfoShow_PO.setTel(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("content"))
 	                          	 {
 									// content is read from the element text, not an attribute;
 									// nextText leaves the parser on content's END_TAG, which
 									// next() below steps past.
 									mss_InfoShow_PO.setContent(xpp.nextText());
 	                          	 }
 								
 								if(xpp.getName().equals("code"))
 	                          	 {
 									mss_InfoShow_PO.setCode(xpp.getAttributeValue(0));
 	                          	 }
 							}
 							
 							eventType = xpp.next();
 						}
 					}
                       
 				   }

 			     eventType = xpp.next(); //move to next element
 			   }
 			} catch(XmlPullParserException xmlEx) {
 				Log.d(this.getClass().toString(), xmlEx.getMessage());
 			} catch(IOException ioEx) {
 				Log.d(this.getClass().toString(), ioEx.getMessage());
 			}
 		
 		return mss_InfoShow_PO; 
 	}
    
    private List<String> imageList=new ArrayList<String>();
       
    
    /**
     * Found in onCreate and written by the AsyncTask's onPostExecute with the company name.
     */
    private TextView title_view;

	
}
