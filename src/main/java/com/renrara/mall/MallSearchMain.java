/*
 * Runs a mall search screen with a search box, sixteen hot-keyword labels filled from a server,
 * bottom navigation, an options menu and an ad strip. onCreate shows a spinner and starts
 * GetItemsTask. Its background step posts city and language to the rest path and parses the XML
 * reply into a map keyed "mallLists". Its post step fills the labels and sends message 0 to
 * handler, which dismisses the spinner. Tapping the search button or a keyword passes the box text
 * as "searchInfo" to MallSearchProd. A custom image ad downloads and opens a package file.
 * Otherwise an AdViewLayout banner is shown.
 */
package com.renrara.mall;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.compare.MSS_MallSearch_PO;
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
 * 商城搜索主界面
 */
public final class MallSearchMain extends Activity implements AdViewInterface {

	/**
	 * Lives in the custom title bar, so it can only be found after setFeatureInt has inflated the
	 * titlebar layout.
	 */
	private TextView title_view;

	/**
	 * The search input; keyword taps write into it, so the search button and the keyword labels
	 * share one non-blank check before navigating.
	 */
	TextView home_search;

	// 热门搜索关键字
	private TextView mall_search_content11;
	/**
	 * Labels form rows 1 to 8 with two columns; setTaoSearchLay maps row r, column c to list index
	 * 2*(r-1)+(c-1), so content32 shows index 5 and content82 index 15.
	 */
	private TextView mall_search_content12;

	private TextView mall_search_content21;
	private TextView mall_search_content22;

	private TextView mall_search_content31;
	private TextView mall_search_content32;

	private TextView mall_search_content41;
	private TextView mall_search_content42;
	
	private TextView mall_search_content51;
	
	private TextView mall_search_content52;

	private TextView mall_search_content61;

	private TextView mall_search_content62;
	
	private TextView mall_search_content71;
	
	private TextView mall_search_content72;
	
	private TextView mall_search_content81;
	
	private TextView mall_search_content82;
	
	private String strUrl = "";

	// 显示处理
	private ProgressDialog progressDialog; 
	
	// 自定义广告
	LinearLayout custom_Ad_Ly;
	/**
	 * Assigned only in the custom-ad branch of onCreate; LoadCustomAdImageTask writes into it on
	 * completion, so that task must be started after this view is found.
	 */
	ImageView custom_Image_Ad;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		@SuppressWarnings("unused")
		Bundle extras = getIntent().getExtras();
			
		// Must come before setContentView, since the platform rejects window features requested
		// after content is added; the title layout itself is installed afterwards by
		// setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.mall_search_main);

		// 设置标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		this.title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_mall_search_main);

		// Held as a TextView, but it is the same home_search_edit view the listeners later look up
		// as an EditText.
		home_search = (TextView) findViewById(R.id.home_search_edit);

		//显示加载窗口
		showProgressDialog();
		
