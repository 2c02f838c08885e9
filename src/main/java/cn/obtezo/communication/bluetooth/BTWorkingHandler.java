/*
 * Serialises Bluetooth work on the looper given at construction, and each message code maps to one
 * BluetoothModel call made on that looper's thread. Send messages carry their frame under
 * KEY_BT_MSG. After each send the thread sleeps so that frames are paced, and the pause is shorter
 * while McuUpgradeModel's frame-send thread runs. msgBuffCount drops by one per sent frame.
 */
package cn.obtezo.communication.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;

import java.util.Arrays;

public class BTWorkingHandler extends Handler {
    public BTWorkingHandler(Looper looper, BluetoothModel model)
    {
        super(looper);
        btModel = model;
    }


	public static final int MSG_SEND_BT = 1;
	public static final int MSG_INIT_BT = 2;
	public static final int MSG_CONNECT_BT = 3;
	public static final int MSG_DISCONNECT_BT = 4;
	public static final int MSG_KEEP_CONNECTED = 5;
	
	public static final int BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME = 71;//发升级文件间隔71
	public static final int BT_MSG_SEND_DELAY_TIME = 80;//其他的间隔时间
	public static final String KEY_BT_MSG = "KEY_BT_MSG";
	
	BluetoothModel btModel = null;

	/**
	 * Decremented once per handled send and never below zero, and zeroed outright when a matching
	 * lastMsg frame is sent.
	 */
	public int msgBuffCount = 0;//msgbuff缓冲消息数
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what){
		case BTWorkingHandler.MSG_CONNECT_BT:
			btModel.connectBTInThread();
			break;
		case BTWorkingHandler.MSG_DISCONNECT_BT:
			btModel.diconnectBTInThread();
			break;
		case BTWorkingHandler.MSG_INIT_BT:
			btModel.initBTInThread();
			break;
		case BTWorkingHandler.MSG_SEND_BT:
			Bundle data = msg.getData();
			byte[] frame = data.getByteArray(BTWorkingHandler.KEY_BT_MSG);					
			btModel.sendMessageInThread(frame);
			// The sleep blocks this looper, so any queued message waits at least 71 or 80 ms after
			// each sent frame.
			try {//发升级文件需要延时
					if (McuUpgradeModel.getInstance().isThreadFrameSendRun) {
						Thread.sleep(BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME);
					} else {
						Thread.sleep(BT_MSG_SEND_DELAY_TIME);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			if(1 == CarModel.getInstance().devModule.getMCUUpgradeMethod())
			{
				{
					// Arrays.equals compares contents, so only a byte-for-byte equal frame clears
					// the count.
					if(Arrays.equals(frame, McuUpgradeModel.getInstance().lastMsg))
					{//把缓存的消息清除
						msgBuffCount = 0;
					}
				}
			}
			if(msgBuffCount > 0){
				msgBuffCount--;
			}           
			break;
		case BTWorkingHandler.MSG_KEEP_CONNECTED://保持连接
			btModel.tryToKeepConnectedInThread();
			break;
		default:
			break;
		}
    }
}
