/*
 * Shows a price comparison for one scanned product. It takes a barcode, product name and base
 * price from the launching intent, loads the product's details and the stores selling it, and lets
 * the user open store, mall, web-search and detail screens. When a barcode is present,
 * GetItemsTask posts it to the app server, parses the reply with parseXML, falls back to a GS1
 * lookup when no product name comes back, and hands the resulting map to prodMarketShow on the
 * main thread. prodMarketShow fills the header and calls setMarketList, which builds the list rows
 * and starts GetTaoProdTask to append mall offers and GetImageTask to swap placeholder images for
 * downloaded ones. These tasks and the click listeners share prodMarketMap, listItem and
 * mallProdLists, so row positions in listItem and in the map's market list must stay aligned; any
 * message to handler closes the progress dialog, which also covers the custom ad app download.
 */
package com.renrara.compare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.renrara.mall.MSS_MallProduct_PO;
import com.renrara.mall.MallProdDetail;
import com.renrara.mall.MallSearchProd;
import com.renrara.module.compare.MSS_Market;
import com.renrara.module.compare.MSS_Product;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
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
 * Implements AdViewInterface so the ad layout created in onCreate can report clicks and displays
 * back to this activity.
 */
public final class MarketCompare extends Activity implements AdViewInterface  {
	/**
	 * Holds the current result under two keys: "mss_Product" (the product, possibly null) and
	 * "marketLists" (MSS_Market entries, one per list row). The item click listener reads a row's
	 * market by position from that list, so every row added to listItem must also be appended
	 * there in the same order.
	 */
	private Map  prodMarketMap = new HashMap();
	/**
	 * Keyword for the mall search in GetTaoProdTask. It is set to the passed product name or, in
	 * prodMarketShow, to the loaded product's name, and that must happen before setMarketList
	 * starts the task.
	 */
	private String searchInfo ="";
	/**
	 * Backing data for the list adapter; each row is a map with keys MarketImage_Url, MarketImage
	 * (a Bitmap), MarketName and MarketPrice.
	 */
	List<HashMap<String, Object>> listItem;

	private ProgressDialog progressDialog;
	private Context mContext;

	private TextView title_view;

	TextView baseprice;

	TextView prodname;

	TextView standard;

	/**
	 * Product shown in the header. parseXML and GetItemsTask replace it, and the header click
	 * listener only acts while it is non-null.
	 */
	MSS_Product mss_Product = null;

	TextView home_search_edit;

	/**
	 * Mall products returned by GetTaoProdTask; a mall row's marketDes holds its index in this
	 * list.
	 */
	List mallProdLists;