		// The empty-string argument is ignored by doInBackground; the spinner shown just above is
		// dismissed only by handler message 0, which onPostExecute sends on success and failure
		// alike.
		GetItemsTask<?> task = new GetItemsTask<Object>();
		task.execute("");
		

		
		// 定义相应的场景Button
		ImageButton button_s_tb_normal = (ImageButton) findViewById(R.id.button_s_tb_normal);
		// Navigates only when the box text is not blank and not the literal word null in any case;
		// for example "  " or "NULL" shows the no_input_tip toast instead, and accepted text is
		// passed untrimmed.
		OnClickListener s_tb_normal_Lis = new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
				if (eSearchInfo.getText() != null
						&& !eSearchInfo.getText().toString().equalsIgnoreCase("null")
						&& eSearchInfo.getText().toString().trim().length() != 0) {
					bundle.putString("searchInfo", eSearchInfo.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(MallSearchMain.this, MallSearchProd.class);
					startActivity(intent);
				} else {

					Toast.makeText(getApplicationContext(),
							R.string.no_input_tip, Toast.LENGTH_LONG).show();
				}
			}
		};
		button_s_tb_normal.setOnClickListener(s_tb_normal_Lis);

		// 底部菜单部分--Scan
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		// Each bottom-bar entry starts its target with a plain explicit intent and leaves this
		// screen on the back stack.
		OnClickListener bottom_navigation_scan_lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MallSearchMain.this, ScanPage.class);
				startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_lis);

		// 底部菜单部分--home
		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
		OnClickListener bottom_navigation_home_lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MallSearchMain.this, home.class);
				startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_lis);

		// 底部菜单部分--more
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
		OnClickListener bottom_navigation_more_lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MallSearchMain.this, moreFun.class);
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_lis);

		// 定义mall_search_content11-82Lis
		mall_search_content11 = (TextView) findViewById(R.id.mall_search_content11);
		mall_search_content12 = (TextView) findViewById(R.id.mall_search_content12);
		mall_search_content21 = (TextView) findViewById(R.id.mall_search_content21);
		mall_search_content22 = (TextView) findViewById(R.id.mall_search_content22);
		mall_search_content31 = (TextView) findViewById(R.id.mall_search_content31);
		mall_search_content32 = (TextView) findViewById(R.id.mall_search_content32);
		mall_search_content41 = (TextView) findViewById(R.id.mall_search_content41);
		mall_search_content42 = (TextView) findViewById(R.id.mall_search_content42);
		
		mall_search_content51 = (TextView) findViewById(R.id.mall_search_content51);
		mall_search_content52 = (TextView) findViewById(R.id.mall_search_content52);

		mall_search_content61 = (TextView) findViewById(R.id.mall_search_content61);

		mall_search_content62 = (TextView) findViewById(R.id.mall_search_content62);
		
		mall_search_content71 = (TextView) findViewById(R.id.mall_search_content71);
		mall_search_content72 = (TextView) findViewById(R.id.mall_search_content72);
		
		mall_search_content81 = (TextView) findViewById(R.id.mall_search_content81);
		mall_search_content82 = (TextView) findViewById(R.id.mall_search_content82);
		
		
		// One listener serves all sixteen labels: it copies the tapped label's text into
		// home_search, then applies the search button's check and opens MallSearchProd with that
		// text; a blank label fails the check, so nothing starts and, unlike the search button, no
		// toast appears.
		OnClickListener mall_key_Lis = new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// These locals shadow the fields of the same names with fresh lookups of the same
				// views.
				TextView mall_search_content11 = (TextView) findViewById(R.id.mall_search_content11);
				TextView mall_search_content12 = (TextView) findViewById(R.id.mall_search_content12);
				TextView mall_search_content21 = (TextView) findViewById(R.id.mall_search_content21);
				TextView mall_search_content22 = (TextView) findViewById(R.id.mall_search_content22);
				TextView mall_search_content31 = (TextView) findViewById(R.id.mall_search_content31);
				TextView mall_search_content32 = (TextView) findViewById(R.id.mall_search_content32);
				TextView mall_search_content41 = (TextView) findViewById(R.id.mall_search_content41);
				TextView mall_search_content42 = (TextView) findViewById(R.id.mall_search_content42);
				
				TextView mall_search_content51 = (TextView) findViewById(R.id.mall_search_content51);
				TextView mall_search_content52 = (TextView) findViewById(R.id.mall_search_content52);

				TextView mall_search_content61 = (TextView) findViewById(R.id.mall_search_content61);

				TextView mall_search_content62 = (TextView) findViewById(R.id.mall_search_content62);
				
				TextView mall_search_content71 = (TextView) findViewById(R.id.mall_search_content71);
				TextView mall_search_content72 = (TextView) findViewById(R.id.mall_search_content72);
				
				TextView mall_search_content81 = (TextView) findViewById(R.id.mall_search_content81);
				TextView mall_search_content82 = (TextView) findViewById(R.id.mall_search_content82);

				
				// The first eight ids form an else-if chain and the rest are separate ifs; a view
				// has one id, so at most one branch runs either way.
				if (v.getId() == R.id.mall_search_content11){
					
					MallSearchMain.this.home_search.setText(mall_search_content11.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content12) {
					
					MallSearchMain.this.home_search.setText(mall_search_content12.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content21) {
					
					MallSearchMain.this.home_search.setText(mall_search_content21.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content22) {
					
					MallSearchMain.this.home_search.setText(mall_search_content22.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content31) {
					
					MallSearchMain.this.home_search.setText(mall_search_content31.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content32) {
					
					MallSearchMain.this.home_search.setText(mall_search_content32.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content41) {
					
					MallSearchMain.this.home_search.setText(mall_search_content41.getText().toString());
					
				}else if (v.getId() == R.id.mall_search_content42) {
					
					MallSearchMain.this.home_search.setText(mall_search_content42.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content51) {
					
					MallSearchMain.this.home_search.setText(mall_search_content51.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content52) {
					
					MallSearchMain.this.home_search.setText(mall_search_content52.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content61) {
					
					MallSearchMain.this.home_search.setText(mall_search_content61.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content62) {
					
					MallSearchMain.this.home_search.setText(mall_search_content62.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content71) {
					
					MallSearchMain.this.home_search.setText(mall_search_content71.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content72) {
					
					MallSearchMain.this.home_search.setText(mall_search_content72.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content81) {
					
					MallSearchMain.this.home_search.setText(mall_search_content81.getText().toString());
					
				}
				
				if (v.getId() == R.id.mall_search_content82) {
					
					MallSearchMain.this.home_search.setText(mall_search_content82.getText().toString());
					
				}
				
				// Read after the overwrite above, so the text sent is the tapped keyword rather
				// than anything typed earlier.
				EditText eSearchInfo = (EditText) findViewById(R.id.home_search_edit);
				if (eSearchInfo.getText() != null
						&& !eSearchInfo.getText().toString().equalsIgnoreCase("null")
						&& eSearchInfo.getText().toString().trim().length() != 0) {
					bundle.putString("searchInfo", eSearchInfo.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(MallSearchMain.this, MallSearchProd.class);
					startActivity(intent);
				}
			}
		};
		// All labels share the single listener instance and are told apart only by v.getId().
		mall_search_content11.setOnClickListener(mall_key_Lis);
		mall_search_content12.setOnClickListener(mall_key_Lis);
		mall_search_content21.setOnClickListener(mall_key_Lis);
		mall_search_content22.setOnClickListener(mall_key_Lis);
		mall_search_content31.setOnClickListener(mall_key_Lis);
		mall_search_content32.setOnClickListener(mall_key_Lis);
		mall_search_content41.setOnClickListener(mall_key_Lis);
		mall_search_content42.setOnClickListener(mall_key_Lis);

		mall_search_content51.setOnClickListener(mall_key_Lis);
		mall_search_content52.setOnClickListener(mall_key_Lis);
		
		mall_search_content61.setOnClickListener(mall_key_Lis);
		mall_search_content62.setOnClickListener(mall_key_Lis);
		
		mall_search_content71.setOnClickListener(mall_key_Lis);
		mall_search_content72.setOnClickListener(mall_key_Lis);
		
		mall_search_content81.setOnClickListener(mall_key_Lis);
		mall_search_content82.setOnClickListener(mall_key_Lis);
		
		// 如果采用的是客户自定义广告
		if("1".equals(PubVariable.isUsedCustomAd)){
			// 设置广告显示
			custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
			// The custom ad container is made visible here; the click listener below is a field
			// initializer, so it already exists when onCreate runs.
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);
			
			// 广告添加事件
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			
			// 加载图片
			LoadCustomAdImageTask loadCustomAdImageTask = new LoadCustomAdImageTask();
			// The image URL is fetched off the UI thread and set into custom_Image_Ad when the
			// task finishes.
			loadCustomAdImageTask.execute(PubVariable.customAdImg);
		}else{
			// 设置广告显示
			LinearLayout adlayout = (LinearLayout)findViewById(R.id.adLayout);
			adlayout.setVisibility(View.VISIBLE);
			
			if (adlayout != null) {
				// The channel is set before the layout is built with PubVariable.ADViewKey;
				// registering this activity as the interface routes banner events to onClickAd and
				// onDisplayAd.
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);	

				// 广告添加事件
				adViewLayout.setAdViewInterface(this);								
				adlayout.addView(adViewLayout);
				adlayout.invalidate();
			}
		}
	}

	@Override
	public void onClickAd() {
	    // Ad callbacks only log under the AdViewSample tag and change no state.
	    Log.i("AdViewSample" , "onClickAd");

	}

	@Override
	public void onDisplayAd() {
	    Log.i("AdViewSample" , "onDisplayAd");    

	}

	/**
	 * 设置搜索场景列表
	 */
	private void setTaoSearchLay(Map retMap) {
		// Starting from an empty list means a null map leaves every label untouched; the cast
		// relies on parseXML storing an ArrayList under "mallLists".
		List<MSS_MallSearch_PO> mallLists = new ArrayList<MSS_MallSearch_PO>();
		if (retMap != null) {
			mallLists = (ArrayList<MSS_MallSearch_PO>) retMap.get("mallLists");
		}
		if (retMap != null && mallLists != null) {
			mall_search_content11 = (TextView) findViewById(R.id.mall_search_content11);
			mall_search_content12 = (TextView) findViewById(R.id.mall_search_content12);
			mall_search_content21 = (TextView) findViewById(R.id.mall_search_content21);
			mall_search_content22 = (TextView) findViewById(R.id.mall_search_content22);
			mall_search_content31 = (TextView) findViewById(R.id.mall_search_content31);
			mall_search_content32 = (TextView) findViewById(R.id.mall_search_content32);
			mall_search_content41 = (TextView) findViewById(R.id.mall_search_content41);
			mall_search_content42 = (TextView) findViewById(R.id.mall_search_content42);

			mall_search_content51 = (TextView) findViewById(R.id.mall_search_content51);
			mall_search_content52 = (TextView) findViewById(R.id.mall_search_content52);

			mall_search_content61 = (TextView) findViewById(R.id.mall_search_content61);
			mall_search_content62 = (TextView) findViewById(R.id.mall_search_content62);

			mall_search_content71 = (TextView) findViewById(R.id.mall_search_content71);
			mall_search_content72 = (TextView) findViewById(R.id.mall_search_content72);
			
			mall_search_content81 = (TextView) findViewById(R.id.mall_search_content81);
			mall_search_content82 = (TextView) findViewById(R.id.mall_search_content82);	

			// 不足16个关键字时，其余位置留空
			while (mallLists.size() < 16) {
				mallLists.add(new MSS_MallSearch_PO());
			}
			mall_search_content11.setText(mallLists.get(0).getKeyword());
			mall_search_content12.setText(mallLists.get(1).getKeyword());
			mall_search_content21.setText(mallLists.get(2).getKeyword());
			mall_search_content22.setText(mallLists.get(3).getKeyword());
			mall_search_content31.setText(mallLists.get(4).getKeyword());
			mall_search_content32.setText(mallLists.get(5).getKeyword());
			mall_search_content41.setText(mallLists.get(6).getKeyword());
			mall_search_content42.setText(mallLists.get(7).getKeyword());
			mall_search_content51.setText(mallLists.get(8).getKeyword());
			mall_search_content52.setText(mallLists.get(9).getKeyword());
			mall_search_content61.setText(mallLists.get(10).getKeyword());
			mall_search_content62.setText(mallLists.get(11).getKeyword());
			mall_search_content71.setText(mallLists.get(12).getKeyword());
			mall_search_content72.setText(mallLists.get(13).getKeyword());
			mall_search_content81.setText(mallLists.get(14).getKeyword());
			mall_search_content82.setText(mallLists.get(15).getKeyword());
		}
	}

	/**
	 * 连接rest服务器，获取商城搜索关键字
	 */
	private Map getTaoSearchLayContent() {
		// Called from doInBackground, so the blocking post runs off the UI thread; an empty reply
		// leaves retMap null, which onPostExecute treats as failure.
		Map retMap = null;
		String result = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		// The server receives the current city id and language from PubVariable as form pairs.
		param.add(new BasicNameValuePair("mycityid", PubVariable.city));
		param.add(new BasicNameValuePair("language", PubVariable.LANGUAGE));
				
		HttpPostUtil httppost = new HttpPostUtil();
		result = httppost.getPostResult("rest/mallSearchResource?method=put",
				param, getApplicationContext());

		// 解析取得的结果
		if (!"".equals(result)) {
			retMap = parseXML(result);
		}
		return retMap;
	}

	
	/**
	 * 解析商城搜索关键字XML
	 * 
	 * @param strXML
	 *            XML String
	 * @return 以"mallLists"为键存放关键字列表的Map
	 */
	public Map parseXML(String strXML) {
		// The list is put into the map only after the whole document is parsed; if the parser
		// throws, the catch skips the put, the map stays empty, and the caller sees no "mallLists"
		// and shows the failure tip.
		Map retMap = new HashMap();
		List<MSS_MallSearch_PO> mallLists = new ArrayList<MSS_MallSearch_PO>();
		try {
			// 返回XmlPullParser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// 输入数据
			parser.setInput(new StringReader(strXML));

			// 解析XML，判断根结点是否是：mallSearchInfo
			int eventType = parser.getEventType();
			// Three nested loops: the outer skips to a mallSearchInfo start tag, the middle walks
			// until its end tag, and the inner collects children of each mall; elements outside
			// mallSearchInfo are ignored.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals("mallSearchInfo")) {
					// 当前TAG
					eventType = parser.getEventType();
					while (!(eventType == XmlPullParser.END_TAG && parser
							.getName().equals("mallSearchInfo"))) {

						if (eventType == XmlPullParser.START_TAG
								&& parser.getName().equals("mall")) {
							// Every mall start tag yields one entry, even one with no keyword,
							// factory or seq child, in which case the entry keeps its default
							// values.
							MSS_MallSearch_PO mss_MallSearch_PO = new MSS_MallSearch_PO();

							// 当前TAG
							eventType = parser.getEventType();
							while (!(eventType == XmlPullParser.END_TAG && parser
									.getName().equals("mall"))) {
								if (eventType == XmlPullParser.START_TAG) {

									// Each recognised child contributes the value of its first
									// attribute, not its text content; a child with another name
									// is passed over.
									if (parser.getName().equals("keyword")) {
										mss_MallSearch_PO.setKeyword(parser
												.getAttributeValue(0));
									}
									if (parser.getName().equals("factory")) {
										mss_MallSearch_PO.setFactory(parser
												.getAttributeValue(0));
									}
									if (parser.getName().equals("seq")) {
										// A non-numeric seq throws NumberFormatException, which
										// this method does not catch; it reaches doInBackground's
										// catch, so the whole load is reported as failed.
										mss_MallSearch_PO.setSeq(Long
												.parseLong(parser
														.getAttributeValue(0)));
									}

								}
								// 下一个TAG
								eventType = parser.next();
							}
							// 将搜索关键字信息放入List
							mallLists.add(mss_MallSearch_PO);
						}
						// 下一个TAG
						eventType = parser.next();
					}
				}
				// 下一个TAG
				eventType = parser.next();
			}
			retMap.put("mallLists", mallLists);
		} catch (XmlPullParserException xmlEx) {
			Log.d(this.getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(this.getClass().toString(), ioEx.getMessage());
		}
		return retMap;
	}

	/**
	 * 任务类实现异步处理
	 */
	class GetItemsTask<T> extends AsyncTask<String, Void, Map> {

		/**
		 * Any exception from networking or parsing is printed and turned into a null result
		 * instead of crashing the task.
		 */
		protected Map doInBackground(String... params) {
			Map retMap = null;
			try {
				retMap = getTaoSearchLayContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retMap;
		}

		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			// A null map and a map lacking the key both produce the generic tip, and the labels
			// keep their layout defaults.
			if (result == null || result.get("mallLists") == null) {
				InfoTip.showTip(MallSearchMain.this);
			} else {
				// 设置显示
				setTaoSearchLay(result);
			}
				
			// Sent on both paths so the loading spinner is always dismissed once the task ends.
			handler.sendEmptyMessage(0);
		}
	}
	
	
	/**
	 * Creation of Option Menu
	 */
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates options_menu; every entry is handled in onOptionsItemSelected below.
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
    /**
	 * Listener of  Option Menu
	 */
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Home, scan and more start their activities directly; help passes CommInfoUtil's help URL
    	// as the "url" extra to HelpActivity; exit asks for confirmation first.
    	switch (item.getItemId()) {
		case R.id.menu_home:
			Intent home_intent = new Intent();
			
			home_intent.setClass(MallSearchMain.this, home.class);
			startActivity(home_intent);
			break;
		case R.id.menu_scan:
			Intent scan_intent = new Intent();
			
			scan_intent.setClass(MallSearchMain.this, ScanPage.class);
			startActivity(scan_intent);
			break;
		case R.id.menu_more:
			Intent more_intent = new Intent();
			
			more_intent.setClass(MallSearchMain.this, moreFun.class);
			startActivity(more_intent);
			break;		
		case R.id.menu_help:			
			Intent help_intent = new Intent();
			
			help_intent.putExtra("url", CommInfoUtil.getHelpUrl());
			help_intent.setClass(MallSearchMain.this,
					HelpActivity.class);
			startActivity(help_intent);
			break;
		case R.id.menu_exit:
			// 弹出确认Dialog --- 退出确认
			exitSureDialog();
			break;
		default:
			break;
		}

        return false;
    }
    
    protected void exitSureDialog() {
		// Confirming does not finish this activity itself; it starts StartPage with
		// FLAG_ACTIVITY_CLEAR_TOP and isexit set to yes, which closes activities above an existing
		// StartPage in the task and hands it that flag.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
		builder.setTitle(R.string.EXIT_DIALOG_TITLE);
		builder.setIcon(R.drawable.default_img_small);

		// 退出
		builder.setPositiveButton(R.string.EXIT_DIALOG_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 关闭Dialog
						dialog.dismiss();
						Intent exit_intent;
						exit_intent = new Intent();
						exit_intent.setClass(MallSearchMain.this, StartPage.class);
						exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						Bundle mBundle = new Bundle();  
						mBundle.putString("isexit", "yes");  
						exit_intent.putExtras(mBundle); 
						startActivity(exit_intent);
					}
				});
		// 取消
		builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 关闭Dialog
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
    
	// 展示处理 
	private void showProgressDialog(){
		// Each call builds a new dialog and overwrites the field, so handler and downFailed only
		// ever dismiss the most recent one; being cancelable, back closes it without stopping the
		// running work.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(R.string.pro_dialog_title);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setIcon(R.drawable.default_img_small);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * Created as a field initializer on the UI thread, so it is bound to the main looper; any
	 * message it receives dismisses the current progressDialog, and only message 0 is sent.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		};
	};
	
	
	// 广告监听
  	OnClickListener custom_Ad_Lis = new OnClickListener(){
  		// Tapping the custom ad downloads the package at PubVariable.customAdApp and then offers
  		// it for install.
  		public void onClick(View v) {
  			downFile(PubVariable.customAdApp);
  		}
  	};
  		
  	/**
  	 * 加载广告
  	 *
  	 */
  	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Only the first argument is used; onCreate passes PubVariable.customAdImg.
			String url = params[0];
	        			
	        return NetBMPUtil.getBitmapByUrl(url);	        
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
	
			// onPostExecute runs on the UI thread, so setting the image on the view is allowed
			// here.
			custom_Image_Ad.setImageBitmap(result);
			
		}
  		
  	}
  
  	/**
  	 * 下载
  	 * @param url
  	 */
  	void downFile(final String url) {
  		// The spinner is shown on the calling UI thread, then a plain Thread does the blocking
  		// GET; results return through down or downFailed, which post to handler so UI work happens
  		// on the main thread.
  		showProgressDialog();
  		new Thread() {
  			public void run() {
				// A new client is made for each download and its connection manager is shut down
				// in the finally block on every path.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// A non-200 status becomes an IOException so it shares the downFailed path; a
					// 404, for example, ends in downFailed.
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
						// Marks the file readable by every user, so the installer, running under
						// another user id, can open it through a file URI.
						file.setReadable(true, false);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Writes exactly the ch bytes returned by each read, so a short final
						// chunk is not padded out to 1024 bytes.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;

						}

					}
					// Flushed and closed before down runs, so the file is complete when the
					// installer opens it; the close in finally is then a second, harmless close.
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
					client.getConnectionManager().shutdown();
				}

			}
		}.start();

	}
  
  	/**
  	 * Called on the worker thread; the post moves the work to the main thread, where message 0
  	 * dismisses the spinner and update launches the installer.
  	 */
  	void down() {
  		handler.post(new Runnable() {
  			public void run() {
       
  				handler.sendEmptyMessage(0);
  				update();

  			}
  		});
  	}

  	/**
  	 * 下载失败：撤销对话框并提示
  	 */
  	void downFailed() {
  		// Dismisses the dialog directly rather than through message 0, with the same effect, then
  		// shows InfoTip's generic tip.
  		handler.post(new Runnable() {
  			public void run() {
  				progressDialog.dismiss();
  				InfoTip.showTip(MallSearchMain.this);
  			}
  		});
  	}

  	/**
  	 * 安装
  	 */
  	void update() {
  		// Opens the file downloadFile wrote under getFilesDir with ACTION_VIEW and the
  		// package-archive MIME type, so the system installer handles it.
  		Intent intent = new Intent(Intent.ACTION_VIEW);
  		intent.setDataAndType(
  				Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
  						"application/vnd.android.package-archive");
  		startActivity(intent);
  	}

}
