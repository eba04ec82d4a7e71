/*
 * Checks a server for a newer build of this app, downloads the APK, confirms it is signed like the
 * installed app, and asks the user whether to install it. Two worker threads run the HTTP check
 * and the download, and each posts a message to mHandler on the main thread: 1 starts the
 * download, 2 shows the install dialog. The shared-preference flags for update and install decide
 * whether a start does a fresh check or re-offers an APK that was already downloaded. openFile
 * checks the signature a second time before it hands the file to the installer.
 */
package cn.beldeza.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.jallerio.data.FinalData;
import cn.jallerio.data.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAPK extends Service{

	/**
	 * Created in onCreate on the main thread, so messages sent from the worker threads are handled
	 * there, where the dialog can be built.
	 */
	private Handler mHandler;
	private String apk_path = "";
	private String url;
	private Context context;
	/**
	 * Last path segment of the download URL; it is the dialog title and the one file name that
	 * deleteFilePath keeps.
	 */
	private String appName;
	private String info = "";
	
	/**
	 * Preference keys: update is true once a newer version is found or a verified download is
	 * stored, and false after a failed download; install records which dialog button was pressed.
	 */
	public static final String KEY_APK_update = "apk_update";
	public static final String KEY_APK_install = "apk_install";
	public static final String KEY_APK_path = "apk_path";
	public static final String KEY_APK_info = "apk_info";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Null means this service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// requestByHttpGet sets this flag to true before it sends message 1, so in
					// normal flow this check passes.
					if(SharePreferenceUtil.getBoolean(context, KEY_APK_update, false)){
						url = msg.getData().getString("url");
						Log.i("下载app----》",url);
						// For example, a URL ending in "/files/app-2.apk" gives "app-2.apk".
						appName = url.substring(url.lastIndexOf("/")+1);
						info = msg.getData().getString("info");
						SharePreferenceUtil.putString(context, KEY_APK_info, info);
						// The download does network I/O, so it runs on its own thread and reports
						// back with message 2.
						new Thread(new Runnable() {
							@Override
							public void run() {
								getDataSource(url);
							}
						}).start();
					}
					break;
				case 2:
					// Sent only by getDataSource after the file has passed the signature check.
					apk_path = msg.getData().getString("path");
					Log.i("下载成功",url);
					showInfo(apk_path, info);
					break;
				}
			}
		};
	}


	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Log.i("DownloadAPK---版本号：",getVersion(context)+"");
		// A fresh check runs when no update is pending, or when the last dialog was confirmed
		// (install defaults to true). Example: update=true and install=false, so a download was
		// declined; this skips the network and re-offers the stored file.
		if(!SharePreferenceUtil.getBoolean(context, KEY_APK_update, false)||SharePreferenceUtil.getBoolean(context, KEY_APK_install, true)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits five seconds before contacting the server.
						Thread.sleep(5000);
						requestByHttpGet(context,mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			//已下载，且未安装  询问
			String apk_path = SharePreferenceUtil.getString(context, KEY_APK_path,null);
			String info = SharePreferenceUtil.getString(context, KEY_APK_info,null);
			// Shows the dialog only if a path was stored; the stored info text may still be null.
			if(apk_path != null){
				showInfo(apk_path, info);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 
	 * @param path  删除不是 appName 的文件
	 */
	public void deleteFilePath(String path) {
		final File file = new File(path);
		// Works only when the path is an existing directory, and skips subdirectories.
		if (file.exists() && file.isDirectory()) {
			File[] fi = file.listFiles();
			for (File f : fi) {
				if (f.isFile()){
					if(!f.getName().equals(appName)){
						f.delete();
					}
					// Logs every regular file, both the deleted ones and the kept one.
					Log.i("delete", f.getName());
				}
			}
		}
	}

	private void getDataSource(String path) {
		try {
			// appName must be set before deleteFilePath, so a file with the same name is kept and
			// then overwritten below.
			appName = path.substring(path.lastIndexOf("/") + 1);
			Log.i("appName===", appName + "");
			deleteFilePath(FinalData.getPath().getAbsoluteFile() + File.separator+ "app");
			File file = FinalData.getPath("app", appName);
			URL url = new URL(path);
			URLConnection con = url.openConnection();
			// The content length is only logged; reading stops at end of stream, not at this
			// length.
			int len = con.getContentLength();
			System.out.println("长度 :" + len);
			// 128 KiB copy buffer; each read writes just the len1 bytes it returned.
			byte[] bs = new byte[128*1024];
			int len1;
			// 先把文件存到sd卡中，然后再把流关闭
			try (InputStream is = con.getInputStream(); OutputStream os = new FileOutputStream(file)) {
				while ((len1 = is.read(bs)) != -1) {
					os.write(bs, 0, len1);
				}
			}
			// Runs after try-with-resources has closed both streams, so the whole file is on disk.
			// On a mismatch the file is removed and the throw lands in the catch below.
			if (!hasMatchingSignature(file)) {
				file.delete();
				throw new IOException("APK signature does not match the installed application");
			}
			Bundle data = new Bundle();
			data.putString("path", file.getAbsolutePath());
			Message msg = new Message();
			msg.what = 2;
			msg.setData(data);
			mHandler.sendMessage(msg);
			// Stored so that a later start, after the dialog was cancelled, can re-offer this file
			// without downloading it again.
			SharePreferenceUtil.putBoolean(context, KEY_APK_update, true);
			SharePreferenceUtil.putString(context, KEY_APK_path, file.getAbsolutePath());
		} catch (Exception e) {
			// Any network, I/O or signature failure clears the flag, so the next start checks the
			// server again.
			SharePreferenceUtil.putBoolean(context, KEY_APK_update, false);
			e.printStackTrace();
		}
	}

	/**
	 * Static and blocking; the caller's thread does the HTTP call. It expects JSON with an int
	 * "version" plus "url" and "desc" strings.
	 */
	public static void requestByHttpGet(Context context,Handler mHandler) {
		String path = "http://app.example/appfile/getapk.asp";
		HttpGet httpGet = new HttpGet(path);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResp;
		try {
			httpResp = httpClient.execute(httpGet);
			// A status other than 200 is only logged, and no message is sent.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResp.getEntity(),"UTF-8");
				try {
					JSONObject json = new JSONObject(result);
					Log.i("apk更新：",result+"");
					int sversor = json.getInt("version");
					int versor = getVersion(context);
					Log.i("apk版本号：sversor>versor",sversor+">"+versor+":"+(sversor > versor));
					// Example: server 12 and installed 10 gives 12 > 10, so the flag is set and
					// message 1 is sent. If the versions are equal or the server's is lower,
					// nothing happens.
					if (sversor > versor) {
						SharePreferenceUtil.putBoolean(context, KEY_APK_update, true);
						Bundle data = new Bundle();
						data.putInt("versor", sversor);
						data.putString("url", json.getString("url"));
						data.putString("info", json.getString("desc"));
						Message msg = new Message();
						msg.what = 1;
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i("", "HttpGet方式请求失败");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true only if the archive parses, has the same package name, and both sides have
	 * non-empty signatures. They are compared as sets, so order and duplicates do not matter. Any
	 * exception gives false.
	 */
	private boolean hasMatchingSignature(File file) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void openFile(String filePath){
		File file = new File(filePath);
		Log.e("OpenFile", file.getName());
		// The path can come from preferences saved on an earlier start, so it is checked again
		// here. On a mismatch the file is deleted and the update flag is cleared, so the next
		// start does a fresh check and no installer is launched.
		if (!hasMatchingSignature(file)) {
			file.delete();
			SharePreferenceUtil.putBoolean(context, KEY_APK_update, false);
			return;
		}
		Intent intent = new Intent();
		// A Service is not an Activity, so starting an activity from it needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	
	/**
	 * Built on the application context with a system-alert window type, so the dialog can appear
	 * while no activity of this app is in front.
	 */
	public void showInfo(final String path,String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());
		builder.setMessage(info);
		builder.setTitle(appName);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openFile(path);
				// Confirm sets install to true, so the next start does a fresh server check.
				SharePreferenceUtil.putBoolean(context, KEY_APK_install, true);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sets install to false; if update is still true, the next start re-offers
				// the stored APK.
				SharePreferenceUtil.putBoolean(context, KEY_APK_install, false);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
	
	/*** 获取版本号 */
	public static int getVersion(Context context) {
		// Falls back to 1 if the package lookup fails.
		int versionCode = 1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/*** 获取版本名 */
	public static String getVersionName(Context context) {
		// Falls back to an empty string if the lookup fails.
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
