/*
 * Runs a product search screen: the search text arrives in the launching intent, and a background
 * task posts it with paging fields to the server, parses the XML reply into product objects and
 * shows them in a pull-to-refresh list. Paging state lives in pageNo and times, and each request
 * pushes both onto two parallel stacks so the previous-page button can pop back and fetch again.
 * Row images start as a placeholder and are replaced in the background one row at a time. A shared
 * handler on the main thread dismisses the progress dialog when loading finishes. Clicking the
 * custom banner downloads an APK into the files directory and opens the package installer on it.
 */
package com.renrara.mall;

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
import com.renrara.module.shop.ScanPage;
import com.renrara.util.BMPUtil;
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

/**
 * List screen that also receives ad callbacks through AdViewInterface; those callbacks only log.
 */
public final class MallSearchProd extends ListActivity implements AdViewInterface {
	private TextView title_view;
	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Last successful parse result, keyed "prodLists" and "ctrlInfo"; the item click handler
	 * indexes into its "prodLists", so rows and clicks stay aligned only while this matches the
	 * adapter contents.
	 */
	private Map prodMap = new HashMap();
	/**
	 * Written by GetImageTask on its background thread for each downloaded row image.
	 */
	Bitmap bitmap;
	String searchInfo = "";
    /**
     * Page requested next; incremented by pull-to-refresh, restored from listPageNo by the
     * previous-page button, and reset to 0 when the server reports a higher times value.
     */
    int pageNo = 1;
    /**
     * Rows per request; a reply with fewer rows than this is treated as the last page.
     */
    int pageSize = 5;
    /**
     * Server-controlled counter echoed back in each request and replaced by the value found in the
     * reply's ctrlInfo.
     */
    int times = 1;
    /**
     * Stack of the page numbers requested so far; its top is the page on screen, and a size above
     * 1 means a previous page exists.
     */
    private List listPageNo = new ArrayList();
    /**
     * Parallel stack of the times value sent with each entry of listPageNo; both are always pushed
     * and popped together.
     */
    private List listTimes = new ArrayList();
    LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;

