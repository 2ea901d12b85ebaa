/*
 * Shows one mall product passed in through intent extras: onCreate copies them into an
 * MSS_MallProduct_PO, hides rows whose text is empty, fills the rest and loads the picture off the
 * main thread. The buy button opens the product URL in HelpActivity and requests an interstitial
 * ad whenever a shared PubVariable counter is a multiple of 20. The ad strip is either a custom
 * image, whose tap downloads an APK into the app's files directory and hands it to the package
 * installer, or an AdView banner. One ProgressDialog field serves both the page load and the
 * download, and the handler dismisses whichever was shown last.
 */
package com.renrara.mall;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.kyview.AdViewTargeting;
import com.kyview.interstitial.AdInstlInterface;
import com.kyview.interstitial.AdInstlManager;
import com.renrara.android.R;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.card.HelpActivity;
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

public class MallProdDetail extends Activity implements AdViewInterface, AdInstlInterface{
	/**
	 * Created at declaration, so the null checks in setTaoDeatilView and hiddenNoDataRow always
	 * pass.
	 */
	MSS_MallProduct_PO 	mss_MallProduct_PO = new MSS_MallProduct_PO();
	private ProgressDialog progressDialog;
	AdInstlManager adInstlManager;
	ImageView mall_prodPic_id;
	TextView mall_prodName_id;
	TextView mall_prodPrice_id;
	TextView mall_transPirce_id;
	TextView mall_prodArea_id;
	TextView mall_latelySell_id;
	TextView mall_storeName_id;
	LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad;
	private TextView title_view;
	/**
	 * Set to this in onCreate; the buy listener casts it back to Activity and AdInstlInterface,
	 * which holds because this class is both.
	 */
	private Context mContext;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mall_prod_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		title_view = (TextView) findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_mall_prod_details);
		mContext = this;
		// getExtras is used without a null check, so this activity must be started with extras;
		// each value goes through RidNull, and later code calls trim and equals on the results.
		Bundle bundle = getIntent().getExtras();
		mss_MallProduct_PO.setProdName(FormatUtil.RidNull(bundle.getString("prodName")));
		mss_MallProduct_PO.setProdPic(FormatUtil.RidNull(bundle.getString("prodPic")));
		mss_MallProduct_PO.setProdUrl(FormatUtil.RidNull(bundle.getString("prodUrl")));
		mss_MallProduct_PO.setProdPrice(FormatUtil.RidNull(bundle.getString("prodPrice")));
		mss_MallProduct_PO.setTransPirce(FormatUtil.RidNull(bundle.getString("transPirce")));
		mss_MallProduct_PO.setProdArea(FormatUtil.RidNull(bundle.getString("prodArea")));
		mss_MallProduct_PO.setLatelySell(FormatUtil.RidNull(bundle.getString("latelySell")));
		mss_MallProduct_PO.setStoreName(FormatUtil.RidNull(bundle.getString("storeName")));
		 
		// The dialog shows before the views are filled, and the empty message is handled only
		// after onCreate returns, so the spinner closes on the next main-loop turn and does not
		// wait for the picture task.
		showProgressDialog();
		setTaoDeatilView();
		handler.sendEmptyMessage(0);
		
		Button tao_Prod_detail_buy_id = (Button) findViewById(R.id.mall_Prod_detail_buy_id); 
		tao_Prod_detail_buy_id.setOnClickListener(mallProdBuyListener);
		
		/*底部扫描按钮*/
		TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
		OnClickListener bottom_navigation_scan_Lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MallProdDetail.this, ScanPage.class);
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
				intent.setClass(MallProdDetail.this, home.class);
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
				intent.setClass(MallProdDetail.this, moreFun.class);
				startActivity(intent);
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		
		//检测固定广告
		if("1".equals(PubVariable.isUsedCustomAd)){
			custom_Ad_Ly = (LinearLayout)findViewById(R.id.custom_Ad);
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView)findViewById(R.id.custom_Image_Ad);
			custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
			new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		}else{
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
			layout.setVisibility(View.VISIBLE);
			if (layout != null) {
				// The channel is set on AdViewTargeting before the AdViewLayout is made, and this
				// activity receives the banner's callbacks through AdViewInterface.
				AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
				AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
				adViewLayout.setAdViewInterface(this);
				layout.addView(adViewLayout);
				layout.invalidate();
			}
		}
	}
	
	View.OnClickListener mallProdBuyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A blank URL makes the button do nothing, and the counter does not move.
			if(!mss_MallProduct_PO.getProdUrl().trim().equals("")){
				// The test runs before the increment: with the counter at 0 a tap requests an
				// interstitial, taps at 1 to 19 do not, and 20 requests again. The counter is
				// reached through the class, so the count carries across instances of this
				// activity.
				if(PubVariable.InsertScreen%20==0){
					adInstlManager = new AdInstlManager((Activity)mContext, PubVariable.ADViewKey);
					adInstlManager.setAdViewInterface((AdInstlInterface) mContext);
					adInstlManager.requestad();
				}
				PubVariable.InsertScreen++;
				Intent mallItent = new Intent();
				mallItent.putExtra("url", mss_MallProduct_PO.getProdUrl());
				mallItent.setClass(MallProdDetail.this, HelpActivity.class);
				startActivity(mallItent);
			}
		}
	};
	
	/**
	 * These callbacks serve both ad interfaces; only onClickAd and onDisplayAd log, under the tag
	 * AdViewSample.
	 */
	@Override
	public void onAdDismiss() {
		
	}
	@Override
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}
	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
		
	}
	
	/**
	 * Hides empty rows first, then fills every text view; only the price goes through
	 * FormatUtil.getPrice, the other values are shown as received.
	 */
	private void setTaoDeatilView() {
		if(mss_MallProduct_PO != null) {
			hiddenNoDataRow();
			mall_prodName_id  = (TextView)findViewById(R.id.mall_prodName_id);
			mall_prodPic_id   = (ImageView)findViewById(R.id.mall_prodPic_id);
			mall_prodPrice_id = (TextView)findViewById(R.id.mall_prodPrice_id);
			mall_transPirce_id = (TextView)findViewById(R.id.mall_transPirce_id);
			mall_prodArea_id = (TextView)findViewById(R.id.mall_prodArea_id);
			mall_latelySell_id = (TextView)findViewById(R.id.mall_latelySell_id);
			mall_storeName_id = (TextView)findViewById(R.id.mall_storeName_id);
		
			mall_prodName_id.setText(mss_MallProduct_PO.getProdName());
			mall_prodPrice_id.setText(FormatUtil.getPrice(mss_MallProduct_PO.getProdPrice()));
			mall_transPirce_id.setText(mss_MallProduct_PO.getTransPirce());
			mall_prodArea_id.setText(mss_MallProduct_PO.getProdArea());
			mall_latelySell_id.setText(mss_MallProduct_PO.getLatelySell());
			mall_storeName_id.setText(mss_MallProduct_PO.getStoreName());
			new GetImageTask().execute(mss_MallProduct_PO.getProdPic());
		}
	}
	
	/**
	 * A row is hidden only when its value is exactly the empty string, so a value of spaces stays
	 * visible; the name row is never hidden.
	 */
	private void hiddenNoDataRow(){
		LinearLayout mall_prodPrice = (LinearLayout)findViewById(R.id.mall_prodPrice);
		LinearLayout mall_transPirce = (LinearLayout)findViewById(R.id.mall_transPirce);
		LinearLayout mall_prodArea = (LinearLayout)findViewById(R.id.mall_prodArea);
		LinearLayout mall_latelySell = (LinearLayout)findViewById(R.id.mall_latelySell);
		LinearLayout mall_storeName = (LinearLayout)findViewById(R.id.mall_storeName);
		if(mss_MallProduct_PO != null) {
			if(mss_MallProduct_PO.getProdPrice().equals("")){
				mall_prodPrice.setVisibility(View.GONE);
			}
			if(mss_MallProduct_PO.getTransPirce().equals("")){
				mall_transPirce.setVisibility(View.GONE);
			}
			if(mss_MallProduct_PO.getProdArea().equals("")){
				mall_prodArea.setVisibility(View.GONE);
			}
			if(mss_MallProduct_PO.getLatelySell().equals("")){
				mall_latelySell.setVisibility(View.GONE);
			}
			if(mss_MallProduct_PO.getStoreName().equals("")){
				mall_storeName.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fetches the bitmap on a worker thread and sets it on the main thread in onPostExecute;
	 * whatever getBitmapByUrl returns, null included, goes to setImageBitmap.
	 */
	class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String ... params) {
			// Request task
			String url = params[0];
			
			return NetBMPUtil.getBitmapByUrl(url);
		}
		
		@Override
		protected void onPostExecute (Bitmap result) {
			super.onPostExecute(result);
		
			mall_prodPic_id.setImageBitmap(result);
		}

	}
	
	/**
	 * Made during field setup on the main thread, so it runs there; any message, whatever its what
	 * value, dismisses the current progressDialog, so showProgressDialog must have run first.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Each call makes a new dialog and overwrites the field, so the handler only reaches the
	 * latest one.
	 */
	private void showProgressDialog() { 
		progressDialog = new ProgressDialog(this); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setTitle(R.string.pro_dialog_title); 
		progressDialog.setMessage(getResources().getString(R.string.loading)); 
		progressDialog.setIcon(R.drawable.default_img_small); 
		// Cancelable, so back closes the spinner while a download thread keeps running.
		progressDialog.setCancelable(true); 
		progressDialog.show(); 
	}
	
	///////////固定广告
	View.OnClickListener custom_Ad_Lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the custom ad downloads the file at PubVariable.customAdApp instead of
			// opening a page.
			downFile(PubVariable.customAdApp);
		}
	};
	
	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String ... params) {
			String url = params[0];
			return NetBMPUtil.getBitmapByUrl(url);
		}
		
		@Override
		protected void onPostExecute (Bitmap result) {
			super.onPostExecute(result);
		
			custom_Image_Ad.setImageBitmap(result);
		}
	}
	
	/**
	 * The download runs on a plain thread because network I/O may not run on the main thread;
	 * outcomes come back through down or downFailed, which post to handler.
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
                        // Any status other than 200 becomes an IOException, so it takes the same
                        // downFailed path as a network error.
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException(response.getStatusLine().toString());
                        }
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        if (is != null) {
                            // 存在应用自己的目录：别的应用改不了，安装程序可读
                            File file = new File(getFilesDir(), "tuiguang.apk");
                            fileOutputStream = new FileOutputStream(file);
                            // The file exists by now because the stream just opened it; the second
                            // argument false extends read permission beyond the owner.
                            file.setReadable(true, false);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            // Copies in 1 KB chunks and writes only the ch bytes read actually
                            // filled; a 2500-byte body writes 1024, 1024, then 452.
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                            }
                        }
                        // The stream is closed before down so the installer sees the complete
                        // file; down runs for any 200 response, even when the entity gave no
                        // stream and nothing was written.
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
                            // Closing again here covers the failure paths; closing an already
                            // closed stream has no effect.
                            if (fileOutputStream != null) fileOutputStream.close();
                            if (is != null) is.close();
                        } catch (IOException e) {
                        }
                        // The client is shut down on every path, releasing its connections.
                        client.getConnectionManager().shutdown();
                    }
                }
        }.start();
	}
	 
	/**
	 * Posts to the main thread, where the empty message closes the spinner through the handler and
	 * update then launches the installer.
	 */
	void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				update();
			}
		});
	}
	
	// 下载失败：撤销对话框并提示
	void downFailed() {
		// Unlike down, this dismisses the dialog directly and then shows InfoTip's message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				InfoTip.showTip(MallProdDetail.this);
			}
		});
	}
	
	void update() {
	   // ACTION_VIEW with the APK MIME type asks the system to open the file in the package
	   // installer; the path must match the one downFile wrote.
	   Intent intent = new Intent(Intent.ACTION_VIEW);
	   intent.setDataAndType(
	        Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
	        "application/vnd.android.package-archive");
	   startActivity(intent);
	}
}
