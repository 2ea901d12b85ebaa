/*
 * Shows the company and country-of-origin details for a scanned barcode, plus an ad banner and
 * shortcuts to other screens. onCreate reads the barcode, shows a progress dialog and starts
 * GetItemsTask. Its background step, getNoBarcodeTipContent, posts to the server and parses the
 * reply with parseXML. When a part is missing it falls back to a GS1 lookup or a fixed UPC
 * message. onPostExecute passes the result map to setTaoSearchLay, which fills the views and sets
 * the mss_Company and mss_CountryPre fields read later by the shopping-search button. The handler
 * dismisses whichever progress dialog was shown last, for both the lookup and the ad APK download.
 */
package com.renrara.compare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.gs1.CallGS1Service;
import com.renrara.gs1.CallGS1WebData;
import com.renrara.gs1.CodeUtil;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.mall.MallSearchProd;
import com.renrara.module.compare.MSS_Company;
import com.renrara.module.compare.MSS_CountryPre;
import com.renrara.module.compare.MSS_Product;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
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
 * Implements AdViewInterface because onCreate registers this activity with AdViewLayout, which
 * then calls onClickAd and onDisplayAd.
 */
public final class CompanyDetail extends Activity implements AdViewInterface {

	private TextView title_view;
	TextView bottom_content;
	
	/**
	 * Null until setTaoSearchLay runs after the background lookup; the shopping-search click
	 * listener reads these two fields to build its query.
	 */
	MSS_Company	mss_Company; 
	MSS_CountryPre mss_CountryPre;

	private TextView tx_barcode;
	private TextView tx_corpName;
	private TextView tx_corpAddress;
	private TextView tx_zipCode;
	private TextView tx_eMail;
	private TextView tx_website;
	private TextView tx_telphone;
	private TextView tx_telefax;
	
	private LinearLayout l_company;
	private LinearLayout l_corpName;
	private LinearLayout l_corpAddress;
	private LinearLayout l_zipCode;
	private LinearLayout l_eMail;
	private LinearLayout l_website;
	private LinearLayout l_telphone;
	private LinearLayout l_telefax;
	
	private LinearLayout l_search_hit;
	
	private ImageButton button_s_taobao_normal;
	
	/**
	 * Shared by the lookup and the ad download; every showProgressDialog call replaces it, so a
	 * later dismiss only reaches the newest dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set to 1 when the company name came from the GS1 fallback rather than from the server reply.
	 */
	int gs1HaveCompany = 0;
	
	private String strUrl = "";
	/**
	 * Barcode taken from the "dmcode" extra; it is used for the server query, the GS1 fallback and
	 * the Google search.
	 */
	String barcode = "";
	/**
	 * A missing value or "0" hides the Google and shopping search buttons in onCreate.
	 */
	String isShowTaoGoogle = "";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// getExtras returns null when the intent carries no extras, so callers must always supply
		// a bundle with "dmcode".
		Bundle bundle = getIntent().getExtras();
		barcode = bundle.getString("dmcode");
		isShowTaoGoogle = bundle.getString("isShowTaoGoogle");
		
		// The custom title feature must be requested before setContentView; setFeatureInt below
		// can only install the title layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.company_detail);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		title_view = (TextView)findViewById(R.id.title_view_id);
		title_view.setText(R.string.lable_prod_company_title);

        // The dialog must exist before the task starts, because the task's onPostExecute sends the
        // handler message that dismisses it; the "" argument is ignored by doInBackground.
        showProgressDialog();
        new GetItemsTask<String>().execute("");

