/*
 * Shows a list of offers for the current city and language, plus a bottom navigation bar, an
 * options menu and an ad strip. onCreate shows a progress dialog and starts GetItemsTask, which
 * posts the query in the background, turns the XML reply into MSS_Favoured_PO objects with
 * parseXML, and then, on the UI thread, builds row maps with getData and binds them through
 * ListAdapter. GetImageTask then downloads each row's picture and swaps it into that row's map.
 * favPoList is shared with the row click listener, so a row position is also an index into it. The
 * custom ad strip's click downloads a package file into private storage and hands it to the
 * installer.
 */
package com.renrara.favoured;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.renrara.comm.CommBrowser;
import com.renrara.home.home;
import com.renrara.home.moreFun;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.favoured.MSS_Favoured_PO;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;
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
 * 优惠信息主页
 */
public final class FavouredInfoMain extends Activity implements AdViewInterface{
    /**
     * Set to this activity in onCreate; the click listener and the adapter use it later, so
     * neither may run before onCreate.
     */
    private Context mContext;
    private TextView title_view;
    /**
     * Replaced by every showProgressDialog call; handler and downFailed always dismiss whichever
     * dialog was created last.
     */
    private ProgressDialog progressDialog; // 定义进度框

    private String fav_ad = "";
    private String fav_ad_url = "";
    private String fav_ad_url_type = "";

    /**
     * Stays null until GetItemsTask finishes; it is then assigned even when the result is null or
     * empty.
     */
    List<MSS_Favoured_PO> favPoList;
    /**
     * Assigned only when the custom ad branch of onCreate runs; otherwise it and custom_Image_Ad
     * stay null.
     */
    LinearLayout custom_Ad_Ly; //自已启动的自定义 广告条
    ImageView custom_Image_Ad;
    
    // ListView前面Item的点击事件
    AdapterView.OnItemClickListener favouredListListener = new AdapterView.OnItemClickListener() {

        // The position maps straight to favPoList because getData builds exactly one row per item,
        // in the same order. The list only gets an adapter when the result is non-empty, so
        // favPoList is non-null whenever a row can be clicked.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(mContext, CommBrowser.class);
            Bundle mBundle = new Bundle();
            // 通过List的position来获取url 从而获取详细信息
            mBundle.putString("url", favPoList.get(position).getFav_url());
            // The browser gets a string resource id, not text, to use as its title.
            mBundle.putInt("titleResid", R.string.favoured_detail_title);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    };

