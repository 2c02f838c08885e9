/*
 * Checks an upgrade server for a newer firmware file and downloads it, each on its own background
 * thread, reporting through a DownloadStatusCallBack. checkNewFile queries the server version and
 * upgrade info. It compares them with the caller's version and with the MD5 of the local copy in
 * external storage, and reports the server file's details when a download is needed. downloadFile
 * then fetches the file and keeps it only if its MD5 matches. Both use the UpgradeUtil created in
 * the constructor, and callbacks run on the worker threads.
 */
package cn.obtezo.model.mcuupgrade;

import android.os.Environment;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.utils.UpgradeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class MCUFetchHex {
	UpgradeUtil upgrader = null;
	public MCUFetchHex() {
		upgrader = new UpgradeUtil(ObtezoApplication.getInstance());
	}
    /**
     * With checkVersion false the version comparison is skipped, so only the MD5 decides whether
     * the server file is offered.
     */
    public void checkNewFile(final DownloadStatusCallBack downloadStatusCallBack, final String upgradePassword,final String flagName, final String fileName,
							 final boolean checkVersion, final int fileVersion ) {
        Log.d("mcu_upgrade", "checkNew " + fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {

				// the property cn.obtezo.upgrade.server points the check at another server
				StringBuilder strBuilderUrl = new StringBuilder(System.getProperty("cn.obtezo.upgrade.server",
						"http://203.0.113.10:8080") + "/upgradeweb/AutoUpgrade?flag=");
				// The query becomes flag=flagName, or flag=flagName_password when a non-empty
				// password is given.
				strBuilderUrl.append(flagName);
				if (upgradePassword != null && upgradePassword.length() > 0) {
					strBuilderUrl.append("_");
					strBuilderUrl.append(upgradePassword);
				}
				String checkUrl = strBuilderUrl.toString();
                // Upgrade info is read after the version query on the same UpgradeUtil; a null
                // result ends the check with no callback.
                int versionService = upgrader.getServiceMCUVersion(checkUrl);
                UpgradeInfo upgradeInfo = upgrader.getUpgradeInfo();

                if (upgradeInfo != null) {
                    downloadStatusCallBack.downloadUpdateContent(fileName, upgradeInfo.updateContent, versionService);

                    // With checkVersion, an older server version ends silently and an equal one
                    // reports downloadLocalIsNew; only a newer one goes on to the MD5 check.
                    if (checkVersion) {
                        if (versionService < fileVersion) { //不升级到老的版本
                            return;
                        }
                        if (versionService == fileVersion) { //版本号相同，不下载
                            downloadStatusCallBack.downloadLocalIsNew(fileName);
                            return;
                        }
                    }

                    File fileBin = new File(Environment.getExternalStorageDirectory(), fileName);
                    String MD5LocalFile = getFileMD5(fileBin);
                    // A missing local file gives a null MD5 and so counts as out of date; the
                    // comparison ignores hex letter case.
                    if (MD5LocalFile==null || !MD5LocalFile.equalsIgnoreCase(upgradeInfo.md5)){
						// 本地文件不是最新的，通知服务器文件信息
						try {
							// The file length comes from a separate HTTP request, so this callback
							// waits on network access.
							downloadStatusCallBack.downloadServiceFileInfo(fileName, upgradeInfo.md5, upgradeInfo.downloadUrl
									, getFileLength(upgradeInfo.downloadUrl));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


                }
            }
        },"checkNewFile").start();
    }

    public void downloadFile(final DownloadStatusCallBack downloadStatusCallBack, final String fileMD5, final String fileUrl, final String fileName) {
        Log.d("mcu_upgrade", "downloadFile " + fileUrl + fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a return of 0 from downloadNewMCU leads to the MD5 check; otherwise
                    // nothing is reported.
                    int ret = upgrader.downloadNewMCU(fileUrl, fileName);
                    if (ret==0) {
						File file = new File(Environment.getExternalStorageDirectory(), fileName);
						String MD5LocalFile = getFileMD5(file);
                        // A match is reported through downloadReloadFile. A file whose MD5 differs
                        // from the expected value is deleted, so a bad download does not stay on
                        // storage.
                        if (MD5LocalFile.equalsIgnoreCase(fileMD5)){
							Log.d("mcu_upgrade", "MD5 OK ");
							downloadStatusCallBack.downloadReloadFile(fileName);
						} else {
							Log.d("mcu_upgrade", "MD5 ERROR ");
							file.delete();
						}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },"downloadFile").start();
    }

	/**
	 * Returns the URL's Content-Length without reading the body, or -1 when the server sends none.
	 * It returns 0 when the URL is malformed or the connection fails, because those exceptions are
	 * caught here.
	 */
	private int getFileLength(String fileUrl) throws IOException {
		int length = 0;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			length = urlcon.getContentLength();
			urlcon.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Streams the file through MD5 in 4 KB blocks and returns the lower-case hex digest. It
	 * returns null when the path is not a regular file or reading fails.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[4096];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String md5 = bigInt.toString(16);
		// BigInteger drops leading zeros, so a digest starting with byte 0x0A prints 31 digits and
		// gets one '0' prepended to reach 32.
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return md5;
	}
}
