/*
 * Lists products that match a search string passed in the "searchInfo" extra, fetching one page at
 * a time from a server and showing each product's name and price. onCreate reads the extra and
 * starts a GetItemsTask. Pull-to-refresh and the previous-page button change pageNo and start
 * further tasks. Each task posts the query to a REST resource, parseXML turns the XML reply into
 * MSS_Product objects, and onPostExecute rebuilds the adapter and stores the list in prodMap,
 * where item clicks look up the tapped product. One Handler dismisses the progress dialog after
 * loading or downloading. The bottom area shows either a custom promotion, which downloads and
 * opens an APK, or an AdViewLayout banner.
 */
package com.renrara.compare;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.compare.MSS_Product;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;
import com.renrara.widget.PushToRefreshListView;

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

public final class ProductSearch extends ListActivity implements AdViewInterface{
	
	/**
	 * Holds the most recently loaded page under the key "prodLists". Item clicks index into it, so
	 * the key is absent until the first successful load.
	 */
	private Map prodMap = new HashMap();
	
	/**
	 * Replaced on every showProgressDialog call; the handler and downFailed dismiss whichever
	 * dialog is stored at that moment.
	 */
	private ProgressDialog progressDialog;
	
	private TextView title_view; 
	
	
	
	/**
	 * Search text from the launching intent, sent to the server as "prodname" on every page
	 * request.
	 */
	String searchInfo = "";
	
	/**
	 * One-based page number sent with each request. Pull-to-refresh increments it, and the
	 * previous-page button decrements it but never below 1.
	 */
	int pageNo = 1;
	
	/**
	 * Sent to the server, and also used by onPostExecute to decide whether another page may exist.
	 */
	int pageSize = 10;
	
	LinearLayout custom_Ad_Ly;
    ImageView custom_Image_Ad;
	
