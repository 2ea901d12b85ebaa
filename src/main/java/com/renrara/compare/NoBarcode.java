/*
 * Shows what is known about a scanned code that has no product record: the company that owns it
 * and the country its prefix belongs to. onCreate reads the code from the intent, shows a spinner
 * and starts GetItemsTask. On a background thread, getNoBarcodeTipContent asks the app server
 * first and falls back to a GS1 lookup, sending any GS1 hit back to the server. onPostExecute
 * passes the result to setTaoSearchLay, which fills the layout and stores mss_Company and
 * mss_CountryPre for the mall-search button, then signals handler to close the spinner. The bottom
 * of the screen shows either a custom ad image, whose click downloads and installs an APK, or a
 * third-party AdView banner.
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

public final class NoBarcode extends Activity implements AdViewInterface  {
	
    TextView bottom_content;
    private LinearLayout l_company;
    private ImageButton button_s_taobao_normal;
    private LinearLayout l_search_hit;
    private TextView tx_barcode;
    private TextView tx_country;
    private TextView tx_continent;
    private TextView tx_area;
    private LinearLayout l_corpName;
    private LinearLayout l_corpAddress;
    private LinearLayout l_zipCode;
    private LinearLayout l_eMail;
    private LinearLayout l_website;
    private LinearLayout l_telphone;
    private LinearLayout l_telefax;
    private TextView tx_corpName;
    private TextView tx_corpAddress;
    private TextView tx_zipCode;
    private TextView tx_eMail;
    private TextView tx_website;
    private TextView tx_telphone;
    private TextView tx_telefax;
    private ProgressDialog progressDialog;
    private TextView title_view;
    private String corpName;
    private String corpAddress;
    private String zipCode;
    /**
     * Set to 1 only when the GS1 fallback in getNoBarcodeTipContent supplies a company name.
     */
    int gs1HaveCompany = 0;
    private String strUrl = "";
    LinearLayout custom_Ad_Ly;
    ImageView custom_Image_Ad;
    /**
     * Assigned only in setTaoSearchLay on the UI thread after the background load, so it is null
     * if the mall button is tapped before loading finishes. The local of the same name in
     * getNoBarcodeTipContent does not touch this field.
     */
    MSS_Company mss_Company;
    MSS_CountryPre mss_CountryPre;
    
    /**
     * The scanned code from the "dmcode" extra; used for the server query, the GS1 lookup and the
     * Google search.
     */
    String barcode = "";
    /**
     * The value "0", or a missing extra, hides both search buttons in onCreate.
     */
    String isShowTaoGoogle = "";

   

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle bundle = this.getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so the caller must always
        // supply "dmcode".
        barcode = bundle.getString("dmcode");	 
        isShowTaoGoogle = bundle.getString("isShowTaoGoogle");
        
        // Android requires requestWindowFeature before setContentView and setFeatureInt after it,
        // so these three calls must stay in this order for the custom title bar to appear.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.nobarcode_tip);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        title_view = (TextView) findViewById(R.id.title_view_id);
        title_view.setText(R.string.lable_prod_country_title);
        // The dialog must exist before the task starts, because onPostExecute dismisses it through
        // handler.
        showProgressDialog();
        new GetItemsTask<String>().execute(""); //调用异步线程

        TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		View.OnClickListener bottom_navigation_scan_Lis = new OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(NoBarcode.this, ScanPage.class);        
				startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
		
		
		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
		View.OnClickListener bottom_navigation_home_Lis = new OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(NoBarcode.this, home.class);        
				startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		
		
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
		View.OnClickListener bottom_navigation_more_Lis = new OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(NoBarcode.this, moreFun.class);        
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		
		ImageButton button_s_google_normal = (ImageButton) findViewById(R.id.button_s_google_normal);
		
		button_s_google_normal.setOnClickListener(new OnClickListener(){
			 
            public void onClick(View arg0) {
           	
            // URL-encoding lets any characters in the code survive the query string; if encoding
            // throws, the raw code is sent unchanged.
            String searchInfo = barcode;
            try {
				searchInfo = URLEncoder.encode(searchInfo,"utf-8");
			} catch (Exception e) {}
            Uri uri = Uri.parse("http://www.google.com.hk/m/search?q="+searchInfo);   
		     Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
	         startActivity(intent);   
            }
		});
		
		ImageButton button_s_taobao_normal = (ImageButton) findViewById(R.id.button_s_taobao_normal);
		View.OnClickListener s_taobao_normal_Lis = new OnClickListener(){
			public void onClick(View v) {
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			MSS_Product mss_Product = new MSS_Product();
			String taoSearchInfo = "";
			// Prefers the company's barcode, but only when the company has a name. Otherwise it
			// falls back to the country-prefix barcode. If neither applies, MallSearchProd
			// receives an empty string.
			if(mss_Company!=null && mss_Company.getCorpName()!=null){
				taoSearchInfo = mss_Company.getBarcode();
			}
			
			if(taoSearchInfo.length()==0 && mss_CountryPre!=null && mss_CountryPre.getBarcode()!=null){
				taoSearchInfo = mss_CountryPre.getBarcode();		
			}
			
			bundle.putString("searchInfo", taoSearchInfo);
			
			intent.putExtras(bundle);
			intent.setClass(NoBarcode.this, MallSearchProd.class);        
			startActivity(intent);	
			} 
		};
		button_s_taobao_normal.setOnClickListener(s_taobao_normal_Lis);
		
		//判断是不是显示淘宝和谷歌的搜索按钮
		if(isShowTaoGoogle==null ||  isShowTaoGoogle.equals("0")){
			button_s_google_normal.setVisibility(Button.GONE);
			button_s_taobao_normal.setVisibility(ImageView.GONE);
		}
		
		//如果是用了自有广告，就用自有广告处理过程，否则用第三方广告
        if("1".equals(PubVariable.isUsedCustomAd)){
           	//用自有广告
        custom_Ad_Ly = (LinearLayout)findViewById(R.id.custom_Ad);
        custom_Ad_Ly.setVisibility(LinearLayout.VISIBLE); 
        custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);
        //设置广告点击后的处理事件
        custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
        //动态从服务器获取图片信息的异步处理过程LoadCustomAdImageTask
        new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
        }else{
           	//用第三方广告
        //设置广告相关信息并显示广告  AdView
            LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
            layout.setVisibility(LinearLayout.VISIBLE);
            
            if (layout != null) 
            {
                    AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
                    // Registering this activity as the AdViewInterface routes the banner's click
                    // and display events to onClickAd and onDisplayAd.
                    AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
                    adViewLayout.setAdViewInterface(this);
                    layout.addView(adViewLayout);
                    layout.invalidate();
            }
        }
    }
    
	/**第三方广告（AdView）回调*/
    public void onClickAd() {
		// Only logs; ad clicks have no other effect in this activity.
		Log.i("AdViewSample", "onClickAd");
	}
	
	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}
	
	 /**
      * 获取无条码信息
      * @return
      */
     private Map getNoBarcodeTipContent(){
     	    // Starts empty, so when the server returns an empty string both lookups below see null
     	    // and take their fallbacks.
     	    Map contentMap = new HashMap();
     		CallGS1Service callGS1 = new CallGS1Service();
     		CallGS1WebData callGS1Web = new CallGS1WebData();
     		MSS_Company mss_Company = null;

     		//从服务端取数据，如果有就不用从GS1取
     		List<NameValuePair> param = new ArrayList<NameValuePair>();
      		param.add(new BasicNameValuePair("mycityid", PubVariable.city));
      		param.add(new BasicNameValuePair("barcode", this.barcode));

      		// This is a blocking network call and is only made from GetItemsTask.doInBackground,
      		// off the UI thread.
      		String result = new HttpPostUtil().getPostResult("rest/noBarcodeTipResource?method=put",param,getApplicationContext());
      			if(!"".equals(result))    			
      				contentMap = parseXML(result);

      		
     		 // parseXML always stores a non-null object, so an empty server answer shows up here
     		 // as a company whose name is null rather than as a null entry.
     		 mss_Company = (MSS_Company)contentMap.get("mss_Company");
     		if(mss_Company==null || mss_Company.getCorpName()==null){
    			mss_Company = new MSS_Company();
    			// The GS1 lookup is tried only when the length after CodeUtil.getRidOfPreZero is
    			// 13, 12, 11 or 8. For example, a result of length 12 gets a GS1 lookup, and one
    			// of length 10 skips it and keeps the empty MSS_Company.
    			int length = CodeUtil.getRidOfPreZero(this.barcode).length();
    			 if(length==13 || length==12 || length==11 || length==8){
     			// PubVariable.GS1DataSource selects the web-page client, which takes the
     			// configured URL and this context, or the plain service client. Both return a
     			// company whose name is non-null on success.
     			if(PubVariable.GS1DataSource.equals("GS1OrgWeb")){
	     			mss_Company = callGS1Web.GetCompanyOfGLN(this.barcode, PubVariable.GS1OrgWebUrl,this);
					}else{
					mss_Company = callGS1.GetCompanyOfGLN(this.barcode);
					}
					if(mss_Company.getCorpName()!=null){
						contentMap.put("mss_Company", mss_Company);
						gs1HaveCompany = 1;
						
						//此处将GS1的数据发送到服务器端，供下次其它用户查询
						sendGS1MSS_CompanyToServer(mss_Company);

						
						}
    			}
    			 
    		}
     		
     		
     	    MSS_CountryPre mss_CountryPre = (MSS_CountryPre)contentMap.get("mss_CountryPre");
     		// For length 11 or 12 with no server country data, a placeholder entry is built whose
     		// Chinese and English country both hold the UPC message. For example, a length-12 code
     		// gets both a GS1 lookup and this entry.
     		if(mss_CountryPre==null || mss_CountryPre.getCountry()==null){
     			mss_CountryPre = new MSS_CountryPre();
     			int length = CodeUtil.getRidOfPreZero(this.barcode).length();
     			 if(length==11 || length==12){
                  mss_CountryPre.setBarcode(this.barcode);
                  mss_CountryPre.setCountryen(getResources().getString(R.string.prod_country_country_upc_msg));
                  mss_CountryPre.setCountry(getResources().getString(R.string.prod_country_country_upc_msg));
                  contentMap.put("mss_CountryPre", mss_CountryPre);
     			 }
     		}
     		
     		return contentMap;
     	}
     
     /**
      * Walks the server XML with a pull parser. Each field is taken from the first attribute of a
      * child element inside companyInfo or countryInfo; element text is ignored. Both objects are
      * always returned, so missing elements leave their fields null. A parse or IO error is logged
      * and whatever was read so far is returned.
      */
     public Map parseXML(String strXML){
 		MSS_Company mss_Company = new MSS_Company();
 		MSS_CountryPre mss_CountryPre = new MSS_CountryPre();
 		Map retMap = new HashMap();
 		try {
 			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
 			 factory.setNamespaceAware(true);  
 			 XmlPullParser xpp = factory.newPullParser();  
 			 xpp.setInput(new StringReader(strXML));  
 		          
 			 int eventType = xpp.getEventType();   
 			 while (eventType != XmlPullParser.END_DOCUMENT) {  
 				 if(eventType == XmlPullParser.START_TAG) {
 					if(xpp.getName().equals("companyInfo")){
 				 		 // The inner loop starts on the companyInfo start tag itself and calls
 				 		 // next() until the matching end tag. Child elements are therefore
 				 		 // consumed here and not by the outer loop.
 				 		 int eventTypeCompany  = xpp.getEventType();
 				 		 while(!(eventTypeCompany  == XmlPullParser.END_TAG && xpp.getName().equals("companyInfo"))){
 				 			 if(eventTypeCompany  == XmlPullParser.START_TAG) {
 				 				if(xpp.getName().equals("barcode")){
 				 					mss_Company.setBarcode(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("corpCode")){
 				 			    	mss_Company.setCorpCode(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("corpName")){
 				 			    	mss_Company.setCorpName(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("corpAddress")){
 				 			    	mss_Company.setCorpAddress(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("zipCode")){
 				 			    	mss_Company.setZipCode(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("eMail")){
 				 			    	mss_Company.seteMail(xpp.getAttributeValue(0));
 				 			    }
  				 			if(xpp.getName().equals("website")){
 				 			    	mss_Company.setWebsite(xpp.getAttributeValue(0));
 				 			    }
 				 			if(xpp.getName().equals("telphone")){
 				 			    	mss_Company.setTelphone(xpp.getAttributeValue(0));
 				 			    }
 				 			if(xpp.getName().equals("telefax")){
 				 			    	mss_Company.setTelefax(xpp.getAttributeValue(0));
 				 			    }
 				 			}
 				 		
 				 			eventTypeCompany = xpp.next();
 				 		 }
 					}
 					
 					// After the company loop the parser sits on the companyInfo end tag, so this
 					// check is false for it and the outer next() moves on.
 					if(xpp.getName().equals("countryInfo")){
 				 		 int eventTypeCountry  = xpp.getEventType();
 				 		 // Same pattern as the company block. It stops on the countryInfo end tag,
 				 		 // and the outer loop's next() then advances past it.
 				 		 while(!(eventTypeCountry  == XmlPullParser.END_TAG && xpp.getName().equals("countryInfo"))){
 				 			 if(eventTypeCountry  == XmlPullParser.START_TAG) {
 				 				if(xpp.getName().equals("barcode")){
 				 					mss_CountryPre.setBarcode(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("precode")){
 				 			    	mss_CountryPre.setPrecode(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("country")){
 				 			    	mss_CountryPre.setCountry(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("continent")){
 				 			    	mss_CountryPre.setContinent(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("area")){
 				 			    	mss_CountryPre.setArea(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("countryen")){
 				 			    	mss_CountryPre.setCountryen(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("continenten")){
 				 			    	mss_CountryPre.setContinenten(xpp.getAttributeValue(0));
 				 			    }
 				 			    if(xpp.getName().equals("areaen")){
 				 			    	mss_CountryPre.setAreaen(xpp.getAttributeValue(0));
 				 			    }
 				 			  } 
 				 		   eventTypeCountry  = xpp.next();
 				 		} 					
 				}
 			
 			}
 			 eventType = xpp.next(); 
 		 }
 		} catch (XmlPullParserException xmlEx) {
 			Log.d(getClass().toString(), xmlEx.getMessage());	
 		} catch (IOException ioEx) {
 			Log.d(getClass().toString(), ioEx.getMessage());
 		}
 		
 		retMap.put("mss_Company",mss_Company);
 	    retMap.put("mss_CountryPre",mss_CountryPre);
 	    
 	    return retMap;
 	}
    
    
    /**
     * Runs on the UI thread from onPostExecute. It saves the two lookup results into the fields
     * read by the mall button. The country panel is shown only when the country barcode is
     * non-null and is not the text "null" once passed through FormatUtil.RidNull. Otherwise only
     * the search hint is made visible.
     */
    private void setTaoSearchLay(Map mapParam){
		   mss_Company = (MSS_Company)mapParam.get("mss_Company");
			mss_CountryPre = (MSS_CountryPre)mapParam.get("mss_CountryPre");
			if(mss_CountryPre!=null && mss_CountryPre.getBarcode()!=null && !FormatUtil.RidNull(mss_CountryPre.getBarcode()).equalsIgnoreCase("null")){
    		l_company = (LinearLayout) findViewById(R.id.l_company);
	    	l_search_hit = (LinearLayout) findViewById(R.id.l_search_hit);
	    	button_s_taobao_normal = (ImageButton) findViewById(R.id.button_s_taobao_normal);
	    	
	    	l_company.setVisibility(LinearLayout.VISIBLE);
	    	// The company panel and the search hint exclude each other: this branch shows the
	    	// panel, and the one below shows the hint in exactly the opposite case.
	    	l_search_hit.setVisibility(LinearLayout.GONE);
	    	button_s_taobao_normal.setVisibility(ImageView.VISIBLE);
	    	
	    	tx_barcode = (TextView) findViewById(R.id.tx_barcode);
	    	tx_country = (TextView) findViewById(R.id.tx_country);
	    	tx_continent = (TextView) findViewById(R.id.tx_continent);
	    	tx_area = (TextView) findViewById(R.id.tx_area);
	    	tx_barcode.setText(mss_CountryPre.getBarcode());
	    	// Chinese fields are used when PubVariable.LANGUAGE is "zh" and the English ones
	    	// otherwise. FormatUtil.RidNull is applied to each value before it is displayed.
	    	tx_country.setText(((PubVariable.LANGUAGE.equals("zh")? FormatUtil.RidNull(mss_CountryPre.getCountry()): FormatUtil.RidNull(mss_CountryPre.getCountryen()))));
	    	tx_continent.setText(((PubVariable.LANGUAGE.equals("zh")? FormatUtil.RidNull(mss_CountryPre.getContinent()): FormatUtil.RidNull(mss_CountryPre.getContinenten()))));
	    	tx_area.setText(((PubVariable.LANGUAGE.equals("zh")? FormatUtil.RidNull(mss_CountryPre.getArea()): FormatUtil.RidNull(mss_CountryPre.getAreaen()))));
	    	
	    	}
			
			
			
			if(mss_CountryPre==null || mss_CountryPre.getBarcode()==null || FormatUtil.RidNull(mss_CountryPre.getBarcode()).equalsIgnoreCase("null")){
				l_search_hit = (LinearLayout) findViewById(R.id.l_search_hit);
				l_search_hit.setVisibility(LinearLayout.VISIBLE);
			}
			
		  
		}
  
    
  //显示进度条
    private void showProgressDialog() {
        // Replaces the field each time, so handler and downFailed always dismiss the dialog
        // created most recently.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为转轮
        progressDialog.setTitle(R.string.pro_dialog_title);
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        progressDialog.setIcon(R.drawable.default_img_small);
        // Back can dismiss the dialog, but the loading task or download keeps running.
        progressDialog.setCancelable(true);//设置进度条是否可以按退回键取消
        progressDialog.show();
    }
    
    /**
     * 自有广告图的监听器  
     * 如果ID为"custom_Ad"的LinearLayout被点击，则执行以下事件
     * onClick() 方法。
     */
    View.OnClickListener  custom_Ad_Lis = new OnClickListener(){
        // The click carries no state; it downloads whatever PubVariable.customAdApp names at that
        // moment.
        public void onClick(View v) {
       
        //下载自有广告里对应的APK
        downFile(PubVariable.customAdApp);

        }
    };
    
    /**
     * 从服务器下载自有广告的APK
     */
    void downFile(final String url) {
    	 //正在下载...
    	 showProgressDialog(); 
    	 //启动线程下载，完成后安装
    	 new Thread(){ 
    		   // Runs on a plain thread because the download blocks. UI work is posted back
    		   // through handler by down() or downFailed().
    		   public void run() { 
    		    HttpClient client = new DefaultHttpClient();
    		    HttpGet get = new HttpGet(url);
    		    HttpResponse response; 
    		    FileOutputStream fileOutputStream = null;
    		    InputStream is = null;
    		    try { 
    		     response = client.execute(get); 
    		     // A non-200 status is turned into an IOException so that it takes the same
    		     // downFailed path as network errors.
    		     if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
    		         throw new IOException(response.getStatusLine().toString());
    		     }
    		     HttpEntity entity = response.getEntity(); 
    		     long length = entity.getContentLength(); 
    		     is = entity.getContent(); 
    		    
    		     if (is != null) {    
    		      // 创建一个Buffer字符串    
    		         byte[] buf = new byte[1024];  
    		      // 每次读到的内容的长度    
    		         int ch = -1; 
    		      //已读取的总字节数
    		         int count = 0; 
    		         //生成文件
    		         File file = new File(getFilesDir(), "tuiguang.apk"); 
    		         //写入到应用自己的目录：别的应用改不了，安装程序可读
    		         fileOutputStream = new FileOutputStream(file); 
    		         // Passing ownerOnly false grants read permission to all users, which the
    		         // package installer needs to read a file inside this app's private files
    		         // directory.
    		         file.setReadable(true, false);
    		         // Copies in 1024-byte chunks until read returns -1, overwriting any earlier
    		         // tuiguang.apk.
    		         while ((ch = is.read(buf)) != -1) { 
    		          fileOutputStream.write(buf, 0, ch); 
    		          count += ch; //累计已写入的字节数
    		         } 
    		     } 
    		     // The stream is closed and nulled here, before down() runs, so the installer sees
    		     // a complete file and the finally block does not close it a second time.
    		     if (fileOutputStream != null) { 
    		         fileOutputStream.flush(); 
    		         fileOutputStream.close(); 
    		         fileOutputStream = null; 
    		     } 
    		     
    		     //下载完成后关闭ProgressDialog并安装APK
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
    		     // Always releases the HTTP client's connections, whether the download succeeded
    		     // or failed.
    		     client.getConnectionManager().shutdown();
    		    } 
    		     
    		    } 
    		   }.start(); 
    		  
    		 } 
    		  
    		 //关闭进度条
    		 private Handler handler = new Handler() { 
    		    // Any message dismisses the current dialog. Both the finished GetItemsTask and
    		    // down() use sendEmptyMessage(0) for this.
    		    public void handleMessage(Message msg) { 
    		     //取消ProgressDialog
    		     progressDialog.dismiss(); 
    		    } 
    		 }; 
    		 
    		 //下载完成后安装APK
    		 void down() { 
    		    // The Runnable runs on the main thread. The dismiss message it sends is queued, so
    		    // it is handled after update() has already started the installer.
    		    handler.post(new Runnable() { 
    		     public void run() { 
    		      handler.sendEmptyMessage(0); 
    		      update();//执行安装APK过程 
    		     } 
    		    }); 
    	 } 
    		  
    		 //下载失败：关闭ProgressDialog并提示
    		 void downFailed() {
    		    handler.post(new Runnable() {
    		     public void run() {
    		      // Dismisses directly rather than by message, then shows the app's standard
    		      // notice through InfoTip.
    		      progressDialog.dismiss();
    		      InfoTip.showTip(NoBarcode.this);
    		     }
    		    });
    		 }

    		 //安装已经下载的APK
    		 void update() 
    		 { 
    		    // Hands the downloaded file to the system package installer through an ACTION_VIEW
    		    // intent with the APK MIME type. It reads the same path that downFile writes.
    		    Intent intent = new Intent(Intent.ACTION_VIEW); 
    		    intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")), 
    		      "application/vnd.android.package-archive"); 
    		    startActivity(intent); 
    		 } 
    		
    
    	  /**
         * 异步线程类
         * 用于从服务器加载无条码提示信息
         */
        class GetItemsTask<T> extends AsyncTask<String, Void, Map>{
           
      	@Override
         	protected Map doInBackground(String... params) {
      		// This empty map is immediately replaced by the lookup result; all network work
      		// happens inside getNoBarcodeTipContent.
      		Map retMap = new HashMap();
      		retMap = getNoBarcodeTipContent();
                return retMap;
         	}

      	@Override
         	protected void onPostExecute(Map retMap){
             super.onPostExecute(retMap);
             //更新显示内容
             setTaoSearchLay(retMap);
             // Sent after the layout is filled, so the spinner stays up until the results are on
             // screen.
             handler.sendEmptyMessage(0);
         	}
         }
    
       /**
        * 发送GS1服务获取的Company数据到服务器端
        */
       public void sendGS1MSS_CompanyToServer(MSS_Company mss_CompanyParam){
    	        // Sends all nine company fields under the same names parseXML reads back. This is
    	        // a blocking call made from the background task, and its response is ignored.
    	        List<NameValuePair> param = new ArrayList<NameValuePair>();
   			param.add(new BasicNameValuePair("barcode", mss_CompanyParam.getBarcode()));
   			param.add(new BasicNameValuePair("corpName", mss_CompanyParam.getCorpName()));
   			param.add(new BasicNameValuePair("corpAddress", mss_CompanyParam.getCorpAddress()));
   			param.add(new BasicNameValuePair("zipCode", mss_CompanyParam.getZipCode()));
   			param.add(new BasicNameValuePair("corpCode", mss_CompanyParam.getCorpCode()));
   			param.add(new BasicNameValuePair("eMail", mss_CompanyParam.geteMail()));
   			param.add(new BasicNameValuePair("website", mss_CompanyParam.getWebsite()));
   			param.add(new BasicNameValuePair("telphone", mss_CompanyParam.getTelphone()));
   			param.add(new BasicNameValuePair("telefax", mss_CompanyParam.getTelefax()));
   			new HttpPostUtil().getPostResult("rest/gs1CompanyResource?method=put",param,getApplicationContext());
       }
       
    /**
     * 异步线程类
     * 用于下载自有广告图，并显示到屏幕上作为广告图
     */
    class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {
     	@Override
        	protected Bitmap doInBackground(String... params) {

     		// The single parameter is the image URL from PubVariable.customAdImg, given by
     		// onCreate.
     		String url = params[0];
         		Bitmap bm = NetBMPUtil.getBitmapByUrl(url);

         		return bm;
         	}
         	
        	@Override
        	protected void onPostExecute(Bitmap result) {
            		super.onPostExecute(result);
    	            // Runs on the UI thread. A null bitmap from a failed fetch leaves the ad image
    	            // view empty.
    	            custom_Image_Ad.setImageBitmap(result);
        	}
    }
    
}