	/**
	 * Created as a field on the main thread, so its messages and posted runnables run there. Any
	 * message, whatever its what value, closes the dialog currently stored in progressDialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = MarketCompare.this;

		// Expects the extras dmcode (barcode), BasePrice and ProdName.
		Bundle bundle = getIntent().getExtras();
		String strCode = bundle.getString("dmcode");
		String	basePrice = bundle.getString("BasePrice");
		String prodName = bundle.getString("ProdName");

		// The custom title feature has to be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.marketcompare);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		 // 实例化自定义Title View
        title_view = (TextView) findViewById(R.id.title_view_id);
        // 设置Title名
        title_view.setText(R.string.title_PriceCompare);
		// The dialog stays up until GetItemsTask finishes or, when there is no barcode, until the
		// message sent a few lines below.
		showProgressDialog();

		prodname = (TextView) findViewById(R.id.product_name);
		standard =  (TextView) findViewById(R.id.product_style);
		baseprice =	(TextView) findViewById(R.id.price);


		//如果code有值在显示商品信息
		if(null == strCode ||"null".equalsIgnoreCase(strCode) || strCode.length()<=0){
			// 搜索框显示商品名
			 home_search_edit = (TextView) findViewById(R.id.home_search_edit);
			 // Without a usable barcode (null, the text "null" in any letter case, or empty)
			 // nothing is fetched: the passed name fills the search box and header, and the passed
			 // price is formatted by FormatUtil.getPrice.
			 home_search_edit.setText(prodName);
			 // 显示商品名
			 prodname.setText(prodName);
			 baseprice.setText(FormatUtil.getPrice(basePrice));
			 // Nothing loads in the foreground on this path, so the dialog is closed at once.
			 handler.sendEmptyMessage(0);

			 // Builds the same two-key map GetItemsTask returns, with no product and an empty
			 // market list. prodMarketShow then skips the header, and the list shows only mall
			 // offers found for the passed name, because searchInfo is set first.
			 prodMarketMap = new HashMap();
			 searchInfo = prodName;
			 MSS_Product mss_Product = null;
			 List marketLists = new ArrayList();

			 prodMarketMap.put("mss_Product", mss_Product);
			 prodMarketMap.put("marketLists", marketLists);
			 prodMarketShow(prodMarketMap);
		}else{
			// The fetch runs off the main thread; the header and list are filled later in
			// onPostExecute.
			new GetItemsTask<String>().execute(strCode);
		}

		ListView marketListView = (ListView) findViewById(R.id.barcode_market_list);



		// Maps the clicked row to its MSS_Market by position in prodMarketMap's market list. Rows
		// with sid "777" were added by GetTaoProdTask and open the mall product detail. Every
		// other row opens StoreBranch with the store, city and product fields.
		OnItemClickListener listener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List marketLists = new ArrayList();
				MSS_Market mss_Market = new MSS_Market();
				MSS_Product mss_Product = new MSS_Product();
				marketLists = (List)prodMarketMap.get("marketLists");
				mss_Market = (MSS_Market)marketLists.get(position);
				if(mss_Market.getSid().equals("777")){
					MSS_MallProduct_PO mss_MallProduct_PO = new MSS_MallProduct_PO();
					// A mall row's marketDes is the string index into mallProdLists set in
					// GetTaoProdTask; for example, "1" selects the second mall product.
					mss_MallProduct_PO = (MSS_MallProduct_PO)mallProdLists.get(Integer.parseInt(mss_Market.getMarketDes()));

					Intent intent = new Intent();
					intent.setClass(MarketCompare.this,MallProdDetail.class);

					Bundle bundle=new Bundle();
					bundle.putString("prodName", mss_MallProduct_PO.getProdName());
					bundle.putString("prodPic", mss_MallProduct_PO.getProdPic());
					bundle.putString("prodUrl", mss_MallProduct_PO.getProdUrl());
					bundle.putString("prodPrice", mss_MallProduct_PO.getProdPrice());
					bundle.putString("transPirce", mss_MallProduct_PO.getTransPirce());
					bundle.putString("prodArea", mss_MallProduct_PO.getProdArea());
					bundle.putString("latelySell", mss_MallProduct_PO.getLatelySell());
					bundle.putString("storeName", mss_MallProduct_PO.getStoreName());

					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					// Store rows read the product from the map, so prodname, standard and factory
					// come from the loaded product.
					mss_Product = (MSS_Product)prodMarketMap.get("mss_Product");
					Intent intent = new Intent();
					intent.setClass(MarketCompare.this,StoreBranch.class);

					Bundle bundle=new Bundle();
					bundle.putString("code", mss_Market.getCode());
					bundle.putString("marketImage", mss_Market.getMarketImage());
					bundle.putString("marketName", mss_Market.getMarketName());
					bundle.putString("marketPrice", mss_Market.getMarketPrice());
					bundle.putString("sid", mss_Market.getSid());
					// The city comes from the shared PubVariable.city, the same value sent as
					// mycityid in the server requests.
					bundle.putString("cityid", PubVariable.city);
					bundle.putString("prodname", mss_Product.getProdname());
					bundle.putString("standard", mss_Product.getStandard());
					bundle.putString("factory", mss_Product.getFactory());


					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		marketListView.setOnItemClickListener(listener);

		//条形码的商品基本信息区域设定Listener
		l_product = (LinearLayout) findViewById(R.id.l_product);
		// Builds one comma-separated summary of the product and opens ProductDetail with it and
		// the barcode. Any field whose value is null or the literal text "null" is left out, so a
		// product with only a barcode yields just "Barcode:" followed by the code.
		OnClickListener l_product_Lis = new OnClickListener() {
			public void onClick(View v) {
				StringBuffer strBufProdInfo = new StringBuffer("");
				Intent intent = new Intent();

				Bundle bundle=new Bundle();
				// Reads the field rather than a local, so it only acts after parseXML or
				// GetItemsTask has set the product.
				if(MarketCompare.this.mss_Product != null){
					String strFactory = "";
					String strCd = "";
					if(mss_Product.getProdname() != null && !"null".equals(mss_Product.getProdname())){
						// A 13-character barcode starting with 978, such as 978 followed by ten
						// digits, is treated as a book: the factory and origin values are then
						// labelled with the author and press titles instead.
						if(mss_Product.getBarcode().trim().length() == 13 && mss_Product.getBarcode().substring(0,3).equals("978")){// 图书
							strFactory = getResources().getString(R.string.title_author);
							strCd = getResources().getString(R.string.title_press);
						}else{
							strFactory = getResources().getString(R.string.title_factory);
							strCd = getResources().getString(R.string.title_cd);
						}
					}else{
						strFactory = getResources().getString(R.string.title_factory);
						strCd = getResources().getString(R.string.title_cd);
					}
					//商品条码
					strBufProdInfo.append("Barcode:" + mss_Product.getBarcode());
					//商品名称
					if(mss_Product.getProdname() != null && !"null".equals(mss_Product.getProdname())){
						strBufProdInfo.append(",").
						append(getResources().
										getString(R.string.lable_prod_prodname_title)
										+mss_Product.getProdname());
					}
					//品牌
					if(mss_Product.getBrand() != null && !"null".equals(mss_Product.getBrand())){
						strBufProdInfo.append(",").
						append(getResources().
								getString(R.string.lable_prod_brand_title)
								+mss_Product.getBrand());
					}
					//制式/规格
					if(mss_Product.getStandard() != null && !"null".equals(mss_Product.getStandard())){
						strBufProdInfo.append(",").
						append(getResources().
								getString(R.string.lable_prod_standard_title)
								+mss_Product.getStandard());
					}

					//贸易项目宽
					if(mss_Product.getWidth() != null && !"null".equals(mss_Product.getWidth())){
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_width_title)
									+mss_Product.getWidth());
					}

					//贸易项目高
					if(mss_Product.getHeight() != null && !"null".equals(mss_Product.getHeight())){
						strBufProdInfo.append(",").
								append(getResources().
										getString(R.string.lable_prod_height_title)
										+mss_Product.getHeight());
					}

					//贸易项目深
					if(mss_Product.getDeep() != null && !"null".equals(mss_Product.getDeep())){
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_deep_title)
									+mss_Product.getDeep());
					}

					//包装材质
					if(mss_Product.getPackagemate() != null && !"null".equals(mss_Product.getPackagemate())){
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_packagemate_title)
									+ mss_Product.getPackagemate());
					}

					//厂商
					if(mss_Product.getFactory() != null && !"null".equals(mss_Product.getFactory())){
						strBufProdInfo.append(",").
							append(strFactory
									+ mss_Product.getFactory());
					}

					//厂商地址
					if(mss_Product.getFactory_address() != null && !"null".equals(mss_Product.getFactory_address())){
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_factory_address_title)
									+ mss_Product.getFactory_address());
					}

					//产地
					if(mss_Product.getCd() != null && !"null".equals(mss_Product.getCd())){
						strBufProdInfo.append(",").
							append(strCd
									+ mss_Product.getCd());
					}

					//ISBN
					if(mss_Product.getIsbn() != null && !"null".equals(mss_Product.getIsbn())){
						strBufProdInfo.append(",").
							append("ISBN:" + mss_Product.getIsbn());
					}

					//生产日期
					if(mss_Product.getProduce_date() != null && !"null".equals(mss_Product.getProduce_date())){
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_produce_date_title)
									+ mss_Product.getProduce_date());
					}

					//商品描述
					if(mss_Product.getDescription() != null && !"null".equals(mss_Product.getDescription()) && mss_Product.getDescription().length() >0 ){
						// Unlike the other fields, the description must also be non-empty to be
						// included.
						strBufProdInfo.append(",").
							append(getResources().
									getString(R.string.lable_prod_description_title)
									+ mss_Product.getDescription());
					}

					// The summary and the barcode are the only extras ProductDetail receives.
					bundle.putString("prod_info", strBufProdInfo.toString());
					bundle.putString("dmcode", mss_Product.getBarcode());

					intent.putExtras(bundle);
					intent.setClass(MarketCompare.this,ProductDetail.class);
					startActivity(intent);
				}
			}
		};
		l_product.setOnClickListener(l_product_Lis);

		//下排的天猫超商在淘宝网购买链接设定
		ImageView mall_link = (ImageView) findViewById(R.id.mall_link);
		//下排的天猫超商在淘宝网购买链接设定
		final TextView mall_desc = (TextView) findViewById(R.id.mall_desc);
		// Picks the mall search term in order of preference: the name shown in the header, then
		// the product's factory when FormatUtil.RidNull gives a non-empty value, then the barcode.
		OnClickListener mall_link_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				Bundle bundle=new Bundle();
				MSS_Product mss_Product = new MSS_Product();
				mss_Product = (MSS_Product)prodMarketMap.get("mss_Product");
				String taoSearchInfo;
				if(prodname.getText().length() >0 ){
					taoSearchInfo = (String)prodname.getText();
				}else if(FormatUtil.RidNull(mss_Product.getFactory()).length() > 0 ){
					taoSearchInfo = mss_Product.getFactory();
				}else{
					taoSearchInfo = mss_Product.getBarcode();
				}

				bundle.putString("searchInfo", taoSearchInfo);
				intent.putExtras(bundle);
				intent.setClass(MarketCompare.this,MallSearchProd.class);
				startActivity(intent);
			}
		};
		// The mall image and its caption share one listener, so both start the same search.
		mall_link.setOnClickListener(mall_link_Lis);
		mall_desc.setOnClickListener(mall_link_Lis);

		//下排的商城搜索按钮设定
		ImageButton button_s_mk_normal = (ImageButton) findViewById(R.id.button_s_mk_normal);
		// Searches the mall with whatever text is in the search box at click time, which may
		// differ from the loaded product name if the user edited it.
		OnClickListener s_mk_normal_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				Bundle bundle=new Bundle();
				EditText eSearchInfo=(EditText)findViewById(R.id.home_search_edit);
				String searchInfo = eSearchInfo.getText().toString();
				bundle.putString("searchInfo", searchInfo);
				intent.putExtras(bundle);
				intent.setClass(MarketCompare.this,MallSearchProd.class);
				startActivity(intent);
			}
		};
		button_s_mk_normal.setOnClickListener(s_mk_normal_Lis);

		//下排的google网页搜索设定
		ImageButton button_s_google_normal = (ImageButton) findViewById(R.id.button_s_google_normal);
		button_s_google_normal.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {


				EditText eSearchInfo=(EditText)findViewById(R.id.home_search_edit);
				String searchInfo = eSearchInfo.getText().toString();
				// Encodes the search box text as UTF-8 for the query string; if encoding throws,
				// the raw text is used unchanged.
				try {
					searchInfo = URLEncoder.encode(searchInfo, "utf-8");
				} catch (Exception e) {
				}

				Uri uri = Uri.parse("http://www.google.com.hk/m/search?q=" + searchInfo);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		//底部导航栏的触摸触发事件设定
		//扫描
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);

		// Each bottom navigation item starts its screen without passing any extras.
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				intent.setClass(MarketCompare.this,ScanPage.class);
				startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);

		//主页
		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);

		OnClickListener bottom_navigation_home_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MarketCompare.this, home.class);
				startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);

		//更多
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);

		OnClickListener bottom_navigation_more_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MarketCompare.this, moreFun.class);
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);

		// Chooses between the custom ad and the ad library. The value "1" shows the custom_Ad
		// layout, loads its image in the background and makes a click download the app at
		// PubVariable.customAdApp. Any other value adds an AdViewLayout keyed by
		// PubVariable.ADViewKey to adLayout.
		if("1".equals(PubVariable.isUsedCustomAd)){
			custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView) findViewById(R.id.custom_Image_Ad);
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			String bitmapUrl = PubVariable.customAdImg;
			new LoadCustomAdImageTask().execute(bitmapUrl);
		}else{
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

			layout.setVisibility(View.VISIBLE);
			if(layout != null){
				// 转播渠道id
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);

				AdViewLayout adViewLayout = new AdViewLayout(this,PubVariable.ADViewKey);
				// Registers this activity to receive the onClickAd and onDisplayAd callbacks.
				adViewLayout.setAdViewInterface(this);
				layout.addView(adViewLayout);
				layout.invalidate();
			}
		}
	}

	LinearLayout l_product;

	/**
	 * Ad callback required by AdViewInterface; it only logs.
	 */
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");

	}

	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");

	}


	/**
	 * Parses the product reply with a pull parser. Inside prodBaseInfo, each known child element
	 * sets the matching product field from its first attribute, so <prodname value="X"/> sets the
	 * name to X whatever the attribute is called. Each market element becomes one MSS_Market. The
	 * method also replaces the mss_Product field at the start. On a parse or IO error the map
	 * comes back empty, so both keys read as null.
	 */
	public Map parseXML(String strXML) {
		Map  retMap = new HashMap();
		List  marketLists = new ArrayList();
		MSS_Market mss_Market;
		mss_Product  = new MSS_Product();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(strXML));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals("prodBaseInfo")) {
					// The inner loop starts on the prodBaseInfo start tag itself and advances
					// until the matching end tag, leaving the outer next() to step past that end
					// tag.
					eventType = parser.getEventType();
					while (!(eventType == XmlPullParser.END_TAG && parser
							.getName().equals("prodBaseInfo"))) {

						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("barcode")) {
								mss_Product.setBarcode(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("baseprice")) {
								mss_Product.setBaseprice(parser
										.getAttributeValue(0));
							}

							if (parser.getName().equals("prodname")) {
								mss_Product.setProdname(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("factory")) {
								mss_Product.setFactory(parser.getAttributeValue(0));
							}

							if (parser.getName().equals("factory_address")) {
								mss_Product.setFactory_address(parser.getAttributeValue(0));
							}
							if (parser.getName().equals("standard")) {
								mss_Product.setStandard(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("brand")) {
								mss_Product.setBrand(parser
										.getAttributeValue(0));
							}

							if (parser.getName().equals("width")) {
								mss_Product.setWidth(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("height")) {
								mss_Product.setHeight(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("deep")) {
								mss_Product.setDeep(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("packagemate")) {
								mss_Product.setPackagemate(parser.getAttributeValue(0));
							}

							if (parser.getName().equals("cd")) {
								mss_Product.setCd(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("description")) {
								mss_Product.setDescription(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("isbn")) {
								mss_Product.setIsbn(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("produce_date")) {
								mss_Product.setProduce_date(parser
										.getAttributeValue(0));
							}
						}
						eventType = parser.next();
					}
				}

				// Checked in the same pass after the product block. When that block has just
				// ended, the current event is its end tag, so this test fails and the outer next()
				// moves on.
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals("market")) {
					mss_Market = new MSS_Market();

					eventType = parser.getEventType();
					while (!(eventType == XmlPullParser.END_TAG && parser
							.getName().equals("market"))) {
						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("sid")) {
								mss_Market.setSid(parser.getAttributeValue(0));
							}
							if (parser.getName().equals("code")) {
								mss_Market.setCode(parser.getAttributeValue(0));
							}
							if (parser.getName().equals("marketPrice")) {
								mss_Market.setMarketPrice(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("marketImage")) {
								mss_Market.setMarketImage(parser
										.getAttributeValue(0));
							}
							if (parser.getName().equals("marketName")) {
								mss_Market.setMarketName(parser
										.getAttributeValue(0));
							}
						}
						eventType = parser.next();
					}
					// Markets are appended in document order, which becomes the row order in the
					// list.
					marketLists.add(mss_Market);
				}
				eventType = parser.next();
			}
			// Both keys are set only when parsing finishes without an exception.
			retMap.put("mss_Product", mss_Product);
			retMap.put("marketLists", marketLists);

		} catch (XmlPullParserException xmlEx) {
			Log.d(getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(getClass().toString(), ioEx.getMessage());
		}
		return retMap;
	}

	/**
	 * Fills the header from the product when there is one (name, standard, formatted base price
	 * and the search box) and makes the product name the mall search keyword. The market list is
	 * rebuilt even when the product is null.
	 */
	public void prodMarketShow(Map prodMarkMap) {
		MSS_Product mss_Product = new MSS_Product();
		List  marketLists = new ArrayList();
		mss_Product = (MSS_Product)prodMarkMap.get("mss_Product");
		marketLists = (List)prodMarkMap.get("marketLists");
		if (mss_Product != null) {
			// Must run before setMarketList, which starts the mall search with this value.
			searchInfo = mss_Product.getProdname();
			// 显示商品名
			prodname.setText(mss_Product.getProdname());
			 // 显示商品规格
			standard.setText(mss_Product.getStandard());

			// 显示商品价格
			baseprice.setText(FormatUtil.getPrice(mss_Product.getBaseprice()));

			 // 搜索框显示商品名
			 home_search_edit = (TextView) findViewById(R.id.home_search_edit);
			 home_search_edit.setText(mss_Product.getProdname());

		}
		setMarketList(marketLists);

	}
	/**
	 * Rebuilds the list from the given markets. Each row starts with the local default image and
	 * keeps the store image path for a later download; a null list gives an adapter with no store
	 * rows. After setting the adapter it starts the mall search and the image download, both
	 * working on the same adapter.
	 */
	private void setMarketList(List marketLists) {

		// 实现列表的显示
		ListView list = (ListView) findViewById(R.id.barcode_market_list);


		// The synchronized wrapper puts each add and get behind one lock, since GetImageTask reads
		// rows on a worker thread while GetTaoProdTask appends rows on the main thread.
		listItem = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

		for (int i = 0; marketLists != null && i < marketLists.size(); i++) {
			MSS_Market mss_Market = new MSS_Market();
			mss_Market = (MSS_Market) marketLists.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MarketImage_Url", mss_Market.getMarketImage());
			// Placeholder that GetImageTask later replaces.
			map.put("MarketImage", BitmapFactory.decodeResource(this.getResources(), R.drawable.default_img_small));
			map.put("MarketName", mss_Market.getMarketName());
			map.put("MarketPrice", mss_Market.getMarketPrice());

			listItem.add(map);

		}
		// 添加并且显示
		ListAdapter listAdapter = new ListAdapter(this, listItem);
		list.setAdapter(listAdapter);

		// 添加淘宝超商信息
		new GetTaoProdTask(this, listAdapter).execute(this.searchInfo);

		 // 下载图片
		new GetImageTask(this, listAdapter).execute();

	}

	/**
	 * Opens a connection to the URL, decodes the body into a Bitmap and closes both streams. It
	 * returns null if the connection or read throws IOException, and decodeStream can also return
	 * null for data it cannot decode.
	 */
	public static Bitmap downloadBitmap(URL bitmapUrl) {
		InputStream is = null;
		BufferedInputStream bis = null;
		Bitmap bm = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) bitmapUrl
					.openConnection();

			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);

			bm = BitmapFactory.decodeStream(bis);

		} catch (IOException e) {
			Log.e("BitmapUtil",e.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e("BitmapUtil", e.getMessage());
			}
		}

		return bm;
	}
	/**
	 * Fetches mall offers for searchInfo and appends them after the store rows. It reads the
	 * field, so the value passed to execute is not used.
	 */
	class GetTaoProdTask extends AsyncTask<String, Void, List> {
		private ListAdapter listadapter = null;
		ProgressBar pbar;
		public GetTaoProdTask(Context context, ListAdapter listadapter) {
			this.listadapter = listadapter;
			// The progress bar stays visible until the offers have been appended in onPostExecute.
			pbar=(ProgressBar)findViewById(R.id.pbar);
		}

		protected List doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Asks for the first page of four items for the keyword, language and city.
			param.add(new BasicNameValuePair("keyword",searchInfo));
			param.add(new BasicNameValuePair("language",PubVariable.LANGUAGE));
			param.add(new BasicNameValuePair("pageNo",String.valueOf(1)));
			param.add(new BasicNameValuePair("pageSize",String.valueOf(4)));
			param.add(new BasicNameValuePair("mycityid",PubVariable.city));
			param.add(new BasicNameValuePair("times",String.valueOf(1)));
			String result = new HttpPostUtil().getPostResult("rest/MainResource?method=put", param,getApplicationContext(),"mss_rest_cj_mall_app");

			// Assigned on the worker thread and read later by the item click listener. It is null
			// when the reply could not be parsed, because the map then has no prodLists key.
			mallProdLists = new ArrayList();
			mallProdLists = (List)parseMallXML(result).get("prodLists");
			return mallProdLists;
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// For each mall product, adds a market entry and a row at matching positions. With
			// three store rows and two mall products, positions 3 and 4 get sid "777" and
			// marketDes "0" and "1", which the click listener turns back into mallProdLists
			// entries.
			for(int i=0;result!= null && i<result.size();i++){
				MSS_Market mss_Market = new MSS_Market();
				mss_Market.setSid("777");
				mss_Market.setMarketImage(CommInfoUtil.getServerContent()+"attachment/brand" +"/img/brand/mall.png");
				MSS_MallProduct_PO mss_MallProduct_PO = new MSS_MallProduct_PO();
				mss_MallProduct_PO = (MSS_MallProduct_PO)result.get(i);
				mss_Market.setMarketName(mss_MallProduct_PO.getStoreName());
				mss_Market.setMarketPrice(mss_MallProduct_PO.getProdPrice());
				mss_Market.setMarketDes(String.valueOf(i));
				((List)prodMarketMap.get("marketLists")).add(mss_Market);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("MarketImage_Url", CommInfoUtil.getServerContent()+"attachment/brand" +"/img/brand/mall.png");
				// This second put replaces the full URL with the relative path, because
				// GetImageTask prefixes the server base and attachment/brand itself. The download
				// then targets the same address as the market image set above.
				map.put("MarketImage_Url", "/img/brand/mall.png");
				map.put("MarketImage", BitmapFactory.decodeResource(MarketCompare.this.getResources(), R.drawable.mallbutton));
				map.put("MarketName", mss_MallProduct_PO.getStoreName());
				map.put("MarketPrice", mss_MallProduct_PO.getProdPrice());

				listItem.add(map);
			}
		    // Triggers onProgressUpdate so the adapter redraws with the new rows, unless the task
		    // was cancelled.
		    this.publishProgress();
		    pbar.setVisibility(View.GONE);

		}
		@Override
		public void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				listadapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 下载图片的异步类
	 */
	class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		ListAdapter listAdapter = null;

		public GetImageTask(Context context, ListAdapter listadapter) {

			this.listAdapter = listadapter;

		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Walks the rows, rechecking getCount on each pass. It downloads each image from the
			// server base plus attachment/brand plus the row's MarketImage_Url and swaps it into
			// the row, with whatever getBitmapByUrl returns, null included, replacing the
			// placeholder. Publishing after every row lets the list redraw images one at a time.
			for (int i = 0; listAdapter != null && i < listAdapter.getCount(); i++) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) listAdapter
						.getItem(i);
				// 下载网络图片位图信息
				Bitmap bitmap = NetBMPUtil.getBitmapByUrl(CommInfoUtil.getServerContent()+ "attachment/brand"+ (String) item .get("MarketImage_Url"));
				item.put("MarketImage", bitmap);
				publishProgress();
			}

			// The Bitmap result is unused; the images live in the rows.
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

		}

		@Override
		public void onProgressUpdate(Void... values) {

			// 如果没有取消就通知更新
			if (!isCancelled()) {
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Loads the product and its stores for one barcode in the background and shows them on the
	 * main thread.
	 */
	class GetItemsTask<T> extends AsyncTask<String, Void, Map> {

		String strCode = "";
		/**
		 * Set to 1 only when the fallback lookup found a named product, which is then sent back to
		 * the app server.
		 */
		int gs1HaveProduct = 0;
		@Override
		protected Map doInBackground(String... params) {

			Map prodMarketMap = new HashMap();
			CallGS1Service callGS1Service = new CallGS1Service();
			CallGS1WebData callGS1WebData = new CallGS1WebData();
			List marketLists = new ArrayList();

			strCode = params[0];

			List<NameValuePair> param = new ArrayList<NameValuePair>();

			param.add(new BasicNameValuePair("barcode",strCode));
			param.add(new BasicNameValuePair("mycityid",PubVariable.city));

			// Posts the barcode and current city. parseXML also resets the mss_Product field to a
			// fresh object before reading.
			String result = new HttpPostUtil().getPostResult("rest/product?method=put", param, getApplicationContext());

			prodMarketMap = parseXML(result);

		    mss_Product = (MSS_Product)prodMarketMap.get("mss_Product");
		    	// The fallback runs when the server returned no product, or one without a name.
		    	if(mss_Product == null || mss_Product.getProdname()  == null ){//如果手机服务器上无此产品的信息，去连GS1网站查询
		    		mss_Product = new MSS_Product();
		    		boolean Qualified_Barcode = false;
		    		// Only codes whose length after CodeUtil.getRidOfPreZero is 13, 12, 11 or 8
		    		// are looked up. For other lengths the blank product set just above stays in
		    		// the field and the map is left as parsed.
		    		int codeLen = CodeUtil.getRidOfPreZero(strCode).length();
		    		if(codeLen == 13 || codeLen == 12 || codeLen == 11 || codeLen == 8 ){
		    			Qualified_Barcode = true;
		    		}else{
		    			Qualified_Barcode = false;
		    		}
		    		if(Qualified_Barcode == true){
			    		// PubVariable.GS1DataSource picks the source: "GS1OrgWeb" uses the web
			    		// lookup at PubVariable.GS1OrgWebUrl, and any other value uses the service
			    		// lookup.
			    		if(PubVariable.GS1DataSource.equals("GS1OrgWeb")){
			    			mss_Product = callGS1WebData.GetProductByGTIN(strCode, PubVariable.GS1OrgWebUrl, mContext);
			    		}else{
			    			mss_Product = callGS1Service.GetProductByGTIN(strCode);
			    		}

			    		// A product found here replaces the server result and comes with an empty
			    		// market list, because the lookup supplies no stores.
			    		if(mss_Product.getProdname()  != null ){
			    			prodMarketMap.put("mss_Product", mss_Product);
							prodMarketMap.put("marketLists", marketLists);

							gs1HaveProduct = 1;
			    		}
		    		}
		    	}

		    	if(gs1HaveProduct == 1){
		    		// Sends the found product to the app server from this worker thread; the reply
		    		// is not used.
		    		sendGS1MSS_ProductDataToServer(mss_Product);
		    	}
			return prodMarketMap;
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			List marketLists = new ArrayList();
			// Replaces the activity's map, which the click listeners read from then on.
			prodMarketMap = result;


		    if(prodMarketMap != null){
		    	// When no source gave a name, the barcode itself is shown as the product name so
		    	// the header is never blank. Any stores the server returned are dropped, because
		    	// marketLists is replaced by an empty list.
		    	if(prodMarketMap != null && (mss_Product == null || mss_Product.getProdname()  == null) ){//如果GS1网站上也无查询到商品信息，就显示barcode
		    		mss_Product = new MSS_Product();
		    		mss_Product.setBarcode(strCode);
		    		mss_Product.setProdname(strCode);
		    		prodMarketMap.put("mss_Product", mss_Product);
					prodMarketMap.put("marketLists", marketLists);
		    	}

		    	prodMarketShow(prodMarketMap);

		    	// Closes the dialog only after the header and the list are set.
		    	handler.sendEmptyMessage(0);
		    }else{
		    	handler.sendEmptyMessage(0);
		    	// On a null result the dialog is closed and InfoTip shows its message.
		    	InfoTip.showTip(MarketCompare.this);
		    }
		}
	}
	/**
	 * Creates and shows a new cancelable spinner dialog and stores it in progressDialog. handler
	 * and downFailed dismiss whichever dialog was stored last.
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
	/**
	 * 对list列表中的信息绑定到xml上
	 */
	public class ListAdapter extends BaseAdapter {

		private List list;

		private LayoutInflater inflater;

		/**
		 * Keeps listItem itself rather than a copy, so rows appended to listItem appear after
		 * notifyDataSetChanged.
		 */
		public ListAdapter(Context context, List list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {

			// Returns null for a position past the end instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		public long getItemId(int position) {

			// Every row reports id 0, so item clicks rely on position only.
			return 0;
		}

		/**
		 * Inflates a new row view on every call instead of reusing convertView, binds the row
		 * map's bitmap, name and price, and stores the holder as the view's tag. The name passes
		 * through Html.fromHtml, so markup in store names is rendered. The price passes through
		 * String.valueOf, so a missing price reaches FormatUtil.getPrice as the text "null".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) list.get(position);

			MoreViewHolder holder = new MoreViewHolder();
			convertView = inflater.inflate(R.layout.marketitem, null);

			holder.MarketImage = (ImageView) convertView.findViewById(R.id.MarketImage);
			holder.MarketName = (TextView) convertView.findViewById(R.id.MarketName);
			holder.MarketPrice = (TextView) convertView.findViewById(R.id.MarketPrice);

			convertView.setTag(holder);

			holder.MarketImage.setImageBitmap((Bitmap) data.get("MarketImage"));
			holder.MarketName.setText(Html.fromHtml((String) data.get("MarketName")));
			holder.MarketPrice.setText(FormatUtil.getPrice(String.valueOf(data.get("MarketPrice"))));
			return convertView;
		}

	}

	/**
	 * Holds the three views of one list row.
	 */
	protected class MoreViewHolder {
		public ImageView MarketImage;
		public TextView MarketName;
		public TextView MarketPrice;
	}

	/**
	 * Parses the mall reply the same way parseXML parses the product reply. Each prodItem element
	 * becomes one MSS_MallProduct_PO, with fields taken from the first attribute of its child
	 * elements. The "prodLists" key is set only if parsing completes.
	 */
	public Map parseMallXML(String strXML) {
		Map retMap = new HashMap();
		List prodLists = new ArrayList();
		MSS_MallProduct_PO mss_MallProduct_PO;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(strXML));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("prodItem")) {
					mss_MallProduct_PO = new MSS_MallProduct_PO();
					eventType = parser.getEventType();
					while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("prodItem"))) {

						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("prodName")) {
								mss_MallProduct_PO.setProdName(parser.getAttributeValue(0));
							}
							if (parser.getName().equals("prodPic")) {
				    			mss_MallProduct_PO.setProdPic(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("prodUrl")) {
				    			mss_MallProduct_PO.setProdUrl(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("prodPrice")) {
				    			mss_MallProduct_PO.setProdPrice(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("transPirce")) {
				    			mss_MallProduct_PO.setTransPirce(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("prodArea")) {
				    			mss_MallProduct_PO.setProdArea(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("latelySell")) {
				    			mss_MallProduct_PO.setLatelySell(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("storeName")) {
				    			mss_MallProduct_PO.setStoreName(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("prodSourcefrom")) {
				    			mss_MallProduct_PO.setProdSourcefrom(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("describe")) {
				    			mss_MallProduct_PO.setDescribe(parser.getAttributeValue(0));
				    		}
				    		if (parser.getName().equals("bak")) {
				    			mss_MallProduct_PO.setBak(parser.getAttributeValue(0));
				    		}
						}
						eventType = parser.next();
					}
					prodLists.add(mss_MallProduct_PO);
				}
				eventType = parser.next();
			}

			retMap.put("prodLists", prodLists);

		} catch (XmlPullParserException xmlEx) {
			Log.d(getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(getClass().toString(), ioEx.getMessage());
		}
		return retMap;
	}

	/**
	 * Posts every field of the given product to the app server's GS1 product resource and discards
	 * the reply. The request runs on the caller's thread; GetItemsTask calls it from
	 * doInBackground.
	 */
	public void sendGS1MSS_ProductDataToServer(MSS_Product mss_ProductParam){
	// 将对象转换成一组NameValuePair类型的数据（这里采用List来存放参数）
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("barcode",mss_ProductParam.getBarcode()));
		param.add(new BasicNameValuePair("prodname",mss_ProductParam.getProdname()));
		param.add(new BasicNameValuePair("baseprice",mss_ProductParam.getBaseprice()));
		param.add(new BasicNameValuePair("factory",mss_ProductParam.getFactory()));
		param.add(new BasicNameValuePair("factory_address",mss_ProductParam.getFactory_address()));
		param.add(new BasicNameValuePair("standard",mss_ProductParam.getStandard()));
		param.add(new BasicNameValuePair("brand",mss_ProductParam.getBrand()));
		param.add(new BasicNameValuePair("width",mss_ProductParam.getWidth()));
		param.add(new BasicNameValuePair("height",mss_ProductParam.getHeight()));
		param.add(new BasicNameValuePair("deep",mss_ProductParam.getDeep()));
		param.add(new BasicNameValuePair("packagemate",mss_ProductParam.getPackagemate()));
		param.add(new BasicNameValuePair("cd",mss_ProductParam.getCd()));
		param.add(new BasicNameValuePair("description",mss_ProductParam.getDescription()));
		param.add(new BasicNameValuePair("isbn",mss_ProductParam.getIsbn()));
		param.add(new BasicNameValuePair("produce_date",mss_ProductParam.getProduce_date()));
		param.add(new BasicNameValuePair("tradeItemUnitDescriptor",mss_ProductParam.getTradeItemUnitDescriptor()));
		param.add(new BasicNameValuePair("descriptiveSize",mss_ProductParam.getDescriptiveSize()));
		param.add(new BasicNameValuePair("netContent",mss_ProductParam.getNetContent()));
		param.add(new BasicNameValuePair("netContentValue",mss_ProductParam.getNetContentValue()));
		param.add(new BasicNameValuePair("classificationCode",mss_ProductParam.getClassificationCode()));
		param.add(new BasicNameValuePair("classificationCodeValue",mss_ProductParam.getClassificationCodeValue()));
		new HttpPostUtil().getPostResult("rest/gs1ProductResource?method=put", param, getApplicationContext());
	}

	/**
	 * Loads the custom ad image off the main thread and sets it on custom_Image_Ad, which onCreate
	 * assigns before starting this task.
	 */
	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			return NetBMPUtil.getBitmapByUrl(url);
		}

		@Override
		protected void onPostExecute(android.graphics.Bitmap result) {
			super.onPostExecute(result);
			custom_Image_Ad.setImageBitmap(result);
		}
	}

	LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad;

	/**
	 * Clicking the custom ad downloads the app at PubVariable.customAdApp and then hands it to the
	 * installer.
	 */
	OnClickListener custom_Ad_Lis = new OnClickListener() {
		public void onClick(View v) {
			downFile(PubVariable.customAdApp);
		}
	};

	/**
	 * Shows the progress dialog and fetches the URL with an HTTP GET on a plain thread. A non-200
	 * status becomes an IOException, so it takes the same failure path as network errors. The body
	 * is copied in 1024-byte chunks into a file in the app's private files directory and then down
	 * runs; on failure downFailed runs instead. The finally block closes the streams and shuts
	 * down the client's connections either way.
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
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {

                        // 存在应用自己的目录：别的应用改不了，安装程序可读
                        File file = new File(getFilesDir(), "tuiguang.apk");

                        fileOutputStream = new FileOutputStream(file);
                        // setReadable runs after FileOutputStream has created the file, so it acts
                        // on a file that already exists.
                        file.setReadable(true, false);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                    }
                    if (fileOutputStream != null) {
                        // Flushing and closing before down makes sure every byte is on disk before
                        // the installer opens the file.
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

void down() {
    // Runs on the main thread through handler: first a message that closes the dialog, then
    // update, which opens the installer.
    handler.post(new Runnable() {
     public void run() {
      handler.sendEmptyMessage(0);
      update();
     }
    });
}

// 下载失败：撤销对话框并提示
void downFailed() {
    // Posted to the main thread because the dialog and InfoTip touch views, while this method is
    // called from the download thread.
    handler.post(new Runnable() {
     public void run() {
      progressDialog.dismiss();
      InfoTip.showTip(MarketCompare.this);
     }
    });
}

void update() {
    // Opens the downloaded file with the package-archive MIME type so the system installer handles
    // it. The file name must match the one downFile writes.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(
            Uri.fromFile(new File(getFilesDir(),
                    "tuiguang.apk")),

            "application/vnd.android.package-archive");
    startActivity(intent);
}
}
