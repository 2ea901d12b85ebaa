/*
 * Shows the text of a scanned code with its format and scan time, all passed in as intent extras.
 * contentType sorts the text as a phone number, e-mail address or web address, and the matching
 * kind is turned into tappable links. A button sends the text to a web search in the browser, and
 * three bottom bar labels open the scan, home and more screens. When the layout has an ad
 * container, an ad banner is added, and this activity takes its click and display callbacks.
 * getNoTdcodeTipContent and parseXML post the city id and turn an XML reply into an
 * MSS_NoTdcodeTip_PO of image, title, URL and URL-type strings.
 */
package com.renrara.tdcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.compare.MSS_NoTdcodeTip_PO;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.PubVariable;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class NoTdcode extends Activity implements AdViewInterface
{
	private String strUrl = "";
	/**
	 * Filled once in onCreate from the extras; content is also read later by the search button.
	 */
	TextView codeformat,codetype,scantime,contentView;
	String content, type = "", format,time;
    private TextView title_view;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         // As in the other titled screens, the custom title feature is requested before
         // setContentView and its layout applied after.
         requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
         
         setContentView(R.layout.notdcodetip);
         
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); 
         
         
        title_view = (TextView)this.findViewById(R.id.title_view_id);
        
        title_view.setText(R.string.tdcode_decode_title);
        
        Bundle bundle=getIntent().getExtras();
        
        // dmcode, format and time come from the launching Intent, while type is fixed to empty, so
        // the code type view shows blank text.
        content=bundle.getString("dmcode");
        format=bundle.getString("format");
        type="";
        time=bundle.getString("time");
        
        codeformat=(TextView)findViewById(R.id.codeformat);
        codetype=(TextView)findViewById(R.id.codetype);
        scantime=(TextView)findViewById(R.id.scantime);
        contentView=(TextView)findViewById(R.id.content);
        codeformat.setText(format);
        codetype.setText(type);
        scantime.setText(time);
        contentView.setText(content);
        
        
        // 设置文本链接有效
        String contenttype = contentType(content);
        Log.i("", "NoTdcode content type is :" + contenttype);
        Log.i("", "NoTdcode content conetn is :" + content);
        if ("web".equalsIgnoreCase(contenttype)) { // 网址
            Linkify.addLinks(contentView, Linkify.WEB_URLS);
        } else if ("email".equalsIgnoreCase(contenttype)) { // 邮箱
            Linkify.addLinks(contentView, Linkify.EMAIL_ADDRESSES);
        }

        // Kept apart from the chain above but it cannot overlap with it, as contentType yields
        // exactly one of phone, email, web or none.
        if ("phone".equalsIgnoreCase(contenttype)) { // 电话号码
            Linkify.addLinks(contentView, Linkify.PHONE_NUMBERS);
        }
        ImageButton button_s_google_normal = (ImageButton)this.findViewById(R.id.button_s_google_normal);
        button_s_google_normal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Reads the content field at click time, which holds the dmcode extra stored in
				// onCreate.
				String temp = content;

    	        try {
					// If encoding throws, the raw text is sent as is; when it succeeds, a space
					// becomes a plus sign and non-ASCII text becomes percent-escaped UTF-8 bytes.
					temp = URLEncoder.encode(temp, "utf-8");
				} catch (Exception e) {
				}
    	        // ACTION_VIEW with an http URI passes the search page to whichever app handles web
    	        // links.
    	        Uri uri = Uri.parse("http://www.google.com.hk/m/search?q="+ temp);
    	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	        NoTdcode.this.startActivity(intent);
				
				
			}});
        
        
        TextView bottom_navigation_scan=(TextView )findViewById(R.id.bottom_navigation_scan);
 		// Each bottom bar handler builds an explicit Intent and starts a new activity: ScanPage
 		// here, then home and moreFun below.
 		View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener()
 	    {
 			public void onClick(View v)
 	    	{
 				Intent intent = new Intent();
 				final Bundle bundle = new Bundle();
 		
 				intent.setClass(NoTdcode.this, ScanPage.class);
 		        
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
 				intent.setClass(NoTdcode.this, home.class);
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
 				intent.setClass(NoTdcode.this, moreFun.class);
 		    	startActivity(intent);
 			}
 	    };
 	    
 	    bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
        
        
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
	    // 使用AdViewInterface的特定广告标识ID添加广告
		if(layout != null)
		{
			layout.setVisibility(View.VISIBLE);
			// The channel is set on the static AdViewTargeting before the banner view is
			// constructed.
			AdViewTargeting.setChannel(AdViewTargeting.Channel.GOOGLEMARKET);

			AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);		         
            adViewLayout.setAdViewInterface(this);//添加回调        
			layout.addView(adViewLayout);
			layout.invalidate();
		}
         
        
    }

	@Override
	public void onClickAd() {
		Log.i("AdViewSample","onClickAd");
	}

	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample","onDisplayAd");
	}
	 /**
	  * Tests phone, then email, then web, and the first pattern that matches decides the label;
	  * text that fits none returns none.
	  */
	 private String contentType(String content) {
	        String type = "none";
	        // Prefix 13x, 15x, 188, 187 or 189 plus 8 digits gives 11 characters, as in 13812345678.
	        String checkPhone = "^(13[0,1,2,3,4,5,6,7,8,9]|15[0-9]|188|187|189)\\d{8}$";
	        Pattern regexPhone = Pattern.compile(checkPhone);
	        Matcher matcherPhone = regexPhone.matcher(content);
	        // matches needs the whole string to fit, so a number with spaces, dashes or a leading
	        // plus sign returns none.
	        boolean isMatchedPhone = matcherPhone.matches();
	        if (isMatchedPhone) {
	            type = "phone";
	        } else {
	            // The local part needs at least two characters: runs of letters or digits, each
	            // optionally followed by a hyphen, dot or bar, then a final letter or digit. The
	            // domain is dot-separated labels that may hold one hyphen each, ending in a label
	            // of two or more letters.
	            String checkMail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	            Pattern regexMail = Pattern.compile(checkMail);
	            Matcher matcherMail = regexMail.matcher(content);
	            boolean isMatchedMail = matcherMail.matches();
	            if (isMatchedMail) {
	                type = "email";
	            } else {
	                String checkWeb = "((http://)?([a-z]+[.])|(www.))\\w+[.]([a-z]{2,4})?[[.]([a-z]{2,4})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z]{2,4}+|/?)";
	               
	                Pattern regexWeb = Pattern.compile(checkWeb);
	                Matcher matcherWeb = regexWeb.matcher(content);
	                // Again a whole-string match, so a URL inside a longer sentence is classed as
	                // none.
	                boolean isMatchedWeb = matcherWeb.matches();
	                if (isMatchedWeb) {
	                    type = "web";
	                }
	            }
	        }
	        return type;
	    }

    private void setCodeInfoLayout()
    {
    }
    
    /**
     * Posts the city id to the noTdcodeTip resource. It returns null, not an empty object, when
     * the reply is empty, so a caller must check for null.
     */
    private MSS_NoTdcodeTip_PO getNoTdcodeTipContent()
	{
		String result;
		MSS_NoTdcodeTip_PO layContent = null;
	
		List<NameValuePair> param = new ArrayList<NameValuePair>(); 

		param.add(new BasicNameValuePair("mycityid", PubVariable.city));

		HttpPostUtil httppostutil = new HttpPostUtil();
	        
		result = httppostutil.getPostResult("rest/noTdcodeTipResource?method=put", param, getApplicationContext());

		if (!"".equals(result))
		{
			layContent = parseXML(result);
		}
	    	    	
	        return layContent;
	}
	
	/**
	 * Uses the same pull-parser walk as InfoShow.parseXML, limited to the noTdcodeTipInfo element.
	 * Each of the three items carries an image, title, URL and URL type, and the top image has an
	 * image, URL and URL type. A repeated tag overwrites the earlier value.
	 */
	public MSS_NoTdcodeTip_PO parseXML(String strXML) 
 	{
 		MSS_NoTdcodeTip_PO mss_NoTdcodeTip_PO=new MSS_NoTdcodeTip_PO();
 		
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
 					if(xpp.getName().equals("noTdcodeTipInfo"))
 					{
 						// The current event is still the noTdcodeTipInfo START_TAG, so the inner
 						// loop's first pass only advances.
 						eventType = xpp.getEventType();
 						
 						// Stops on the closing noTdcodeTipInfo tag; nested children with other
 						// names are stepped through and ignored.
 						while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals("noTdcodeTipInfo"))
 						{
 							if(eventType == XmlPullParser.START_TAG)
 							{
 								if(xpp.getName().equals("topimage"))
 	                          	 {
 									// getAttributeValue(0) ignores the attribute's name, so the
 									// first attribute listed is taken for this tag and every tag
 									// below.
 									mss_NoTdcodeTip_PO.setTopimage(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item1_img"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem1_img(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("item1_title"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem1_title(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item2_img"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem2_img(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("item2_title"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem2_title(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item3_img"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem3_img(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("item3_title"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem3_title(xpp.getAttributeValue(0));
 	                          	 }
 								
 								if(xpp.getName().equals("topimage_url"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setTopimage_url(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item1_url"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem1_url(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("item2_url"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem2_url(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item3_url"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem3_url(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								// The URL types are stored as plain strings; nothing here checks
 								// their values.
 								if(xpp.getName().equals("topimage_url_type"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setTopimage_url_type(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item1_url_type"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem1_url_type(xpp.getAttributeValue(0));
 	                          	 }
 	                           
 								if(xpp.getName().equals("item2_url_type"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem2_url_type(xpp.getAttributeValue(0));
 	                          	 }
 								if(xpp.getName().equals("item3_url_type"))
 	                          	 {
 									mss_NoTdcodeTip_PO.setItem3_url_type(xpp.getAttributeValue(0));
 	                          	 }
 							}
 							
 							// Advances inside the element; tags with no matching name pass through
 							// here unchanged.
 							eventType = xpp.next();
 						}
 					}
                       
 				   }

 			     // Steps past the closing noTdcodeTipInfo tag, or past any event outside that
 			     // element.
 			     eventType = xpp.next(); //move to next element
 			   }
 			} catch(XmlPullParserException xmlEx) {
 				// On a parse or read error the walk stops, and any fields read so far are kept.
 				Log.d(this.getClass().toString(), xmlEx.getMessage());
 			} catch(IOException ioEx) {
 				Log.d(this.getClass().toString(), ioEx.getMessage());
 			}
 		
 		// This result is never null, unlike getNoTdcodeTipContent's result for an empty reply.
 		return mss_NoTdcodeTip_PO; 
 	}
}
