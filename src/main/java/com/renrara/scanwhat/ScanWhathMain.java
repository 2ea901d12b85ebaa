/*
 * Shows a list of products other users scanned and a separate "top" product list, both fetched
 * from the server in the background, with pull-to-refresh on the main list. GetItemsTask posts
 * city and language, parseXML turns the XML reply into value objects, the get...Data helpers turn
 * those into row maps holding a placeholder bitmap, and the adapters draw those maps. GetImageTask
 * then downloads each row's real image into the same maps and redraws both lists. The handler
 * dismisses the spinner, and the ad area shows either a custom image that installs a promoted APK
 * or an AdView layout.
 */
package com.renrara.scanwhat;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.compare.MarketCompare;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.aidfunc.Scan_WhatTop_PO;
import com.renrara.module.aidfunc.Scan_What_Ad_PO;
import com.renrara.module.aidfunc.Scan_What_PO;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;
import com.renrara.widget.PullToRefreshListView;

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

public final class ScanWhathMain extends ListActivity implements AdViewInterface {
	/**
	 * Latest parsed rows, replaced on each successful load; the click listeners index into these
	 * lists, so they must keep the same order as the row maps built from them.
	 */
	List<Scan_What_PO> scanWhatPoList;
	List<Scan_WhatTop_PO> scanWhatTopPoList;
	List<Scan_What_Ad_PO> scanWhatAdPoList = new ArrayList();
	private TextView title_view;
	private ProgressDialog progressDialog;
	private String scan_what_ad_url = "";
	private String scan_what_ad_type = "";
	/**
	 * Kept so adapters created inside GetItemsTask, an inner class, receive the activity as their
	 * Context.
	 */
	private Context mContext;
	LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad;

	/**
	 * The first load is started before the listeners are wired, but GetItemsTask.onPostExecute
	 * runs on the UI thread only after onCreate returns, so the lists and listeners are always in
	 * place when results arrive.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;

		// requestWindowFeature must run before setContentView or Android throws; the custom title
		// layout is applied only afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scan_what);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// 大标题
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.scan_what_otherscan);

		// Only the first load shows the spinner; a pull refresh starts the task without it,
		// relying on onRefreshComplete to end the list's own refresh state.
		showProgressDialog();
		new GetItemsTask<String>().execute("");

		((PullToRefreshListView) this.getListView())
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						new GetItemsTask<String>().execute("");
					}
				});

		ListView scan_what_otherscan_list_view = (ListView) findViewById(android.R.id.list);
		scan_what_otherscan_list_view
				.setOnItemClickListener(scan_what_otherscanListener);

		ListView scan_what_top_list_view = (ListView) findViewById(R.id.scan_what_top_list);
		scan_what_top_list_view
				.setOnItemClickListener(scan_what_top_listListener);

		// 底部导航
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				intent.setClass(ScanWhathMain.this, ScanPage.class);
				startActivity(intent);
			}
		};

		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);

		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
		OnClickListener bottom_navigation_home_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanWhathMain.this, home.class);
				startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);

		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
		OnClickListener bottom_navigation_more_Lis = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanWhathMain.this, moreFun.class);
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		// 广告处理
		if ("1".equals(PubVariable.isUsedCustomAd)) {
			// The custom-ad branch shows its own banner, loads the banner image from
			// PubVariable.customAdImg in the background, and downloads PubVariable.customAdApp
			// when tapped.
			custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView) findViewById(R.id.custom_Image_Ad);
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			// 获取图片
			new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		} else {
			// ADView广告处理
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
			layout.setVisibility(View.VISIBLE);
			if (layout != null) {

				// Otherwise an AdViewLayout keyed by PubVariable.ADViewKey is added to the ad
				// container, with this activity receiving its display and click callbacks.
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adViewLayout = new AdViewLayout(this,
						PubVariable.ADViewKey);
				adViewLayout.setAdViewInterface(this);
				layout.addView(adViewLayout);
				layout.invalidate();
			}
		}

	}

	/**
	 * Opens MarketCompare with the tapped product's code under "dmcode". The position is reduced
	 * by one, so row position 1 reads scanWhatPoList index 0.
	 */
	AdapterView.OnItemClickListener scan_what_otherscanListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(ScanWhathMain.this, MarketCompare.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("dmcode", scanWhatPoList.get(position - 1)
					.getCode());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};

