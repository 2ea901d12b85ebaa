/*
 * Shows the detail screen for one product in one store. onCreate reads the product fields from the
 * launching Intent's extras and puts them in the text views. On a background task it posts the
 * store item id and the current city to a REST endpoint. parseXML turns the XML reply into an
 * MSS_Market, whose description then fills the introduction view on the UI thread. Three bottom
 * navigation views open the scan, home and more screens.
 */
package com.renrara.compare;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.compare.MSS_Market;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.PubVariable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class MarketDetail extends Activity {

	/**
	 * Title text view inside the custom title bar; set once in onCreate.
	 */
	private TextView title_view;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// 获取产品信息
		Bundle bundle = getIntent().getExtras();
		// Only sid is sent to the server; the other extras are shown as received, except the
		// price, which goes through FormatUtil first.
		String code = bundle.getString("code");
		String marketImage = bundle.getString("marketImage");
		String marketName = bundle.getString("marketName");
		String marketPrice = bundle.getString("marketPrice");
		String sid = bundle.getString("sid");
		String prodname = bundle.getString("prodname");
		String standard = bundle.getString("standard");
		String factory = bundle.getString("factory");
		// 根据门店商品编号SID获取商品介绍信息
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sid", sid));
		// The city comes from the static PubVariable.city, so the request uses whatever city was
		// stored there before this screen opened.
		param.add(new BasicNameValuePair("mycityid", PubVariable.city));

		// requestWindowFeature must run before setContentView, or Android throws; setFeatureInt
		// runs after it and installs the titlebar layout that holds title_view_id.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.marketdetail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_market_detail);

		TextView tMarketName = (TextView) findViewById(R.id.marketName);
		TextView tProdname = (TextView) findViewById(R.id.prodname);
		TextView tCode = (TextView) findViewById(R.id.code);
		TextView tStandard = (TextView) findViewById(R.id.standard);
		TextView tFactory = (TextView) findViewById(R.id.factory);
		TextView tMarketPrice = (TextView) findViewById(R.id.marketPrice);
		TextView tMarketPromInfo = (TextView) findViewById(R.id.marketPromInfo);
		final TextView tMarketIntrod = (TextView) findViewById(R.id.marketIntrod);

		tMarketName.setText(marketName);
		tProdname.setText(prodname);
		tCode.setText(code);
		tStandard.setText(standard);
		tFactory.setText(factory);
		tMarketPrice.setText(FormatUtil.getPrice(marketPrice));
		tMarketPromInfo.setText("暂无相关优惠促销信息！");
		// The description is fetched in the background and shown when the server responds.
		new AsyncTask<Void, Void, MSS_Market>() {
			@Override
			protected MSS_Market doInBackground(Void... params) {
				// Runs off the UI thread because Android forbids network access on the main
				// thread; the reply is parsed on the same background thread.
				String result = new HttpPostUtil().getPostResult("rest/marketMoreInfo?method=put",
						param, getApplicationContext());
				return parseXML(result);
			}

			@Override
			protected void onPostExecute(MSS_Market mss_Market) {
				// onPostExecute runs on the UI thread, so the view may be updated here. parseXML
				// always returns an object, so if no marketDes was found the text is MSS_Market's
				// default description.
				tMarketIntrod.setText(mss_Market.getMarketDes());
			}
		}.execute();

		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);

		// Each listener starts its screen with an explicit Intent and does not finish this one, so
		// Back returns here.
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MarketDetail.this, ScanPage.class);
				MarketDetail.this.startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);

		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);

		OnClickListener bottom_navigation_home_Lis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MarketDetail.this, home.class);
				MarketDetail.this.startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);

		OnClickListener bottom_navigation_more_Lis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MarketDetail.this, moreFun.class);
				MarketDetail.this.startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);

	}

	/**
	 * Walks the pull-parser events and copies the marketDes value into a new MSS_Market; on an XML
	 * or IO error it logs and returns whatever was set so far.
	 */
	public MSS_Market parseXML(String strXML) {
		HashMap<String, String> map = new HashMap<String, String>();
		MSS_Market mss_Market = new MSS_Market();
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(strXML));
			int eventType = -1;
			do {
				eventType = parser.getEventType();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// 在"marketInfo"元素内查找"marketDes"，取其第一个属性值

					if (parser.getName().equals("marketInfo")) {
						while ((eventType = parser.getEventType()) != XmlPullParser.END_TAG
								|| !parser.getName().equals("marketInfo")) {

							if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("marketDes"))) {
								mss_Market.setMarketDes(parser.getAttributeValue(0));
							}
							parser.next();
						}
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException xmlEx) {
			Log.d(getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(getClass().toString(), ioEx.getMessage());
		}
		return mss_Market;
	}

}
