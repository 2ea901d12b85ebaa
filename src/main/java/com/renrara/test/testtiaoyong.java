/*
 * Shows product details parsed from a fixed XML string in a text view, while a background thread
 * separately posts a form containing a barcode field to a REST endpoint. onCreate inflates the
 * layout, starts the request thread, builds the XML document in memory and passes it to parseXML;
 * the flat summary string that parseXML returns becomes the view's text. parseXML walks the pull
 * parser's event stream and, inside each prodBaseInfo or market element, appends the first
 * attribute of selected child tags. setWeatherInfo uses the same nested-loop scan on a bundled
 * weather.xml asset and writes the current temperature and wind into a given view.
 */
package com.renrara.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renrara.android.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class testtiaoyong extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Intent it = getIntent();
        Bundle bd = it.getExtras();
        String code = bd.getString("dmcode");
        
        // The layout must be set before findViewById below, because the lookup searches only the
        // inflated content view and would return null without it.
        setContentView(R.layout.test);
        
        // The POST runs on its own thread because Android forbids network calls on the main
        // thread; the activity does not wait for it, and the text shown below never depends on its
        // response.
        new Thread() { public void run() {
        try{
             // 創建HttpPost對象
        	 String url ="http://mss-host.example:8080/mssapp/rest/product?method=put";
             HttpPost httppost=new HttpPost(url);
             
             // 設置連接超時和 Socket 超時，以及 Socket 緩存大小
             HttpParams httpParameters=new BasicHttpParams();
             // Connection attempts give up after 5*1000 = 5000 ms and reads after 20*1000 = 20000
             // ms without data, and the socket buffer is 5*1024 = 5120 bytes.
             HttpConnectionParams.setConnectionTimeout(httpParameters, 5*1000);
             HttpConnectionParams.setSoTimeout(httpParameters,20*1000);
             HttpConnectionParams.setSocketBufferSize(httpParameters, 5*1024);
             
             HttpClient client=new DefaultHttpClient(httpParameters);
             // The form body is encoded as application/x-www-form-urlencoded in UTF-8, which here
             // gives the single pair barcode=6923644223458.
             List<NameValuePair> params = new ArrayList<NameValuePair>();
             params.add(new BasicNameValuePair("barcode", "6923644223458"));   
             httppost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
             // execute blocks this worker thread until a response arrives or a timeout fires; any
             // failure, including timeouts and encoding errors, goes to the catch below and is
             // only logged.
             HttpResponse response=client.execute(httppost);
             // The whole body is read into one string, decoded as UTF-8.
             String re = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        }catch(Exception e){
        	Log.e("", String.valueOf(e));
        }
        } }.start();
        TextView myTextView = (TextView) findViewById(R.id.EditText01);
        
        // The document has one prodBaseInfo block and two market blocks; each value sits in the
        // element's first attribute, named data, which is the attribute parseXML reads.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> ");
        strBuf.append("<prodInfo>");
        strBuf.append("<prodBaseInfo >");
        strBuf.append("<barcode data=\"6923644223458\" />");
        strBuf.append("<factory data=\"null\"/>");
        strBuf.append("<baseprice data=\"2.5\" />");
        strBuf.append("<standard data=\"250ml\" />");
        strBuf.append("</prodBaseInfo>");
        strBuf.append("<market>");
        strBuf.append("<sid data=\"1\"/>");
        strBuf.append("<code data=\"6923644223458\"/>");
        strBuf.append("<price data=\"2.5\" />");
        strBuf.append("</market>");
        strBuf.append("<market>");
        strBuf.append("<sid data=\"16\" />");
        strBuf.append("<code data=\"6923644223458\" />");
        strBuf.append("<price data=\"2.6\" />");
        strBuf.append("</market>");
        strBuf.append("</prodInfo>");
        // Traced through parseXML, this gives "码：6923644223458, 基准价格：2.5商场：1, 码：6923644223458,
        // 价格：2.5商场：16, 码：6923644223458, 价格：2.6"; factory and standard are skipped, and sections
        // are joined with no separator.
        String tmp = parseXML(strBuf.toString());
        myTextView.setText(tmp);
    }
    
    /**
     * 根據 XML 內容獲得商品信息
     */
    public String parseXML(String strXML)
    {
        // 創建一個新的字符串
        StringBuffer strBuffer = new StringBuffer();
        
        // Parse and read errors are logged, and whatever was appended before the failure is still
        // returned, so a malformed document yields a partial string instead of an exception.
        try
        {
            // 創建一個解析xml的工廠對象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 獲得xml解析類的引用
            factory.setNamespaceAware(true);
            // With namespace awareness on, getName returns the local name without any prefix, so
            // the plain string comparisons below still match prefixed tags.
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader (strXML));
            
            // 獲得解析到的事件類別，這裡有開始文檔，結束文檔，開始標籤，結束標籤，文本等等事件。
            int eventType = parser.getEventType();
            
            // 一直取到文檔結束
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // 判斷當前事件是否是標籤元素開始事件
                // 產品基本信息名稱
                if(eventType == XmlPullParser.START_TAG&&parser.getName().equals("prodBaseInfo")){
                	
                	 // The inner loop starts on the prodBaseInfo start tag itself, which matches
                	 // none of the child names, and advances with next() until the matching end
                	 // tag; only barcode and baseprice add text.
                	 int innerEventType = parser.getEventType();
                	 
                	 while( ! (innerEventType == (parser.END_TAG) && parser.getName().equals("prodBaseInfo")) )
                	 {
                		 
                		   if(innerEventType == XmlPullParser.START_TAG){
                           	
                           	if(parser.getName().equals("barcode")){
                           		// getAttributeValue(0) reads the first attribute by position, not
                           		// by name, so the attribute order in the source decides which
                           		// value is used.
                           		strBuffer.append("码：").append((parser.getAttributeValue(0)));
                            	   
                               }
                           	
                           	if(parser.getName().equals("baseprice")){
                           		strBuffer.append(", 基准价格：").append(parser.getAttributeValue(0));
                               }
                           	
                           }
                		
                		 // When this loop exits, the parser is on the prodBaseInfo end tag while
                		 // eventType still holds START_TAG; the market check below asks the parser
                		 // for its current name, gets prodBaseInfo, and is therefore skipped for
                		 // this event.
                		 innerEventType = parser.next(); //开始循環取到匹配標籤 "/prodBaseInfo" 結束事件
                	 }
                    
                }
                
                // 商場市場报价
                if(eventType == XmlPullParser.START_TAG&&parser.getName().equals("market")){
                	
                	 // Each market element is handled separately when the outer loop reaches its
                	 // start tag, so two market blocks append two sid, code and price groups in
                	 // document order.
                	 int innerEventType = parser.getEventType();
                	 
                	 while( ! (innerEventType == (parser.END_TAG) && parser.getName().equals("market")) )
                	 {
                		 
                		   if(innerEventType == XmlPullParser.START_TAG){
                           	
                           	if(parser.getName().equals("sid")){
                           		// Each group begins with the store id and no leading comma, so it
                           		// runs directly into the text before it.
                           		strBuffer.append("商场：").append((parser.getAttributeValue(0)));
                            	   
                               }
                           	
                           	if(parser.getName().equals("code")){
                           		strBuffer.append(", 码：").append(parser.getAttributeValue(0));
                               }
                           	
                        	if(parser.getName().equals("price")){
                           		strBuffer.append(", 价格：").append(parser.getAttributeValue(0));
                               }
                           	
                           }
                		
                		 innerEventType = parser.next(); //开始循環取到匹配標籤 "/market" 結束事件
                	 }
                    
                }
                
                // 取下一個事件
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException xmlEx)
        {
        	Log.d(getClass().toString(), xmlEx.getMessage());
        }
        catch (IOException ioEx)
        {
        	Log.d(getClass().toString(), ioEx.getMessage());
        }
        
        return strBuffer.toString();
    }
    
    /**
     * 根據 XML 內容設置天氣內容
     */
    private void setWeatherInfo(TextView textView) throws XmlPullParserException, IOException
    {
        // 創建一個解析xml的工廠對象
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // 獲得xml解析類的引用
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // Unlike parseXML, this method lets parser and I/O errors, including a missing asset,
        // reach the caller through its throws clause; the stream is decoded as UTF-8.
        parser.setInput(this.getAssets().open("weather.xml"), "UTF-8");
        
        // 獲得解析到的事件類別，這裡有開始文檔，結束文檔，開始標籤，結束標籤，文本等等事件。
        int eventType = parser.getEventType();
        
        // 一直取到文檔結束
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            // 判斷當前事件是否是標籤元素開始事件
            if (eventType == XmlPullParser.START_TAG)
            {
                // 拋開整個XML文檔為第一個開始元素，XML文檔中的開始元素為條件，這樣才不會有區域衝突
                if (parser.getName().equals("current_conditions"))
                {
                    // A new builder is made for each current_conditions element, so if the file
                    // held several, the view would end up showing only the last one.
                    StringBuilder sb = new StringBuilder();
                    
                    int innerEventType = parser.getEventType();
                    
                    // 這裡是當前這個標籤元素未結束
                    while ( ! (innerEventType == (parser.END_TAG) && parser.getName().equals("current_conditions")) )
                    {
                        if(innerEventType == XmlPullParser.START_TAG)
                        {
                            if(parser.getName().equals("temp_c"))
                            {
                                // For example, a temp_c whose first attribute is 20 followed by a
                                // wind_condition adds "当前气温：20摄氏度, " and then the wind text.
                                sb.append("当前气温：").append(parser.getAttributeValue(0)).append("摄氏度");
                            }
                            if(parser.getName().equals("wind_condition"))
                            {
                                sb.append(", ").append(parser.getAttributeValue(0));
                            }
                        }
                        innerEventType = parser.next(); //开始循環取到匹配標籤 "/current_conditions" 結束事件
                    }
                    
                    // 將取到的內容用來設置文本
                    textView.setText(sb.toString());
                }
            }
            
            // 取下一個事件
            eventType = parser.next();
        }
    }
}
