/*
 * Scanner screen built on zxing's CaptureActivity that also shows two menu lists and an options
 * menu. A decoded code of a format CodeType counts as a barcode goes to MarketCompare. A code it
 * counts as two-dimensional is first checked on the server by isExistCODE, whose XML reply
 * parseExistXML reads; a known code opens InfoShow, an unknown one opens NoTdcode with its format
 * and scan time. MoreAdapter draws menu rows from HashMaps, and the click listeners pick a screen
 * by each row's "id". The exit menu item hands control back to StartPage with isexit "yes".
 */
package com.renrara.module.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.renrara.android.R;
import com.renrara.compare.MarketCompare;
import com.renrara.favoured.FavouredInfoMain;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.mall.MallSearchMain;
import com.renrara.market.MarketSearchMain;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.common.Moible;
import com.renrara.module.common.More;
import com.renrara.module.common.MoreActivity;
import com.renrara.module.main.StartPage;
import com.renrara.scanwhat.ScanWhathMain;
import com.renrara.tdcode.InfoShow;
import com.renrara.tdcode.NoTdcode;
import com.renrara.util.CodeType;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.DateUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.LayoutUtil;
import com.renrara.util.MobileInfo;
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

public final class ScanPage extends CaptureActivity implements View.OnClickListener {

    private ListView primaryListView;
	private ListView aidListView;
	private ListView aboutListView;
    private int count;
    private String result;
    private String queryFunctionXML;
    private String imei;
    private String userid;
    private Context mContext;
    
    private SharedPreferences userInfo;
    
    //错误对话框标识
    private final int DIALOG_ERROR = 1;
    private String TAG = "ScanPage";
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mContext = this;
        
