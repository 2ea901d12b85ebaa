/*
 * Builds a menu screen with two lists, a share group and an about group, each filled by More
 * through the inner MoreAdapter, plus a bottom navigation bar and an options menu. Every row is a
 * HashMap whose "id" string picks the activity a tap starts, and rows whose id matches no branch
 * do nothing. The options menu's exit item goes through exitSureDialog, which hands the exit to
 * StartPage. MoreAdapter and MoreViewHolder only serve the two lists built in onCreate.
 */
package com.renrara.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.PreferencesActivity;
import com.google.zxing.client.android.share.ShareActivity;
import com.renrara.android.R;
import com.renrara.business.Cooperate;
import com.renrara.commusesoft.CommUseSoftMain;
import com.renrara.compare.MarketCompare;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.common.More;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.LayoutUtil;

import java.util.HashMap;
import java.util.List;

public final class moreFun extends Activity {
	private ListView shareListView;
	private ListView aboutListView;
	
	private TextView title_view;
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must come before setContentView or the platform throws;
		// setFeatureInt then swaps in the titlebar layout, and title_view_id can only be found
		// after that call.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.more_fun);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_home_morefun);
			
		//分享膜拜
		shareListView = (ListView) findViewById(R.id.menu_list_list);
		// More.getSharList supplies the row maps; each needs an Integer "icon" resource id and
		// String "name" and "desc" values, or MoreAdapter.getView fails on its casts.
		MoreAdapter adapter = new MoreAdapter(this, More.getSharList(this));
		shareListView.setAdapter(adapter);
		// Runs after setAdapter, so the adapter it reads from the list is already attached.
		LayoutUtil.setListViewHeightBasedOnChildren(shareListView);
		shareListView.setOnItemClickListener(new OnItemClickListener() {

		     @SuppressWarnings("unchecked")
		     @Override
			public void onItemClick(AdapterView<?> parent, View view,
		               int position, long id) {
		         // The rows are the maps from getSharList, so the unchecked cast holds; the null
		         // test on "id" keeps a row without an id from throwing on equals.
		         ListView listView = (ListView) parent;
		         HashMap<String, Object> item = (HashMap<String, Object>) listView
		                   .getItemAtPosition(position);
		         if (item.get("id")!=null&&item.get("id").equals("mobilesoft")) { 
					Intent intent = new Intent();
					intent.setClass(moreFun.this, CommUseSoftMain.class);
					startActivity(intent);
		         }else if(item.get("id")!=null&&item.get("id").equals("share")){
		        	Intent intent = new Intent();
					intent.setClass(moreFun.this, ShareActivity.class);
					startActivity(intent);
		         }
		    }
		});
		
