/*
 * Checks a server for a newer build of the app once per flag setting and, if the user agrees,
 * downloads the package and hands it to the system installer. onCreate posts app, os and city
 * parameters, parses the XML reply into an MSS_SoftupgradeInfo held in a field, copies its
 * city_open value into PubVariable, and compares its version code with the installed one. A higher
 * server code opens a dialog whose update button creates the progress dialog and starts downFile
 * on a worker thread. That thread writes the response body into the app's files directory, then
 * posts down or downFailed back through handler, and update opens the installer on the same file.
 */
package com.renrara.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renrara.module.soft.MSS_SoftupgradeInfo;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.InfoTip;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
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

public class UpgradeActivity extends Activity
{
    private static final String TAG = "Update";
    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper; Runnables posted from the download thread run where dialog calls are
     * allowed.
     */
    private Handler handler = new Handler();
    private int newVerCode = 0;
    private String newVerName = "";
    /**
     * Assigned only in the update button's handler, and it must exist before downFile, down or
     * downFailed run, because each of them uses it.
     */
    public ProgressDialog pBar;
    /**
     * Filled in onCreate and read later by the dialog builders, the download URL and
     * getDownloadFile, so all of them depend on the same server reply.
     */
    private MSS_SoftupgradeInfo mss_SoftupgradeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // soft_update acts as a once-only flag: it is set to 1 before the request, so later
        // creations of this activity skip the check while it stays 1, even if this request fails.
        if(PubVariable.soft_update == 0)
        {
            PubVariable.soft_update = 1;
            // parseXML always returns an object, so null here can only come from an empty reply
            // string.
            mss_SoftupgradeInfo = getSoftupgradeInfo();
            if(mss_SoftupgradeInfo != null)
            {
                PubVariable.city_open = mss_SoftupgradeInfo.getCity_open();
                int vercode = UpgradeUtil.getVerCode(UpgradeActivity.this);
                try
                {
                    // The server code is a string; if it is missing or not numeric, parseInt
                    // throws, the catch logs it, and no dialog appears. For example, a server code
                    // of 12 against an installed 11 opens the dialog, while an equal or lower code
                    // does nothing.
                    if(Integer.parseInt(mss_SoftupgradeInfo.getVersion_code()) > vercode)
                    { // 版本需要更新
                        doNewVersionUpdate();
                    }
                }
                catch(Exception e)
                {
                    Log.i("", e.getMessage());
                }
            }
        }
    }
    
    private MSS_SoftupgradeInfo getSoftupgradeInfo()
    {
    	MSS_SoftupgradeInfo softInfo = null;
    	List<NameValuePair> param = new ArrayList<NameValuePair>();
    	// Request parameters are app=0, os=android and the city id from PubVariable.city; parseXML
    	// expects the reply to contain a softInfo element.
    	param.add(new BasicNameValuePair("app", "0"));
    	param.add(new BasicNameValuePair("os", "android"));
    	param.add(new BasicNameValuePair("mycityid", PubVariable.city));
    	String result = new HttpPostUtil().getPostResult("rest/softUpgradeResource?method=put", param, getApplicationContext());
    	// Only the empty string counts as no reply; any other text is parsed, and a reply without
    	// a softInfo element yields an object whose fields were never set.
    	if(!"".equals(result)){
    		softInfo = parseXML(result);
    	}
    	return softInfo;
    }
    
    
    public MSS_SoftupgradeInfo parseXML(String strXML)
    {
        // Created before parsing and returned even when parsing fails, so the caller receives a
        // partly filled object, never null.
        MSS_SoftupgradeInfo mss_SoftupgradeInfo = new MSS_SoftupgradeInfo();
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(strXML));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // 取出软件信息节点中的各字段
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("softInfo"))
                {
                    // Scans from the softInfo start tag to its matching end tag and copies the
                    // first attribute of each recognised child into the matching setter; unknown
                    // children are passed over, and a repeated child overwrites the earlier value.
                    int innerEventType = parser.getEventType();
                    while (!(innerEventType == (parser.END_TAG) && parser.getName().equals("softInfo")))
                    {
                        if (innerEventType == XmlPullParser.START_TAG)
                        {
                            // 标签ID
                            if (parser.getName().equals("id"))
                            {
                                mss_SoftupgradeInfo.setId(parser.getAttributeValue(0));
                            }
                            // 系统
                            if (parser.getName().equals("os"))
                            {
                                mss_SoftupgradeInfo.setOs(parser.getAttributeValue(0));
                            }
                            // 型号
                            if (parser.getName().equals("model"))
                            {
                                mss_SoftupgradeInfo.setModel(parser.getAttributeValue(0));
                            }
                            // app
                            if (parser.getName().equals("app"))
                            {
                                mss_SoftupgradeInfo.setApp(parser.getAttributeValue(0));
                            }
                            // 版本值
                            if (parser.getName().equals("version_code"))
                            {
                                mss_SoftupgradeInfo.setVersion_code(parser.getAttributeValue(0));
                            }
                            // 版本名称
                            if (parser.getName().equals("version_name"))
                            {
                                mss_SoftupgradeInfo.setVersion_name(parser.getAttributeValue(0));
                            }
                            // 提示信息
                            if (parser.getName().equals("message"))
                            {
                                mss_SoftupgradeInfo.setMessage(parser.getAttributeValue(0));
                            }
                            // 文件地址
                            if (parser.getName().equals("filepath"))
                            {
                                mss_SoftupgradeInfo.setFilepath(parser.getAttributeValue(0));
                            }
                            if (parser.getName().equals("city_open"))
                            {
                                mss_SoftupgradeInfo.setCity_open(parser.getAttributeValue(0));
                            }
                        }
                        innerEventType = parser.next(); // 开始循環取到匹配標籤 "/softInfo" 結束事件
                    }
                }
                // After the inner loop the parser sits on the softInfo end tag, so this next()
                // moves past it; a second softInfo element would overwrite the fields taken from
                // the first.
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
        return mss_SoftupgradeInfo;
    }

    private void notNewVersionShow()
    {

        // 获取当前软件版本
        String verName = UpgradeUtil.getVerName(UpgradeActivity.this);

        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(" Code:");
        // parseInt prints the server code as a number, so a code written as 007 appears as 7, and
        // a non-numeric code throws here.
        sb.append(Integer.parseInt(mss_SoftupgradeInfo.getVersion_code()));
        sb.append(",\n已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(UpgradeActivity.this)
        .setTitle("软件更新")
        .setMessage(sb.toString())// 设置内容
        .setPositiveButton("确定",// 设置确定按钮
        new DialogInterface.OnClickListener()
        {

            // Acknowledging the message closes this activity.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击"确认"按钮之后的操作
                UpgradeActivity.this.finish();
            }
        }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    private void doNewVersionUpdate()
    {
        // The message lists the installed name and code, then the server's version name, code and
        // change message, and ends by asking whether to update.
        int verCode = UpgradeUtil.getVerCode(UpgradeActivity.this);
        String verName = UpgradeUtil.getVerName(UpgradeActivity.this);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(" Code:");
        sb.append(verCode);
        sb.append(", 发现新版本:");
        sb.append(mss_SoftupgradeInfo.getVersion_name());
        sb.append(" Code:");
        sb.append(Integer.parseInt(mss_SoftupgradeInfo.getVersion_code()));
        sb.append(" 此次更新内容:");
        sb.append(mss_SoftupgradeInfo.getMessage());
        sb.append(", 是否更新?");
        Dialog dialog = new AlertDialog.Builder(UpgradeActivity.this)
        .setTitle("软件更新")
        .setMessage(sb.toString())
        // 设置内容
        .setPositiveButton("更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 显示进度框并下载新版本
                pBar = new ProgressDialog(UpgradeActivity.this);
                pBar.setTitle("正在下载");
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The URL is a plain concatenation of the configured upgrade address and the
                // server's filepath, so any separator between them must come from one of the two
                // strings; the same filepath also names the local file.
                downFile(CommInfoUtil.getSoftUpgradeAddress() + mss_SoftupgradeInfo.getFilepath());
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
        {
            // Declining only dismisses the dialog and leaves the activity open.
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // 点击"暂不更新"按钮之后不做处理
            }
        }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    void downFile(final String url)
    {
        // Shown on the calling thread before the worker starts, so the spinner covers the whole
        // download.
        pBar.show();
        new Thread()
        {
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try
                {
                    response = client.execute(get);
                    // Any status other than 200 becomes an IOException, so it takes the same
                    // failure path as network errors.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null)
                    {
                        // getDownloadFile throws if the filepath resolves outside the files
                        // directory; that IOException also ends in downFailed.
                        File file = getDownloadFile();
                        fileOutputStream = new FileOutputStream(file);
                        // The file is made readable by everyone, not just the owner, so the
                        // package installer, which runs as a different app, can open it.
                        file.setReadable(true, false);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // read returns how many bytes it placed in buf, up to 1024, or -1 at end
                        // of stream; writing only ch bytes keeps a short last chunk from adding
                        // leftover bytes.
                        while ((ch = is.read(buf)) != -1)
                        {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                    }
                    if (fileOutputStream != null)
                    {
                        // Flushed and closed before down so the installer sees the complete
                        // package.
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    down();
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                    downFailed();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    downFailed();
                }
                finally
                {
                    try
                    {
                        // On the success path the stream is already closed and closing it again
                        // changes nothing; on error paths this closes streams that are still open,
                        // and errors from closing are ignored.
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (is != null) is.close();
                    }
                    catch (IOException e)
                    {
                    }
                    // Shutting down the connection manager releases this client's connections;
                    // each call to downFile creates a new client.
                    client.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    void down()
    {
        // down and downFailed are called from the download thread, so they post their dialog work
        // to handler rather than touching dialogs directly.
        handler.post(new Runnable()
        {
            public void run()
            {
                pBar.cancel();
                update();
            }
        });
    }

    // 下载失败：撤销进度框并提示
    void downFailed()
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                pBar.cancel();
                // After a failure the spinner is removed, InfoTip shows its notice, and the
                // activity stays open.
                InfoTip.showTip(UpgradeActivity.this);
            }
        });
    }

    void update()
    {
        File file;
        try
        {
            // The path is rebuilt from mss_SoftupgradeInfo instead of being passed in, so the
            // field must still hold the filepath the download used.
            file = getDownloadFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        // ACTION_VIEW with the package-archive MIME type asks the system to open the file in the
        // package installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
        "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private File getDownloadFile() throws IOException
    {
        // 存在应用自己的目录：别的应用改不了，安装程序可读
        File base = getFilesDir();
        File file = new File(base, mss_SoftupgradeInfo.getFilepath());
        // Both paths are made canonical so ".." segments and symbolic links are resolved before
        // they are compared. For example, with base /x/files, the filepath "../shared_prefs/a.apk"
        // resolves to /x/shared_prefs/a.apk and fails the check below.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A separator is appended before the prefix test so a sibling such as /x/files2/a.apk,
        // which starts with /x/files, is still rejected; "app/new.apk" resolves to
        // /x/files/app/new.apk and passes.
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
        {
            throw new IOException("Invalid file path: " + mss_SoftupgradeInfo.getFilepath());
        }
        return file;
    }
}