        primaryListView = (ListView) findViewById(R.id.menu_primary_list_list);
        MoreAdapter primaryAdapter = new MoreAdapter(this, More.getPrimaryList(this));
        primaryListView.setAdapter(primaryAdapter);
        LayoutUtil.setListViewHeightBasedOnChildren(primaryListView);
        primaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	// Only the row map's "id" chooses the target. "scanbarcod" and "scantdcode" both start
        	// a new ScanPage, "prodsearch" opens MarketSearchMain and "mallsearch" opens
        	// MallSearchMain. Any other or missing id does nothing.
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			ListView parentView = (ListView)parent;
    			HashMap map = (HashMap)parentView.getItemAtPosition(position);
    			if(map.get("id") != null && map.get("id").equals("scanbarcod"))
    			{
    				Intent intent = new Intent();
    				intent.setClass(ScanPage.this,ScanPage.class);
    				startActivity(intent);
    			}else if(map.get("id") != null && map.get("id").equals("prodsearch"))
    			{
    				Intent intent = new Intent();
    				intent.setClass(ScanPage.this, MarketSearchMain.class);
    				startActivity(intent);
    			}else if(map.get("id") != null && map.get("id").equals("mallsearch"))
    			{
    				Intent intent = new Intent();
    				intent.setClass(ScanPage.this, MallSearchMain.class);
    				startActivity(intent);
    			}else if(map.get("id") != null && map.get("id").equals("scantdcode"))
    			{
        			//跳转到二维码扫描界面
        			Intent intent = new Intent();
        			intent.setClass(ScanPage.this,ScanPage.class);
        			startActivity(intent);    				
    			}
    			
    		}
        	
        });
        
        aidListView = (ListView) findViewById(R.id.menu_list_list);
        MoreActivity moreFun = new MoreActivity();
        MoreAdapter adapter = new MoreAdapter(this, More.getAidList(this));
        aidListView.setAdapter(adapter);
        LayoutUtil.setListViewHeightBasedOnChildren(aidListView);
        aidListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	// In the aid list, "scanwhat" opens ScanWhathMain and "favoured" opens
        	// FavouredInfoMain; other ids are ignored.
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			ListView parentView = (ListView)parent;
    			HashMap map = (HashMap)parentView.getItemAtPosition(position);
    			if(map.get("id") != null && map.get("id").equals("scanwhat"))
    			{
    				Intent intent = new Intent();
    				intent.setClass(ScanPage.this, ScanWhathMain.class);
    				startActivity(intent);
    			}else if(map.get("id") != null && map.get("id").equals("favoured"))
    			{
    				Intent intent = new Intent();
    				intent.setClass(ScanPage.this, FavouredInfoMain.class);
    				startActivity(intent);
    			}
    		}        	
        });        
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
	}
	
	/**
	 * The barcode test and the two-dimensional test are separate if statements, and each target
	 * that starts receives the decoded text under "dmcode".
	 */
	protected void handleDecodeForWeb(String code, Result rawResult){
		Intent intent = new Intent();
		Log.i("", "ScanPage code type is :"+rawResult.getBarcodeFormat().getName());
		String origType = rawResult.getBarcodeFormat().getName();
		CodeType codeType = new CodeType();
		if(codeType.isBarcode(origType)){
			intent.setClass(ScanPage.this,MarketCompare.class);
			Bundle bundle = new Bundle();
			bundle.putString("dmcode", code);
			intent.putExtras(bundle);
			startActivity(intent);	
		}
		
		if(codeType.isTDcode(origType)){//二维码扫描，跳转到相应页面
	       	 // A true answer from the server shows InfoShow. Anything else shows NoTdcode,
	       	 // including an empty reply or a reply with no true isexist.
	       	 if( isExistCODE(code, codeType.getCodeType(origType) ) ){
    			intent.setClass(ScanPage.this,InfoShow.class);
				Bundle bundle = new Bundle();
				bundle.putString("dmcode", code);
				intent.putExtras(bundle);
     			startActivity(intent);	
    		}else{
    			//跳转到未知码
    			intent.setClass(ScanPage.this,NoTdcode.class);
				Bundle bundle = new Bundle();
				bundle.putString("dmcode", code);
				
				//解码格式
				bundle.putString("format", origType );
				//解码时间
				bundle.putString("time", DateUtil.getFormatDateString(DateUtil.getDateByMillis(rawResult.getTimestamp())));
				
				intent.putExtras(bundle);
    			startActivity(intent);	
    		}
    	   
		}
	}	
	
	
	/**
	 * Posts the code, its CodeType type, the device IMEI and the saved city id. An empty reply
	 * returns false without parsing.
	 */
	public boolean isExistCODE(String code, String codeType){
		boolean isexist = false;
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		Moible mobile = new Moible();
		mobile = MobileInfo.getMobileInfo(mContext);
		param.add(new BasicNameValuePair("code",code));
		param.add(new BasicNameValuePair("type",codeType));
		param.add(new BasicNameValuePair("imei",mobile.getImei()));
		param.add(new BasicNameValuePair("mycityid", PubVariable.city));
		String result = new HttpPostUtil().getPostResult("rest/codeIsExistInDBResource?method=put",param,this.getApplicationContext());
		if(!"".equals(result))
		{
			isexist = parseExistXML(result);
		}
		
		return isexist;
	}
	
	/**
	 * Example: "<r><info><isexist v=\"TRUE\"/></info></r>" returns true. An isexist outside info,
	 * or one whose first attribute is not "true" ignoring case, leaves false. Parse errors are
	 * logged, and whatever was found before the error is returned.
	 */
	public boolean parseExistXML(String strXML){
		boolean isexist = false;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(strXML));
			int eventType = parser.getEventType(); 
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{ 
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("info"))
					{
						// The inner loop starts on the info start tag itself and walks events up
						// to the first </info>, testing each start tag in between.
						eventType = parser.getEventType();				
						while (!(eventType == XmlPullParser.END_TAG
								&& parser.getName().equals("info"))) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equals("isexist")) {
									// Only the value of the first attribute is compared, whatever
									// that attribute is called.
									if("true".equalsIgnoreCase(parser.getAttributeValue(0)))
									{
										isexist = true;
									}
								}
						        break;
							}
							eventType = parser.next();
						}
						
				} 
				
					break;
				}
				eventType = parser.next(); 
			}
		}catch (XmlPullParserException xmlEx) {
			Log.d(this.getClass().toString(), xmlEx.getMessage());
		} catch (IOException ioEx) {
			Log.d(this.getClass().toString(), ioEx.getMessage());
		}
		
		return isexist;
	}
	/**
	 * Holds the three views of one menu row; getView stores it as the row view's tag.
	 */
	protected class MoreViewHolder
	{
		public ImageView icon = null;
		public TextView name  = null;
		public TextView desc  = null;
	}
	/**
	 * Each row map must hold an Integer drawable resource under "icon" and Strings under "name"
	 * and "desc", because getView casts them directly.
	 */
	public class MoreAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List list;
		public MoreAdapter(Context content,List list)
		{
			inflater = LayoutInflater.from(content);
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end gives null rather than an exception.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listeners identify rows through getItemAtPosition
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each call
			// also builds a new holder.
			View view = null;
			HashMap obj = (HashMap)list.get(position);
			MoreViewHolder viewholder = new MoreViewHolder();
			view = inflater.inflate(R.layout.more_item, null);
			viewholder.icon = (ImageView)view.findViewById(R.id.menu_icon);
			viewholder.name = (TextView)view.findViewById(R.id.menu_name);
			viewholder.desc = (TextView)view.findViewById(R.id.menu_desc);
			view.setTag(viewholder);
			viewholder.icon.setImageResource((Integer)obj.get("icon"));
			viewholder.name.setText((String)obj.get("name"));
			viewholder.desc.setText((String)obj.get("desc"));
			return view;
		}
		
	}
	
	private static final int SETTINGS_ID = 3;
	private static final int HELP_ID = 4;
	private static final int ABOUT_ID = 5;
	private static final int TROLLEY_ID = 6;
	private static final int HISTORY_ID = 7; 
	
    @Override
    public  boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }
    
    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // Home opens home, scan opens a new ScanPage and more opens moreFun. Help passes
        // CommInfoUtil's help URL under "url" to HelpActivity, and exit asks for confirmation
        // first. The method returns false in every case, even after handling an item.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_home: {
	            Intent home_intent = new Intent();
	            home_intent.setClass(this, home.class);
	            startActivity(home_intent );
               break;
            }
            case R.id.menu_scan: {
                Intent scan_intent = new Intent();
                scan_intent.setClass(this, ScanPage.class);
                startActivity(scan_intent);
                break;
            }
            case R.id.menu_more: {
                Intent more_intent = new Intent();
                more_intent.setClass(this, moreFun.class);
                startActivity(more_intent);
                break;
            }
            case R.id.menu_help: {
                Intent help_intent = new Intent();
                help_intent.putExtra("url", CommInfoUtil.getHelpUrl() );
                help_intent.setClass(this, HelpActivity.class);
                startActivity(help_intent);
                break;
            }
            case R.id.menu_exit: {
            	this.exitSureDialog();
            	break;
            }
        }
        return false;
    }
    
    /**
     * 退出系统确认对话框
     */
    protected void exitSureDialog(){
    	// Cancelling only dismisses the dialog; confirming goes through StartPage.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
    	builder.setTitle(R.string.EXIT_DIALOG_TITLE);
    	builder.setIcon(R.drawable.default_img_small);
		builder.setPositiveButton(R.string.EXIT_DIALOG_OK, 
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    		    	// StartPage reads isexit "yes" in onCreate, opens the launcher and ends the
    		    	// process. CLEAR_TOP clears any activities above an existing StartPage in the
    		    	// task.
    		    	Intent exit_intent = new Intent();
    		    	exit_intent.setClass(ScanPage.this, StartPage.class);
    		    	exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    	Bundle mBundle = new Bundle();
    		    	mBundle.putString ("isexit", "yes");
    		    	exit_intent.putExtras(mBundle );
    		    	startActivity(exit_intent );    				
    			}
    	});
		builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL, 
				new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	});
    	AlertDialog exitDialog = builder.create();
    	exitDialog.show();
    }
}