		//关于软件
		aboutListView = (ListView) findViewById(R.id.menu_about_list_list);
		MoreAdapter aboutMenuAdapter = new MoreAdapter(this, More.getAboutList(this));
		aboutListView.setAdapter(aboutMenuAdapter);
		LayoutUtil.setListViewHeightBasedOnChildren(aboutListView);
		// Same dispatch as the share list, over getAboutList rows; help and about both open
		// HelpActivity and differ only in the "url" extra taken from CommInfoUtil.
		aboutListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
		        HashMap<String, Object> item = (HashMap<String, Object>) listView.getItemAtPosition(position);
		        if (item.get("id")!=null&&item.get("id").equals("cooperate")) { 
					Intent intent = new Intent();
					intent.setClass(moreFun.this, Cooperate.class);
					startActivity(intent);
					
		         }else if(item.get("id")!=null&&item.get("id").equals("setting")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// With FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET the preferences screen is dropped
					// from the task when the task is reset from the launcher, so coming back to
					// the app does not land on it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.setClass(moreFun.this, PreferencesActivity.class);
					startActivity(intent);
					
		         }else if(item.get("id")!=null&&item.get("id").equals("help")){
		        	 Intent intentAbout = new Intent();
		        	 intentAbout.putExtra("url", CommInfoUtil.getHelpUrl());
		        	 intentAbout.setClass(moreFun.this, HelpActivity.class);
		        	 startActivity(intentAbout);
		         
		        }else if(item.get("id")!=null&&item.get("id").equals("about")){
		        	Intent intentAbout = new Intent();
		        	intentAbout.putExtra("url", CommInfoUtil.getAboutUrl());
		        	intentAbout.setClass(moreFun.this, HelpActivity.class);
		        	startActivity(intentAbout);
		        	
		         }else if(item.get("id")!=null&&item.get("id").equals("mnscan")){
		        	Intent intent = new Intent();
				 	intent.setClass(moreFun.this, MarketCompare.class);
					Bundle bundle = new Bundle();
					// MarketCompare gets a "dmcode" key that exists but holds an empty string, as
					// opposed to no key at all.
					bundle.putString("dmcode", "");
					intent.putExtras(bundle);
					startActivity(intent);
		        }
		    }
		});
		
		/*底部扫描按钮*/
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		// The three bottom buttons each start a new activity and none finishes this one, so every
		// tap adds to the back stack; More starts another moreFun on top of this one.
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(moreFun.this, ScanPage.class);
				startActivity(intent);
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
		
		/*底部首页按钮*/
		TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
		OnClickListener bottom_navigation_home_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(moreFun.this, home.class);
				startActivity(intent);
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		
		/*底部更多按钮*/
		TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
		OnClickListener bottom_navigation_more_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(moreFun.this, moreFun.class);
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Returning true lets the inflated menu show; its item ids are the ones
		// onOptionsItemSelected switches on.
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not listed fall through the switch untouched; the method returns false in every
		// case, after starting the chosen activity.
		switch (item.getItemId()) {
			case R.id.menu_home:
				Intent home_intent = new Intent();
				home_intent.setClass(moreFun.this,  home.class);
				startActivity(home_intent);
				break;
			case R.id.menu_scan:
				Intent scan_intent = new Intent();
				scan_intent.setClass(moreFun.this, ScanPage.class);
				startActivity(scan_intent);
				break;
			case R.id.menu_more:
				Intent more_intent = new Intent();
				more_intent.setClass(moreFun.this, moreFun.class);
				startActivity(more_intent);
				break;
			case R.id.menu_help:
				Intent help_intent = new Intent();
				help_intent.putExtra("url", CommInfoUtil.getHelpUrl());
				help_intent.setClass(moreFun.this, HelpActivity.class);
				startActivity(help_intent);
				break;
			case R.id.menu_exit:
				// Exit is not immediate: this only shows the confirm dialog, and the exit itself
				// happens in its positive button.
				exitSureDialog();
				break;
		}
		return false;
	}
	
	/**
	 * 退出程序
	 */
	protected void exitSureDialog() {
		// A new dialog is built and shown on each call; its buttons dismiss it themselves, so
		// nothing here keeps a reference to it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
		builder.setTitle(R.string.EXIT_DIALOG_TITLE);
		builder.setIcon(R.drawable.default_img_small);
		builder.setPositiveButton(R.string.EXIT_DIALOG_OK, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent exit_intent= new Intent();
				exit_intent.setClass(moreFun.this, StartPage.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing StartPage in the
				// task, this one included; the "isexit" = "yes" extra is left for StartPage to act
				// on.
				exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle mBundle=new Bundle();
				mBundle.putString("isexit", "yes");
				exit_intent.putExtras(mBundle);
				startActivity(exit_intent);
			}
		});
		builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public class MoreAdapter extends BaseAdapter{
		  
	 	 private LayoutInflater inflater;
		 
		 private List list;
		  
		 /**
		  * Keeps a reference to the caller's list, not a copy; getCount, getItem and getView read
		  * it on every call.
		  */
		 public MoreAdapter(Context context, List list){
		     this.inflater = LayoutInflater.from(context);
		     this.list = list;
		   
		 }		  
		  
		 @Override
		 public int getCount() {
		      return list.size();
		 }
		  
		 @Override
		 public Object getItem(int position) {
		      // Positions at or past the end give null instead of throwing; a negative position
		      // still reaches list.get and throws.
		      if(position < list.size()){
		    	  return list.get(position);	
		      }else{
		    	  return null;		    	  
		      }
		 }
		  
		 @Override
		 public long getItemId(int position) {
		     // Every row reports id 0, so the id argument in the click listeners carries nothing
		     // and they work from position instead.
		     return 0;
		 }
		  
		 @SuppressWarnings("unchecked")
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 HashMap<String, Object> item = (HashMap<String, Object>)list.get(position);

		     // A new more_item row and holder are made on every call and convertView is never
		     // reused; the holder is set as the tag but is not read back in this class.
		     MoreViewHolder holder = new MoreViewHolder();
		     // 获取more_item布局文件的视图
		     convertView = inflater.inflate(R.layout.more_item, null);
		     //获取控件对象
		     holder.icon = (ImageView)convertView.findViewById(R.id.menu_icon);	
		     holder.name = (TextView)convertView.findViewById(R.id.menu_name);
		     holder.desc = (TextView)convertView.findViewById(R.id.menu_desc);
		     //保存控件引用
		     convertView.setTag(holder);
		     //设置控件的数据
		     holder.icon.setImageResource((Integer)item.get("icon"));
		     holder.name.setText((String)item.get("name"));
		     holder.desc.setText((String)item.get("desc"));
		     return convertView;
		 }

	}
	
	/**
	 * Plain holder for the three views of one more_item row, filled in getView.
	 */
	protected class MoreViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView desc;
	}
}