	private Context mContext;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		
		// Requires the launching intent to carry extras with "searchInfo"; both the search box and
		// the requests start from this value.
		Bundle bundle=getIntent().getExtras();  
		searchInfo = bundle.getString("searchInfo");
		
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.productsearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.prod_search_listbar);
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_market_search_main);
		
		final EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
		
		eSearchInfo.setText(searchInfo);		
		
		// This dialog is dismissed when the first task's onPostExecute sends its handler message,
		// whether or not results arrived.
		showProgressDialog();
		new GetItemsTask<Void>().execute("");
		((PushToRefreshListView) getListView()).setOnRefreshListener(new PushToRefreshListView.OnRefreshListener() { 
		      
		    @Override 
		    public void onRefresh() { 
		    	
		    	// Pull-to-refresh advances to the next page rather than reloading, and the new
		    	// page replaces the list contents. For example, at pageNo 2 a pull requests page
		    	// 3.
		    	pageNo ++;
				new GetItemsTask<Void>().execute("");
		    } 
		}); 
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The click position indexes the list stored by the last onPostExecute, which is
				// the same list the adapter shows, so row 0 is the first product of the current
				// page.
				List prodLists = new ArrayList();
				MSS_Product mss_Product = new MSS_Product();
				prodLists = (List) prodMap.get("prodLists");
				mss_Product = (MSS_Product) prodLists.get(position);
				Intent intent = new Intent();
				intent.setClass(ProductSearch.this, MarketCompare.class);
				Bundle bundle = new Bundle();
				//页面传值
				bundle.putString("dmcode", mss_Product.getBarcode());
				bundle.putString("BasePrice", mss_Product.getBaseprice());
				bundle.putString("ProdName", mss_Product.getProdname());
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		};
		
		ListView prodListView = (ListView) findViewById(android.R.id.list);
		prodListView.setOnItemClickListener(listener);
		
		ImageButton button_s_mk_normal = (ImageButton) this.findViewById(R.id.button_s_mk_normal);
		View.OnClickListener s_mk_normal_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
            	// Reads the current edit-box text rather than searchInfo, and opens a new
            	// ProductSearch with it, so an edited search starts at page 1 in a fresh activity.
            	bundle.putString("searchInfo", ((EditText) ProductSearch.this.findViewById(R.id.home_search_edit)).getText().toString());
            	intent.putExtras(bundle);
            	intent.setClass(ProductSearch.this, ProductSearch.class);
            	ProductSearch.this.startActivity(intent);
            }
        };
        button_s_mk_normal.setOnClickListener(s_mk_normal_Lis);
		
        TextView bottom_navigation_scan = (TextView) ProductSearch.this.findViewById(R.id.bottom_navigation_scan);
		View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
            	intent.setClass(ProductSearch.this, ScanPage.class);
            	ProductSearch.this.startActivity(intent);
            	
            }
        };
        bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
        
        TextView bottom_navigation_home = (TextView) ProductSearch.this.findViewById(R.id.bottom_navigation_home);
		View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
            	intent.setClass(ProductSearch.this, home.class);
            	ProductSearch.this.startActivity(intent);
            }
        };
        bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
        
        TextView bottom_navigation_more = (TextView) ProductSearch.this.findViewById(R.id.bottom_navigation_more);
		View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
				intent.setClass(ProductSearch.this, moreFun.class);
            	ProductSearch.this.startActivity(intent);
            	
            }
        };
        bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		ImageButton button_s_google_normal = (ImageButton)findViewById(R.id.button_s_google_normal);
		button_s_google_normal.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) { 
				// Uses searchInfo from the launch intent, not the edit box. If UTF-8 encoding
				// throws, the raw text goes into the URL; otherwise "a b" becomes "a+b".
				String query = searchInfo;
				try{
					query = URLEncoder.encode(searchInfo ,"utf-8");
				}catch (Exception e) {					
				}			
		    	Uri uri = Uri.parse("http://www.google.com.hk/m/search?q=" + query);
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	startActivity(intent);
			 }
		});
				
		Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
		// pageNo is always 1 at this point, so the button starts hidden; onPostExecute shows it
		// once pageNo exceeds 1.
		if (pageNo <= 1) {
			button_prod_list_lastpage.setVisibility(View.INVISIBLE);
		}
		button_prod_list_lastpage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) { 
				Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
				// At page 1 a click only hides the button. Otherwise it steps back one page and
				// reloads, with no progress dialog shown.
				if (pageNo <= 1) {
					button_prod_list_lastpage.setVisibility(View.INVISIBLE);
				} else {
					pageNo --;
					new GetItemsTask<Void>().execute("");
				}
			}
		});
		
		// The custom promotion is used only when the flag equals "1"; any other value, including
		// null, selects the AdView banner.
		if("1".equals(PubVariable.isUsedCustomAd)){
			//显示合作推广广告
			
	        custom_Ad_Ly = (LinearLayout) this.findViewById(R.id.custom_Ad);
	        custom_Ad_Ly.setVisibility(View.VISIBLE);  
	        custom_Image_Ad = (ImageView) this.findViewById(R.id.custom_Image_Ad);
	        custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
	        
	        // The image is fetched off the main thread and set on the ImageView in the task's
	        // onPostExecute.
	        new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		}else{
		
			LinearLayout layout=(LinearLayout)findViewById(R.id.adLayout);
			layout.setVisibility(View.VISIBLE);
			if(layout!=null){ 
				
				// The channel is set before the layout is built with PubVariable.ADViewKey, and
				// this activity is registered to receive its click and display callbacks.
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adViewLayout=new AdViewLayout(this, PubVariable.ADViewKey);
				adViewLayout.setAdViewInterface(this);
		
		
				layout.addView(adViewLayout);
				layout.invalidate();

			}
			
		}
		
		
   	}	
	

	
	/**
	 * Created as a field initializer, so it already exists when onCreate attaches it to
	 * custom_Ad_Ly.
	 */
	View.OnClickListener custom_Ad_Lis = new View.OnClickListener() {
		
	@Override
	public void onClick(View v) {					
		//开始下载。
		downFile(PubVariable.customAdApp);
	}
	};
	
	/**
	 * Callback from the AdViewLayout registered in onCreate; it only logs.
	 */
	@Override
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}

	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}
	
	/**
	 * Copies each product's barcode, base price and name into a map under "Barcode", "BasePrice"
	 * and "ProdName", the keys ListAdapter reads. A new adapter replaces the old one on each page,
	 * so pages never accumulate, and an empty list gives an empty adapter.
	 */
	private void setProdList(List prodLists) {
		ListView list = (ListView) findViewById(android.R.id.list);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		MSS_Product mss_Product;
		for(int i=0;i<prodLists.size();i++){
			mss_Product = new MSS_Product();
			mss_Product = (MSS_Product) prodLists.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Barcode", mss_Product.getBarcode());
			map.put("BasePrice", mss_Product.getBaseprice());        	
			map.put("ProdName", mss_Product.getProdname());
						
			listItem.add(map);
		}
		ListAdapter listAdapter = new ListAdapter(this, listItem);
		list.setAdapter(listAdapter);
	}
	
	/**
	 * Walks the XML with a pull parser and turns each product element into one MSS_Product. Its
	 * name, base price and barcode come from the first attribute of the child elements prodname,
	 * baseprice and code, whatever that attribute is called. For example, a product holding
	 * prodname v="Tea", baseprice v="3.5" and code v="123" yields one product named Tea. On a
	 * parse or IO error the error is logged and the map comes back without "prodLists", so callers
	 * get null for that key. A reply with no products gives an empty list.
	 */
	public Map parseXML(String strXML) {
		Map retMap = new HashMap();
		
		List prodLists = new ArrayList();
		MSS_Product mss_Product;
    	
    	StringBuffer sb = new StringBuffer();  	               
		
		try {			
			XmlPullParserFactory pullParserFactory;
			
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser xpp = pullParserFactory.newPullParser();
			xpp.setInput(new StringReader(strXML));			
			int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	if(eventType == XmlPullParser.START_TAG){
            		if (xpp.getName().equals("product")) {
            			mss_Product = new MSS_Product();
                		// The inner loop starts on the product start tag and advances until the
                		// first product end tag, so only the children between them are read.
                		eventType = xpp.getEventType();
                		// 读取当前 product 元素内的子元素，直到其结束标签
                		while(!((eventType == XmlPullParser.END_TAG) && xpp.getName().equals("product"))){                	
                    		if (eventType == XmlPullParser.START_TAG) {
                    			if (xpp.getName().equals("prodname")) {
                    				mss_Product.setProdname(xpp.getAttributeValue(0));
                        		}
                    			if (xpp.getName().equals("baseprice")) {
                    				mss_Product.setBaseprice(xpp.getAttributeValue(0));
                        		}
                    			if (xpp.getName().equals("code")) {
                    				mss_Product.setBarcode(xpp.getAttributeValue(0));
                        		}
                    		}
                    		eventType = xpp.next();
                    	}
                		// Added once its end tag is reached, whichever of the three children were
                		// present.
                		prodLists.add(mss_Product);
                	}
            	}
            	
            	// Moves past the product end tag, or past any other event, toward the end of the
            	// document.
            	eventType = xpp.next();
            }
            
            retMap.put("prodLists", prodLists);
    	    
    	}catch(XmlPullParserException xmlEx)	{
    		Log.d(this.getClass().toString(),xmlEx.getMessage());
    	}catch(IOException ioEx)	{
    		Log.d(this.getClass().toString(),ioEx.getMessage());
    	}
    	
		return retMap;
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there; any
	 * message dismisses the current dialog.
	 */
	private Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	    	progressDialog.dismiss();
	    }
	};
	
	/**
	 * Creates a new dialog on each call and stores it in the field. It is cancelable, so the user
	 * can close it with Back before loading ends.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setTitle(R.string.pro_dialog_title);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setIcon(R.drawable.default_img_small);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
	
	class GetItemsTask<T> extends AsyncTask<String, Void, List> {
		@Override
	    protected List doInBackground(String... params) {
			// The fields are read when the background work runs, so the request carries the pageNo
			// and searchInfo in effect at that moment.
			List param = new ArrayList();
			param.add(new BasicNameValuePair("prodname",searchInfo));
			param.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			param.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			param.add(new BasicNameValuePair("mycityid", PubVariable.city));
			
			String s = new HttpPostUtil().getPostResult("rest/searchProductResource?method=put", (List<NameValuePair>) param, getApplicationContext());
			Map prodMap = parseXML(s);
			List prodLists = new ArrayList();
			// Null when parseXML caught an error, because the key is then missing from the map.
			prodLists = (List) prodMap.get("prodLists");
	    	return prodLists;
		}	    
	        
	    @Override
	    protected void onPostExecute(List result) {
	    	super.onPostExecute(result);
	    	Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
	    	// A null result leaves the list, footer and button untouched, but the dialog is still
	    	// dismissed below.
	    	if (result != null) {
	    	
		    	ListView listView = (ListView) findViewById(android.R.id.list);
		    	RelativeLayout lay_pull_refresh = (RelativeLayout) findViewById(R.id.lay_pull_refresh);
		    	// With pageSize 10, a page of 7 hides the pull-to-refresh footer and is treated as
		    	// the last page. A full page of 10 keeps the footer, even if the next page turns
		    	// out empty.
		    	if (result.size() < pageSize) {
		    		lay_pull_refresh.setVisibility(View.GONE);
		    	} else {
		    		lay_pull_refresh.setVisibility(View.VISIBLE);
		    	}

		    	LinearLayout hitLayout = (LinearLayout) findViewById(R.id.l_search_hit);
		    	// An empty page shows the no-results hint in place of the list.
		    	if (result.size() == 0) {
		    		hitLayout.setVisibility(View.VISIBLE);
		    		listView.setVisibility(View.INVISIBLE);
		    	} else {
		    		hitLayout.setVisibility(View.GONE);
		    		listView.setVisibility(View.VISIBLE);
		    	}
		    	
		    	if (pageNo > 1) {
		    		button_prod_list_lastpage.setVisibility(View.VISIBLE);
		    	} else {
		    		button_prod_list_lastpage.setVisibility(View.INVISIBLE);
		    	}
		    	
		    	((PushToRefreshListView) getListView()).onRefreshComplete(); 
		        super.onPostExecute(result);
		        setProdList(result);
		        // Stored after the adapter is set, so later clicks index this page.
		        prodMap.put("prodLists", result);
	    	}
	    	// Sent on every completion, null or not, so a finished load always dismisses the
	    	// dialog.
	    	handler.sendEmptyMessage(0);
	    }
	}

	/**
	 * Adapter over the maps built by setProdList; each row shows the name and the formatted base
	 * price.
	 */
	public class ListAdapter extends BaseAdapter {
    	
    	private LayoutInflater inflater;
    	private List list;
 
    	public ListAdapter(Context context, List list) {
    		this.inflater = LayoutInflater.from(context);
    		this.list = list;
    	}
    	    	
    	public int getCount() {
    		return list.size();
    	}
    	
    	/**
    	 * A position past the end returns null instead of throwing.
    	 */
    	public Object getItem(int position) {
    		if (position < list.size()) {
    			return list.get(position);
    		}
    		return null;
    	}
    	
    	/**
    	 * Every row reports id 0, so the id passed to click listeners carries no information.
    	 */
    	public long getItemId(int position) {
    		return 0;
    	}
 
    	/**
    	 * Inflates a fresh row on every call without reusing convertView. The price string goes
    	 * through FormatUtil.getPrice before display.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		HashMap item = (HashMap) list.get(position);
    		MoreViewHolder holder = new MoreViewHolder();
            View view = inflater.inflate(R.layout.productsearchitem, null);
            holder.ProdName = (TextView) view.findViewById(R.id.ProdName);
            holder.BasePrice = (TextView) view.findViewById(R.id.BasePrice);

            view.setTag(holder);
            
            holder.ProdName.setText((String) item.get("ProdName"));
            holder.BasePrice.setText(FormatUtil.getPrice((String) item.get("BasePrice")));

            return view;
    	}
    	
    	
    }
	
	/**
	 * Holds the two text views of one row and is attached to the row as its tag.
	 */
	protected class MoreViewHolder {
		public TextView ProdName;
		public TextView BasePrice;
	}
	
	/**
	 * Fetches the promotion image from the URL in params[0] in the background.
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
            
            
            // Runs on the main thread, so the ImageView can be updated here; the bitmap is set as
            // returned.
            custom_Image_Ad.setImageBitmap(result);  
        }  
    }
	
	
	//下载apk文件。
	void downFile(final String url) {
			// Shows a dialog, then downloads the URL on a new thread into tuiguang.apk in the
			// app's files directory. Success calls down(), which dismisses the dialog and opens
			// the installer. A non-200 status or an IO error calls downFailed(). The finally block
			// closes both streams and shuts down the client in every case.
			showProgressDialog();
		    new Thread(){
		        public void run() {
		            HttpClient client = new DefaultHttpClient();
		            HttpGet get = new HttpGet(url);
		            HttpResponse response;
		            InputStream is = null;
		            FileOutputStream fileOutputStream = null;
		            try {
		                response = client.execute(get);
		                // Any status other than 200 becomes an IOException carrying the status
		                // line, so it takes the same failure path as a network error.
		                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		                    throw new IOException(response.getStatusLine().toString());
		                }
		                HttpEntity entity = response.getEntity();
		                is = entity.getContent();
		                if (is != null) {
		                    // 存在应用自己的目录：别的应用改不了，安装程序可读
		                    File file = new File( getFilesDir(),  "tuiguang.apk" );
		                    fileOutputStream = new FileOutputStream(file);
		                    // Passing false as the second argument grants read permission to all
		                    // users, not just the owner. The stream has already created the file
		                    // at this point.
		                    file.setReadable(true, false);
		                    byte[] buf = new byte[1024];
		                    int ch = -1;
		                    int count = 0;
		                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
		                    while ((ch = is.read(buf)) != -1) {
		                        fileOutputStream.write(buf, 0, ch);
		                        count += ch;
		                    }
		                }
		                if (fileOutputStream != null) {
		                    // Flushed and closed before down() runs, so the file is complete when
		                    // the installer opens it.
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
		                // Releases the client's connections whether the download succeeded or
		                // failed.
		                client.getConnectionManager().shutdown();
		            }
		        }
		    }.start();
	}	
	void down() {
		// Called from the download thread, so the dismissal and the installer launch are posted to
		// the main-thread handler. The message dismisses the dialog before update() starts the
		// installer.
		handler.post(new Runnable() {
		  public void run() {
			  handler.sendEmptyMessage(0);
	           update();
		  }
		});
	}	
	//下载失败：撤销对话框并提示
	void downFailed() {
		// Posted to the handler so the dialog and the tip are touched only on the main thread.
		handler.post(new Runnable() {
		  public void run() {
			  progressDialog.dismiss();
			  InfoTip.showTip(ProductSearch.this);
		  }
		});
	}	
	void update() {
	   	// Opens the file with the APK MIME type so the system package installer handles it. The
	   	// path must match the one downFile writes, getFilesDir() plus "tuiguang.apk".
	   	Intent intent = new Intent(Intent.ACTION_VIEW);
	   	intent.setDataAndType(Uri.fromFile(new File(getFilesDir(),"tuiguang.apk")),
	   					"application/vnd.android.package-archive");
	   	startActivity(intent);
	}

}
