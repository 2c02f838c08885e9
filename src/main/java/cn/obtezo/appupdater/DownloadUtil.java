package cn.obtezo.appupdater;

import android.content.Context;

import cn.obtezo.utils.LogUtil;
import cn.obtezo.utils.MD5Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * this class will handle downloading logic, include network request, data transfer from server, local storage, checking data integrality, network break point resume ...
 */
public class DownloadUtil {
	//logging tag
	private final static String tag = "DownloadUtil";
	//new version file information
	private int mTotalSize = 0;//size of file to be downloaded
	//current download status
	private  int mDownloadedSize = 0;//size of downloaded
	/**
	 * These fields are written by the download thread and read by the polling thread in
	 * AppUpdater.
	 */
	private  int mDownloadedState = AppUpdater.STATE_DOWNLOAD_NONE;//download step, NONE,ING,PAUSE,FINISH...
	//application context
	private Context context;

	public DownloadUtil(Context ctx)
	{
		context = ctx;
	}

	public boolean isFinished() {
		return (mDownloadedState == AppUpdater.STATE_DOWNLOAD_FINISHED);
	}
	public boolean isDownloading() {
		return (mDownloadedState == AppUpdater.STATE_DOWNLOAD_ING);
	}
	public int getTotalSize() { return mTotalSize; };
	public int getDownloadedSize() { return mDownloadedSize; };
	public int getDownloadState() { return mDownloadedState ; };

	/**
	 * Checked once per 1024-byte chunk. The offset record is kept, so the next call resumes from
	 * it.
	 */
	public void pauseDownloadApk() {
		mDownloadedState = AppUpdater.STATE_DOWNLOAD_PAUSED;
	}

	/**
	 * resume downloading by downloaded file size and previously storing md5 string file to prevent download file changed
	 */
	public void downloadNewApkBreakpointResume(final String url , final String new_file_md5)
	{
		// A second call while downloading is ignored.
		if(mDownloadedState == AppUpdater.STATE_DOWNLOAD_ING)
			return;
		// Set before the thread starts, so a caller polling isDownloading sees the downloading
		// state immediately.
		mDownloadedState = AppUpdater.STATE_DOWNLOAD_ING;
		if(new_file_md5 == null || new_file_md5.isEmpty())
			return;
		if(url == null)
			return;

		Thread downThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					File filesDir = context.getFilesDir();
					if( filesDir == null || !filesDir.exists() )
					{
						mDownloadedState = AppUpdater.STATE_NO_STORAGE;//no internal storage
						return;
					}

					String dir_path = filesDir.getPath()+"/obtezo/";
					File updateApkFile = new File(dir_path+"new-HudNavi.apk");
					//file that store file's offset pointer to beginning
					File recordFile = new File(dir_path+"assist_0.txt");
					//flag file storing current download file's md5 string
					File fieFlag = new File(dir_path+"assist_md5.txt");
					//directory of files
					File fileDir = new File(dir_path);
					//if directory not exist, create new folder
					if(!fileDir.exists())
					{
						fileDir.mkdirs();
					}

					if(fieFlag.exists())
					{
						// The offset record is deleted when a download completes, so an apk
						// without a record may be complete. It is hashed to skip the download.
						if(updateApkFile.exists() && !recordFile.exists())//apk present without offset record, downloading may be finished already
						{
							//current storage file's md5
							String currentApkMd5 = MD5Util.getFileMD5(updateApkFile);
							//compare md5
							if( currentApkMd5 != null && currentApkMd5.equals(new_file_md5))
							{
								//file downloading finished already
								mDownloadedState = AppUpdater.STATE_DOWNLOAD_FINISHED;
								return;
							}
						}

						FileInputStream fis = null;
						fis = new FileInputStream(fieFlag);
						BufferedReader br = new BufferedReader(new InputStreamReader(fis));
						String old_file_md5 = br.readLine();

						// The flag holds the md5 of the release the partial data belongs to. A
						// different md5 means a new release, so the old bytes and offset are
						// dropped rather than appended to.
						if(old_file_md5 != null && !old_file_md5.equals(new_file_md5))//new file be published, flag that store old file md5
						{
							//delete old files
							if(updateApkFile.exists())
								updateApkFile.delete();
							if(recordFile.exists())
								recordFile.delete();
							RandomAccessFile raf = new RandomAccessFile(fieFlag, "rwd");
							raf.write((""+new_file_md5).getBytes());
							raf.close();
						}
					}
					else
					{
						RandomAccessFile raf = new RandomAccessFile(fieFlag, "rwd");
						raf.write((""+new_file_md5).getBytes());
						raf.close();
					}

					// The record holds the byte count as decimal text. Without a record the
					// download starts from 0. Text that does not parse throws and ends in the
					// error state.
					mDownloadedSize = 0;
					if(recordFile.exists())
					{
						FileInputStream fis = new FileInputStream(recordFile);
						BufferedReader br = new BufferedReader(new InputStreamReader(fis));
						mDownloadedSize = Integer.parseInt(br.readLine());
						fis.close();
					}
					/***************发送GET请求下载***************/
					URL getUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) getUrl
							.openConnection();
					conn.setRequestMethod("GET");
					// Identity encoding makes Content-Length the raw file size, which the byte
					// offsets of the Range request below depend on.
					conn.setRequestProperty("Accept-Encoding", "identity");
					/**设置连接服务器超时时间*/
					conn.setConnectTimeout(10000);
					/**设置读取数据超时时间*/
					conn.setReadTimeout(5000);
					int responseCode = conn.getResponseCode();
					LogUtil.d(tag,"responseCode:"+responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// This is -1 when the length is unknown or larger than an int.
						mTotalSize = conn.getContentLength();
						LogUtil.d(tag,"total size:"+mTotalSize);
						if(mTotalSize <= 0)
						{
							mDownloadedState = AppUpdater.STATE_DOWNLOAD_ERR;
							return ;
						}
					}

