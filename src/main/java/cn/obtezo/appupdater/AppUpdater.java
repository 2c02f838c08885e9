/*
 * Checks a JSON endpoint for a newer build of the running app, downloads that build's APK in the
 * background, checks its MD5 and opens the system installer. checkNewVersionExits must run first:
 * its worker thread stores the parsed UpgradeInfo in mUpgradeInfo, and startUpdate does nothing
 * until that field is set. startUpdate then starts a thread that launches DownloadUtil's own
 * download thread and polls its state every 500 ms. That thread passes state and percent to the
 * listener and calls installApk when it reads the finished state. Listener callbacks run on these
 * worker threads, not on the caller's thread.
 */
package cn.obtezo.appupdater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import cn.obtezo.utils.MD5Util;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class will create a thread to check for app latest version from a url,
 * and if found a new version, it will report the new version info through the
 * check callback. When startUpdate is called, it will create another thread to
 * download the new version apk file into app internal storage, after download
 * finished, it will open install apk activity to guide user to install the new version.
 * Developers can handle the download progress and check version callback in their code
 *
 */
public class AppUpdater {

    // update check result
    public static final int CHECK_RESULT_FAILED = 1;
    public static final int CHECK_RESULT_HAS_NEW = 2;
    public static final int CHECK_RESULT_NO_NEW = 3;

    // download status
    public static final int STATE_DOWNLOAD_NONE = 0;
    public static final int STATE_DOWNLOAD_ING = 1;
    public static final int STATE_DOWNLOAD_PAUSED = 2;
    public static final int STATE_DOWNLOAD_ERR = 3;
    public static final int STATE_DOWNLOAD_FINISHED = 4;
    public static final int STATE_NO_STORAGE = 5;
    public static final int STATE_MD5_INCORRECT = 6;
    public static final int STATE_INSTALL_FAILED = 7;

    /**
     * Static, so these busy flags are shared by every AppUpdater instance; a check or download
     * started while one is marked running is dropped.
     */
    private static boolean bCheckingVersion = false;
    private static boolean isDownloading = false;
    /**
     * Set only by a check that parsed the server response; startUpdate reads the download URL and
     * expected MD5 from it.
     */
    private UpgradeInfo mUpgradeInfo = null;
    private Context context;
    private CheckVersionResultListener resultListener = null;
    private DownloadProgressListener progressListener = null;