	/**
	 * The top list uses the position unshifted, so row 0 reads scanWhatTopPoList index 0.
	 */
	AdapterView.OnItemClickListener scan_what_top_listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(ScanWhathMain.this, MarketCompare.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("dmcode", scanWhatTopPoList.get(position)
					.getCode());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};

	/**
	 * Pulls scanWhatItem and scanWhatTopItem elements out of the reply, reading each field from
	 * the first attribute of its child tag. The map holds both lists under "scanWhatPoList" and
	 * "scanWhatTopPoList", and it stays empty if the XML or reading fails. A non-numeric interval
	 * or seq throws NumberFormatException, which is not caught here and escapes to the caller.
	 */
	public HashMap<String, List> parseXML(String strXML) {
		List<Scan_What_PO> scanWhatPoList = new ArrayList();
		List<Scan_What_Ad_PO> scanWhatAdPoList = new ArrayList();
		List<Scan_WhatTop_PO> scanWhatTopPoList = new ArrayList();
		HashMap<String, List> infoMap = new HashMap();
		StringBuffer buffer = new StringBuffer();
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(strXML));

			int event = parser.getEventType();

			// The outer loop only reacts to START_TAG events; text, end tags and unknown elements
			// are skipped by the default branch.
			while (event != XmlPullParser.END_DOCUMENT) {
				int scanWhatItemEvent;
				switch (event) {
				
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("scanWhatItem")) {
						Scan_What_PO scan_What_PO = new Scan_What_PO();
						// The inner scan starts on the item's own start tag, whose name matches
						// none of the field names, and walks forward until the item's closing tag,
						// so fields nested at any depth inside the item are picked up.
						scanWhatItemEvent = parser.getEventType();
						// The END_TAG test comes first, so getName is only called on end tags and
						// never on text events, where it would return null.
						while (!(scanWhatItemEvent == XmlPullParser.END_TAG && parser
								.getName().equals("scanWhatItem"))) {
							if (scanWhatItemEvent == XmlPullParser.START_TAG) {
								if (parser.getName().equals("id")) {
									// For example <id v="7"/> sets id to "7": the value is always
									// attribute index 0, whatever that attribute is named.
									scan_What_PO.setId(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("code")) {
									scan_What_PO.setCode(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("prodname")) {
									scan_What_PO.setProdname(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("scantime")) {
									scan_What_PO.setScantime(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("price")) {
									scan_What_PO.setPrice(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("image")) {
									scan_What_PO.setImage(parser
											.getAttributeValue(0));
								}
								// Parsed to a long, so "15" gives 15, while "" or "abc" throws and
								// abandons the whole parse.
								if (parser.getName().equals("interval")) {
									scan_What_PO
											.setInterval(Long.parseLong(parser
													.getAttributeValue(0)));
								}
								if (parser.getName().equals("seq")) {
									scan_What_PO.setSeq(Long.parseLong(parser
											.getAttributeValue(0)));
								}

							}
							scanWhatItemEvent = parser.next();
						}
						// Added even if some field tags were missing, leaving those fields unset
						// on the object.
						scanWhatPoList.add(scan_What_PO);
					}
					// After the item loop the parser sits on the scanWhatItem end tag, so this
					// name check fails and the same event is never read twice.
					if (parser.getName().equals("scanWhatTopItem")) {
						Scan_WhatTop_PO scan_WhatTop_PO = new Scan_WhatTop_PO();
						scanWhatItemEvent = parser.getEventType();
						while (!(scanWhatItemEvent == XmlPullParser.END_TAG && parser
								.getName().equals("scanWhatTopItem"))) {
							if (scanWhatItemEvent == XmlPullParser.START_TAG) {

								if (parser.getName().equals("code")) {
									scan_WhatTop_PO.setCode(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("prodname")) {
									scan_WhatTop_PO.setProdname(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("image")) {
									scan_WhatTop_PO.setImage(parser
											.getAttributeValue(0));
								}
								if (parser.getName().equals("seq")) {
									scan_WhatTop_PO.setSeq(Long.parseLong(parser
											.getAttributeValue(0)));
								}
								if (parser.getName().equals("infodesc")) {
									scan_WhatTop_PO.setInfodesc(parser
											.getAttributeValue(0));
								}
							}
							scanWhatItemEvent = parser.next();
						}
						scanWhatTopPoList.add(scan_WhatTop_PO);
					}
					break;
				default:
					break;
				}
				// Advances past the event just handled; for an item this moves past its closing
				// tag.
				event = parser.next();

			}
			// Only reached when the whole document was read, so a parse error returns an empty map
			// rather than partial lists.
			infoMap.put("scanWhatPoList", scanWhatPoList);
			infoMap.put("scanWhatTopPoList", scanWhatTopPoList);

		} catch (XmlPullParserException xmlEx) {
			Log.d(this.getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {

			Log.d(this.getClass().toString(), ioEx.getMessage());
		}
		return infoMap;
	}

	/**
	 * Builds one row map per top item, holding the image path for GetImageTask, a placeholder
	 * bitmap and the texts. A null list gives an empty row list.
	 */
	private List<Map<String, Object>> getScanWhatTopData(
			List<Scan_WhatTop_PO> scanWhatTopPoList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; scanWhatTopPoList != null && i < scanWhatTopPoList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ScanWhatTop_Image_Url", scanWhatTopPoList.get(i).getImage());
			// A placeholder is stored so every row has a bitmap until GetImageTask replaces it
			// with the downloaded one.
			map.put("ScanWhatTop_Image", BitmapFactory.decodeResource(this
					.getResources(), R.drawable.default_img_small));
			map.put("ScanWhatTop_Prodname", scanWhatTopPoList.get(i)
					.getProdname());
			map.put("ScanWhatTop_Infodesc", scanWhatTopPoList.get(i)
					.getInfodesc());
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds one row map per scanned product in list order, so row i matches scanWhatPoList index
	 * i. A null list gives an empty result.
	 */
	private List<Map<String, Object>> getScanWhatData(
			List<Scan_What_PO> scanWhatPoList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; scanWhatPoList != null && i < scanWhatPoList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ScanWhat_Image_Url", scanWhatPoList.get(i).getImage());
			map.put("ScanWhat_Image", BitmapFactory.decodeResource(this
					.getResources(), R.drawable.default_img_small));
			map.put("ScanWhat_Prod", scanWhatPoList.get(i).getProdname());
			// Stored as a boxed long; the adapter turns it into text with String.valueOf, so 15
			// shows as "15".
			map.put("ScanWhat_Interval", scanWhatPoList.get(i).getInterval());
			map.put("ScanWhat_Price", scanWhatPoList.get(i).getPrice());
			list.add(map);
		}
		return list;
	}

	/**
	 * Adapter for the main list that draws the row maps from getScanWhatData. Each row's bitmap is
	 * read from its map when drawn, so GetImageTask can replace bitmaps in place and call
	 * notifyDataSetChanged.
	 */
	public class ScanWhatListAdapter extends BaseAdapter {
		private List list;
		private LayoutInflater inflater;

		public ScanWhatListAdapter(Context context, List list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns null for a position at or past the end instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored, so the keys read here
		 * must match those written in getScanWhatData.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = (HashMap) list.get(position);
			ScanWhatViewHolder holder = new ScanWhatViewHolder();
			View view = inflater.inflate(R.layout.scan_what_item, null);
			holder.ScanWhat_Image = (ImageView) view
					.findViewById(R.id.ScanWhat_Image);
			holder.ScanWhat_Prod = (TextView) view
					.findViewById(R.id.ScanWhat_Prod);
			holder.ScanWhat_Interval = (TextView) view
					.findViewById(R.id.ScanWhat_Interval);
			holder.ScanWhat_Price = (TextView) view
					.findViewById(R.id.ScanWhat_Price);
			view.setTag(holder);
			holder.ScanWhat_Image.setImageBitmap((Bitmap) map
					.get("ScanWhat_Image"));
			holder.ScanWhat_Prod.setText((String) map.get("ScanWhat_Prod"));
			holder.ScanWhat_Interval.setText(String.valueOf(map
					.get("ScanWhat_Interval")));
			// The raw price string is passed through FormatUtil.getPrice before display.
			holder.ScanWhat_Price.setText(FormatUtil
					.getPrice((String) map.get("ScanWhat_Price")));
			return view;
		}
	}

	/**
	 * Holds the views of one main-list row; it is attached as the row's tag.
	 */
	protected class ScanWhatViewHolder {
		public ImageView ScanWhat_Image;
		public TextView ScanWhat_Prod;
		public TextView ScanWhat_Interval;
		public TextView ScanWhat_Price;
	}

	/**
	 * Adapter for the top list that draws the maps from getScanWhatTopData, reading the bitmap
	 * again on each draw so downloaded images appear after a refresh.
	 */
	public class ScanWhatTopListAdapter extends BaseAdapter {
		private List list;
		private LayoutInflater inflater;

		public ScanWhatTopListAdapter(Context context, List list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position < list.size() ? list.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = (HashMap) list.get(position);
			ScanWhatTopViewHolder holder = new ScanWhatTopViewHolder();
			View view = inflater.inflate(R.layout.scan_what_top_item, null);
			holder.ScanWhatTop_Image = (ImageView) view
					.findViewById(R.id.ScanWhatTop_Image);
			holder.ScanWhatTop_Prodname = (TextView) view
					.findViewById(R.id.ScanWhatTop_Prodname);
			holder.ScanWhatTop_Infodesc = (TextView) view
					.findViewById(R.id.ScanWhatTop_Infodesc);
			view.setTag(holder);
			holder.ScanWhatTop_Image.setImageBitmap((Bitmap) map
					.get("ScanWhatTop_Image"));
			holder.ScanWhatTop_Prodname.setText((String) map
					.get("ScanWhatTop_Prodname"));
			holder.ScanWhatTop_Infodesc.setText((String) map
					.get("ScanWhatTop_Infodesc"));
			return view;
		}
	}

	/**
	 * Holds the views of one top-list row; it is attached as the row's tag.
	 */
	protected class ScanWhatTopViewHolder {
		public ImageView ScanWhatTop_Image;
		public TextView ScanWhatTop_Prodname;
		public TextView ScanWhatTop_Infodesc;
	}

	/**
	 * Replaces the progressDialog field on each call, so the handler always dismisses the most
	 * recently shown dialog. Back can cancel it without stopping the work behind it.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(R.string.pro_dialog_title);
		progressDialog.setMessage(this.getResources().getString(
				R.string.loading));
		progressDialog.setIcon(R.drawable.default_img_small);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared options menu; its ids are handled in onOptionsItemSelected.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item starts its target or asks about exiting, and false is returned in all
		// cases.
		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent home_intent = new Intent();
			home_intent.setClass(ScanWhathMain.this, home.class);
			startActivity(home_intent);
			break;
		case R.id.menu_scan:
			Intent scan_intent = new Intent();
			scan_intent.setClass(ScanWhathMain.this, ScanPage.class);
			startActivity(scan_intent);
			break;
		case R.id.menu_more:
			Intent more_intent = new Intent();
			more_intent.setClass(ScanWhathMain.this, moreFun.class);
			startActivity(more_intent);
			break;
		case R.id.menu_help:
			Intent help_intent = new Intent();
			// The help screen is given its page address under the extra key "url".
			help_intent.putExtra("url", CommInfoUtil.getHelpUrl());
			help_intent.setClass(ScanWhathMain.this, HelpActivity.class);
			startActivity(help_intent);
			break;
		case R.id.menu_exit:
			exitSureDialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Asks for confirmation; on OK it returns to StartPage with FLAG_ACTIVITY_CLEAR_TOP and an
	 * extra "isexit" set to "yes".
	 */
	protected void exitSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
		builder.setTitle(R.string.EXIT_DIALOG_TITLE);
		builder.setIcon(R.drawable.default_img_small);
		builder.setPositiveButton(R.string.EXIT_DIALOG_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent exit_intent = new Intent();
						exit_intent.setClass(ScanWhathMain.this,
								StartPage.class);
						// 只保留一个拷贝 ,结束其他Activities
						exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle mBundle = new Bundle();
						mBundle.putString("isexit", "yes");
						exit_intent.putExtras(mBundle);
						startActivity(exit_intent);
					}
				});
		builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Any message dismisses the current dialog. The handler is created on the UI thread, so
	 * background code can end the spinner by sending it a message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};

	/**
	 * Tapping the custom banner downloads and installs the app at PubVariable.customAdApp.
	 */
	OnClickListener custom_Ad_Lis = new OnClickListener() {
		public void onClick(View v) {

			downFile(PubVariable.customAdApp);

		}
	};

	// 下载推广应用并安装

	void downFile(final String url) {
		// Shows the spinner, then downloads the APK on a plain thread. down() runs on success and
		// downFailed() on any protocol or I/O error, and each of them dismisses the spinner.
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
					// A non-200 status is turned into an IOException so it takes the same failure
					// path as a network error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();

					is = entity.getContent();

					if (is != null) {
						// The same path getApkFile gives update(), so the installer opens exactly
						// the file written here.
						File file = getApkFile();

						fileOutputStream = new FileOutputStream(file);
						// Makes the file readable by every user, so the package installer, another
						// app, can open it from this app's private files directory.
						file.setReadable(true, false);

						byte[] buf = new byte[1024];
						int ch = -1;
						// count累计下载的数量
						int count = 0;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					// Flushed and closed before down(), so the installer never sees a partly
					// written file.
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
					// Runs on both paths; closing an already closed FileOutputStream does nothing,
					// so the earlier close is harmless.
					try {
						if (fileOutputStream != null) fileOutputStream.close();
						if (is != null) is.close();
					} catch (IOException e) {
					}
					// Releases the client's connections, since each download creates a new
					// DefaultHttpClient.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Moves to the UI thread. The dismiss message is queued behind this runnable, so update()
	 * launches the installer before the spinner is removed.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);// 撤销对话框
				update();
			}
		});
	}