					/***************发送GET请求下载***************/
					HttpURLConnection conn2 = (HttpURLConnection) getUrl
							.openConnection();
					conn2.setRequestMethod("GET");
					conn2.setRequestProperty("Accept-Encoding", "identity");
					/**设置连接服务器超时时间*/
					conn2.setConnectTimeout(10000);
					/**设置读取数据超时时间*/
					conn2.setReadTimeout(5000);

					//第一个参数为HTTP请求“头域”中的字段名称,第二个参数为要设置的值,如果该字段已经设置,则旧值将被替换。
					conn2.setRequestProperty("Range", "bytes="+mDownloadedSize+"-"+(mTotalSize-1));
					// The end index is inclusive: with 4096 of 10000 bytes done, the header is
					// "bytes=4096-9999". Only a 206 reply is accepted, and a plain 200 ends in the
					// error state.
					responseCode = conn2.getResponseCode();
					LogUtil.d(tag,"responseCode:"+responseCode);
					if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						RandomAccessFile raf = new RandomAccessFile(updateApkFile,"rwd");
						InputStream is = conn2.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						// Resumed bytes are written directly after those already on disk.
						raf.seek(mDownloadedSize);//定位 RandomAccessFile的读写起始位置
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len=bis.read(buffer)) != -1) {
							// The chunk just read is dropped before it is written or counted, so
							// the file and the offset stay equal.
							if(mDownloadedState == AppUpdater.STATE_DOWNLOAD_PAUSED)
								break;
							raf.write(buffer,0,len);
							mDownloadedSize += len;
							// The offset is rewritten from position 0 after every chunk. It only
							// grows, so no stale digits remain. "rwd" writes it through to
							// storage, so a crash loses at most one chunk.
							RandomAccessFile raf2 = new RandomAccessFile(recordFile,"rwd");
							raf2.write((""+mDownloadedSize).getBytes());
							raf2.close();
						}
						bis.close();
						is.close();
						raf.close();
						// The end of the stream without a pause counts as finished. Deleting the
						// record sends the next run to the hash check.
						if( mDownloadedState != AppUpdater.STATE_DOWNLOAD_PAUSED)//download finished
						{
							//finished label
							mDownloadedState = AppUpdater.STATE_DOWNLOAD_FINISHED;
							//delete record file
							if(recordFile.exists())
								recordFile.delete();
						}
					} else {
						mDownloadedState = AppUpdater.STATE_DOWNLOAD_ERR;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The offset record survives an error, so the next call resumes from it.
					mDownloadedState = AppUpdater.STATE_DOWNLOAD_ERR;
				}
			}
		},"download apk thread"){};
		downThread.start();
	}
}
