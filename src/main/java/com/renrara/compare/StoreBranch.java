/*
 * Shows the branches of one store for a scanned barcode, fetched from a server and listed with
 * name and price, and also shows an advertisement. onCreate reads the store, city, barcode and
 * store name from the launching intent, shows a progress dialog and starts GetItemsTask. That task
 * posts those values, parses the XML reply in parseXML and, on the UI thread, turns the branches
 * into row maps through getData for ListAdapter. The parsed list is kept in branchPoList so a
 * tapped row can open BranchDetail with that branch's details. The shared handler dismisses
 * whichever dialog progressDialog currently holds, both after loading and after the optional
 * promoted-app download, which ends by opening the package installer.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.compare.MSS_Store_Branch_PO;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.FormatUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.NetBMPUtil;
import com.renrara.util.PubVariable;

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

/**
 * Implements AdViewInterface so the AdViewLayout created in onCreate can report clicks and
 * displays back to this activity.
 */
public final class StoreBranch extends Activity implements AdViewInterface{
	/**
	 * These four values come from the launching intent's extras; the first three are sent as
	 * request parameters, and store_name is shown in the header and passed on to BranchDetail.
	 */
	private String storeid = "";
	private String cityid = "";
	private String barcode = "";
	private String store_name = "";
	private Context mContext;
	/**
	 * Null until GetItemsTask finishes, and still null if loading failed; its indices match the
	 * list rows one to one.
	 */
	List<MSS_Store_Branch_PO> branchPoList;
	/**
	 * Replaced by every call to showProgressDialog, so the handler and downFailed only dismiss the
	 * most recent dialog.
	 */
	private ProgressDialog progressDialog;
	private TextView title_view;
	private TextView tx_store_name;
	LinearLayout custom_Ad_Ly;
	ImageView custom_Image_Ad;