		// The launching intent must carry extras with a "searchInfo" string; without extras
		// getExtras() returns null and this line throws.
		Bundle extras = getIntent().getExtras();
		searchInfo = extras.getString("searchInfo");
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 注意这段代码必须放在setContentView之前
		setContentView(R.layout.mall_productsearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mall_search_listbar);
		/* 设置主页标题栏 */
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_mall_search_main);
		
		EditText eSearchInfo=(EditText)this.findViewById(R.id.home_search_edit);
        eSearchInfo.setText(searchInfo);
        
        // The dialog is shown before the first fetch and is dismissed by the handler when
        // GetItemsTask finishes, whether or not the reply parsed.
        showProgressDialog();
        // Seeding both stacks with the initial 1 and 1 gives them size 1, which keeps the
        // previous-page button hidden after the first load.
        listPageNo.add(pageNo);
        listTimes.add(times);
        new GetItemsTask<String>().execute("");		

      //****************实现下拉刷新******************//
		((PushToRefreshListView)getListView()).setOnRefreshListener(new PushToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 执行loadMore操作
            	pageNo = pageNo + 1;
            	listPageNo.add(pageNo);
                listTimes.add(times);
                new GetItemsTask<String>().execute("");
            }
        });
		

		/** 绑定列表点击事件 */
		android.widget.AdapterView.OnItemClickListener listener = new android.widget.AdapterView.OnItemClickListener() {
			// 重写OnItemClickListener的onItemClick方法
			@Override
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where
															// the click
															// happened
					View view, // The view within the
								// AdapterView that was
								// clicked
					int position, // The position of the view in
									// the adapter
					long id // The row id of the item that was
							// clicked
					) {
				ArrayList menu_itme_datalist = new ArrayList();
				MSS_MallProduct_PO eventPO	= new MSS_MallProduct_PO();
				
				// Position maps straight into the parsed list because setProdList builds adapter
				// rows in the same order.
				List prodLists = (List) prodMap.get("prodLists");
				eventPO = (MSS_MallProduct_PO) prodLists.get(position);
		
				Intent intent = new Intent();
				intent.setClass(MallSearchProd.this, MallProdDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("prodName", eventPO.getProdName());
				bundle.putString("prodPic", eventPO.getProdPic());
				bundle.putString("prodUrl", eventPO.getProdUrl());
				bundle.putString("prodPrice", eventPO.getProdPrice());	
				
				// The key spelling must match what MallProdDetail reads from its extras.
				bundle.putString("transPirce", eventPO.getTransPirce());
				bundle.putString("prodArea", eventPO.getProdArea());
				bundle.putString("latelySell", eventPO.getLatelySell());
				bundle.putString("storeName", eventPO.getStoreName());
				intent.putExtras(bundle);
				MallSearchProd.this.startActivity(intent);

			}
		};
		
		ListView prodListView=(ListView)findViewById(android.R.id.list);
		
		prodListView.setOnItemClickListener(listener);

		// 搜索栏listener
		ImageButton button_s_mk_normal = (ImageButton) this
				.findViewById(R.id.button_s_mk_normal);
		View.OnClickListener s_mk_normal_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Reads the current text at click time and starts a fresh instance of this screen,
				// which begins again at page 1 with new stacks.
				EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
				bundle.putString("searchInfo", eSearchInfo.getText().toString());
				intent.putExtras(bundle);
				intent.setClass(MallSearchProd.this, MallSearchProd.class);
				MallSearchProd.this.startActivity(intent);

			}
		};
		button_s_mk_normal.setOnClickListener(s_mk_normal_Lis);

		// 底部功能栏的scan的listener
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MallSearchProd.this, ScanPage.class);
				MallSearchProd.this.startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
		// 底部功能栏的home的listener
		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
		View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MallSearchProd.this, home.class);
				MallSearchProd.this.startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);

		// 底部功能栏的more的listener
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
		View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MallSearchProd.this, moreFun.class);
				MallSearchProd.this.startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		//谷歌按钮
		ImageButton button_s_google_normal = (ImageButton) findViewById(R.id.button_s_google_normal);
		button_s_google_normal.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// If encoding throws, the unencoded search text is used as the query instead.
				String query = searchInfo;
				try { 
					query = URLEncoder.encode(searchInfo, "utf-8"); 
		         } 
		         catch (Exception e) 
		         {	        	 
		         } 
				// Opens a web search for the same keywords in whatever app handles ACTION_VIEW for
				// the URL.
				String searchUrl = "http://www.google.com.hk/m/search?q="+query;
			    Uri uri = Uri.parse(searchUrl);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    MallSearchProd.this.startActivity(intent); 
			}
        });
		 
		Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
		// During onCreate pageNo and times still hold their initial 1, so this always hides the
		// button at startup; GetItemsTask shows it later.
		if(pageNo<=1&&times==1){
			button_prod_list_lastpage.setVisibility(View.INVISIBLE);
		}
		//上一页按钮动作
		button_prod_list_lastpage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
				if(pageNo<=1&&times==1){
					button_prod_list_lastpage.setVisibility(View.INVISIBLE);
				}else{
					// Drops the current page's entry, then reads the new top. Example: [1, 2, 3]
					// becomes [1, 2], giving pageNo 2 and the times stored alongside it.
					listPageNo.remove(listPageNo.size()-1);
					listTimes.remove(listTimes.size()-1);
					// Stack entries are boxed Integers, so they are turned into strings and parsed
					// back to int.
					pageNo = Integer.parseInt(String.valueOf(listPageNo.get(listPageNo.size()-1)));
					times = Integer.parseInt(String.valueOf(listTimes.get(listTimes.size()-1)));
					new GetItemsTask<String>().execute("");	
				}				
			}			
        });
		//设置底部广告
		if("1".equals(PubVariable.isUsedCustomAd)){
			custom_Ad_Ly = (LinearLayout)this.findViewById(R.id.custom_Ad);
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView)this.findViewById(R.id.custom_Image_Ad);
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			// The banner image is fetched off the main thread and set in onPostExecute.
			new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		}else{
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.adLayout);
			layout.setVisibility(View.VISIBLE);
			if (layout != null) {
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);

				adViewLayout.setAdViewInterface(this);

				layout.addView(adViewLayout);
				layout.invalidate();
			}
		}

	}
	//广告自定义相关变量
	   View.OnClickListener custom_Ad_Lis=new View.OnClickListener(){
	       	@Override    	
			public void onClick(View v) {   
	       		downFile(PubVariable.customAdApp);
	   		}    	
	       }; 
	   /**
	    * Loads the custom banner bitmap from the given URL in the background and sets it on the
	    * main thread.
	    */
	   class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap>{
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];		
				return NetBMPUtil.getBitmapByUrl(url);
			}
			
			@Override
	        protected void onPostExecute(Bitmap result)  {	
	            super.onPostExecute(result);
	            custom_Image_Ad.setImageBitmap(result);
				
	        }	
		}
	   public void onClickAd()	{
			Log.i("AdViewSample", "onClickAd");
		}

		public void onDisplayAd()	{
			Log.i("AdViewSample", "onDisplayAd");		
		}
	
	/**
	 * Turns product objects into row maps with a placeholder picture, installs a new adapter,
	 * dismisses the dialog, then starts GetImageTask to swap in the real pictures.
	 */
	private void setProdList(List prodLists){
		ListView list = (ListView) findViewById(android.R.id.list);			
	    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	    for(int i=0;i<prodLists.size();i++){    	
	    	MSS_MallProduct_PO eventPO = new MSS_MallProduct_PO();
			eventPO =(MSS_MallProduct_PO) prodLists.get(i);
		    HashMap<String, Object> map = new HashMap<String, Object>();
		    map.put("prodName", eventPO.getProdName());
		    map.put("prodPicUrl", eventPO.getProdPic());
		    // Every row gets its own decoded placeholder until GetImageTask replaces its "prodPic"
		    // entry.
		    Bitmap bitmap = BMPUtil.readBitMap(mContext, R.drawable.default_img);
		    map.put("prodPic", bitmap);	
		    map.put("prodPrice", eventPO.getProdPrice());
		    map.put("storeName", eventPO.getStoreName());	   
		    
		    listItem.add(map);
	    }
		ListAdapter listAdapter = new ListAdapter(this, listItem);
		list.setAdapter(listAdapter);
		handler.sendEmptyMessage(0);	
		//加载图片
		new GetImageTask(this, listAdapter).execute();
		
	}
	protected class MoreViewHolder {
		public TextView prodName;
		public ImageView prodPic;
		public TextView prodPrice;
		public TextView storeName;	
	}	
	
	/**
	 * Adapter over row maps with keys prodName, prodPicUrl, prodPic, prodPrice and storeName;
	 * GetImageTask changes these same maps, so notifyDataSetChanged shows the new pictures.
	 */
	public class ListAdapter extends BaseAdapter {
	     private LayoutInflater inflater;
	     private List list;
	     public ListAdapter(Context context, List list){
	          this.inflater = LayoutInflater.from(context);
	          this.list = list;
	     }
	     public int getCount() {
	          return this.list.size();
	     }
	
	     public Object getItem(int position) {
	          // Returns null for positions past the end instead of throwing.
	          return position < this.list.size() ? this.list.get(position) : null;
	     }
	
	     public long getItemId(int position) {
	          // Every row reports id 0; the click handler relies on the position instead.
	          return 0;
	     }
	     public View getView(int position, View convertView, ViewGroup parent) {
	          // A new row view is inflated on every call, so the incoming convertView and the
	          // stored holder tag are not reused.
	          MoreViewHolder holder = new MoreViewHolder();
	          try{        	  
		          convertView = inflater.inflate(R.layout.mallproditem, null);
		          holder.prodName = (TextView)convertView.findViewById(R.id.prodName);
		          holder.storeName = (TextView)convertView.findViewById(R.id.storeName);
		          holder.prodPrice = (TextView)convertView.findViewById(R.id.prodPrice);
		          holder.prodPic = (ImageView)convertView.findViewById(R.id.prodPic);
		          convertView.setTag(holder); 
		          holder.prodName.setText((String)((HashMap)list.get(position)).get("prodName"));
		          holder.storeName.setText((String)((HashMap)list.get(position)).get("storeName"));
		          // The raw price string is passed through FormatUtil.getPrice before it is
		          // displayed.
		          holder.prodPrice.setText(FormatUtil.getPrice((String)((HashMap)list.get(position)).get("prodPrice")));		          
		          holder.prodPic.setImageBitmap((Bitmap)((HashMap)list.get(position)).get("prodPic"));
	          }catch(Exception e){
	        	  e.printStackTrace();
	          }
	          return convertView;
	     }
	   
	}	
	
    /**
     * Created during construction on the main thread, so its messages run there; any message
     * dismisses whichever dialog showProgressDialog created last.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // UI must be handled in the main thread
        	progressDialog.dismiss();
        }
    };

	/**
	 * Posts the search with the current paging fields in the background, then updates paging
	 * state, visibility and the list on the main thread.
	 */
	class GetItemsTask<T> extends AsyncTask<String, Void, List> {
		/**
		 * Set by doInBackground and read in onPostExecute, which runs after it.
		 */
		Map retMap;

		@Override
		protected List doInBackground(String... params) {
			// The request carries the field values at the moment the task runs, so a change to
			// pageNo or times before execution is sent along.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
		 	param.add(new BasicNameValuePair("keyword", searchInfo));
			param.add(new BasicNameValuePair("language", PubVariable.LANGUAGE));
			param.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));		
		 	param.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		 	param.add(new BasicNameValuePair("mycityid", PubVariable.city));
		 	param.add(new BasicNameValuePair("times", String.valueOf(times)));
		 	
			HttpPostUtil theHttpPostUtil= new HttpPostUtil();
			// The raw reply string goes straight into parseXML.
			String result = theHttpPostUtil.getPostResult("rest/MainResource?method=put",param,getApplicationContext(),"mss_rest_cj_mall_app");
	
			retMap = parseXML(result);
			
			List prodLists = new ArrayList();
			// This is null when parsing threw, because parseXML then returns a map with no
			// "prodLists" key; onPostExecute then only dismisses the dialog.
			prodLists = (List) retMap.get("prodLists");
			
			return prodLists;
		}
		
		@Override
        protected void onPostExecute(List result)  {
			super.onPostExecute(result);
			Button button_prod_list_lastpage = (Button) findViewById(R.id.prod_list_lastpage);
			if(result!=null){
				prodMap = retMap;
				CtrlInfo ctrlInfo = (CtrlInfo) retMap.get("ctrlInfo");
				// A higher times value from the server resets pageNo to 0, so the next
				// pull-to-refresh asks for page 1. Example: times 1, reply 2 gives pageNo 0 and
				// then 1. The top of listPageNo keeps its old value.
				if(ctrlInfo.getTimes()>times){
					pageNo = 0;//次数大于上次刷新的将pageNo设为0
				}
				times = ctrlInfo.getTimes();
				ListView listView = (ListView) findViewById(android.R.id.list);
				RelativeLayout lay_pull_refresh = (RelativeLayout) findViewById(R.id.lay_pull_refresh);
				// With pageSize 5, a reply of 0 to 4 rows hides the pull-to-refresh area as the
				// last page; exactly 5 keeps it visible.
				if(result.size()<pageSize){
					lay_pull_refresh.setVisibility(View.GONE);
				}else{
					lay_pull_refresh.setVisibility(View.VISIBLE);
				}
				if(listPageNo.size()>1){
					button_prod_list_lastpage.setVisibility(View.VISIBLE);
				}else{
					button_prod_list_lastpage.setVisibility(View.INVISIBLE);
				}

				// An empty result hides the list and the back button and shows the no-results hint
				// layout.
				if(result.size()==0){
					button_prod_list_lastpage.setVisibility(View.INVISIBLE);
					LinearLayout hitLayout = (LinearLayout)MallSearchProd.this.findViewById(R.id.l_search_hit);
					hitLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
				((PushToRefreshListView)getListView()).onRefreshComplete();
	            
				super.onPostExecute(result);
				setProdList(result);   
			}
			// Runs on both branches, so the dialog is dismissed even when nothing was parsed.
			handler.sendEmptyMessage(0);			
        }		
	}
	
	/**
	 * Walks the reply with a pull parser. Each prodItem becomes one product object, and ctrlInfo
	 * supplies times. Both keys are put into the map only when the whole document parses; a parser
	 * or IO error leaves the map empty.
	 */
	public Map parseXML(String strXML) {
		Map retMap = new HashMap();
		List prodLists = new ArrayList();
		StringBuffer codeTxt = new StringBuffer();
		CtrlInfo ctrlInfo = new CtrlInfo();
		// Defaults to the current times, so a reply with no ctrlInfo leaves times unchanged in
		// onPostExecute.
		ctrlInfo.setTimes(times);

		try {					
			// Get a factory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			// Get a pull parser
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(strXML));
			// Iterate until we reach the end of the document
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("prodItem")) {
						MSS_MallProduct_PO eventPO = new MSS_MallProduct_PO();
												
						// The inner loop starts on the prodItem start tag and advances until the
						// matching end tag, so each child tag inside it is seen once.
						int eventType2 = xpp.getEventType();
						while (!((eventType2 == XmlPullParser.END_TAG) && (xpp
								.getName().equals("prodItem")))) {
							if (eventType2 == XmlPullParser.START_TAG) {
								if (xpp.getName().equals("prodName")) {
									// Every field is read from the child tag's first attribute,
									// whatever that attribute is named; a tag with no attributes
									// throws from getAttributeValue.
									eventPO.setProdName(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("prodPic")) {
									eventPO.setProdPic(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("prodUrl")) {
									eventPO.setProdUrl(xpp.getAttributeValue(0));
								}								
								if (xpp.getName().equals("prodPrice")) {
									eventPO.setProdPrice(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("transPirce")) {
									eventPO.setTransPirce(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("prodArea")) {
									eventPO.setProdArea(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("latelySell")) {
									eventPO.setLatelySell(xpp.getAttributeValue(0));
								}								
								if (xpp.getName().equals("storeName")) {
									eventPO.setStoreName(xpp.getAttributeValue(0));
								}
								
								if (xpp.getName().equals("prodSourcefrom")) {
									eventPO.setProdSourcefrom(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("describe")) {
									eventPO.setDescribe(xpp.getAttributeValue(0));
								}
								if (xpp.getName().equals("bak")) {
									eventPO.setBak(xpp.getAttributeValue(0));
								}
							}							    							
							eventType2 = xpp.next();
						}
						prodLists.add(eventPO);
					}
					if (xpp.getName().equals("ctrlInfo")) {			
						
						int eventType3 = xpp.getEventType();
						while (!((eventType3 == XmlPullParser.END_TAG) && (xpp
								.getName().equals("ctrlInfo")))) {
							if (eventType3 == XmlPullParser.START_TAG) {
								if (xpp.getName().equals("times")) {
									try{
										// The value is trimmed and parsed; a missing attribute or
										// non-numeric text sets times to 1.
										ctrlInfo.setTimes(Integer.parseInt(xpp.getAttributeValue(0).trim()));
									}catch(Exception e2 ){
										ctrlInfo.setTimes(1);
									}									
								}								
							}
							eventType3 = xpp.next();
						}						
					}
				}
				eventType = xpp.next();
			}

			retMap.put("prodLists", prodLists);	
			retMap.put("ctrlInfo", ctrlInfo);	

		} catch (XmlPullParserException xmle) {
			Log.d(this.getClass().toString(), xmle.getMessage());
		} catch (java.io.IOException ioe) {
			Log.d(this.getClass().toString(), ioe.getMessage());
		}
		return retMap;
	}
	
	/**
	 * Creates a new cancelable spinner dialog each time and stores it in progressDialog, which the
	 * handler later dismisses.
	 */
	private void showProgressDialog() {        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.pro_dialog_title);
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        progressDialog.setIcon(R.drawable.default_img_small);
        progressDialog.setCancelable(true);
        progressDialog.show();
        
    }
	
	/**
	 * Downloads each row's picture in order on a background thread, stores it back into that row's
	 * map, and redraws the list after every row.
	 */
	class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		private ListAdapter listadapter;
		
		public GetImageTask(Context context, ListAdapter listadapter){
			
			this.listadapter = listadapter;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			for(int i=0; i<listadapter.getCount(); i++) {
				HashMap listItem = (HashMap) listadapter.getItem(i);
				try {
					// A failed download is logged and the row keeps its placeholder picture.
					bitmap = NetBMPUtil.getBitmapByUrl((String)listItem.get("prodPicUrl")); 
					
					listItem.put("prodPic", bitmap);
				} catch (Exception ex) {
					Log.e(this.getClass().toString(), "加载商城图片出错："+ex.getMessage());
				}
              //1.调用publishProgress
                publishProgress();
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(Bitmap result)  {	
            super.onPostExecute(result);

        }
		
		@Override
		//2.重写onProgressUpdate
       public void onProgressUpdate(Void... voids ){
           // A cancelled task stops redrawing even if publishProgress calls are still pending.
           if(!isCancelled()){
                listadapter.notifyDataSetChanged();
            }
        }
	}
    /**
     * Shows the dialog, then fetches the URL on a new thread. A non-200 status is thrown as
     * IOException and ends in downFailed; otherwise the body is saved as tuiguang.apk in the files
     * directory and down() opens it.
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
                                // Throwing here sends non-OK responses through the same
                                // IOException path as network errors.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                        throw new IOException(response.getStatusLine().toString());
                                }
                                HttpEntity entity = response.getEntity();
                                long length = entity.getContentLength();
                                is = entity.getContent();
                                if (is != null) {
                                        // 存在应用自己的目录：别的应用改不了，安装程序可读
                                        File file = new File(getFilesDir(), "tuiguang.apk");

                                        fileOutputStream = new FileOutputStream(file);
                                        file.setReadable(true, false);

                                        byte[] buf = new byte[1024];
                                        int ch = -1;
                                        int count = 0;
                                        // Copies the body in 1 KB chunks until read returns -1.
                                        while ((ch = is.read(buf)) != -1) {
                                                fileOutputStream.write(buf, 0, ch);
                                                count += ch;
                                        }
                                }
                                // The file is flushed and closed before down() so the installer
                                // opens the complete file; the finally block closes it again
                                // without harm.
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
                                // Shutting down the connection manager releases the client's
                                // connections whether the download succeeded or failed.
                                client.getConnectionManager().shutdown();
                        }

                }
        }.start();

}
    void down() {
        // Runs on the handler's main thread; the empty message dismisses the dialog and update
        // then opens the installer.
        handler.post(new Runnable() {
                public void run() {
                        handler.sendEmptyMessage(0);
                        update();
                }
        });
}
    // 下载失败：撤销对话框并提示
    void downFailed() {
        // Dismisses the dialog and shows InfoTip on the main thread after a failed download.
        handler.post(new Runnable() {
                public void run() {
                        progressDialog.dismiss();
                        InfoTip.showTip(MallSearchProd.this);
                }
        });
}
    /**
     * Opens the saved tuiguang.apk with the package-archive MIME type so the system installer
     * handles it; it reads the same path that downFile writes.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                        Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
                        "application/vnd.android.package-archive");
        startActivity(intent);
}
}
