/*
 * Asks a server whether a newer build exists and, if one does, downloads the package file and
 * hands it to the system installer. onCreate starts the check automatically, at most once per
 * stored day, while subclasses can call showNewVersionAndInstall to start it on demand. A
 * background thread stores the reply in the shared result field and signals handler, which parses
 * it on the main thread and picks a forced or optional dialog. Accepting either dialog shows pBar
 * and starts downFile, whose thread writes the file and then calls update, or sends a failure
 * message that closes pBar. Once a forced update is offered, isForce makes onResume and the error
 * dialogs repeat the check.
 */
package com.renrara.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renrara.upgrade.UpgradeUtil;
import com.renrara.utils.HttpUtils;
import com.renrara.utils.StringsProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公共Activity，用于构造父子类关系
 *
 */
public class BasicUpgradeActivity extends Activity {
	
	/**
	 * Message codes handled by handler: the first three report download failures (no mounted
	 * storage, a read or write error, too little space), and GETRESPONSEOFUPDATE signals that
	 * result holds the server reply.
	 */
	protected final static int GUIUPDATEIDENTIFIER = 0x101;
	protected final static int GUIUPDATEIDENTIFIER1 = 0x111;
	protected final static int GUIUPDATEIDENTIFIER2 = 0x110;
	protected final static int GETRESPONSEOFUPDATE = 0x100;
	
	private final static String TAG = "BaseActivity";
	/**
	 * Download address taken from the reply's url element; it must be set before downFile reads
	 * it.
	 */
	private String updateUrl;
	private ProgressDialog pBar;
	/**
	 * Today's key, built by isUpdateInOneDay; handler stores it when it offers an optional update.
	 */
	private String nowDate;
	private SharedPreferences dateInfo;
	private SharedPreferences userInfo;
	private String CUR_VERSION_SEQ;
	/**
	 * Written by the request thread and read by handler after the GETRESPONSEOFUPDATE message;
	 * null when the request threw.
	 */
	String result;
	
