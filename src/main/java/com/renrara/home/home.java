/*
 * Builds the app's home screen: a custom title bar, two menu lists whose rows open other screens
 * by their "id" value, a bottom navigation bar, an options menu, and one ad area chosen by
 * PubVariable.isUsedCustomAd. Tapping the city label or icon loads the city list once on a
 * background task from the city REST resource, parses the XML into City objects, fills the spinner
 * and opens it. Picking a city writes it to preferences and to PubVariable.city. Tapping the
 * custom ad downloads an APK on a worker thread into the app's files directory. The main-thread
 * handler then closes the progress dialog and launches the package installer, and the back key and
 * the exit menu item both go through one confirmation dialog.
 */
package com.renrara.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.renrara.android.R;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.common.City;
import com.renrara.module.common.More;
import com.renrara.module.common.MoreActivity;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.upgrade.UpgradeActivity;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.LayoutUtil;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PrefsUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Implements AdViewInterface so the banner created in onCreate can report clicks and displays back
 * through onClickAd and onDisplayAd.
 */
public final class home extends UpgradeActivity implements AdViewInterface {

	private Context mContext;
	private ImageView Img_change_city ;
	private TextView title_view ;
	private Spinner city_spinner;
	/**
	 * Stays null until the first tap on the city controls, when LoadCityListTask fills it. Its
	 * order must match the spinner's item order, because the selection listener indexes into it by
	 * position.
	 */
	private List<City> cityList;
	
	private TextView tx_jg ;
	private TextView tx_city ;
	
	private ListView aidListView;
	
	private ListView primaryListView;
	
	private ListView aboutListView;
	
	LinearLayout custom_Ad_Ly;
	
