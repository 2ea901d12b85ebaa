/*
 * Splash screen: it shows the start layout and, one second later, opens home. On the first pass it
 * also sends device details to the server and stores the returned settings in PubVariable's static
 * fields before leaving. The same activity is also the exit target: when it is started with the
 * extra isexit set to "yes", it sends the user to the launcher and ends the process.
 * PubVariable.mobile_start makes the report run once, until onDestroy resets it.
 */
package com.renrara.module.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.module.common.Moible;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.MobileInfo;
import com.renrara.util.PrefsUtil;
import com.renrara.util.PubVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartPage extends Activity {
    private Context mContext;
	public ProgressDialog pBar;   //进度对话框
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.start);
		/*判断是否为退出请求，由菜单中的exit_intent传递而来*/
		Bundle bundle = null;  
		// With no extras, bundle is null and the NullPointerException thrown below is swallowed,
		// so isexit keeps "no" and normal start-up continues.
		bundle = getIntent().getExtras();
		String isexit = "no";
		try{
			  if (bundle.getString ("isexit") != null) {  
			    	isexit = bundle.getString ("isexit");
				  }			
		   }catch(NullPointerException e){ }
		if("yes".equalsIgnoreCase(isexit)){
			PubVariable.mobile_start = 0;
			// Starting the launcher before System.exit leaves the user on the home screen when the
			// process ends.
			Intent main_home = new Intent(Intent.ACTION_MAIN);
			main_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_home.addCategory(Intent.CATEGORY_HOME);
		    startActivity(main_home);
            //返回桌面并结束进程
            System.exit(0);
		}
		
		//获取本地存储的城市ID
		PubVariable.city = PrefsUtil.getCityByPrefs(this, "city");
		
		// java.util.Timer runs its task on its own thread, so MobileStart's HTTP request runs off
		// the UI thread. The 1000 ms delay keeps the start layout visible for about a second.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				// Only the first pass after mobile_start is reset to 0 reports to the server; once
				// it is 1, later launches skip straight to home.
				if (PubVariable.mobile_start == 0) {
					MobileStart();
					PubVariable.mobile_start++;
				}
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(StartPage.this, home.class);
				startActivity(i);
				// 任务只执行一次，结束计时器线程
				t.cancel();
			}
		}, 1000);
	}

	/**
	 * Resetting mobile_start to 0 makes the next launch of this activity report device info again.
	 */
	public void onDestroy() {
		super.onDestroy();
		PubVariable.mobile_start = 0;
		PubVariable.soft_update = 0;
	}

	// 上报用户手机信息并读取服务端配置
	public void MobileStart() {
		// Each setting starts as "". A missing key or a null map therefore leaves it empty, and
		// the checks at the end then keep the current PubVariable value.
		HashMap<String, String> mapConfig = new HashMap<String, String>();
		String adViewKey = "";
		String msscanGS1DataSource = "";
	    String mssappIsUsedCustomAd = "";
	    String mssappCustomAdApp = "";
	    String mssappCustomAdImg = "";
	    String mssappNOSupportPushMarketIsUsedPush = "";
	    String mssappIsUsedPush = "";

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		Moible mobile = new Moible();
		mobile = MobileInfo.getMobileInfo(this);
		param.add(new BasicNameValuePair("imei", mobile.getImei()));
		param.add(new BasicNameValuePair("imsi", mobile.getImsi()));
		param.add(new BasicNameValuePair("tel", mobile.getTel()));
		param.add(new BasicNameValuePair("model", mobile.getModel()));
		param.add(new BasicNameValuePair("os", mobile.getOs()));
		param.add(new BasicNameValuePair("release", mobile.getRelease()));
		param.add(new BasicNameValuePair("sdk", mobile.getSdk()));
		param.add(new BasicNameValuePair("version_name", mobile.getVersion_name()));
		param.add(new BasicNameValuePair("deviceid", mobile.getDeviceid()));
		param.add(new BasicNameValuePair("mycityid", PubVariable.city));
		
		//保存手机用户信息
		PubVariable.IMEI = mobile.getImei();
		PubVariable.IMSI = mobile.getImsi();

		String strConfig = new HttpPostUtil().getPostResult("rest/mobileStartResource?method=put",param,this.getApplicationContext());
		// getConfigMap returns null for an empty or "null" reply, which is why every lookup below
		// tests mapConfig first.
		mapConfig = getConfigMap(strConfig);
		if( mapConfig!=null && mapConfig.get("adViewKey")!=null){
			adViewKey = FormatUtil.RidNull(mapConfig.get("adViewKey") ) ;
		}
		if( mapConfig!=null && mapConfig.get("msscanGS1DataSource")!=null){
			msscanGS1DataSource = FormatUtil.RidNull(mapConfig.get("msscanGS1DataSource"));
		}
		if( mapConfig!=null && mapConfig.get("mssappIsUsedCustomAd")!=null){
			mssappIsUsedCustomAd = FormatUtil.RidNull(mapConfig.get("mssappIsUsedCustomAd"));
		}
		if( mapConfig!=null && mapConfig.get("mssappCustomAdApp")!=null){
			mssappCustomAdApp = FormatUtil.RidNull(mapConfig.get("mssappCustomAdApp"));
		}
		if( mapConfig!=null && mapConfig.get("mssappCustomAdImg")!=null){
			mssappCustomAdImg = FormatUtil.RidNull(mapConfig.get("mssappCustomAdImg"));
		}
		//PUSH服务使用 「用户总开关」、「不支持PUSH版本的市场是否免费使用」
		if( mapConfig!=null && mapConfig.get("mssappIsUsedPush")!=null){
			mssappIsUsedPush = FormatUtil.RidNull(mapConfig.get("mssappIsUsedPush"));
		}
		if( mapConfig!=null && mapConfig.get("mssappNOSupportPushMarketIsUsedPush")!=null){
			mssappNOSupportPushMarketIsUsedPush = FormatUtil.RidNull(mapConfig.get("mssappNOSupportPushMarketIsUsedPush"));
		}		
		
		// mssappIsUsedPush "0" turns push off. "1" turns it on for Soft_Version "Normal"; for
		// "NOSupportPush" it follows the market flag ("1" on, "0" off). Anything else lands in the
		// else branch and enables push, for example a missing key, or "1" with NOSupportPush and
		// no market flag.
		if("0".equals(mssappIsUsedPush)){//用户总开关关闭
			PubVariable.OPEN_PUSH = 0 ;
		}else if( "1".equals(mssappIsUsedPush) && "Normal".equalsIgnoreCase(PubVariable.Soft_Version) ){//用户总开关打开，发布版支持PUSH功能
			PubVariable.OPEN_PUSH = 1 ; //使用PUSH
		} else if( "1".equals(mssappIsUsedPush) && "NOSupportPush".equalsIgnoreCase(PubVariable.Soft_Version) && "1".equals(mssappNOSupportPushMarketIsUsedPush) ){//用户总开关打开，发布版不支持PUSH功能,且市场开关允许使用
			PubVariable.OPEN_PUSH = 1 ; //使用PUSH
		} else if( "1".equals(mssappIsUsedPush) && "NOSupportPush".equalsIgnoreCase(PubVariable.Soft_Version) && "0".equals(mssappNOSupportPushMarketIsUsedPush) ){//用户总开关打开，发布版不支持PUSH功能,且市场开关不允许使用
			PubVariable.OPEN_PUSH = 0 ; //不使用PUSH
		}else{
			//默认指定允许使用PUSH
			PubVariable.OPEN_PUSH = 1 ;
		}
		
        // A server value replaces the PubVariable field only if, after trimming, it is non-empty
        // and not the literal text "null".
        if (adViewKey != null && !adViewKey.trim().equalsIgnoreCase("null") && adViewKey.trim().length() > 0) {
        	PubVariable.ADViewKey = adViewKey ;
		}
		if (msscanGS1DataSource != null && !msscanGS1DataSource.trim().equalsIgnoreCase("null") && msscanGS1DataSource.trim().length() > 0) {
			PubVariable.GS1DataSource = msscanGS1DataSource ;
		}
		if (mssappIsUsedCustomAd != null && !mssappIsUsedCustomAd.trim().equalsIgnoreCase("null") && mssappIsUsedCustomAd.trim().length() > 0) {
			PubVariable.isUsedCustomAd = mssappIsUsedCustomAd ;
		}
		if (mssappCustomAdApp != null && !mssappCustomAdApp.trim().equalsIgnoreCase("null") && mssappCustomAdApp.trim().length() > 0) {
			PubVariable.customAdApp = mssappCustomAdApp ;
		}
		if (mssappCustomAdImg != null && !mssappCustomAdImg.trim().equalsIgnoreCase("null") && mssappCustomAdImg.trim().length() > 0) {
			PubVariable.customAdImg = mssappCustomAdImg ;
		}
	}

	// 解析"key~value#key~value"格式的配置串
	private HashMap<String, String> getConfigMap(String strConfig) {
		// Example: "adViewKey~abc#mssappIsUsedPush~1" gives {adViewKey=abc, mssappIsUsedPush=1}.
		// Pieces such as "k~a~b", "k" or "k~" do not split into exactly two parts and are dropped.
		// A repeated key keeps its last value.
		HashMap<String, String> mapConfig = new HashMap<String, String>();
		if( strConfig!=null && !strConfig.trim().equalsIgnoreCase("null") && strConfig.trim().length()!=0 ){
			String[] items = strConfig.split("#");
			for(int i=0;i<items.length;i++){
				String[] item = items[i].split("~");
				if( item.length==2 ) mapConfig.put(item[0], item[1]);
			}
		} else {
			mapConfig = null;
		}
		return mapConfig;
	}
	
	
}