    public interface CheckVersionResultListener {
        void onCheckResult(final int result_code);
        void onUpdateContent(final String vName, final String content);
    }
    /**
     * onProgressState receives the polled DownloadUtil state, or STATE_MD5_INCORRECT or
     * STATE_INSTALL_FAILED from installApk; onDownloadProgress receives a whole percent from 0 to
     * 100.
     */
    public interface DownloadProgressListener
    {
        void onDownloadProgress(int progress);
        void onProgressState(int state);
    }

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * The listener is replaced even when the call is dropped, so a check already running reports
     * to the newest listener.
     */
    public void checkNewVersionExits(final String url, CheckVersionResultListener listener) {
        resultListener = listener;
        if (bCheckingVersion)
        {

            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the thread, so the flag only becomes true once the thread actually
                // runs.
                bCheckingVersion = true;
                // get latest version information from url interface
                UpgradeInfo upgradeInfo = getUpdateInfo(url);
                // A failed network fetch and a failed local package lookup are both reported as
                // CHECK_RESULT_FAILED.
                PackageInfo info = getAppPkgInfo();
                if (upgradeInfo == null || info == null) {
                    if(resultListener != null)
                    {
                        resultListener.onCheckResult(CHECK_RESULT_FAILED);
                    }
                } else {
                    // compare latest version with current app version
                    mUpgradeInfo = upgradeInfo;
                    // Only version codes are compared; a remote code lower than the installed one
                    // produces no callback at all.
                    if (mUpgradeInfo.vcode == info.versionCode) {
                        if(resultListener != null)
                            resultListener.onCheckResult(CHECK_RESULT_NO_NEW);
                    } else if (mUpgradeInfo.vcode > info.versionCode) {
                        if(resultListener != null)
                            resultListener.onCheckResult(CHECK_RESULT_HAS_NEW);
                        // The details are sent after CHECK_RESULT_HAS_NEW, joined with CRLF
                        // breaks, with labels for version name, date and content.
                        String content = "版本号:" + upgradeInfo.vname + "\r\n"
                                + "更新日期:" + upgradeInfo.date + "\r\n"
                                + "更新内容:" + "\r\n" + upgradeInfo.updateContent;
                        if(resultListener != null)
                            resultListener.onUpdateContent(mUpgradeInfo.vname,content);
                    }
                }
                // Cleared only after the listener calls return, so a listener that calls
                // checkNewVersionExits again from inside its callback is ignored.
                bCheckingVersion = false;
            }
        }, "CheckNewVersion").start();
    }

    /**
     * return current application version information
     * @return package info, or null if not found
     */
    private PackageInfo getAppPkgInfo() {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * get latest version information from version information net interface
     * @param url
     * url of the version information
     * @return upgrade info, or null on failure
     */
    public static UpgradeInfo getUpdateInfo(String url) {
        // Runs a blocking HTTP request, so it must be called off the main thread, as
        // checkNewVersionExits does.
        try {
            HttpGet get = new HttpGet(url);// new version information file
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            String json = EntityUtils.toString(response.getEntity());
            JSONObject obj = new JSONObject(json);
            // getInt and getString throw JSONException when a key is missing, so a response
            // lacking any of the eight keys yields null rather than a partly filled object.
            int vcode = obj.getInt("vcode");
            String vname = obj.getString("vname");
            String date = obj.getString("date");
            String changed = obj.getString("changed");
            String downloadUrl = obj.getString("url");
            String md5 = obj.getString("md5");
            // required fields, values are not used
            obj.getInt("invalid_code");
            obj.getInt("force");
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
        }catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
        return null;
    }
    /**
     * Needs a successful check first: with no stored UpgradeInfo, an empty download URL or a
     * poller already running, it returns without any callback.
     */
    public void startUpdate(final DownloadProgressListener listener)
    {
        progressListener = listener;
        if (mUpgradeInfo == null) {
            return;
        }

        if (mUpgradeInfo.downloadUrl ==null || mUpgradeInfo.downloadUrl.isEmpty())
        {
            return;
        }

        if(isDownloading)
        {
            return;
        }

        // download the new version apk file and verify it when finished
        final DownloadUtil downloadUtil = new DownloadUtil(context);

        Thread updateThread = new Thread(new Runnable() {
            public void run() {
                isDownloading = true;
                Log.i("upgrade", "update thread run");
                // This call sets DownloadUtil's state to downloading before its own thread starts,
                // so the loop below is entered; DownloadUtil resumes from a saved byte offset when
                // its stored MD5 matches this one.
                downloadUtil.downloadNewApkBreakpointResume(mUpgradeInfo.downloadUrl, mUpgradeInfo.md5);

                //if downloading not finished , check download size
                while (downloadUtil.isDownloading()) {
                    // Each pass sleeps 500 ms, reads the state, forwards it to progressListener
                    // and then acts on it.
                    try {
                        Thread.sleep(500);
                        Log.i("upgrade", "update state:" + downloadUtil.getDownloadState());
                        if(progressListener != null)
                            progressListener.onProgressState(downloadUtil.getDownloadState());
                        switch (downloadUtil.getDownloadState()) {
                            case STATE_DOWNLOAD_ING:
                                int fileSize = downloadUtil.getTotalSize();
                                int downloaded = downloadUtil.getDownloadedSize();
                                Log.i("upgrade", "fileSize:" + fileSize + " downloaded:" + downloaded);
                                // No percent is sent until the server length is known and some
                                // bytes are written, so the value never exceeds 100.
                                if (fileSize > 0 && downloaded > 0 && fileSize >= downloaded) {
                                    // Computing in float keeps downloaded * 100 from overflowing
                                    // int on files over about 21 MB; for example, 512000 of
                                    // 2048000 bytes gives 25.
                                    int progress = (int) ((float) downloaded * 100.0f / (float) fileSize);
                                    Log.i("upgrade", "download:" + progress + "%");
                                    if(listener != null)
                                        listener.onDownloadProgress(progress);
                                }
                                break;
                            case STATE_DOWNLOAD_ERR:
                                break;
                            // Also reached when DownloadUtil found a complete APK with the
                            // matching MD5 already on disk and skipped the network.
                            case STATE_DOWNLOAD_FINISHED:
                                //downloading finished , install apk file
                                installApk(mUpgradeInfo.md5);
                                break;

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                isDownloading = false;
            }
        } , "DownloadApk");
        updateThread.start();
    }

    private void installApk(String md5)
    {
        // This path must match where DownloadUtil writes the APK: the app's files dir, the obtezo
        // folder, then new-HudNavi.apk.
        String dir_path = context.getFilesDir().getPath()+"/obtezo/";
        File apkFile = new File(dir_path + "new-HudNavi.apk");
        String file_md5 = MD5Util.getFileMD5(apkFile);
        // A null hash counts as a mismatch and is reported as STATE_MD5_INCORRECT.
        if(file_md5 != null && file_md5.equals(md5))
        {
            if(!installApkFile(apkFile, context))
            {
                if(progressListener != null)
                    progressListener.onProgressState(STATE_INSTALL_FAILED);

            }
        }
        else
        {
            if(progressListener != null)
                progressListener.onProgressState(STATE_MD5_INCORRECT);
        }
    }

    /**
     * Returns true once the installer intent is started, and false for a null context or a missing
     * file; it does not report whether the user completes the install.
     */
    public static boolean installApkFile( File apkFile,Context ctx) {
        boolean result = false;
        if (ctx == null) {
            return result;
        }
        if (null != apkFile && apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for this app, whose paths cover
                // the obtezo folder; otherwise getUriForFile throws IllegalArgumentException.
                Uri uriForFile = FileProvider.getUriForFile(ctx, "cn.obtezo.changanhud.fileProvider", apkFile);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // NEW_TASK is set in both branches because the context passed in need not be an
            // Activity.
            ctx.startActivity(intent);
            result = true;
        }
        return result;
    }
}