	ImageView custom_Image_Ad;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mContext = this;
		// The device locale's language is lowercased and stored globally before any layout is
		// built, so other screens can read it.
		if(null != getResources().getConfiguration().locale.getLanguage()){
			PubVariable.LANGUAGE = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		}
        Bundle extras = getIntent().getExtras();
        // The custom title feature must be requested before setContentView and the title layout
        // supplied with setFeatureInt after it; Android rejects a window feature request once
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.home_titlebar);
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_home );
		
		//----is open city
		tx_jg = (TextView) findViewById(R.id.tx_jg);
		Img_change_city = (ImageView) findViewById(R.id.img_change_city);
		tx_city = (TextView) findViewById(R.id.tx_city);
		Img_change_city.setOnClickListener(change_city_lis);
		tx_city.setOnClickListener(change_city_lis);
		// City switching is shown only when PubVariable.city_open is "1". Otherwise the controls
		// keep their layout visibility and the current city is forced to "1", so later requests
		// such as the city-list post send that id.
		if(PubVariable.city_open.equals("1")){
			Img_change_city.setVisibility(View.VISIBLE);
			tx_city.setVisibility(View.VISIBLE);
			tx_jg.setVisibility(View.VISIBLE);
		}else{
			PubVariable.city="1";
		}		
		// The label starts with the name last saved by the spinner listener under the "cityname"
		// key, before any list is loaded.
		tx_city.setText(PrefsUtil.getCityByPrefs(mContext,"cityname"));	
		//---change city
		city_spinner = (Spinner)findViewById(R.id.city_spinner_id);
		city_spinner.setOnItemSelectedListener(change_city_item_listener);
		//------------------------
		primaryListView = (ListView) this.findViewById(R.id.menu_primary_list_list);
		// Rows come from More.getPrimaryList as HashMaps; MoreAdapter reads their "icon", "name"
		// and "desc" keys, and the click listener below reads "id".
		MoreAdapter primaryAdapter = new MoreAdapter(this, More.getPrimaryList(this));
		primaryListView.setAdapter(primaryAdapter);		
		LayoutUtil.setListViewHeightBasedOnChildren(primaryListView);


		primaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView listView = (ListView) parent;

				@SuppressWarnings("unchecked")
				HashMap<String, Object> listItem = (HashMap<String, Object>) listView
						.getItemAtPosition(position);

				// Rows are dispatched by their "id" string. Both "scanbarcod" and "scantdcode"
				// open ScanPage, and a row with a missing or unknown id does nothing.
				if (null != listItem.get("id")
						&& listItem.get("id").equals("scanbarcod")) {
					Intent scanbarcod_intent = new Intent();
					scanbarcod_intent.setClass(home.this,
							com.renrara.module.shop.ScanPage.class);
					startActivity(scanbarcod_intent);
				} else if (null != listItem.get("id")
						&& listItem.get("id").equals("prodsearch")) {
					Intent prodsearch_intent = new Intent();
					prodsearch_intent.setClass(home.this,
							com.renrara.market.MarketSearchMain.class);
					startActivity(prodsearch_intent);
				} else if (null != listItem.get("id")
						&& listItem.get("id").equals("mallsearch")) {
					Intent mallsearch_intent = new Intent();
					mallsearch_intent
							.setClass(home.this,
									com.renrara.mall.MallSearchMain.class);
					startActivity(mallsearch_intent);
				} else if (null != listItem.get("id")
						&& listItem.get("id").equals("scantdcode")) {
					Intent scantdcode_intent = new Intent();
					scantdcode_intent.setClass(home.this,
							com.renrara.module.shop.ScanPage.class);
					startActivity(scantdcode_intent);
				}
			}
		});

		
		//------------------------
		aidListView = (ListView) this.findViewById(R.id.menu_list_list);
        MoreActivity moreact = new MoreActivity();
		MoreAdapter adapter = new MoreAdapter(this, More.getAidList(this));
		aidListView.setAdapter(adapter);		
		LayoutUtil.setListViewHeightBasedOnChildren(aidListView);
		
		
		aidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> listItem = (HashMap<String, Object>) listView.getItemAtPosition(position);
				// Only rows with id "scanwhat" or "favoured" navigate; any other row is ignored.
				if (null != listItem.get("id")
						&& listItem.get("id").equals("scanwhat")) {
					Intent scanwhat_intent = new Intent();
					scanwhat_intent.setClass(home.this,
							com.renrara.scanwhat.ScanWhathMain.class);
					startActivity(scanwhat_intent);
				} else if (null != listItem.get("id")
						&& listItem.get("id").equals("favoured")) {
					Intent favoured_intent = new Intent();
					favoured_intent.setClass(home.this,
							com.renrara.favoured.FavouredInfoMain.class);
					startActivity(favoured_intent);
				}
			}
		});

		//底部导航栏
		TextView bottom_navigation_scan = (TextView)findViewById(R.id.bottom_navigation_scan);
		View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener(){			
			public void onClick(View v) {
				
				Intent scan_intent = new Intent();
				Bundle scan_Bundle = new Bundle();
				scan_intent.setClass(home.this, ScanPage.class);
				startActivity(scan_intent);
	            
			}			
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
		
		TextView bottom_navigation_home = (TextView)findViewById(R.id.bottom_navigation_home);
		View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener(){			
			public void onClick(View v) {
				
				Intent home_intent = new Intent();
				home_intent.setClass(home.this, home.class);
				startActivity(home_intent);
	            
			}			
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		
		TextView bottom_navigation_more = (TextView)findViewById(R.id.bottom_navigation_more);
		View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener(){			
			public void onClick(View v) {
				
				Intent more_intent = new Intent();
				more_intent.setClass(home.this, moreFun.class);
				startActivity(more_intent);
	            
			}			
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		
		// Exactly one ad area is made visible: the custom image ad when isUsedCustomAd is "1",
		// otherwise the AdView banner keyed by PubVariable.ADViewKey.
		if("1".equals(PubVariable.isUsedCustomAd)){
			custom_Ad_Ly = (LinearLayout)findViewById(R.id.custom_Ad);
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			
			custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);			
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			
			// The image URL is fetched off the main thread; the bitmap reaches custom_Image_Ad
			// only in the task's onPostExecute.
			new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		}else{
			LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
			layout.setVisibility(View.VISIBLE);
			 if(layout != null){
				 AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adView = new AdViewLayout(this, PubVariable.ADViewKey);
				adView.setAdViewInterface(this);
				layout.addView(adView);
				layout.invalidate();
			}
		}
	}
	
	/**
	 * The first tap, or any tap while the cached list is empty, fetches cities in the background
	 * and opens the spinner when they arrive. Later taps rebuild the spinner from the cached list
	 * and open it at once.
	 */
	View.OnClickListener change_city_lis = new View.OnClickListener(){			
		public void onClick(View v) {
			if(cityList==null || cityList.size()==0){
				new LoadCityListTask().execute();
				return;
			}
			setCityList();
			city_spinner.performClick();
		}			
	};	

	class LoadCityListTask extends AsyncTask<Void, Void, List<City>> {
		@Override
		protected List<City> doInBackground(Void... params) {
			return getCityList();
		}

		@Override
		protected void onPostExecute(List<City> result) {
			// onPostExecute runs on the main thread, so cityList and the spinner are touched only
			// there. getCityList never returns null, so an empty list means the request or parse
			// failed. The user gets a tip, and because cityList stays empty the next tap retries.
			cityList = result;
			if(cityList.size()==0){
				InfoTip.showTip(home.this);
				return;
			}
			setCityList();
			city_spinner.performClick();
		}
	}
	
	AdapterView.OnItemSelectedListener change_city_item_listener = new AdapterView.OnItemSelectedListener(){		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			//利用偏好设置保存选项
			PrefsUtil.setCityBySpin(mContext, "city", cityList.get(arg2).getCityid());
			PrefsUtil.setCityBySpin(mContext, "cityname", cityList.get(arg2).getCityname());
			
			PubVariable.city = cityList.get(arg2).getCityid();
			tx_city.setText(arg0.getSelectedItem().toString());
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Adapter over a list of HashMap rows, shared by both menu ListViews.
	 */
	public class MoreAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List list;
		
		public MoreAdapter (Context context,List list){
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so the click handlers identify rows by the "id" key of the
			// row map, not by this value.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map =
		        (HashMap<String, Object>)list.get(position);
			MoreViewHolder holder = new MoreViewHolder();
			// A new row view is inflated for every call, and the passed convertView is replaced.
			convertView = inflater.inflate(R.layout.more_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.menu_icon);
			holder.name = (TextView)convertView.findViewById(R.id.menu_name);
			holder.desc = (TextView)convertView.findViewById(R.id.menu_desc);
			convertView.setTag(holder);
			// The "icon" value must be an Integer drawable resource id, and "name" and "desc" must
			// be Strings, or these casts throw ClassCastException.
			holder.icon.setImageResource((Integer)map.get("icon"));
			holder.name.setText((String)map.get("name"));
			holder.desc.setText((String)map.get("desc"));
			
			return convertView;
		}
		
	}
	
	protected class MoreViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView desc;
	}

	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}

	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}

	/**
	  * “退出”对话框
	  */
	protected  void exitSureDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(
		 		this);
		 builder.setMessage(
		 				getResources().getString(R.string.EXIT_DIALOG_MESSAGE))
		 		.setTitle(
		 				getResources().getString(R.string.EXIT_DIALOG_TITLE))
		 		.setIcon(R.drawable.default_img_small)
		 		.setPositiveButton( R.string.EXIT_DIALOG_OK,
		 			   new DialogInterface.OnClickListener() {
		 				   public void onClick(DialogInterface dialog,int whichButton) {
		 					   dialog.dismiss();
		 					   Intent exit_intent = new Intent();
			 				   exit_intent.setClass(home.this,StartPage.class);	            
			 				   // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
			 				   // StartPage in the task, and StartPage receives the "isexit" extra
			 				   // set to "yes".
			 				   exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 				   Bundle mBundle = new Bundle();
			 				   mBundle.putString("isexit", "yes");
			                   exit_intent.putExtras(mBundle);
			                   startActivity(exit_intent);
		 				   }
		 			   }
		 			 )
		   .setNegativeButton( R.string.EXIT_DIALOG_CANCEL ,
		  		 new DialogInterface.OnClickListener() {
		  		   public void onClick(DialogInterface dialog,int whichButton) {
		  			     dialog.dismiss();
		  		   }
		  		})
		  .create().show();
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first key-down event opens the dialog, so holding Back does not stack dialogs
    	// through auto-repeat. The method returns false for every key.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
    		exitSureDialog();
    	}
        return false;
    }
	/*********menu*******/
	@Override 
	 public boolean onCreateOptionsMenu(Menu menu) { 
	 getMenuInflater().inflate(R.menu.options_menu, menu);
	 return true; 
	 } 
	 /** * 当菜单被选时： 参数:item->选中的菜单 */ 
	 @Override     
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Each item starts its screen or the exit dialog, and the method returns false in every case
	  // after the action has begun.
	  switch (item.getItemId()) {         
	  case R.id.menu_home:{
		Intent home_intent = new Intent();
  		home_intent.setClass(home.this,home.class);
  		startActivity(home_intent);
  		break;
	  }
	  case R.id.menu_scan:{
		  Intent scan_intent = new Intent();
		  scan_intent.setClass(home.this,ScanPage.class);
  		  startActivity(scan_intent);
  		  break;
	  } 
	  case R.id.menu_more:{
		  Intent more_intent = new Intent();
		  more_intent.setClass(home.this,moreFun.class);
		  startActivity(more_intent);
		  break;
	  } 
	  case R.id.menu_help:{
		  Intent help_intent = new Intent();
		  // HelpActivity receives the page to show through the "url" extra.
		  help_intent.putExtra("url", CommInfoUtil.getHelpUrl()); 
	      help_intent.setClass(home.this, HelpActivity.class);
	      startActivity(help_intent);
	      break;
	  }
      case R.id.menu_exit:{
    	  exitSureDialog();
    	  break;
      }      
	 } 
	  return false; 
	 }  
	 
		/* 获取城市列表 */
		private List<City> getCityList(){		
			City citys = new City();
			List<City> cityLst = new ArrayList<City>();
	
			try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The current city id is posted as "mycityid" with the city resource
						// request.
						params.add(new BasicNameValuePair("mycityid",PubVariable.city));
						String result = new HttpPostUtil().getPostResult("rest/cityResource?method=put", params, getApplicationContext());
						cityLst = parseHomeXML(result);
			}catch(Exception e) {
						e.printStackTrace();
			}
			return cityLst;
		}
		
		public void setCityList(){            
			// Entries are added in cityList order, and the entry whose id equals PubVariable.city
			// becomes the initial selection. For example, ids "1", "5", "9" with city "5" select
			// index 1. With no match index 0 is selected, and with duplicate ids the last match
			// wins.
			ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			a.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			int initSpinSel = 0;
			for(int i = 0; i< cityList.size(); i++){
				if(PubVariable.city.equals(String.valueOf(cityList.get(i).getCityid()))){
					initSpinSel=i;
				}
				a.add(String.valueOf(cityList.get(i).getCityname()));
			}
			city_spinner.setAdapter(a);
			city_spinner.setSelection(initSpinSel, true);
			city_spinner.setPrompt("Please choose");		
		 }
		
		/**
		 * Scans for cityItem elements and builds a new City for each. Inside an item, the first
		 * attribute of a cityid, cityname, province or provinceid child tag is stored on that
		 * City. For example, <cityItem><cityid v="3"/><cityname v="X"/></cityItem> gives a City
		 * with id "3", name "X" and no province fields.
		 */
		public List<City> parseHomeXML(String strXML) {		
			List<City> cityLists = new ArrayList<City>();
			StringBuffer result_memo = new StringBuffer();
			try
			{
		  		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		  		factory.setNamespaceAware(true);
		  		XmlPullParser parser = factory.newPullParser();
		  		parser.setInput(new StringReader(strXML));
		  		int eventType = parser.getEventType();
		  		while (eventType!=XmlPullParser.END_DOCUMENT)
		  		{
		   			if (eventType==XmlPullParser.START_TAG)
		   			{
		   				if (parser.getName().equals("cityItem"))
		   				{
		   					City city = new City();
		   					eventType = parser.getEventType();
			   				// The inner loop advances the parser itself up to the matching
			   				// cityItem end tag, so the outer parser.next() resumes after that
			   				// item.
			   				while (!(eventType==XmlPullParser.END_TAG&&parser.getName().equals("cityItem")))
			   				{
			   					if (eventType==XmlPullParser.START_TAG)
			   					{
			   						if (parser.getName().equals("cityid"))
			   						{
			   							city.setCityid(parser.getAttributeValue(0));
			   						}
			   						
			   						if (parser.getName().equals("cityname"))
			   						{
			   							city.setCityname(parser.getAttributeValue(0));
			   						}
			   						
			   						if (parser.getName().equals("province"))
			   						{
			   							city.setProvince(parser.getAttributeValue(0));
			   						}
			   						
			   						if (parser.getName().equals("provinceid"))
			   						{
			   							city.setProvinceid(parser.getAttributeValue(0));
			   						}
			   						
			   					}
			   					eventType = parser.next();
			   				}
   				
		   					cityLists.add(city);
		   				}
		   				
		   			}
		   			eventType = parser.next();
		    	}		
			}
			catch (XmlPullParserException xmlEx)
			{
				// A malformed document is logged, and the cities parsed before the error are still
				// returned.
				Log.d(this.getClass().toString(), xmlEx.getMessage());
			}
			catch (IOException ioEx)
			{
				Log.d(this.getClass().toString(), ioEx.getMessage());
			}
			return cityLists;
	 }
		
		View.OnClickListener custom_Ad_Lis = new View.OnClickListener(){			
			public void onClick(View v) {				
				// Clicking the custom ad downloads the APK found at PubVariable.customAdApp.
				downFile(PubVariable.customAdApp);	            
			}			
		};	
		
		private ProgressDialog progressDialog ;
		private void showProgressDialog() {
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.pro_dialog_title);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setIcon(R.drawable.default_img_small);
	        // The user can cancel the dialog, but cancelling does not stop the download thread.
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	    }
		
		void downFile(final String url) {
			showProgressDialog();
			// The HTTP request runs on a plain worker thread, and results reach the UI only
			// through handler, since the dialog and the installer must be touched on the main
			// thread.
			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					InputStream is = null;
					FileOutputStream fileOutputStream = null;
					try {
						response = client.execute(get);
						// Any status other than 200 becomes an IOException, so it takes the same
						// downFailed path as a network error.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							throw new IOException(response.getStatusLine().toString());
						}
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						is = entity.getContent();
						if (is != null) {
							// 存在应用自己的目录：别的应用改不了，安装程序可读
							File file = new File(getFilesDir(), "tuiguang.apk");
							fileOutputStream = new FileOutputStream(
									file);
							file.setReadable(true, false);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// The body is copied in 1024-byte chunks until read returns -1 at end
							// of stream.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
							}
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						// Reached only when the status was 200 and no exception was thrown.
						down();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						downFailed();
					} catch (IOException e) {
						e.printStackTrace();
						downFailed();
					} finally {
						// Streams are closed again here so an exception during the copy still
						// releases them. A second close after the one above has no effect, and its
						// IOException is ignored.
						try {
							if (fileOutputStream != null) fileOutputStream.close();
							if (is != null) is.close();
						} catch (IOException e) {
						}
						// Shutting down the connection manager releases the connection whether the
						// download succeeded or failed.
						client.getConnectionManager().shutdown();
					}
				}
			}.start();
		}
		
		/**
		 * Created while the activity is constructed on the main thread, so its messages and posted
		 * runnables run on the UI thread. Any message it receives dismisses the progress dialog.
		 */
		private Handler  handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
			}
			
		};
		
		void down() {
			handler.post(new Runnable() {
				public void run() {
					// The dismiss is queued as a message, so it runs after this runnable, once
					// update has already started the installer activity.
					handler.sendEmptyMessage(0);
					update();
				}
			});
		}
		
		// 下载失败：撤销对话框并提示
		void downFailed() {
			handler.post(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					InfoTip.showTip(home.this);
				}
			});
		}
		
		/**
		 * Opens the downloaded file with ACTION_VIEW and the APK MIME type so the system package
		 * installer handles it. It must run only after the file is fully written, which down
		 * ensures by being called after the copy finishes.
		 */
		void update() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(getFilesDir(),
							"tuiguang.apk")),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
		
		class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {
			// 该异步任务的功能是根据一个参数，该参数是图片的URL
			@Override
			protected Bitmap doInBackground(String... params) {
				// 这里得到URL，由于我们只有一个参数，因此得到数组中的第一个string

				String url = params[0];
				// Runs on a background thread; the result is applied to the view only in
				// onPostExecute on the main thread.
				Bitmap b = NetBMPUtil.getBitmapByUrl(url);

				return b;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				custom_Image_Ad.setImageBitmap(result);

			}

		}
}