    /*
     * 关闭进度对话框
     */
    private Handler handler = new Handler() {
        // The message content is ignored, so any message sent here dismisses the dialog. It serves
        // both the end of list loading and the end of a download.
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.mContext = this;
        Bundle mBundle = getIntent().getExtras();

        // The custom title feature must be requested before setContentView, or Android throws.
        // setFeatureInt must come after it to install the titlebar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.favoured_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        // 设置标题
        title_view = (TextView) findViewById(R.id.title_view_id);
        title_view.setText(R.string.favoured_info_title);

        // 显示正在加载优惠券信息对话框
        showProgressDialog();
        // 启动异步线程加载优惠信息
        GetItemsTask<String> task = new GetItemsTask<String>();
        // The argument is ignored by doInBackground. Its result is delivered on the UI thread only
        // after onCreate returns, so the list and button wiring below is always done by then.
        task.execute("");
        
        // 获取页面中的ListView控件
        ListView favoured_info_list_View = (ListView) findViewById(R.id.favoured_info_list);
        // 监听ListView中前面对象的点击事件
        favoured_info_list_View.setOnItemClickListener(favouredListListener);
        
        //绑定各按钮
        TextView bottom_navigation_scan = (TextView) findViewById(R.id.bottom_navigation_scan);
        // Opens the scan page with no extras. The same three destinations are also reachable from
        // the options menu.
        View.OnClickListener bottom_navigation_scan_Lis = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                intent.setClass(FavouredInfoMain.this, ScanPage.class);
                startActivity(intent);
            }
        };
        bottom_navigation_scan.setOnClickListener(bottom_navigation_scan_Lis);
        
        TextView bottom_navigation_home = (TextView) findViewById(R.id.bottom_navigation_home);
        View.OnClickListener bottom_navigation_home_Lis = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FavouredInfoMain.this, home.class);
                startActivity(intent);
            }
        };
        bottom_navigation_home.setOnClickListener(bottom_navigation_home_Lis);
        
        TextView bottom_navigation_more = (TextView) findViewById(R.id.bottom_navigation_more);
        View.OnClickListener bottom_navigation_more_Lis = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FavouredInfoMain.this, moreFun.class);
                startActivity(intent);
            }
        };
        bottom_navigation_more.setOnClickListener(bottom_navigation_more_Lis);
        
        //如果使用自定义广告条
        if("1".equals(PubVariable.isUsedCustomAd)) {
            custom_Ad_Ly = (LinearLayout) findViewById(R.id.custom_Ad);
            custom_Ad_Ly.setVisibility(View.VISIBLE);
            custom_Image_Ad = (ImageView) findViewById(R.id.custom_Image_Ad);
            custom_Ad_Ly.setOnClickListener(custom_Ad_Lis);
            //加载自定义广告图片
            LoadCustomAdImageTask loadCusImgTask = new LoadCustomAdImageTask();
            // The image is fetched off the UI thread. The ImageView is already assigned above,
            // which onPostExecute relies on.
            loadCusImgTask.execute(PubVariable.customAdImg);
        } else { //AdView广告条
            LinearLayout adlayout = (LinearLayout)findViewById(R.id.adLayout);
            adlayout.setVisibility(View.VISIBLE);
            if (adlayout != null) {
                AdViewTargeting.setChannel(AdViewTargeting.Channel.ADVIEW);
                // Registering this activity as the AdViewInterface routes the ad view's callbacks
                // to onClickAd and onDisplayAd.
                AdViewLayout adViewLayout = new AdViewLayout(this, PubVariable.ADViewKey);
                adViewLayout.setAdViewInterface(this);
                adlayout.addView(adViewLayout);
                adlayout.invalidate();
        }}
    }

    /**
     * Clicking the custom strip starts a download of the app at PubVariable.customAdApp, followed
     * by an install prompt.
     */
    View.OnClickListener custom_Ad_Lis = new View.OnClickListener() {
        public void onClick(View v) {
            downFile(PubVariable.customAdApp);
        }
    };
    
    //广告条点击事件
    public void onClickAd() {
        // Only logs; an AdView click triggers no action of its own here.
        Log.i("AdViewSample", "onClickAd");
    }

    @Override
    public void onDisplayAd() {
        Log.i("AdViewSample", "onDisplayAd");
    }
    
    /*
     * 通过取得到的List数据来产生ListView对象
     */
    private List<Map<String, Object>> getData(List<MSS_Favoured_PO> favLists) {

        // Each map holds the keys that ListAdapter.getView reads and that GetImageTask updates.
        // The date text is the start date, then 至, then the end date, so start S and end E become
        // "S至E".
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // 如果不为空
        if (favLists != null) {

            for (int i = 0; i < favLists.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // 将数据（图片地址，标题，描述加入到Map中）
                map.put("Favoured_Info_Image_Url", favLists.get(i).getFav_pic());
                // Each row gets its own decoded placeholder bitmap, which is shown until
                // GetImageTask puts the downloaded picture under the same key.
                map.put("Favoured_Info_Image", BitmapFactory.decodeResource(
                        getResources(), R.drawable.default_img));
                map.put("Favoured_Info_Title", favLists.get(i).getFav_name());
                map.put("Favoured_Info_Desc", favLists.get(i).getFav_desc());
                map.put(
                        "Favoured_Info_Date",
                        favLists.get(i).getStart_date() + "至"
                                + favLists.get(i).getEnd_date());
                list.add(map);
            }
        }

        // 返回组成的数据列表
        return list;
    }

    /*
     * 通过Web服务获取的优惠券数据 通过XML解析，得到List列表
     */
    public List<MSS_Favoured_PO> parseXML(String strXML) {

        // 创建List数组
        List<MSS_Favoured_PO> favLists = new ArrayList<MSS_Favoured_PO>();

        StringBuffer sBuffer = new StringBuffer("");

        try {
            // A pull parser walks the reply one event at a time. Every favItem element becomes one
            // MSS_Favoured_PO, added in document order.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // With namespaces enabled, getName returns local names, so prefixed tags still match
            // the plain names compared below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Each field is read from the first attribute of its element, not from element text.
            // For example, an element fav_name whose only attribute holds X sets the name to X.
            xpp.setInput(new StringReader(strXML));
            // 起始事件
            int eventType = xpp.getEventType();

            // 只要当前解析的事件不为结束事件则继续解析
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // 如果是 开始节点
                if (eventType == XmlPullParser.START_TAG) {
                    // 判断当前节点名称是否为 favItem
                    if (xpp.getName().equals("favItem")) {
                        // 创建一个MSS_Favoured_PO的实例
                        MSS_Favoured_PO mss_Favoured_PO = new MSS_Favoured_PO();
                        // 取得当前事件
                        eventType = xpp.getEventType();

                        // 只要eventType事件非favItem的结束事件则继续解析
                        while (!(eventType == XmlPullParser.END_TAG && xpp
                                .getName().equals("favItem"))) {
                            // 如果当前的事件为开始事件
                            if (eventType == XmlPullParser.START_TAG) {
                                // 判断如果当前节点名称为fav_name的话
                                if (xpp.getName().equals("fav_name")) {
                                    // 读取"fav_name"节点的值 并赋值到mss_Favoured_PO的Fav_Name字段
                                    mss_Favoured_PO.setFav_name(xpp
                                            .getAttributeValue(0));
                                }
                                if (xpp.getName().equals("fav_desc")) {
                                    // 读取fav_desc节点的值 并赋值到mss_Favoured_PO的Fav_Desc字段
                                    mss_Favoured_PO.setFav_desc(xpp
                                            .getAttributeValue(0));
                                }
                                if (xpp.getName().equals("start_date")) {
                                    // 只要xpp的名称为start_date事件则赋值到mss_Favoured_PO的Start_Date字段
                                    mss_Favoured_PO.setStart_date(xpp
                                            .getAttributeValue(0));
                                }
                                if (xpp.getName().equals("end_date")) {
                                    // 只要xpp的名称为end_date事件则赋值到mss_Favoured_PO的End_Date字段
                                    mss_Favoured_PO.setEnd_date(xpp
                                            .getAttributeValue(0));
                                }
                                if (xpp.getName().equals("fav_url")) {
                                    // 只要xpp的名称为fav_url事件则赋值到mss_Favoured_PO的Fav_Url字段
                                    mss_Favoured_PO.setFav_url(xpp
                                            .getAttributeValue(0));
                                }
                                if (xpp.getName().equals("fav_pic")) {
                                    // 只要xpp的名称为fav_pic事件则赋值到mss_Favoured_PO的Fav_Pic字段
                                    mss_Favoured_PO.setFav_pic(xpp
                                            .getAttributeValue(0));
                                }
                            }

                            // The inner loop starts on the favItem start tag itself, which matches
                            // no field name, and ends on the matching end tag. The outer next call
                            // then moves past that tag.
                            eventType = xpp.next();
                        }

                        // 通过favLists列表添加mss_Favoured_PO
                        favLists.add(mss_Favoured_PO);
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException xmlEx) {
            Log.d(FavouredInfoMain.this.getClass().toString(), xmlEx.getMessage());
        } catch (IOException ioEx) {
            Log.d(FavouredInfoMain.this.getClass().toString(), ioEx.getMessage());
        }

        // Always a list, never null. It may be empty or partial.
        return favLists;
    }

    /*
     * 从服务端取得优惠信息
     */
    class GetItemsTask<T> extends AsyncTask<String, Void, List<MSS_Favoured_PO>> {
        /**
         * Runs off the UI thread. If the request throws, favLists stays null, which onPostExecute
         * treats like an empty reply.
         */
        @Override
        protected List<MSS_Favoured_PO> doInBackground(String... params) {
            List<MSS_Favoured_PO> favLists = null;
            String result = "";
            //连接网络 获取结果 并进行解析 异常捕获
            try {
                //组织查询参数
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The city id and language are read from global PubVariable values at the moment
                // the task runs.
                param.add(new BasicNameValuePair("mycityid", PubVariable.city)); //当前城市ID
                param.add(new BasicNameValuePair("language", PubVariable.LANGUAGE)); //当前语言
                HttpPostUtil commHttpPostUtil = new HttpPostUtil();
                result = commHttpPostUtil.getPostResult("rest/favouredResource?method=put", param,
                        getApplicationContext());
                favLists = parseXML(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return favLists;
        }

        @Override
        protected void onPostExecute(List<MSS_Favoured_PO> result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so the click listener never sees a half-written
            // favPoList.
            favPoList = result;
            // When the result is null or empty, no adapter is set, the dialog is closed and a tip
            // is shown instead.
            if (result != null && result.size() > 0) {
                // 获取ListView
                ListView listView = (ListView) findViewById(R.id.favoured_info_list);
                // 由getData组成数据
                List<Map<String, Object>> list = getData(result);
                // 通过Item产生ListAdapter
                ListAdapter listAdapter = new ListAdapter(mContext, list);
                // 设置ListView的Adapter
                listView.setAdapter(listAdapter);
                // 取消启动的进度显示
                handler.sendEmptyMessage(0);
                // 启动线程加载图片
                GetImageTask bmp_Task = new GetImageTask(
                        FavouredInfoMain.this, listAdapter);
                // Started only after the adapter is attached, because it walks the adapter's own
                // row maps and refreshes the adapter.
                bmp_Task.execute();
            } else { // 没有查询到数据
                handler.sendEmptyMessage(0);
                InfoTip.showTip(FavouredInfoMain.this);
            }
        }
    }

    /**
     * Rows are the HashMaps from getData. getItem hands out those same map objects, which is how
     * GetImageTask's updates show up after notifyDataSetChanged.
     */
    public class ListAdapter extends BaseAdapter {

        private List list;

        private LayoutInflater inflater;

        public ListAdapter(Context context, List list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            return (position < list.size()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so nothing may rely on item ids to tell rows apart.
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The cast needs a HashMap, which getData always supplies.
            Map<String, Object> itemInfo = (HashMap<String, Object>) this.list
                    .get(position);

            ViewHolder viewHolder = new ViewHolder();

            // A new row view is inflated on every call and convertView is ignored, so each refresh
            // redraws a row from the current map values.
            convertView = inflater.inflate(R.layout.favoured_info_item, null);

            viewHolder.Favoured_Info_Image = (ImageView) convertView
                    .findViewById(R.id.Favoured_Info_Image);
            viewHolder.Favoured_Info_Title = (TextView) convertView
                    .findViewById(R.id.Favoured_Info_Title);
            viewHolder.Favoured_Info_Desc = (TextView) convertView
                    .findViewById(R.id.Favoured_Info_Desc);
            viewHolder.Favoured_Info_Date = (TextView) convertView
                    .findViewById(R.id.Favoured_Info_Date);

            // 将界面控件信息保存到convertView.Tag对象
            convertView.setTag(viewHolder);

            // Shows the placeholder until the downloaded bitmap replaces it in the map.
            viewHolder.Favoured_Info_Image.setImageBitmap((Bitmap) itemInfo
                    .get("Favoured_Info_Image"));
            viewHolder.Favoured_Info_Title.setText((String) itemInfo
                    .get("Favoured_Info_Title"));
            viewHolder.Favoured_Info_Desc.setText((String) itemInfo
                    .get("Favoured_Info_Desc"));
            viewHolder.Favoured_Info_Date.setText((String) itemInfo
                    .get("Favoured_Info_Date"));

            return convertView;
        }
    }

    /*
     * 取得图片 异步加载，否则UI不能响应
     * 
     * 参数类型：Context listAdapter 返回类型：Bitmap
     */
    class GetImageTask extends AsyncTask<String, Object, Bitmap> {

        // 创建一个ListAdapter的实例
        private ListAdapter listadapter;

        public GetImageTask(Context context, ListAdapter listadapter) {
            this.listadapter = listadapter;

        }

        /**
         * Pictures download one at a time, in row order. Each URL is the server prefix from
         * CommInfoUtil joined with the item's relative path, so prefix P and path q give Pq. Each
         * result is published to the UI thread at once.
         */
        @Override
        protected Bitmap doInBackground(String... arg0) {
            for (int i = 0; i < listadapter.getCount(); i++) {
                HashMap<String, Object> hashmap = (HashMap<String, Object>) listadapter
                        .getItem(i);
                Bitmap bitmap = null;
                bitmap = NetBMPUtil.getBitmapByUrl(CommInfoUtil
                        .getServerContent()
                        + (String) hashmap.get("Favoured_Info_Image_Url"));
                // 在UI线程放入图片并刷新
                publishProgress(hashmap, bitmap);
            }
            // There is no overall result; all of the work is done through publishProgress.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }

        /**
         * The map is changed here on the UI thread, so it never races with getView reading it. If
         * the task was cancelled, the bitmap is still stored but the list is not refreshed.
         */
        @Override
        public void onProgressUpdate(Object... values) {
            ((HashMap<String, Object>) values[0]).put("Favoured_Info_Image", values[1]);
            if (!this.isCancelled()) {
                listadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Filled and stored as the row's tag by getView.
     */
    protected class ViewHolder {
        public ImageView Favoured_Info_Image;
        public TextView Favoured_Info_Title;
        public TextView Favoured_Info_Desc;
        public TextView Favoured_Info_Date;
    }

    /*
     * 设置进度对话框 在后台没有完成加载时，避免用户的其它操作造成数据为空的错误
     */
    private void showProgressDialog() {
        // A new dialog is built on every call. Because it can be cancelled with Back, the user can
        // dismiss it while the task keeps running.
        progressDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 标题
        progressDialog.setTitle(R.string.pro_dialog_title);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // 设置ProgressDialog 标题图标
        progressDialog.setIcon(R.drawable.default_img_small);
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(true);
        // 显示
        progressDialog.show();
    }
    
    //加载自定义广告图片
    class LoadCustomAdImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Receives PubVariable.customAdImg, passed in by onCreate.
            String url = params[0];
            // 连接网络 获取图片
            return NetBMPUtil.getBitmapByUrl(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the UI thread. A null bitmap clears the image.
            custom_Image_Ad.setImageBitmap(result);
        }
    }
    
    /*
     * 菜单相关
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The item ids in this menu resource are the cases handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts an activity or asks to exit. The method returns false whether or not an
        // item matched.
        switch (item.getItemId()) {
            case R.id.menu_home: {
                Intent home_intent = new Intent();
                home_intent.setClass(this, home.class);
                startActivity(home_intent);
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
                // The help page address comes from CommInfoUtil and is passed as the url extra.
                help_intent.putExtra("url", CommInfoUtil.getHelpUrl());
                help_intent.setClass(this, HelpActivity.class);
                startActivity(help_intent);
                break;
            }
            case R.id.menu_exit: {
                exitSureDialog();
                break;
            }
        }
        return false;
    }
    
    /**
     * The confirmation dialog exits only when the positive button is pressed; the negative button
     * just closes it.
     */
    protected void exitSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
        builder.setTitle(R.string.EXIT_DIALOG_TITLE);
        builder.setIcon(R.drawable.default_img_small);
        builder.setPositiveButton(R.string.EXIT_DIALOG_OK,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent exit_intent = new Intent();
                        exit_intent.setClass(FavouredInfoMain.this,
                                StartPage.class);
                        // CLEAR_TOP finishes the activities above an existing StartPage in the
                        // task, including this one, and delivers the intent to it. The isexit
                        // extra is there for StartPage to read.
                        exit_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("isexit", "yes");
                        exit_intent.putExtras(mBundle);
                        startActivity(exit_intent);
                    }
                });
        builder.setNegativeButton(R.string.EXIT_DIALOG_CANCEL,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
    /***************************************************************************
     * 下载文件-多线程-ADVIEW
     * ******************************************************************************************
     */
    void downFile(final String url) {
       // The dialog is shown on the UI thread before the thread starts. Either down or downFailed
       // later dismisses it through the handler.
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
                    // A non-200 reply is turned into an IOException, so it takes the same
                    // downFailed path as a network error.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // With a null content stream nothing is written, and fileOutputStream stays
                    // null.
                    if (is != null) {

                        // 存在应用自己的目录：别的应用改不了，安装程序可读
                        File file = new File(getFilesDir(), "tuiguang.apk");

                        fileOutputStream = new FileOutputStream(file);
                        file.setReadable(true, false);

                        // Copies in 1 KB chunks, writing only the ch bytes each read returns, so
                        // the final partial chunk is not padded.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }

                    }
                    // The stream is flushed and closed before down opens the file, so the
                    // installer sees the complete file. Closing it again in finally has no effect.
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
                    // Streams are closed and the client's connections are released on every path,
                    // including failures. Errors during close are ignored.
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

    void down() {
        // The handler was created on the UI thread, so this runnable runs there. It dismisses the
        // dialog through handleMessage and then opens the downloaded file.
        handler.post(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
                update();
            }
        });
    }

    // 下载失败：撤销对话框并提示
    void downFailed() {
        // Runs on the UI thread and dismisses the current dialog directly. It then shows the same
        // tip used when the offer list is empty.
        handler.post(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                InfoTip.showTip(FavouredInfoMain.this);
            }
        });
    }

    void update() {
        // Opening a file URI with the package archive MIME type asks the system to show the
        // install screen for the file written by downFile.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(getFilesDir(), "tuiguang.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    
}
