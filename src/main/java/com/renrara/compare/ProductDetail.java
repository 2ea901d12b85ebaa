/*
 * Shows one product's attributes as title and value rows parsed from the "prod_info" extra, with
 * bottom navigation and country or company lookups keyed by the "dmcode" extra. onCreate wires
 * every view, then picks either the AdView banner or a custom image ad depending on
 * PubVariable.isUsedCustomAd. The custom ad's image loads through an AsyncTask, and tapping the ad
 * downloads an APK on a plain thread into the app's files directory. That thread reports back
 * through a Handler bound to the UI thread, which dismisses the progress dialog and then either
 * opens the package installer or shows a failure tip.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class ProductDetail extends Activity implements AdViewInterface{
	private Context mContext;
	/**
	 * Both start empty and are replaced in onCreate by the extras after they pass through
	 * FormatUtil.RidNull; later code calls length() and split() on them.
	 */
	private String prod_info = "", dmcode = "";
	
	/**
	 * Assigned only inside setBranchDetailLayout, and only for rows that receive an entry; a row
	 * with no entry keeps the visibility given by the layout file.
	 */
	private RelativeLayout reLayout_1, reLayout_2, reLayout_3, reLayout_4, 
						   reLayout_5, reLayout_6, reLayout_7, reLayout_8, reLayout_9;
	
	private TextView title_view, tx_item1_title, tx_item1_value, tx_item2_title, tx_item2_value,
					tx_item3_title, tx_item3_value, tx_item4_title, tx_item4_value, tx_item5_title, 
					 tx_item5_value, tx_item6_title, tx_item6_value, tx_item7_title, tx_item7_value, 
					tx_item8_title, tx_item8_value, tx_item9_title, tx_item9_value;	
	
	/**
	 * Looked up only in the custom-ad branch of onCreate, so LoadCustomAdImageTask and
	 * custom_Ad_Lis depend on that branch having run.
	 */
	ImageView custom_Image_Ad;
	LinearLayout custom_Ad_Ly;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.mContext = this;
        
        // The extras are read before any view exists because setBranchDetailLayout and the dmcode
        // checks below need them.
        Bundle bundle = this.getIntent().getExtras();
        prod_info=FormatUtil.RidNull(bundle.getString("prod_info"));
        dmcode=FormatUtil.RidNull(bundle.getString("dmcode"));
        
		// requestWindowFeature must precede setContentView, or Android throws; setFeatureInt must
		// follow it so the custom titlebar layout fills the title area.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.product_detail);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		title_view = (TextView) this.findViewById(R.id.title_view_id);		
		title_view.setText(R.string.title_product_detail);  
		
		//商品详细信息
		setBranchDetailLayout(prod_info);
		
		//底部导航设置
		TextView bottom_navigation_scan = (TextView)this.findViewById( R.id.bottom_navigation_scan );
		OnClickListener bottom_navigation_scan_Lis=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle(); 
				intent.setClass( ProductDetail.this, ScanPage.class );
				ProductDetail.this.startActivity( intent );
			}
		};
		bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);

		TextView bottom_navigation_home = (TextView)this.findViewById( R.id.bottom_navigation_home );
		OnClickListener bottom_navigation_home_Lis=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( ProductDetail.this, home.class );
				ProductDetail.this.startActivity( intent );
			}
		};
		bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
		
		TextView bottom_navigation_more = (TextView)this.findViewById( R.id.bottom_navigation_more );
		OnClickListener bottom_navigation_more_Lis=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( ProductDetail.this, moreFun.class );
				ProductDetail.this.startActivity( intent );
			}
		};
		bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
		
		//国家信息、公司信息
		Button CountryInfo=(Button)this.findViewById(R.id.CountryInfo);
		Button CompanyInfo=(Button)this.findViewById(R.id.CompanyInfo);
		// An empty dmcode or one starting with "978" hides only the country button; the company
		// button always stays visible.
		if(dmcode.length()==0 || dmcode.startsWith("978"))
			CountryInfo.setVisibility(View.GONE);
		
		OnClickListener CountryInfo_Lis=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductDetail.this, NoBarcode.class );
				Bundle bundle = new Bundle();
				// Both lookup screens receive the same two extras: the current dmcode and
				// "isShowTaoGoogle" set to "0".
				bundle.putString("dmcode", dmcode);
				bundle.putString("isShowTaoGoogle", "0");
				intent.putExtras(bundle);				
				ProductDetail.this.startActivity(intent);
			}
		};
		CountryInfo.setOnClickListener(CountryInfo_Lis);
		
		OnClickListener CompanyInfo_Lis=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductDetail.this, CompanyDetail.class );
				Bundle bundle = new Bundle();
				bundle.putString("dmcode", dmcode);
				bundle.putString("isShowTaoGoogle", "0");
				intent.putExtras(bundle);				
				ProductDetail.this.startActivity(intent);
			}
		};
		CompanyInfo.setOnClickListener(CompanyInfo_Lis);
		
		//判断调用AdView广告展位,还是调用用户自定义广告展位
		if( "1".equals(PubVariable.isUsedCustomAd) ) {
			// 广告条
			custom_Ad_Ly = (LinearLayout) findViewById( R.id.custom_Ad );
			// The custom banner is made visible and clickable at once, before its bitmap has
			// arrived from the background task.
			custom_Ad_Ly.setVisibility(View.VISIBLE);
			custom_Image_Ad = (ImageView) findViewById( R.id.custom_Image_Ad );

			custom_Ad_Ly.setOnClickListener( custom_Ad_Lis );

			new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
		} else {
			// 广告条
			LinearLayout layout = (LinearLayout) findViewById( R.id.adLayout );
			layout.setVisibility(View.VISIBLE);
	
			// 实例化广告条
			if( null != layout ) {
				// The channel is set before the AdViewLayout is built, and registering this
				// activity as its AdViewInterface routes clicks and impressions to onClickAd and
				// onDisplayAd.
				AdViewTargeting.setChannel( Channel.ADVIEW );
				AdViewLayout adViewLayout = new AdViewLayout( this, PubVariable.ADViewKey );
				adViewLayout.setAdViewInterface( this );
				layout.addView( adViewLayout );
				layout.invalidate();
			}
		}
    }
    
    /**
     * Both AdViewInterface callbacks only write a log line; they change no state.
     */
    public void onClickAd() {
        Log.i("AdViewSample", "onClickAd");
    }

    public void onDisplayAd() {
        Log.i("AdViewSample", "onDisplayAd");
    }
    
	//设置商品详细信息
	public void setBranchDetailLayout( String prod_info ) {
		// Entries are comma separated, each as field:value. For "Name:Milk,Brand:Acme,Size:1L"
		// index 0 fills no row, index 1 fills row 2 with Brand and Acme, and index 2 fills row 3
		// with Size and 1L.
		String[] prodAttribArr = prod_info.split( "," );
		
		for( int i = 0; i < prodAttribArr.length; i++ ) {
			String attribField = "", attribValue = "";
			String[] attribItem = prodAttribArr[i].split( ":" );
			// An entry without exactly one colon, such as "abc" or "a:b:c", leaves both strings
			// empty, yet its row is still made visible with blank text.
			if( 2 == attribItem.length ) {
				attribField = attribItem[0];
				attribValue = attribItem[1];
			}
			
			// Entry index i fills row i+1, so only indexes 1 to 8 show up; any entry from index 9
			// on is ignored.
			if( 1 == i ) {
				reLayout_2 = (RelativeLayout)this.findViewById( R.id.reLayout_2 );
				tx_item2_title = (TextView)findViewById(R.id.tx_item2_title);
				tx_item2_value = (TextView)findViewById(R.id.tx_item2_value);
				
				tx_item2_title.setText( attribField );
				tx_item2_value.setText( attribValue );
				reLayout_2.setVisibility(View.VISIBLE);
			}
			
			if( 2 == i ) {
				reLayout_3 = (RelativeLayout)this.findViewById( R.id.reLayout_3 );
				tx_item3_title = (TextView)findViewById(R.id.tx_item3_title);
				tx_item3_value = (TextView)findViewById(R.id.tx_item3_value);
				
				tx_item3_title.setText( attribField );
				tx_item3_value.setText( attribValue );
				reLayout_3.setVisibility(View.VISIBLE);
			}
			
			if( 3 == i ) {
				reLayout_4 = (RelativeLayout)this.findViewById( R.id.reLayout_4 );
				tx_item4_title = (TextView)findViewById(R.id.tx_item4_title);
				tx_item4_value = (TextView)findViewById(R.id.tx_item4_value);
				
				tx_item4_title.setText( attribField );
				tx_item4_value.setText( attribValue );
				reLayout_4.setVisibility(View.VISIBLE);
			}
			
			if( 4 == i ) {
				reLayout_5 = (RelativeLayout)this.findViewById( R.id.reLayout_5 );
				tx_item5_title = (TextView)findViewById(R.id.tx_item5_title);
				tx_item5_value = (TextView)findViewById(R.id.tx_item5_value);
				
				tx_item5_title.setText( attribField );
				tx_item5_value.setText( attribValue );
				reLayout_5.setVisibility(View.VISIBLE);
			}
			
			if( 5 == i ) {
				reLayout_6 = (RelativeLayout)this.findViewById( R.id.reLayout_6 );
				tx_item6_title = (TextView)findViewById(R.id.tx_item6_title);
				tx_item6_value = (TextView)findViewById(R.id.tx_item6_value);
				
				tx_item6_title.setText( attribField );
				tx_item6_value.setText( attribValue );
				reLayout_6.setVisibility(View.VISIBLE);
			}
			
			if( 6 == i ) {
				reLayout_7 = (RelativeLayout)this.findViewById( R.id.reLayout_7 );
				tx_item7_title = (TextView)findViewById(R.id.tx_item7_title);
				tx_item7_value = (TextView)findViewById(R.id.tx_item7_value);
				
				tx_item7_title.setText( attribField );
				tx_item7_value.setText( attribValue );
				reLayout_7.setVisibility(View.VISIBLE);
			}
			
			if( 7 == i ) {
				reLayout_8 = (RelativeLayout)this.findViewById( R.id.reLayout_8 );
				tx_item8_title = (TextView)findViewById(R.id.tx_item8_title);
				tx_item8_value = (TextView)findViewById(R.id.tx_item8_value);
				
				tx_item8_title.setText( attribField );
				tx_item8_value.setText( attribValue );
				reLayout_8.setVisibility(View.VISIBLE);
			}
			
			if( 8 == i ) {
				reLayout_9 = (RelativeLayout)this.findViewById( R.id.reLayout_9 );
				tx_item9_title = (TextView)findViewById(R.id.tx_item9_title);
				tx_item9_value = (TextView)findViewById(R.id.tx_item9_value);
				
				tx_item9_title.setText( attribField );
				tx_item9_value.setText( attribValue );
				reLayout_9.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shared between showProgressDialog, the handler and downFailed; it is set only by
	 * showProgressDialog, which downFile calls first.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * 显示进度条窗口
	 */
	private void showProgressDialog() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );// 设置风格为圆形旋转
		this.progressDialog.setTitle( R.string.pro_dialog_title );// 设置标题
		this.progressDialog.setMessage( this.getResources().getString(R.string.loading) );
		this.progressDialog.setIcon(R.drawable.default_img_small);// 设置图标
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
	}
	
	/**
	 * Built during field initialisation without a Looper argument, so it binds to the thread that
	 * creates the activity, the UI thread, and runs its messages and posted runnables there. Any
	 * message, whatever its what value, dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		};
	};
	
	/*
	 * 点击自定义广告下载推广软件
	 */
	View.OnClickListener custom_Ad_Lis = new View.OnClickListener() {
		// The download address comes from PubVariable.customAdApp at tap time, not at onCreate.
		public void onClick(View v) {			
			downFile(PubVariable.customAdApp);				
		}
	};
	
	/*
	 * 软件下载
	 */
	void downFile(final String url) {
		// The dialog is shown on the UI thread before the worker starts, so both completion paths
		// find a dialog to dismiss.
		showProgressDialog();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet( url );
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// Turning a non-200 status into an IOException sends it down the same
					// downFailed path as network errors.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();   
					if (is != null) {
						// 存在应用自己的目录：别的应用改不了，安装程序可读
						File file = new File(getFilesDir(),"tuiguang.apk");

						fileOutputStream = new FileOutputStream(file);
						file.setReadable(true, false);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// read returns how many bytes it filled, up to 1024, so only that many are
						// written from buf on each pass.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only when the request, status check and copy all finished without
					// throwing.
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
					// Each download builds its own client, so its connection manager is shut down
					// here on success and failure alike.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
	void down() {
		// Posting moves the work from the download thread onto the UI thread. sendEmptyMessage
		// only enqueues the dismissal, so it runs after update has already started the installer
		// intent.
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);				
				update();
			}
		});
	}
	
	/*
	 * 下载失败：撤销对话框并提示
	 */
	void downFailed() {
		// Runs on the UI thread, where both the dialog and the tip may be touched.
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				InfoTip.showTip(ProductDetail.this);
			}
		});
	}
	
	void update() {
		// Uses the same files-directory name that downFile writes; ACTION_VIEW with the APK MIME
		// type asks the system to open its package installer on that file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(  Uri.fromFile(new File(getFilesDir(),"tuiguang.apk")),
				"application/vnd.android.package-archive");				
		startActivity(intent);
	}
	
	/*
	 * 显示广告的图片
	 */
	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Receives PubVariable.customAdImg, the single argument passed in onCreate.
			String url = params[0];
			Bitmap bitmap = NetBMPUtil.getBitmapByUrl(url);
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the UI thread, so the bitmap can be set on the ImageView
			// directly.
			custom_Image_Ad.setImageBitmap(result);
		}
		
		
	}
}