	public void onCreate(Bundle icicle) {   
     super.onCreate(icicle);
     mContext = this;
     
     // The intent must carry extras with keys sid, cityid, code and marketName; with no extras at
     // all getExtras() returns null and the next line fails.
     Bundle bundle = this.getIntent().getExtras();
     storeid = bundle.getString("sid");
     cityid = bundle.getString("cityid");
     barcode = bundle.getString("code");
     store_name = bundle.getString("marketName");
     

	 // The custom title feature has to be requested before setContentView, which is why the title
	 // bar layout is set only after the content.
	 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
     setContentView(R.layout.store_branch);
     getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
     title_view = (TextView) findViewById(R.id.title_view_id);
     title_view.setText(R.string.title_store_branch);
	 // This dialog is closed by the message GetItemsTask sends from onPostExecute, whether or not
	 // loading succeeded.
	 showProgressDialog();
	 tx_store_name = (TextView) findViewById(R.id.tx_store_name);
	 tx_store_name.setText(store_name);
     // The string argument is ignored by doInBackground; the request uses the fields read above.
     new GetItemsTask<String>().execute("");
     ListView store_branch_list_View = (ListView)findViewById(R.id.store_branch_list);     
     store_branch_list_View.setOnItemClickListener(branchListListener);
	 TextView bottom_navigation_scan = (TextView)findViewById(R.id.bottom_navigation_scan);
	 View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    intent.setClass(StoreBranch.this, ScanPage.class);		    
			StoreBranch.this.startActivity(intent);
		}		
	 };	 
	 bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
     TextView bottom_navigation_home = (TextView)findViewById(R.id.bottom_navigation_home);
	 View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent();
		    intent.setClass(StoreBranch.this, home.class);		    
			StoreBranch.this.startActivity(intent);
		}		
	 };	 
	 bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
	 TextView bottom_navigation_more = (TextView)findViewById(R.id.bottom_navigation_more);
	 View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent();
		    intent.setClass(StoreBranch.this, moreFun.class);		    
			StoreBranch.this.startActivity(intent);
		}		
	 };	 
	 bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
	 // PubVariable.isUsedCustomAd equal to "1" selects the in-house image ad, whose tap downloads
	 // PubVariable.customAdApp; any other value, including null, selects the AdView banner keyed
	 // by PubVariable.ADViewKey.
	 if("1".equals(PubVariable.isUsedCustomAd)){
	 	 custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
		 custom_Ad_Ly.setVisibility(LinearLayout.VISIBLE);
		 custom_Image_Ad = (ImageView) findViewById(R.id.custom_Image_Ad);
		 custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
		 new LoadCustomAdImageTask().execute(PubVariable.customAdImg);
	 }else{
		LinearLayout layout=(LinearLayout) findViewById(R.id.adLayout);
		layout.setVisibility(LinearLayout.VISIBLE);
		if(layout!=null){
			
			AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
			AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
			adViewLayout.setAdViewInterface(this);
			layout.addView(adViewLayout);
			layout.invalidate();
		}
	 }  
	}
	// AdView callback // 
	@Override
	public void onClickAd() {
		Log.i("AdViewSample","onClickAd");
	}

	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample","onDisplayAd");
	} 
	/**
	 * position indexes branchPoList directly, which holds because getData builds the rows in the
	 * same order from the same list; if loading failed no adapter is set, so there are no rows to
	 * tap.
	 */
	AdapterView.OnItemClickListener branchListListener =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    Intent intent = new Intent(StoreBranch.this.mContext,BranchDetail.class);
		    Bundle mBundle = new Bundle();
		    mBundle.putString("branch_name", branchPoList.get(position).getBranchname());
		    mBundle.putString("store_name", store_name);
		    mBundle.putString("tel", branchPoList.get(position).getTel());
		    mBundle.putString("bus_time", branchPoList.get(position).getBustime());
		    mBundle.putString("address", branchPoList.get(position).getAddress());
		    intent.putExtras(mBundle);
		    StoreBranch.this.startActivity(intent);		 
	   }
	};
	/**
	 * Walks the reply with a pull parser and builds one MSS_Store_Branch_PO per branchItem
	 * element, taking each known child tag's value from its first attribute. For example, a
	 * branchItem holding branchname with attribute "A" and price with "12.5" yields a branch named
	 * A priced 12.5. Unknown tags are skipped, and a reply with no branchItem gives an empty list.
	 */
	public List<MSS_Store_Branch_PO> parseXML(String strXML) {
        
        List<MSS_Store_Branch_PO> branchLists = new ArrayList<MSS_Store_Branch_PO>();;
        StringBuffer sbuffer = new  StringBuffer();
      
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(strXML));
			int eventType = parser.getEventType();     				 
			while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
						break;
				case XmlPullParser.END_DOCUMENT:
						break;
				case XmlPullParser.START_TAG:	
						
					if (parser.getName().equals("branchItem")){
					  MSS_Store_Branch_PO	branchItem = new MSS_Store_Branch_PO();
					  // The inner loop starts on the branchItem start tag itself, which matches no
					  // child name, and consumes events up to the matching branchItem end tag, so
					  // the outer loop resumes after it.
					  int innerEventType = parser.getEventType();
							// read child tags up to the closing branchItem tag
							while ((innerEventType != XmlPullParser.END_TAG) || (!parser.getName().equals("branchItem"))) {
							
								// Only attribute index 0 is read, so its name does not matter, but
								// each child tag must carry at least one attribute.
								if(innerEventType==XmlPullParser.START_TAG) {
								    if (parser.getName().equals("storeid")) {
										branchItem.setStoreid(parser.getAttributeValue(0));
											
									}
									if (parser.getName().equals("branchid")) {
									 	branchItem.setBranchid(parser.getAttributeValue(0));
									}									
									if (parser.getName().equals("branchname")) {
									 	branchItem.setBranchname(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("price")) {
									 	// A non-numeric price throws NumberFormatException, which
									 	// is not caught here but by the catch in doInBackground,
									 	// so the whole load counts as failed.
									 	branchItem.setPrice(Double.parseDouble(parser.getAttributeValue(0)));
									}
									if (parser.getName().equals("address")) {
									 	branchItem.setAddress(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("descri")) {
								 		branchItem.setDescri(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("barcode")) {
										branchItem.setBarcode(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("cityid")) {
										branchItem.setCityid(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("bustime")) {
										branchItem.setBustime(parser.getAttributeValue(0));
									}
									if (parser.getName().equals("tel")) {
										branchItem.setTel(parser.getAttributeValue(0));
									}																								
								}
								   innerEventType = parser.next();
							  }
						// Fields absent from the element keep whatever defaults
						// MSS_Store_Branch_PO gives them.
						branchLists.add(branchItem);
						}													
					break;
				} 
				 eventType = parser.next();
			}
		    }
			catch(XmlPullParserException xmlEx) {
				// Malformed XML or a read error logs the message and returns null rather than a
				// partial list, which onPostExecute treats as a failed load.
				Log.d(this.getClass().toString(), xmlEx.getMessage());							
				return null;
			}
			catch(IOException ioEx) {
				Log.d(this.getClass().toString(), ioEx.getMessage());
				return null;
			}
			return branchLists;
	  }
	 /**
	  * Builds the maps ListAdapter reads, keyed BranchImage, BranchName and BranchPrice; a null
	  * list gives an empty result because the loop condition checks for null before calling size.
	  */
	 private List<Map<String, Object>> getData(List<MSS_Store_Branch_PO> branchLists){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>> (); 
	    for(int i = 0; (branchLists!=null) && (i <branchLists.size()); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("BranchImage", BitmapFactory.decodeResource(getResources(),R.drawable.arrow));   
		    map.put("BranchName", branchLists.get(i).getBranchname());
		    map.put("BranchPrice", branchLists.get(i).getPrice());
	    	list.add(map); 
				
		}
  	  return list;
	}
	/**
	 * Creates a fresh cancelable spinner dialog each time and stores it in progressDialog,
	 * dropping the reference to any earlier one.
	 */
	private void showProgressDialog(){
	      progressDialog = new ProgressDialog(this);
	      progressDialog
	          .setProgressStyle(ProgressDialog.STYLE_SPINNER);
	      progressDialog.setTitle(R.string.pro_dialog_title);
	      progressDialog.setMessage(getResources().getString(R.string.loading));
	      progressDialog.setIcon(R.drawable.default_img_small);
	      progressDialog.setCancelable(true);
	      progressDialog.show();
      
	}
	class GetItemsTask<T> extends AsyncTask<String, Void, List<MSS_Store_Branch_PO>>{
		@Override
		protected List<MSS_Store_Branch_PO> doInBackground(String... params) {
			// Stays null when the request or parsing throws, since every exception below is only
			// printed.
			List<MSS_Store_Branch_PO> BranchLists = null;
			try{
		        List<NameValuePair> param = new ArrayList<NameValuePair>();
			    param.add(new BasicNameValuePair("storeid",storeid));
			    param.add(new BasicNameValuePair("cityid",cityid));			    
		        param.add(new BasicNameValuePair("barcode",barcode));
		        param.add(new BasicNameValuePair("mycityid",PubVariable.city));
	  			String result = new HttpPostUtil().getPostResult("rest/storeBranchResource?method=put", param,
	                              StoreBranch.this.getApplicationContext());
			    BranchLists = parseXML(result);
			    }catch (Exception e) {
				     e.printStackTrace();
			    }
			   return BranchLists;
			}
		protected void onPostExecute(List<MSS_Store_Branch_PO> result) {
			super.onPostExecute(result);
			branchPoList = result;
			if(result!=null){
				ListView listView = (ListView)findViewById(R.id.store_branch_list);
			
				List<Map<String, Object>> list = getData(result);
				ListAdapter listAdapter = new ListAdapter(mContext,list);
		    	listView.setAdapter(listAdapter);
			}else{
				// On failure no adapter is set and InfoTip.showTip is called instead; the dialog
				// is still dismissed below.
				InfoTip.showTip(StoreBranch.this);
			}
			// Message 0 lets the handler dismiss the loading dialog in both outcomes.
			handler.sendEmptyMessage(0);
		}
	}
	public class ListAdapter extends BaseAdapter{
		 private LayoutInflater inflater;
		 private List list;
		 public ListAdapter(Context context,List list) {
				 this.inflater = LayoutInflater.from(context);
				 this.list = list;
		}
		 public int getCount() {
				 return this.list.size();
		 }
			
		public Object getItem(int position) {
				 return position < this.list.size() ? this.list.get(position) : null;
		}
			
		public long getItemId(int position) {
				 return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        // The cast holds because getData only ever stores HashMap instances.
	        final HashMap item = (HashMap)list.get(position);
	        ViewHolder holder = new ViewHolder();
	        View view = this.inflater.inflate(R.layout.store_branch_item, null);
	        holder.BranchImage = (ImageView)view.findViewById(R.id.BranchImage);
	        holder.BranchName = (TextView)view.findViewById(R.id.BranchName);
	        holder.BranchPrice = (TextView)view.findViewById(R.id.BranchPrice);
	        
	        view.setTag(holder);
	        holder.BranchImage.setImageBitmap((Bitmap) item.get("BranchImage"));
		    holder.BranchName.setText((String)item.get("BranchName"));	    	    
	    	// String.valueOf turns the price into text first, so a price of 12.5 reaches
	    	// FormatUtil.getPrice as "12.5".
	    	holder.BranchPrice.setText(FormatUtil.getPrice(String.valueOf(item.get("BranchPrice")) ));
		    return view;
		}

	}
	protected class ViewHolder
    {

       public ImageView BranchImage;
       public TextView BranchName;
       public TextView BranchPrice;
    }


	/**
	 * Fetches the custom ad image off the UI thread from the URL passed first, then sets it on
	 * custom_Image_Ad, which only the custom-ad branch of onCreate assigns before starting this
	 * task.
	 */
	class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];			
			return NetBMPUtil.getBitmapByUrl(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			custom_Image_Ad.setImageBitmap(result);
		}
		
	}
	View.OnClickListener custom_Ad_Lis = new View.OnClickListener(){
		public void onClick(View v){
		downFile(PubVariable.customAdApp); }
			
	 };
	 
	 /**
	  * Shows a progress dialog, then downloads the URL on a plain background thread into the app's
	  * files directory and reports through down or downFailed, which both switch back to the UI
	  * thread via handler.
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
					// Any status other than 200 becomes an IOException so it takes the same
					// failure path as network errors.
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
						 file.setReadable(true, false);
						 // Copies in 1024-byte chunks, writing only the ch bytes actually read on
						 // each pass.
						 byte[] buf = new byte[1024];
						 int ch = -1;
						 int count = 0;
						 while ((ch = is.read(buf)) != -1) {
							 fileOutputStream.write(buf, 0, ch);
							 count += ch;
						 }
					 }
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
					 // Closing again here covers the exception paths; close errors are ignored,
					 // and the connection manager is always shut down.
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

	 /**
	  * Called from the download thread, so the work is posted to handler: the empty message
	  * dismisses the dialog, then update starts the installer on the UI thread.
	  */
	 void down() {
		 handler.post(new Runnable() {
			 public void run() {
			 handler.sendEmptyMessage(0);
			 update();
		 }
	 });
	}

	 // 下载失败：撤销对话框并提示
	 void downFailed() {
		 // Both the dismissal and InfoTip.showTip run on the UI thread through handler.post.
		 handler.post(new Runnable() {
			 public void run() {
			 progressDialog.dismiss();
			 InfoTip.showTip(StoreBranch.this);
		 }
	 });
	}

	 /**
	  * Opens the file saved by downFile with ACTION_VIEW and the Android package-archive MIME
	  * type, which the system routes to the package installer.
	  */
	 void update() {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(
		 Uri.fromFile(new File(getFilesDir(),
		 "tuiguang.apk")),
		 "application/vnd.android.package-archive");
		 startActivity(intent);
	 }
	 /**
	  * Created during field initialization while the activity is built on the main thread, so its
	  * messages and posted runnables run on the UI thread; any message, whatever its what value,
	  * dismisses the current progressDialog.
	  */
	 private Handler handler = new Handler(){
		 @Override public void handleMessage(Message msg) {
			 
			 progressDialog.dismiss();
			 }
		};

}
