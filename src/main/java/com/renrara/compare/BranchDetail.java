/*
 * Shows one branch's store name, branch name, phone, business hours and address, taken from the
 * starting intent's extras, under a custom title bar. It shares Cooperate's bottom navigation bar,
 * its choice between a custom ad and an AdView banner, and its custom-ad download flow. In that
 * flow a tap downloads a package on a worker thread into a fixed file, then posts back through
 * handler to dismiss the progress dialog and open the installer or show a failure tip.
 */
package com.renrara.compare;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.kyview.AdViewTargeting.Channel;
import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.FormatUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 分店详细
 */
public final class BranchDetail extends Activity implements AdViewInterface {

	private Context mContext;
	private TextView tx_store_name;
	private TextView tx_branch_name;
	private TextView tx_tel;
	private TextView tx_bus_time;
	private TextView tx_address;
	
	private TextView title_view;
	
	/**
	 * Each text field defaults to empty and is overwritten in onCreate with the matching extra
	 * passed through FormatUtil.RidNull.
	 */
	private String store_name = "";
	private String branch_name = "";
	private String tel = "";
	private String bus_time = "";
	private String address = "";

    private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		
		// The calls below need a non-null bundle, so the starting intent must carry extras; the
		// five keys are read by name.
		Bundle bundle = this.getIntent().getExtras();
		store_name = FormatUtil.RidNull(bundle.getString("store_name"));
		branch_name = FormatUtil.RidNull(bundle.getString("branch_name"));
		tel = FormatUtil.RidNull(bundle.getString("tel"));
		bus_time = FormatUtil.RidNull(bundle.getString("bus_time"));
		address = FormatUtil.RidNull(bundle.getString("address"));