	// 下载失败：撤销对话框并提示
	void downFailed() {
		// Posted to the UI thread because dialogs and tips must be touched there.
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				InfoTip.showTip(ScanWhathMain.this);
			}
		});
	}

	/**
	 * Opening the file with the APK MIME type hands it to the system package installer.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * One fixed file name, so each download overwrites the previous APK.
	 */
	private File getApkFile() {
		return new File(getFilesDir(), "tuiguang.apk");
	}

	/**
	 * Fetches the custom banner image off the UI thread and sets it on custom_Image_Ad when done.
	 */
	class LoadCustomAdImageTask extends
			AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap b = NetBMPUtil.getBitmapByUrl(url);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			custom_Image_Ad.setImageBitmap(result);
		}
	}

	/**
	 * Loads both lists off the UI thread. Any exception, including one from parseXML, yields a
	 * null result, which onPostExecute treats as failure.
	 */
	class GetItemsTask<T> extends
			AsyncTask<String, Void, HashMap<String, List>> {

		@Override
		protected HashMap<String, List> doInBackground(String... params) {
			HashMap<String, List> infoMap = null;
			try {
				List<NameValuePair> param = new ArrayList();
				param.add(new BasicNameValuePair("mycityid", PubVariable.city));
				param.add(new BasicNameValuePair("language",
						PubVariable.LANGUAGE));
				// Posts mycityid and language to the scanWhatResource endpoint; the reply is the
				// XML read by parseXML.
				String result = new HttpPostUtil().getPostResult(
						"rest/scanWhatResource?method=put", param,
						getApplicationContext());
				infoMap = parseXML(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return infoMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, List> result) {
			super.onPostExecute(result);
			// Success requires a non-empty main list; an empty top list alone still counts as
			// success. A failed parse gives an empty map, so size() > 0 sends it to the failure
			// tip.
			if (result != null && result.size() > 0
					&& result.get("scanWhatPoList").size() > 0) {
				scanWhatPoList = result.get("scanWhatPoList");
				scanWhatTopPoList = result.get("scanWhatTopPoList");
				scanWhatAdPoList = result.get("scanWhatAdPoList");
				ScanWhatListAdapter scanWhatlistAdapter = null;
				ScanWhatTopListAdapter scanWhatToplistAdapter = null;
				if (scanWhatPoList != null) {
					ListView listView = (ListView) findViewById(android.R.id.list);
					List<Map<String, Object>> list = getScanWhatData(scanWhatPoList);
					((PullToRefreshListView) getListView()).onRefreshComplete();
					scanWhatlistAdapter = new ScanWhatListAdapter(mContext, list);
					listView.setAdapter(scanWhatlistAdapter);
				}
				if (scanWhatTopPoList != null) {
					ListView listView = (ListView) findViewById(R.id.scan_what_top_list);
					List<Map<String, Object>> list = getScanWhatTopData(scanWhatTopPoList);
					scanWhatToplistAdapter = new ScanWhatTopListAdapter(
							mContext, list);
					listView.setAdapter(scanWhatToplistAdapter);
				}
				// Dismisses the spinner as soon as the text rows are shown, before any images are
				// downloaded.
				handler.sendEmptyMessage(0);
				// 开启新线程，异步加载图片
				new GetImageTask(ScanWhathMain.this, scanWhatlistAdapter,
						scanWhatToplistAdapter).execute();
			} else {
				((PullToRefreshListView) getListView()).onRefreshComplete();
				// The failure path also ends the refresh state and the spinner, then shows the
				// network tip.
				handler.sendEmptyMessage(0);
				InfoTip.showTip(ScanWhathMain.this);
			}
		}
	}

	/**
	 * Downloads each row's image from the server base address plus the row's image path and writes
	 * the bitmap into that row's map. After each image it publishes progress so both lists redraw
	 * with the new bitmap.
	 */
	class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		ScanWhatListAdapter scanWhatlistAdapter = null;
		ScanWhatTopListAdapter scanWhatToplistAdapter = null;

		public GetImageTask(Context context,
				ScanWhatListAdapter scanWhatlistAdapter,
				ScanWhatTopListAdapter scanWhatToplistAdapter) {
			this.scanWhatlistAdapter = scanWhatlistAdapter;
			this.scanWhatToplistAdapter = scanWhatToplistAdapter;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Main-list images are fetched first, then top-list images, one at a time in row
			// order.
			for (int i = 0; i < scanWhatlistAdapter.getCount(); i++) {
				HashMap map = (HashMap) scanWhatlistAdapter.getItem(i);
				Bitmap b = NetBMPUtil.getBitmapByUrl(CommInfoUtil
						.getServerContent()
						+ (String) map.get("ScanWhat_Image_Url"));
				// getItem returns the adapter's own map, so this put changes what getView draws
				// next.
				map.put("ScanWhat_Image", b);
				// Triggers onProgressUpdate on the UI thread after each image, so images appear
				// one by one.
				publishProgress();
			}
			for (int i = 0; i < scanWhatToplistAdapter.getCount(); i++) {
				HashMap map = (HashMap) scanWhatToplistAdapter.getItem(i);
				Bitmap b = NetBMPUtil.getBitmapByUrl(CommInfoUtil
						.getServerContent()
						+ (String) map.get("ScanWhatTop_Image_Url"));
				map.put("ScanWhatTop_Image", b);
				publishProgress();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}

		/**
		 * Runs on the UI thread and redraws both lists unless the task was cancelled.
		 */
		public void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				scanWhatlistAdapter.notifyDataSetChanged();
				scanWhatToplistAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * AdView callback on display; it only logs.
	 */
	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}

	@Override
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}

}