		//scan button
		TextView bottom_navigation_scan= (TextView)findViewById(R.id.bottom_navigation_scan);
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(CompanyDetail.this, ScanPage.class);
				startActivity(intent);
	    	}   	
    	};	
    	bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
    	
      	//home button
		TextView bottom_navigation_home= (TextView)findViewById(R.id.bottom_navigation_home);
		OnClickListener bottom_navigation_home_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompanyDetail.this, home.class);
				startActivity(intent);
	    	}   	
    	};	
    	bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
    	
      	//more button
		TextView bottom_navigation_more= (TextView)findViewById(R.id.bottom_navigation_more);
		OnClickListener bottom_navigation_more_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompanyDetail.this, moreFun.class);
				startActivity(intent);
	    	}   	
    	};	
    	bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
    	
		ImageButton button_s_google_normal=(ImageButton)findViewById(R.id.button_s_google_normal);
		// Opens the Google mobile search in the browser with the UTF-8 URL-encoded barcode; if
		// encoding throws, the raw barcode is used as is.
		button_s_google_normal.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0)
			{
				String searchInfo = barcode;
				try { 
					searchInfo = URLEncoder.encode(searchInfo, "utf-8");
				} catch (Exception ex) { }
				
				Uri uri = Uri.parse("http://www.google.com.hk/m/search?q=" + searchInfo);	
				
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		ImageButton button_s_taobao_normal=(ImageButton)findViewById(R.id.button_s_taobao_normal);
		// Builds the shopping query from the company barcode when a company name is known,
		// otherwise from the country-prefix barcode. If both are missing it sends an empty string;
		// for example, with no lookup result yet the extra "searchInfo" is "".
		OnClickListener s_taobao_normal_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				final MSS_Product prod = new MSS_Product();
				
				String taoSearchInfo = "";
				if ((mss_Company != null) && (mss_Company.getCorpName() != null))
					taoSearchInfo = mss_Company.getBarcode();
				
				if ((taoSearchInfo.length() == 0) && (mss_CountryPre != null) && (mss_CountryPre.getBarcode() != null))
					taoSearchInfo = mss_CountryPre.getBarcode();
				
				bundle.putString("searchInfo",taoSearchInfo);

				intent.putExtras(bundle);
				
				intent.setClass(CompanyDetail.this, MallSearchProd.class);
				startActivity(intent);
	    	}   	
    	};	
    	button_s_taobao_normal.setOnClickListener(s_taobao_normal_Lis);

		// The Google button stays hidden, but setTaoSearchLay makes the shopping button visible
		// again whenever a company name is found.
		if ((isShowTaoGoogle == null) || isShowTaoGoogle.equals("0")) {
        	button_s_google_normal.setVisibility(View.GONE);
        	button_s_taobao_normal.setVisibility(View.GONE);
		}
		
        //AdView
		if ("1".equals(PubVariable.isUsedCustomAd)) {
        	custom_Ad_Ly = (LinearLayout)findViewById(R.id.custom_Ad); 
        	custom_Ad_Ly.setVisibility(View.VISIBLE);

        	custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);
        	custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);

    		// The image is fetched off the main thread; custom_Image_Ad has to be assigned first
    		// because onPostExecute writes into it.
    		new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
        } else {
        	LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
        	layout.setVisibility(View.VISIBLE);
    		
    		if(layout != null)
    		{
    			AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);//选择AdView渠道
    			AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
    			adViewLayout.setAdViewInterface(this);
    			layout.addView(adViewLayout);
    			layout.invalidate();
    		}
        } 		
        //The end of AdView

	}
	
	//Start for AdView
    @Override
    public void onClickAd() {
        Log.i("AdViewSample", "onClickAd");
    }
  
    @Override
    public void onDisplayAd() {
        Log.i("AdViewSample", "onDisplayAd");
    }
    
    //Start for custom ad picture.
    LinearLayout custom_Ad_Ly;
    ImageView custom_Image_Ad;

	/**
	 * Downloads the custom ad bitmap in doInBackground and sets it on the UI thread in
	 * onPostExecute; a null bitmap is passed straight to setImageBitmap.
	 */
	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			return NetBMPUtil.getBitmapByUrl(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			custom_Image_Ad.setImageBitmap(result);
		}   	
    };
    
    /**
     * Tapping the custom ad downloads the promoted APK from PubVariable.customAdApp and then opens
     * the installer.
     */
    View.OnClickListener custom_Ad_Lis = new OnClickListener() {
    	public void onClick(View v) {
    		downFile(PubVariable.customAdApp);
    	}
    };
    
    /**
     * Runs the network lookup in doInBackground, off the main thread. onPostExecute then runs on
     * the UI thread, where it fills the views and sends message 0 to dismiss the dialog.
     */
    class GetItemsTask<T> extends AsyncTask<String, Void, Map> {
    	@Override
    	protected Map doInBackground(String... params) {
    		Map<String, Object> retMap = new HashMap<String, Object>();
    		retMap = getNoBarcodeTipContent();
    		return retMap;
    	}

    	@Override
    	protected void onPostExecute(Map retMap) {
    		super.onPostExecute(retMap);
    		setTaoSearchLay(retMap);
    		handler.sendEmptyMessage(0);
    	}   	
    };
    
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread; any message, whatever its code, dismisses progressDialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Returns a map with the keys "mss_Company" and "mss_CountryPre", filled from the server XML
	 * and then patched by fallbacks. It runs on the background thread, so its network calls,
	 * including sendGS1MSS_CompanyToServer, do not block the UI.
	 */
	private Map getNoBarcodeTipContent() {
		Map<String, Object> retMap = new HashMap<String, Object>();
		CallGS1Service callGS1Service = new CallGS1Service();
		CallGS1WebData callGS1WebData = new CallGS1WebData();
		List <NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("mycityid", PubVariable.city));
		param.add(new BasicNameValuePair("barcode", barcode));
		
        // An empty string means no server data: retMap stays empty, and both fallbacks below
        // decide alone what goes into it.
        String result = new HttpPostUtil().getPostResult("rest/noBarcodeTipResource?method=put", param, getApplicationContext());
        
        if (!"".equals(result)) {
        	retMap = parseXML(result);        	
        }

        // The GS1 lookup runs only when the server gave no company name and the barcode, after
        // CodeUtil.getRidOfPreZero, has 13, 12, 11 or 8 characters. For example, a 10-character
        // result skips the lookup, and the map keeps whatever parseXML put there.
        MSS_Company mss_Company = (MSS_Company)retMap.get("mss_Company");
        if ((mss_Company == null) || (mss_Company.getCorpName() == null)) {
        	mss_Company = new MSS_Company();
			String newBarcode = CodeUtil.getRidOfPreZero(barcode);
			int barcodeLength = newBarcode.length();
			if ((barcodeLength == 13) || (barcodeLength == 12) || (barcodeLength == 11) || (barcodeLength == 8)) {
				// PubVariable.GS1DataSource equal to "GS1OrgWeb" queries the web source at
				// PubVariable.GS1OrgWebUrl; any other value uses CallGS1Service.
				if (PubVariable.GS1DataSource.equals("GS1OrgWeb")) {
					mss_Company = callGS1WebData.GetCompanyOfGLN(barcode, PubVariable.GS1OrgWebUrl, this);
				} else {
					mss_Company = callGS1Service.GetCompanyOfGLN(barcode);
				}
				
				// Only a found name makes the GS1 result replace the map entry, sets
				// gs1HaveCompany and reports the company back to the server.
				if (mss_Company.getCorpName() != null) {
					retMap.put("mss_Company", mss_Company); 
					gs1HaveCompany = 1;
					
					//send the GS1 barcode and mss_Company to server side.
					sendGS1MSS_CompanyToServer(mss_Company);
				}
			}
        }
        
        // When no country is known and the processed barcode has 11 or 12 characters, a fixed UPC
        // message stands in for the country name. For example, a 12-digit code gets that message,
        // while a 13-digit one gets no entry. The unprocessed barcode is stored.
        MSS_CountryPre mss_CountryPre = (MSS_CountryPre)retMap.get("mss_CountryPre");
        if ((mss_CountryPre == null) || (mss_CountryPre.getCountry() == null)) {
        	mss_CountryPre = new MSS_CountryPre();
        	
			String newBarcode = CodeUtil.getRidOfPreZero(barcode);
			int barcodeLength = newBarcode.length();
			if ((barcodeLength == 11) || (barcodeLength == 12)) {
				mss_CountryPre.setBarcode(barcode);
				mss_CountryPre.setCountryen(getResources().getString(R.string.prod_country_country_upc_msg));
				mss_CountryPre.setCountry(getResources().getString(R.string.prod_country_country_upc_msg));
				
				retMap.put("mss_CountryPre", mss_CountryPre);
			}
        }
        
        return retMap;
    }

	/**
	 * Walks the pull-parser events once. Each child of companyInfo or countryInfo passes its first
	 * attribute value to the setter that matches its tag name. Both objects always end up in the
	 * map, even after a parse error, which is only logged; fields never seen stay null.
	 */
	public Map parseXML(String strXML) {
		MSS_Company mss_Company = new MSS_Company();
		MSS_CountryPre mss_CountryPre = new MSS_CountryPre();
		Map retMap = new HashMap();
		
        XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(new StringReader(strXML));
	        int eventType;
	        eventType = parser.getEventType();
	        
	        while (eventType != XmlPullParser.END_DOCUMENT) {
            	if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals("companyInfo")) {
            		for (eventType = parser.getEventType(); !(eventType == XmlPullParser.END_TAG && parser.getName().equals("companyInfo")); eventType = parser.next()) {
	            		if (eventType == XmlPullParser.START_TAG) {
		            		if (parser.getName().equals("barcode")) 
		            			mss_Company.setBarcode(parser.getAttributeValue(0));
		            		if (parser.getName().equals("corpCode")) 
		            			mss_Company.setCorpCode(parser.getAttributeValue(0));
		            		if (parser.getName().equals("corpName")) 
		            			mss_Company.setCorpName(parser.getAttributeValue(0));
		            		if (parser.getName().equals("corpAddress")) 
		            			mss_Company.setCorpAddress(parser.getAttributeValue(0));
		            		if (parser.getName().equals("zipCode")) 
		            			mss_Company.setZipCode(parser.getAttributeValue(0));
		            		if (parser.getName().equals("eMail")) 
		            			mss_Company.seteMail(parser.getAttributeValue(0));
		            		if (parser.getName().equals("website")) 
		            			mss_Company.setWebsite(parser.getAttributeValue(0));
		            		if (parser.getName().equals("telphone")) 
		            			mss_Company.setTelphone(parser.getAttributeValue(0));
		            		if (parser.getName().equals("telefax")) 
		            			mss_Company.setTelefax(parser.getAttributeValue(0));
	            		}
	            	}
	            }
            	
            	if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals("countryInfo")) {
            		for (eventType = parser.getEventType(); !(eventType == XmlPullParser.END_TAG && parser.getName().equals("countryInfo")); eventType = parser.next()) {
	            		if (eventType == XmlPullParser.START_TAG) {
		            		if (parser.getName().equals("barcode")) 
		            			mss_CountryPre.setBarcode(parser.getAttributeValue(0));
		            		if (parser.getName().equals("precode")) 
		            			mss_CountryPre.setPrecode(parser.getAttributeValue(0));
		            		if (parser.getName().equals("country")) 
		            			mss_CountryPre.setCountry(parser.getAttributeValue(0));
		            		if (parser.getName().equals("continent")) 
		            			mss_CountryPre.setContinent(parser.getAttributeValue(0));
		            		if (parser.getName().equals("area")) 
		            			mss_CountryPre.setArea(parser.getAttributeValue(0));
	            		} 
	            	}
            	}
            	
                // Advances the outer walk; the inner loops leave the parser on an end tag, so this
                // step never skips a start tag.
                eventType = parser.next();
             }
            
		} catch (XmlPullParserException xmlEx) {
			Log.d(getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(getClass().toString(), ioEx.getMessage());
		}
		
        retMap.put("mss_Company", mss_Company);
        retMap.put("mss_CountryPre", mss_CountryPre);
        
        return retMap;
	}
	
	/**
	 * Stores the map values in the fields, then shows either the full company panel or the search
	 * hint. A company name that is null, or equal to "null" in any case after FormatUtil.RidNull
	 * (for example "NULL"), counts as missing.
	 */
	private void setTaoSearchLay(Map mapParam) {
		mss_Company = (MSS_Company) mapParam.get("mss_Company"); 
		mss_CountryPre = (MSS_CountryPre) mapParam.get("mss_CountryPre");
		if ((mss_Company != null) &&
			(mss_Company.getCorpName() != null) && (!FormatUtil.RidNull(mss_Company.getCorpName()).equalsIgnoreCase("null"))) {
        
			l_company = (LinearLayout)findViewById(R.id.l_company);
			l_search_hit = (LinearLayout)findViewById(R.id.l_search_hit);
			l_corpName = (LinearLayout)findViewById(R.id.l_corpName);
			l_corpAddress = (LinearLayout)findViewById(R.id.l_corpAddress);
			l_zipCode = (LinearLayout)findViewById(R.id.l_zipCode);
			l_eMail = (LinearLayout)findViewById(R.id.l_eMail);
			l_website = (LinearLayout)findViewById(R.id.l_website);
			l_telphone = (LinearLayout)findViewById(R.id.l_telphone);
			l_telefax = (LinearLayout)findViewById(R.id.l_telefax);
			button_s_taobao_normal = (ImageButton)findViewById(R.id.button_s_taobao_normal);
			
			l_company.setVisibility(View.VISIBLE);
			
			l_search_hit.setVisibility(View.GONE);
			
			button_s_taobao_normal.setVisibility(View.VISIBLE);
			l_corpName.setVisibility(View.VISIBLE);
			l_corpAddress.setVisibility(View.VISIBLE);
			l_zipCode.setVisibility(View.VISIBLE);
			l_eMail.setVisibility(View.VISIBLE);
			l_website.setVisibility(View.VISIBLE);
			l_telphone.setVisibility(View.VISIBLE);
			l_telefax.setVisibility(View.VISIBLE);
			
			tx_barcode = (TextView)findViewById(R.id.tx_barcode);
			tx_corpName = (TextView)findViewById(R.id.tx_corpName);
			tx_corpAddress = (TextView)findViewById(R.id.tx_corpAddress);
			tx_zipCode = (TextView)findViewById(R.id.tx_zipCode);
			tx_eMail = (TextView)findViewById(R.id.tx_eMail);
			tx_website = (TextView)findViewById(R.id.tx_website);
			tx_telphone = (TextView)findViewById(R.id.tx_telphone);
			tx_telefax = (TextView)findViewById(R.id.tx_telefax);
			
			tx_barcode.setText(mss_Company.getBarcode());
			tx_corpName.setText(mss_Company.getCorpName());
			tx_corpAddress.setText(FormatUtil.RidNull(mss_Company.getCorpAddress()));
			tx_zipCode.setText(FormatUtil.RidNull(mss_Company.getZipCode()));
			tx_eMail.setText(FormatUtil.RidNull(mss_Company.geteMail()));
			tx_website.setText(FormatUtil.RidNull(mss_Company.getWebsite()));
			tx_telphone.setText(FormatUtil.RidNull(mss_Company.getTelphone()));
			tx_telefax.setText(FormatUtil.RidNull(mss_Company.getTelefax()));
		} 
		
		// This is the exact complement of the first condition, so exactly one of the company panel
		// and the search hint is made visible.
		if ((mss_Company == null) || (mss_Company.getCorpName() == null) || (FormatUtil.RidNull(mss_Company.getCorpName()).equalsIgnoreCase("null"))) {
			l_search_hit = (LinearLayout)findViewById(R.id.l_search_hit);
			l_search_hit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Creates and shows a new spinner dialog each time; the Back key can cancel it.
	 */
	private void showProgressDialog() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setTitle(R.string.pro_dialog_title);// 设置标题
		progressDialog.setMessage(getResources().getString(R.string.loading));// 设置进度条的提示信息
		progressDialog.setIcon(R.drawable.default_img_small);
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		progressDialog.show();

	}
	
    /**
     * Fetches the APK on a plain thread because network I/O cannot run on the main thread. A
     * status other than 200 is turned into an IOException, so all failures reach downFailed. On
     * success the bytes are streamed into the app files directory in 1024-byte chunks, then down()
     * opens the installer.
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
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity entity = response.getEntity();  
                    is = entity.getContent();  
                    if (is != null) {  
  
                        // 存在应用自己的目录：别的应用改不了，安装程序可读
                        File file = new File(getFilesDir(), "tuiguang.apk");  
  
                        fileOutputStream = new FileOutputStream(file);  
                        file.setReadable(true, false);
  
                        byte[] buf = new byte[1024];  
                        int ch = -1;  
                        int count = 0;  
                        while ((ch = is.read(buf)) != -1) {  
                            fileOutputStream.write(buf, 0, ch);  
                            count += ch;  
                        }  
  
                    }  
                    // The stream is flushed and closed before down(), so the installer reads the
                    // complete file; the second close in finally only repeats this.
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
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    // Shutting down the connection manager releases the client's connections
                    // whether the download succeeded or failed.
                    client.getConnectionManager().shutdown();
                }  
  
            }  
  
        }.start();  
    }  
    
    /**
     * The worker thread may not touch views, so the dialog dismiss and the installer launch are
     * posted to the handler's main-thread queue.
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
        // Posted to the main thread for the same reason as in down(); it dismisses the dialog
        // directly and shows the failure tip.
        handler.post(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                InfoTip.showTip(CompanyDetail.this);
            }
        });
    }

    /**
     * Opens the package installer on the file that downFile saved; the file name must match the
     * one used there.
     */
    void update() {  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),  
                "application/vnd.android.package-archive");  
        startActivity(intent);  
    }
    
    /**
     * Reports a company found through GS1 to the server as form fields. It is called from the
     * background lookup, and the server reply is ignored.
     */
    public void sendGS1MSS_CompanyToServer(MSS_Company mss_CompanyParam) {
		List <NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("barcode", mss_CompanyParam.getBarcode()));
		param.add(new BasicNameValuePair("corpName", mss_CompanyParam.getCorpName()));
		param.add(new BasicNameValuePair("corpAddress", mss_CompanyParam.getCorpAddress()));
		param.add(new BasicNameValuePair("zipCode", mss_CompanyParam.getZipCode()));
		param.add(new BasicNameValuePair("corpCode", mss_CompanyParam.getCorpCode()));
		param.add(new BasicNameValuePair("eMail", mss_CompanyParam.geteMail()));
		param.add(new BasicNameValuePair("website", mss_CompanyParam.getWebsite()));
		param.add(new BasicNameValuePair("telphone", mss_CompanyParam.getTelphone()));
		param.add(new BasicNameValuePair("telefax", mss_CompanyParam.getTelefax()));
        
        new HttpPostUtil().getPostResult("rest/gs1CompanyResource?method=put", param, getApplicationContext());
    }
}