		// 设置页面布局
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.branch_detail);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        title_view = (TextView)findViewById(R.id.title_view_id);
        title_view.setText(R.string.title_branch_detail);

        // Must follow setContentView, since it looks up the detail views in the branch_detail
        // layout.
        setBranchDetailLayout();
        
        // 屏幕底部"扫码、主页、更多功能"链接底框
        // 扫码
        TextView bottom_navigation_scan = (TextView)findViewById(R.id.bottom_navigation_scan);
        OnClickListener bottom_navigation_scan_Lis = new OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		Bundle bundle = new Bundle();
        		intent.setClass(BranchDetail.this, ScanPage.class);
        		startActivity(intent);
        	}
        };
        bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
        
        // 主页
        TextView bottom_navigation_home = (TextView)findViewById(R.id.bottom_navigation_home);
        OnClickListener bottom_navigation_home_Lis = new OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(BranchDetail.this, home.class);
        		startActivity(intent);
        	}
        };
        bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
        
        // 更多
        TextView bottom_navigation_more = (TextView)findViewById(R.id.bottom_navigation_more);
        OnClickListener bottom_navigation_more_Lis = new OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(BranchDetail.this, moreFun.class);
        		startActivity(intent);
        	}
        };
        bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);

    	// The literal-first equals keeps a null flag on the AdView branch; only the exact string
    	// "1" shows the custom ad.
    	if("1".equals(PubVariable.isUsedCustomAd)) {
    		custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
    		custom_Ad_Ly.setVisibility(View.VISIBLE);
    		custom_Image_Ad = (ImageView) findViewById(R.id.custom_Image_Ad);
    		custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
    		// The image loads in the background; custom_Image_Ad is filled only when the task
    		// finishes.
    		new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
    	}else {
    		
        	// 广告条
            LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
            layout.setVisibility(View.VISIBLE);
            if(layout != null) {
                // 指定优先调用AdView
            	AdViewTargeting.setChannel(Channel.ADVIEW);
                AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
                adViewLayout.setAdViewInterface(this);
                layout.addView(adViewLayout);
                layout.invalidate();
            }
    	}
	}
	
	// Ad ++++++++++++++++++++++++++++++++++
	public void onClickAd()
	{
	// AdViewInterface callbacks; they only log and change no state.
	Log.i("AdViewSample", "onClickAd");
	}
	
	public void onDisplayAd()
	{
	Log.i("AdViewSample", "onDisplayAd");
	}
	
	// 分店详细内容
	public void setBranchDetailLayout(){
		
		// Views are looked up on each call and filled from the fields set in onCreate, so a value
		// read from extras appears as given.
		tx_store_name = (TextView)findViewById(R.id.tx_StoreName);
		tx_branch_name = (TextView)findViewById(R.id.tx_branch_name);
		tx_tel = (TextView)findViewById(R.id.tx_tel);
		tx_bus_time = (TextView)findViewById(R.id.tx_bus_time);
		tx_address = (TextView)findViewById(R.id.tx_address);
		
		tx_store_name.setText(store_name);
		tx_branch_name.setText(branch_name);
		tx_tel.setText(tel);
		tx_bus_time.setText(bus_time);
		tx_address.setText(address);
	}
	
    // ProgressDialog -----------------------------------------
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(BranchDetail.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.pro_dialog_title);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setIcon(R.drawable.default_img_small);
        // Cancelable, so the user can close it while the worker thread keeps downloading.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    // 更新
    void downFile(final String url){
    	
        // The dialog is shown on the main thread before the worker starts; every result path later
        // dismisses it through handler.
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
                    // Non-200 responses become an IOException and follow the same downFailed path
                    // as network errors.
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
                        // Read permission is granted to all users, not only the owner, by passing
                        // false.
                        file.setReadable(true, false);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        
                        // Writes exactly the ch bytes each read returns, stopping when read
                        // reports -1 at end of stream.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }

                    }
                    if (fileOutputStream != null) {
                        // Closed before down() so the installer sees the whole file; the close in
                        // finally then has nothing left to do.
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
                    // Shut down after both success and failure.
                    client.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * Bound to the main thread at construction; any message dismisses the current progressDialog.
     */
    private Handler handler = new Handler() {
        // 定义消息处理方法:
        @Override
        public void handleMessage(Message msg) {
        	progressDialog.dismiss();
        }
    };
    void down() {
        handler.post(new Runnable() {
            public void run() {
                // The dismiss message is queued behind this runnable, so update() runs first and
                // the dialog closes afterwards.
                handler.sendEmptyMessage(0);
                update();
            }
        });
    }

    // 下载失败：撤销对话框并提示
    void downFailed() {
        handler.post(new Runnable() {
            public void run() {
                // Dismisses at once, then shows the failure tip on this activity.
                progressDialog.dismiss();
                InfoTip.showTip(BranchDetail.this);
            }
        });
    }

    // 自定义事件，开启更新应用：
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the same path downFile wrote, with the package-archive type so the installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    // 自定义广告 View Click Ad_Lis------------------------
    LinearLayout   custom_Ad_Ly;
    /**
     * Set only when the custom-ad branch of onCreate runs.
     */
    ImageView   custom_Image_Ad;
    
    OnClickListener custom_Ad_Lis = new OnClickListener(){
    	// Each tap starts another download and progress dialog for PubVariable.customAdApp.
    	public void onClick(View v) {
    		//下载
    		downFile(PubVariable.customAdApp);
    	}
    };
    
    // Load custom_Ad Image
 	class  LoadCustomAdImageTask  extends  AsyncTask<String,Void,Bitmap>{
	 	@Override
	 	protected  Bitmap  doInBackground(String...  params)  {
	 			// Only params[0] is used; onCreate passes one URL.
	 			String   url   =   params[0];
			 Bitmap   bitmap   =   NetBMPUtil.getBitmapByUrl(url);
			 return  bitmap;
	 		}
	 @Override
	 protected void onPostExecute(Bitmap result)  {
		 super.onPostExecute(result);
		 // Runs on the main thread after the load; a null result leaves the view without an image.
		 custom_Image_Ad.setImageBitmap(result);
	 	}
 	}
}
