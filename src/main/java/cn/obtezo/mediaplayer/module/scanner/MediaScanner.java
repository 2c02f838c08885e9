/*
 * Scans every mounted storage volume for audio files on a background thread and stores new ones in
 * the track database. doScanandPaser starts one ScanThread at a time; it first deletes rows whose
 * files are gone, then scanfile recurses through visible folders, skips .nomedia paths, parses
 * unstored audio files and inserts those over 3 seconds. Progress goes to the IScanUICallback; a
 * 20-second timer asks for one interim refresh, and fewer volumes after the walk count as a USB
 * removal.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {

    /**
     * Audio files seen this scan, both already stored and newly inserted; reset to 0 when each
     * ScanThread starts.
     */
    private int musicCount = 0;
    private Context mContext;
    private Boolean mIsScanning = false;
    private Boolean LIMIT_TIME = true;
    private Boolean mUsbRemoved = false;
    private IScanUICallback mScanUICallback;
    private List<String> list;

    private boolean mUpateTimerRunning = false;

    /**
     * Counts down 20 s once per scan; onFinish sends one interim refresh only if the scan is still
     * running.
     */
    CountDownTimer mUpdateTimer = new CountDownTimer(20000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mIsScanning) {
                Log.d("zzz", "20S更新 列表");
                mScanUICallback.notifyUpdateData(!mUsbRemoved);
            }
        }
    };
    
    
    public MediaScanner(Context context, IScanUICallback mUICallback){
        	mContext = context;
        	mScanUICallback=mUICallback;
        }
        
        public void onViewEvent(int viewTag, Bundle data) {
        	Log.d("MediaScanner", "[onViewEvent]  tag:" + Integer.toHexString(viewTag));
        	doScanandPaser();
        }

        public void oninputEvent() {
        }
        
        /**
         * Synchronized, and the flag is set before start(), so a second request is turned away
         * with a refresh even before run() begins.
         */
        public synchronized void doScanandPaser(){
			if(mIsScanning){
				mScanUICallback.notifyUpdateData(true);
			}else{
				mIsScanning = true;
				new ScanThread().start();
			}
        }

    /**
     * 判断文件是不是音频文件
     */
    private boolean isAudioFileType(String fileName) {
        boolean isAudio = false;
        Log.d("kevin", "scanFile" + fileName);
        String name = fileName.toUpperCase();

        if (name.endsWith(".MP3") || name.endsWith("WMA") || name.endsWith("WAV") || name.endsWith("RM") || name.endsWith("AAC") || name.endsWith("AC3") || name.endsWith("M4A")
                || name.endsWith("OGG")) {
            isAudio = true;
            Log.d("get", "is AudioFile" + fileName);
        }

        return isAudio;
    }

    /**
     * 递归扫描目录下的音频文件
     */
    public void scanfile(String filedir) {

        //处理nomedia
        if (ScanUtil.isNoMediaPath(filedir)) {
            Log.d("zzz", "含有 .nomedia 文件  " + filedir);
            return;
        }

        File dir = new File(filedir);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Hidden folders are not entered; each visible one is reported as the current path
            // before recursing.
            if (file.isDirectory() && !file.isHidden()) {
                mScanUICallback.setScanPath(file.getPath());
                //如果是文件夹，递归
                scanfile(file.getPath());
            } else {

                Log.d("zzz", "scanFile" + file.getPath());
                //判断文件类型是否是：音频文件
                if (isAudioFileType(file.getName())) { // 判断扩展名

                    if (file.exists()) {
                        // 解析file
                        mScanUICallback.setScanPath(file.getPath());

                        // Stored paths are counted without parsing; a new file is inserted only
                        // when parsing succeeds and lasts over 3 seconds, so a 3-second clip or a
                        // null track reaches continue and is not counted.
                        if (!DataModule.getInstance().queryTrackPathExist(file.getPath())) {
                            Log.d("zzz", "parseTrack");
                            Track track = parseTrack(file.getPath());

                            if (track != null && track.getDuration() > 3) {
                                Log.d("zzz", "音频时间 过滤了  " + track.getDuration());
                                // 插入sqlite
                                DataModule.getInstance().insertTrackInfo(track);
                            } else {
                                continue;
                            }
                        }


                        //更新UI
                        musicCount++;
                        mScanUICallback.setScanMusicNum(musicCount); //刷新UI           
                    }
                }
            }
        }
    }

    private void startTimer() {
        Log.d("zzz", "scanFiles mInsertTimerRunning = " + mUpateTimerRunning);
        // The flag stops a second start during the countdown; run() clears it after cancel so the
        // next scan restarts the timer.
        if (!mUpateTimerRunning) {
            mUpdateTimer.start();
            mUpateTimerRunning = true;
        }
    }

    private void scanbegin() {

    }

    private void scandoing() {

    }

    private void scanend() {

    }

    public Track parseTrack(String filePath) {
        Track track = null;
        if (!StringUtils.isEmpty(filePath)) {
            track = Helper.parseTrackInfoByReceiver(filePath);
            // Logs only tracks over 29 seconds but returns the track, or null, whatever its
            // length.
            if (track != null && track.getDuration() > 29) {
                Log.d("zzz", "track" + track.toString());
            }
        }

        return track;
    }

    public class ScanThread extends Thread {
        @Override
        public void run() {
            // Stale rows are pruned and the volume list read before scanning; devicesnum keeps the
            // starting volume count, so a smaller count afterwards sets mUsbRemoved and the final
            // refresh passes false.
            mIsScanning = true;
            musicCount = 0;
            mUsbRemoved = false;
            mScanUICallback.setScanMusicNum(musicCount);
            mScanUICallback.setScanState(mIsScanning);
            checkSQLpath();
            ObtezoStorageManager.init(mContext);
            list = ObtezoStorageManager.getMountedVolumePaths();
            startTimer();
            int devicesnum = list.size();
            for (String filedir : list) {
                //扫描指定目录下的所有音频文件
                scanfile(filedir);
                Log.d("zzz", "list path " + filedir);
            }
            //检测在扫描期间是否出现USB 拔出的情况
            if (ObtezoStorageManager.getMountedVolumePaths().size() < devicesnum) {
                mUsbRemoved = true;
            }
            // 结束扫描
            mIsScanning = false;
            //更新UI
            mScanUICallback.setScanState(mIsScanning);
            mScanUICallback.notifyUpdateData(mUsbRemoved ? false : true);

            mUpdateTimer.cancel();
            mUpateTimerRunning = false;
        }

        private void checkSQLpath() {
            // Reads every stored track and deletes the row of each one whose file no longer
            // exists.
            ArrayList<FileInfo> fileinfos = DataModule.getInstance().getFileList(MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString(), "");
            for (FileInfo info : fileinfos) {
                File file = new File(info.getFilePath());
                if (!file.exists()) {
                    //文件已不存在，从数据库删除
                    DataModule.getInstance().deleteNoExistMusic(info.getFilePath());
                }
            }
        }
    }

    /**
     * setScanPath, setScanState and setScanMusicNum are called on the ScanThread, not on the
     * thread that asked for the scan.
     */
    public interface IScanUICallback {
        //设置当前扫描的文件路径
        public void setScanPath(String scanPath);

        //设置扫描状态
        public void setScanState(Boolean isScanning);

        //回调通知UI更新
        public void notifyUpdateData(Boolean update);

        //设置当前扫描的歌曲个数
        public void setScanMusicNum(int count);
    }

}
