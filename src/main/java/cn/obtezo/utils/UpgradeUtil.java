/*
 * Checks a server for a newer build, downloads it and hands it to the system installer.
 * getUpdateInfo fetches a JSON descriptor with version code, name, date, change text, download URL
 * and MD5, and keeps it in upgradeInfo; haveNewVersion and getServiceMCUVersion both refresh it.
 * downloadNewApk streams the file into the app's external files dir, shows a percent notification
 * and checks the MD5 from the last fetched descriptor, and installApk checks it again before
 * launching the installer. So the descriptor must be fetched before downloading for the MD5 check
 * to apply, and the file field holds whichever download ran last. Every network call here blocks
 * the calling thread.
 */
package cn.obtezo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.UpgradeInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {
	final String tag = "upgrade";
	Context context;
	File file = null;
	UpgradeInfo upgradeInfo = null;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	int oldResult = 0;
	
	public UpgradeUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * @param url
	 * @return	0: no upgrade info    1: newer version available    2: no newer version
	 */
    public int haveNewVersion(String url){
    	// 0 also covers a failed fetch and a missing own package; 1 only when the server's vcode
    	// is strictly greater, e.g. server 12 against installed 11.
    	int versionState = 0;
    	upgradeInfo = getUpdateInfo(url);
    	
    	if (upgradeInfo != null) {
    		try {
    			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    			int versionCode = packInfo.versionCode;
    			if (upgradeInfo.vcode > versionCode) {
    				versionState = 1;
    			} else {
    				versionState = 2;
    			}
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
		}
    	return versionState;
    }

    public int getServiceMCUVersion(String url) {
    	// Also replaces upgradeInfo; returns 0 when the fetch fails.
    	upgradeInfo = getUpdateInfo(url);
		return upgradeInfo == null ? 0 : upgradeInfo.vcode;
    }
    
    public int downloadNewMCU(String urlPath, String fileName){
    	try {
    		// Returns 1 when external storage is not mounted, 0 once the whole body is written,
    		// and -1 on any exception, including a connect timeout after 5 s.
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			URL url = new URL(urlPath);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			conn.setConnectTimeout(5000);
    			int totalSize = conn.getContentLength();
    			Log.d(tag, "total size:"+totalSize);
    			InputStream is = conn.getInputStream();
    			// Saved at the external storage root under the given name, overwriting any file of
    			// that name; the file field now points here.
    			file = new File(Environment.getExternalStorageDirectory(), fileName);
    			FileOutputStream fos = new FileOutputStream(file);
    			BufferedInputStream bis = new BufferedInputStream(is);
    			byte[] buffer = new byte[1024];
    			int len;
    			int total = 0;
    			while((len = bis.read(buffer)) != -1) {
    				fos.write(buffer, 0, len);
    				total += len;
    			}
    			fos.close();
    			bis.close();
    			is.close();
    			
    			return 0;
    		} else {
    			return 1;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
    }
    
    public int downloadNewApk(String path) {
    	try {
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			URL url = new URL(path);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			conn.setConnectTimeout(5000);
    			// getContentLength gives -1 when the server sends no length; this value becomes
    			// the divisor for the progress percent.
    			int totalSize = conn.getContentLength();
    			Log.d(tag, "total size:"+totalSize);
    			InputStream is = conn.getInputStream();
    			// the app's own dir on the external storage: from Android 11 the storage root is not writable
    			file = new File(context.getExternalFilesDir(null), "new-HudNavi.apk");
    			FileOutputStream fos = new FileOutputStream(file);
    			BufferedInputStream bis = new BufferedInputStream(is);
    			byte[] buffer = new byte[1024];
    			int len;
    			int total = 0;
    			while((len = bis.read(buffer)) != -1) {
    				fos.write(buffer, 0, len);
    				total += len;
    				
    				// Called for every chunk of up to 1 KB; the notification itself only updates
    				// when the whole percent changes.
    				showProgressNotification(totalSize, total);
    			}
    			fos.close();
    			bis.close();
    			is.close();
    			
    			// A mismatch deletes the file and throws, so the catch below cancels the
    			// notification and returns -1.
    			if (!matchesExpectedMd5(file)) {
    				file.delete();
    				throw new IOException("md5 mismatch");
    			}
    			
    		} else {
    			return 1;
    		}
    	} catch (Exception e) {
			e.printStackTrace();
			if (mNotificationManager != null) {
				// Id 0 is the notification showProgressNotification posts.
				mNotificationManager.cancel(0);
			}
			return -1;
		}

		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}
    	return 0;
    }
    
	public void showProgressNotification(int fileSize, int downLoadFileSize) {

		// Integer percent, e.g. 512000 of 2048000 bytes gives 25; oldResult starts at 0, so chunks
		// below 1% post nothing.
		int result = downLoadFileSize * 100 / fileSize;
		if (oldResult == result) {
			return;
		}
		oldResult = result;

		Log.d(tag, "progress:"+result);
		
		// Built once per instance with a custom RemoteViews layout; later calls only update its
		// text and bar.
		if (mNotification == null || mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.tickerText = "开始下载";
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
			mNotification.contentView = contentView;
		}

		mNotification.contentView.setTextViewText(R.id.content_view_text, result+"%");
		mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);

		mNotificationManager.notify(0, mNotification);
		// At 100% the notification is removed right after its last update.
		if (result >= 100) {
			mNotificationManager.cancel(0);
		}
	}
    
    public UpgradeInfo getUpgradeInfo() {
    	return upgradeInfo;
    }
    
    private UpgradeInfo getUpdateInfo(String url) {
    	// Any missing field, a non-JSON body or a network error yields null; runtime exceptions
    	// still propagate.
    	try {
    		HttpGet request = new HttpGet(url);
    		HttpClient httpClient = new DefaultHttpClient();
    		HttpResponse httpResponse = httpClient.execute(request);
    		String retStr = EntityUtils.toString(httpResponse.getEntity());
    		JSONObject result = new JSONObject(retStr);
    		int vcode = result.getInt("vcode");
    		String vname = result.getString("vname");
    		String date = result.getString("date");
    		String changed = result.getString("changed");
    		String downloadUrl = result.getString("url");
			String md5 = result.getString("md5");
    		Log.d(tag, "json:"+vname+" "+date+" "+changed);
    		
    		UpgradeInfo info = new UpgradeInfo();
    		info.vcode = vcode;
    		info.vname = vname;
    		info.date = date;
    		info.updateContent = changed;
			info.md5 = md5;
			info.downloadUrl = downloadUrl;
    		return info;
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    private boolean matchesExpectedMd5(File f) throws IOException, NoSuchAlgorithmException {
    	// With no descriptor fetched, or a blank md5 field, the check accepts any file.
    	String expected = upgradeInfo == null ? null : upgradeInfo.md5;
    	if (expected == null || expected.trim().length() == 0) {
    		return true;
    	}
    	MessageDigest md = MessageDigest.getInstance("MD5");
    	InputStream in = new FileInputStream(f);
    	try {
    		byte[] buf = new byte[8192];
    		int n;
    		while ((n = in.read(buf)) != -1) {
    			md.update(buf, 0, n);
    		}
    	} finally {
    		in.close();
    	}
    	StringBuilder sb = new StringBuilder();
    	// Each byte becomes two lowercase hex digits, e.g. byte -1 masked to 255 gives ff; the
    	// comparison ignores case and surrounding spaces in the expected value.
    	for (byte b : md.digest()) {
    		sb.append(String.format("%02x", b & 0xff));
    	}
    	return sb.toString().equalsIgnoreCase(expected.trim());
    }
    
    public void installApk() {
    	try {
    		// The file is hashed again at install time; a null file, a mismatch or a read error
    		// returns without starting the installer.
    		if (file == null || !matchesExpectedMd5(file)) {
    			Log.w(tag, "apk md5 mismatch");
    			return;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
    	Intent intent = new Intent();
    	intent.setAction("android.intent.action.VIEW");
    	// NEW_TASK is needed when startActivity is called from a context that is not an Activity.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		// from Android 7 no file:// URI may leave the app: the installer reads the apk through
    		// the FileProvider, with a read grant
    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		// getUriForFile needs this authority to match a FileProvider declared for the app
    		// whose paths cover the external files dir, or it throws.
    		intent.setDataAndType(FileProvider.getUriForFile(context, "cn.obtezo.changanhud.fileProvider", file),
    				"application/vnd.android.package-archive");
    	} else {
    		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	}
    	context.startActivity(intent);
    }
}