	/**
	 * Installed versionCode; the server's verId must be greater than it for an update to be
	 * offered.
	 */
	private int version;
	private File tempApkFilePath;
	private StringsProperties stringsProperties = new StringsProperties();
	/**
	 * Set once a forced update is offered; after that, every onResume and every error-dialog
	 * button runs the check again.
	 */
	private boolean isForce = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no network only a toast is shown; otherwise the automatic check runs only if
        // today's key has not been stored yet.
        if (!isNetworkAvailable()) {
        	Toast.makeText(BasicUpgradeActivity.this, 
			stringsProperties.getValue("msg_no_network"),Toast.LENGTH_LONG).show();
        } else if (!isUpdateInOneDay()) {
			try {
				version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
				// The check runs on its own thread because it makes a network call; if the package
				// lookup fails, no check is made.
				showNewVersionAndInstallAuto();
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
    }
	
	@Override
	protected void onResume() {
		// After a forced offer the check repeats each time the activity comes back to the
		// foreground, so the forced dialog reappears while the server still reports a newer verId.
		if (isForce) {
			try {
				version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
				showNewVersionAndInstallAuto();
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
		super.onResume();
	}

	private boolean isNetworkAvailable(){
    	ConnectivityManager cManager = (ConnectivityManager) 
    	getSystemService(Context.CONNECTIVITY_SERVICE);
    	// A null network info means there is no active network.
    	if (cManager.getActiveNetworkInfo() != null 
    	        && cManager.getActiveNetworkInfo().isAvailable())
    		return true;
		return false;
    }
	
	/**
	 * Builds a year-month-day key. Calendar.MONTH counts from zero, so March gives month 2, but
	 * stored and fresh keys use the same format and still match.
	 */
	private boolean isUpdateInOneDay(){
		Calendar c = Calendar.getInstance();
		String y = String.valueOf(c.get(Calendar.YEAR));
		String m = String.valueOf(c.get(Calendar.MONTH));
		String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		
		nowDate = (y+"-"+m+"-"+d).trim();
		// Also caches dateInfo, which handler needs in order to store nowDate, so this must run
		// before a reply arrives.
		dateInfo = getSharedPreferences("dateInfo", Context.MODE_PRIVATE);
		String date = dateInfo.getString("date", "");
		if (nowDate.equals(date)) {
			return true;
		}
		return false;
	}
	
	private void loadProperties(){
		// Reads the version property from a classpath config.properties; any failure, including a
		// missing resource, leaves CUR_VERSION_SEQ as it was.
		try (InputStream is = getClassLoader().getResourceAsStream("config.properties")) {
			Properties prop = new Properties();  
			prop.load(is);
			CUR_VERSION_SEQ = prop.getProperty("version");
		} catch (Exception e) {
			
		}
	}
	
	private void showNewVersionAndInstallAuto() {
		new Thread(new getVersionInfoFromServer()).start();
	}

	/*手动下载更新*/
	protected void showNewVersionAndInstall(){
		if (!isNetworkAvailable()) {
        	Toast.makeText(BasicUpgradeActivity.this, 
			stringsProperties.getValue("msg_no_network"),Toast.LENGTH_LONG).show();
        } else {
        	// Unlike onCreate, this path ignores the once-a-day limit, and it takes version from
        	// UpgradeUtil rather than from PackageManager.
        	loadProperties();
        	isUpdateInOneDay(); // 取得 nowDate 与 dateInfo
        	version = UpgradeUtil.getVerCode(this);
    		new Thread(new getVersionInfoFromServer()).start();
        }
	}
	
	/**
	 * @类描述:连接服务器获得版本信息
	 */
	class getVersionInfoFromServer implements Runnable {
		public void run() {
			// The device id is cached in UserInfo; on the first run it is read from
			// TelephonyManager and saved so later requests reuse it.
			userInfo=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String simsign = userInfo.getString("imei", "");
			if (simsign==null || simsign.equals("")) {
				TelephonyManager mTelephonyMgr = (TelephonyManager)BasicUpgradeActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				simsign = mTelephonyMgr.getDeviceId();
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("imei", simsign);
				editor.commit();
			}
			String xml_phone = Build.MODEL;
			// The request asks for getVersionId and carries the device model and device id.
			String requestVersionXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<root>"
					+ "<app>100</app>" + "<method>getVersionId</method>"
					+ "<para>"
					+ "<style>" + xml_phone + "</style>"
					+ "<system>android</system>" + "<flag>0</flag>"
					+ "<appType>0</appType>" + "<imei>" + simsign
					+ "</imei>" + "</para>" + "</root>";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("para", requestVersionXML));
			// Any exception sets result to null, which handler reports with the no-network toast.
			try {
				HttpUtils httpUtils = HttpUtils.getHttpClient();
				result = httpUtils.doPost(params);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				result = null;
			}
			// Signals handler so that parsing and dialogs happen on the main thread.
			Message message = new Message();
			message.what = GETRESPONSEOFUPDATE;
			handler.sendMessage(message);
		}
	}

	private void isNewVersionDialog() {
		Toast.makeText(BasicUpgradeActivity.this, 
				stringsProperties.getValue("msg_is_new_version"),Toast.LENGTH_LONG).show();
	}

	private void downFile() {
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				// The file name is fixed, so each download replaces the previous one.
				String filename = "onepai.apk";
				try {
					is = HttpUtils.getHttpClient().getInputStream(updateUrl);
					
					// Requires mounted external storage even though the file goes into the
					// internal getFilesDir; without it handler receives GUIUPDATEIDENTIFIER.
					if (Environment.getExternalStorageDirectory() != null 
							&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						// 存在应用自己的目录：别的应用改不了，安装程序可读
						if (isMemoryAvailable(getFilesDir())) {
							tempApkFilePath = new File(getFilesDir(), filename);
						} else {
							Message message = new Message();
							message.what = GUIUPDATEIDENTIFIER2;
							handler.sendMessage(message);
							return;
						}
					} else {
						Message message = new Message();
						message.what = GUIUPDATEIDENTIFIER;
						handler.sendMessage(message);
						return;
					}
					// Deleting any leftover file first stops an older or partial package from
					// mixing with the new bytes.
					if (tempApkFilePath.exists()) {
						tempApkFilePath.delete();
					}
					tempApkFilePath.createNewFile();
					fileOutputStream = new FileOutputStream(tempApkFilePath);
					// Made world-readable so the installer, which runs as another app, can read
					// the file from this app's private directory.
					tempApkFilePath.setReadable(true, false);
					// Copies in 1024-byte chunks until read returns -1; update is called only
					// after the whole stream has been written.
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
					update();
				} catch (Exception e) {
					// Any failure, including a failed connection, shows the download-failed
					// dialog.
					Message message = new Message();
					message.what = GUIUPDATEIDENTIFIER1;
					handler.sendMessage(message);
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						
					}
				}
			}
		}.start();
	}

	private boolean isMemoryAvailable(File root){
			// 5 MB is 5,242,880 bytes; with 4096-byte blocks, for example, at least 1280 free
			// blocks are needed.
			final long MIN_MEMORY_SPACE = 5 * 1024 * 1024;
			StatFs statFs = new StatFs(root.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Both values are held as long, so the product cannot overflow int on large volumes.
			long bytesAvailable = blockSize * blocks;
			if (bytesAvailable >= MIN_MEMORY_SPACE) {
				return true;
			}
		return false;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETRESPONSEOFUPDATE:
				String verId = "";
				String force = "";
				// Reads the reply with indexOf and substring: the +7 skips "<state>" or "<verId>"
				// or "<force>", and the +5 skips "<url>".
				if (result != null && result.contains("<state>") && result.contains("</state>")) {
					String state = result.substring(result.indexOf("<state>") + 7, result.indexOf("</state>"));
					if (state.equals("0")) {
						// State "0" means an update record follows, so these tags must all be
						// present; a missing one makes substring throw.
						verId = result.substring(result.indexOf("<verId>") + 7, result.indexOf("</verId>"));
						force = result.substring(result.indexOf("<force>") + 7, result.indexOf("</force>"));
						updateUrl = result.substring(result.indexOf("<url>") + 5, result.indexOf("</url>"));
						if (updateUrl.startsWith("<![CDATA[")) {
							// Strips the 9-character "<![CDATA[" prefix and the 3-character "]]>"
							// suffix, so "<![CDATA[x]]>" becomes "x".
							updateUrl = updateUrl.subSequence(9, updateUrl.length() - 3).toString();
						}
					} else {
						isNewVersionDialog();
						break;
					}
					// With version 12, a verId of "12" shows the up-to-date toast and "13" opens a
					// dialog; a non-numeric verId makes parseLong throw.
					if (verId == null || force == null || verId.equals("")
							|| Long.parseLong(verId) <= version) {
						isNewVersionDialog();
					} else {
						// Force "0" opens the forced dialog. Force "1" first stores today's key,
						// so onCreate won't offer the update again until the date changes. Any
						// other value shows nothing.
						if (force.equals("0")) {
							openForceAlertDialog();
						}
						if (force.equals("1")) {
							SharedPreferences.Editor dateEditor = dateInfo.edit();
							dateEditor.putString("date", nowDate);
							dateEditor.commit();
							openNotForceAlertDialog();
						}
					}
				} else {
					Toast.makeText(BasicUpgradeActivity.this, 
							stringsProperties.getValue("msg_no_network"),Toast.LENGTH_LONG).show();
				}
				break;
			case GUIUPDATEIDENTIFIER:
				// pBar was shown by the dialog button before downFile started, so it exists
				// whenever a failure message arrives.
				pBar.cancel();
				displayFrameworkBugMessage(stringsProperties.getValue("msg_insertcard"));
				break;
			case GUIUPDATEIDENTIFIER1:
				pBar.cancel();
				displayFrameworkBugMessage(stringsProperties.getValue("msg_faildown"));
				break;
			case GUIUPDATEIDENTIFIER2:
				pBar.cancel();
				displayFrameworkBugMessage(stringsProperties.getValue("msg_sdcard_full"));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void displayFrameworkBugMessage(String message) {
		// One-button dialog; while a forced update is pending, the button restarts the whole
		// check.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(message);
		b.setPositiveButton(
				stringsProperties.getValue("msg_update_alert_button"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isForce) {
							showNewVersionAndInstallAuto();
						}
					}
				});
		b.show();
	}

	private void update() {
		// Posted to handler so that closing pBar and starting the installer run on the main
		// thread, not on the download thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(tempApkFilePath),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 开启强行更新对话框
	 */
	private void openForceAlertDialog() {
		// Set before the dialog is shown, so onResume repeats the check even if the user leaves
		// without answering.
		isForce = true;
		AlertDialog.Builder forceAlertDialog = new AlertDialog.Builder(this);
		forceAlertDialog
				.setTitle(stringsProperties.getValue("msg_update_alert_title"));
		forceAlertDialog
				.setMessage(stringsProperties
						.getValue("msg_update_alert_message2"));
		forceAlertDialog.setPositiveButton(
				stringsProperties.getValue("button_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pBar = ProgressDialog.show(
								BasicUpgradeActivity.this,
								stringsProperties.getValue("msg_download"),
								stringsProperties
										.getValue("msg_update_download_message"),
								true);
						downFile();
					}
				});
		forceAlertDialog.setNegativeButton(
				stringsProperties.getValue("button_no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining, like pressing Back, calls restartPackage on this app.
						ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
					}
				});
		forceAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}
				// Returning false lets the dialog still handle the key in its default way.
				return false;
			}
		});
		forceAlertDialog.show();
	}

	/**
	 * 开启非强行更新对话框
	 */
	private void openNotForceAlertDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(stringsProperties.getValue("msg_update_alert_title"));
		b.setMessage(stringsProperties.getValue("msg_update_alert_message"));
		b.setPositiveButton(stringsProperties.getValue("button_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pBar = ProgressDialog.show(
								BasicUpgradeActivity.this,
								stringsProperties.getValue("msg_download"),
								stringsProperties
										.getValue("msg_update_download_message"),
								true);
						downFile();
					}
				});
		// A null listener means declining only closes the dialog; the key stored by handler still
		// suppresses today's automatic check.
		b.setNegativeButton(stringsProperties.getValue("button_no"), null);
		b.show();
	}

	/**
	 * Asks before quitting: OK calls restartPackage, while cancel starts a manual check again.
	 */
	private void openQuitDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(stringsProperties.getValue("button_update_quit"));
		b.setMessage(stringsProperties.getValue("msg_update_quit"));
		b.setPositiveButton(stringsProperties.getValue("button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
					}
				});
		b.setNegativeButton(stringsProperties.getValue("button_cancel2"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showNewVersionAndInstall();
					}
				});
		b.show();
	}
}
