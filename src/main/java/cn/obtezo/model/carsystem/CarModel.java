/*
 * Routes car-side traffic through one shared model. Raw bytes from the device are reassembled into
 * framed packets in onRecvMsgFromDevice and posted, like app messages, to ModelMsgHandler on a
 * worker thread. View events from ViewModel are sent by tag to the TPMS, device or control module,
 * or to AppModel. Version checks and APK downloads run on their own threads and report back
 * through UIHandler, which shows toasts and dialogs on the thread that built the model, using
 * ViewModel's current context. The apkUrl and mUpgradeUtil fields, filled by a successful check,
 * are what startUpgrade later reads.
 */
package cn.obtezo.model.carsystem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.utils.UpgradeUtil;
import cn.obtezo.viewmodel.IOnViewEventListener;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class CarModel implements IOnViewEventListener
{
	private static String tag = "Dispatcher";
	/**
	 * Created lazily by getInstance on first call; the thread that makes that first call supplies
	 * the Looper that UIHandler posts to.
	 */
	private static CarModel carModel = null;

	WorkerThread workerThread = null;
	ModelMsgHandler modelMsgHandler = null;
	private boolean isFirstEnter = true;
	
	/**
	 * Field initializers run before the constructor body, so these modules receive a CarModel
	 * whose workerThread and modelMsgHandler are still null at that moment.
	 */
	public DeviceModule devModule = new DeviceModule(this);
	public TpmsModule tpmsModule = new TpmsModule(this);
	public ControlModule controlModule = new ControlModule(this);
	
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread
	 * constructing CarModel, and that thread must have a Looper.
	 */
	UIHandler mUIHandler = new UIHandler();

	public CarModel()
	{
		// The handler is bound to the worker's Looper, so every message sent through getMsgHandler
		// is processed on that one thread, in send order.
		workerThread = new WorkerThread("Model Main ProcThread");
		modelMsgHandler = new ModelMsgHandler(CarModel.this,
				workerThread.getLooper());
		
		// From here on onViewEvent receives every view event ViewModel delivers.
		ViewModel.getIns().setOnViewEventListener(CarModel.this);
	}

	public static CarModel getInstance()
	{
		if (carModel == null)
		{
			carModel = new CarModel();
		}
		return carModel;
	}

	public ModelMsgHandler getMsgHandler()
	{
		return modelMsgHandler;
	}

	/**
	 * Posts MSG_APP with no data bundle, unlike onAppMessage, which attaches bytes under
	 * KEY_MSG_APP.
	 */
	public void onAppStartup()
	{
		Message msg = modelMsgHandler.obtainMessage();
		msg.what = ModelMsgHandler.MSG_APP;
		modelMsgHandler.sendMessage(msg);
	}

	/**
	 * Null until a successful version check sets it; while null or empty, startUpgrade does
	 * nothing.
	 */
	String apkUrl= null;
	UpgradeUtil mUpgradeUtil = null;	// the check that found apkUrl, holding the MD5 the download must match
	ShowDialogUtil.OnDialogAction mOnDialogAction = null;
	/**
	 * The check runs on a new thread so the caller never waits on the network. showSuccee only
	 * controls the toasts for "already latest" and failure; a found update with non-null info
	 * always leads to the dialog.
	 */
	public void startVersionCheck(boolean showSuccee)
	{
		Log.i(tag, "startVersionCheck");
		
		
		Runnable updateRunnable = new Runnable(){
			@Override
			public void run()
			{
				UpgradeUtil upgradeUtil = new UpgradeUtil(ObtezoApplication
						.getInstance());

				// the property cn.obtezo.upgrade.server points the check at another server
				String url = System.getProperty("cn.obtezo.upgrade.server", "http://203.0.113.10:8080")
						+ "/upgradeweb/AutoUpgrade?flag=changanhud";
				// 1 means a newer version exists, 2 means already current; any other value is
				// treated as a failed check.
				int ret = upgradeUtil.haveNewVersion(url);
				
				if(ret == 1)
				{
					//有新的版本
					UpgradeInfo info = upgradeUtil.getUpgradeInfo();
					if(info != null)
					{
						// Written on the check thread and read later by startUpgrade, once the
						// user confirms.
						apkUrl = info.downloadUrl;
						mUpgradeUtil = upgradeUtil;
						String strContent = "版本号:" + info.vname + "\r\n"
										+ "更新日期:" + info.date + "\r\n"
										+ "更新内容:" + "\r\n"
										+ info.updateContent;
						showUpgradeDialog(strContent);
					}
					
				}
				else if(ret == 2)
				{
					//已经是最新的版本
					if(showSuccee)
					{
						showToastInUIThread("您使用的是最新的版本");
					}
				}
				else
				{
					if(showSuccee)
					{
						showToastInUIThread("检查更新失败");
					}
					
				}
			}
		};
		
		//开启一个新的线程去检查更新
		new Thread(updateRunnable).start();

	}
	
	/**
	 * The positive button calls startUpgrade, which uses the apkUrl and mUpgradeUtil saved by the
	 * check.
	 */
	public void showUpgradeDialog(String content)
	{
		Log.d("dialog", "showUpgradeDialog");
		ShowDialogUtil dialogUtil = new ShowDialogUtil();
		dialogUtil.setButtonText("升级", "以后再说");
		dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
			
			@Override
			public void onPositive()
			{
				Log.d("dialog", "onPositive");
				startUpgrade();
			}
			
			@Override
			public void onNegative()
			{
				Log.d("dialog", "onNegative");
			}
		});
		dialogUtil.showDialog("有新版本", content);
	}
	
	//可在非UI线程调用
	public void showDialogAlertInUIThread(String title, String content, String negativeText, String positiveText)
	{
		Message message = Message.obtain(mUIHandler);
		// what 1 selects the dialog branch of UIHandler, which reads the four strings back by
		// these same keys.
		message.what = 1;
		Bundle bundle =new Bundle();
		bundle.putString("CONTENT", content);
		bundle.putString("TITLE", title);
		bundle.putString("POSITIVE", positiveText);
		bundle.putString("NEGATIVE", negativeText);
		message.setData(bundle);
		mUIHandler.sendMessage(message);
	}
	
	//可在非UI线程调用
	public void showToastInUIThread(String strContent)
	{
		Message message = Message.obtain(mUIHandler);
		// what 2 selects the toast branch; the toast is dropped if ViewModel has no current
		// context when it is handled.
		message.what = 2;
		Bundle bundle =new Bundle();
		bundle.putString("CONTENT", strContent);
		message.setData(bundle);
		mUIHandler.sendMessage(message);
	}
	
	
	/**
	 * Decodes the messages built by showDialogAlertInUIThread and showToastInUIThread; other what
	 * values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler
		{
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				case 1:
					Log.d("uithread", "handle msg");
					Bundle bundle = msg.getData();
					String content = bundle.getString("CONTENT");
					String title = bundle.getString("TITLE");
					String positiveText = bundle.getString("POSITIVE");
					String negativeText = bundle.getString("NEGATIVE");
					showDialogAlert(title, content, negativeText, positiveText);
					break;
					
				case 2:
					String contentStr = msg.getData().getString("CONTENT");
					if(ViewModel.getIns().getCurContext() != null)
					{
						Log.d("uithread", "showToest:" + contentStr);
						ToastUtil.showToast(ViewModel.getIns().getCurContext(), contentStr);
					}
					break;
				}
			}

		}
	
	/**
	 * Does nothing without a current context. Both buttons read mOnDialogAction at click time, so
	 * a listener set after the dialog is shown still receives the click.
	 */
	private void showDialogAlert(String title, String content,String negativeText, String positiveText)
	{
		Context context = ViewModel.getIns().getCurContext();

		if (context != null)
		{
			AlertDialog.Builder builer = new AlertDialog.Builder(context);
			
			builer.setTitle(title);
			builer.setMessage(content);
			builer.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
					if(mOnDialogAction != null)
					{
						mOnDialogAction.onPositive();
					}
				}
			});
			
			builer.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(mOnDialogAction != null)
					{
						mOnDialogAction.onNegative();
					}
					dialog.dismiss();
				}
			});
			
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}
	
	/**
	 * Counterpart to showUpgradeDialog built directly on AlertDialog; its positive button starts
	 * the download.
	 */
	private void showUpgradeAlert(String content)
	{
		Context context = ViewModel.getIns().getCurContext();

		if (context != null)
		{
			AlertDialog.Builder builer = new AlertDialog.Builder(context);
			
			builer.setTitle("有新的版本哦");
			builer.setMessage(content);
			builer.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Log.i("upgrade", "下载apk,更新");
					startUpgrade();
					
				}
			});
			
			builer.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}
	
	/**
	 * One listener is shared by every dialog from showDialogAlert; a new call replaces the old
	 * one, and with null the buttons only close the dialog.
	 */
	public void setOnDialogActionListener(ShowDialogUtil.OnDialogAction listener)
	{
		mOnDialogAction = listener;
	}
	
	public void startUpgrade()
	{
		
		// An empty or null apkUrl means no check has found an update yet, so there is nothing to
		// download.
		if(apkUrl != null && !apkUrl.equals(""))
		{
			// Copied to a final local so the download thread uses the same checker even if a later
			// check replaces the field.
			final UpgradeUtil upgradeUtil = mUpgradeUtil;
			new Thread (new Runnable(){
				@Override
				public void run()
				{
					Log.d("upgrade", "update thread run");

					try {

						// 0 means downloaded, 1 means no external storage, -1 means a download
						// error; any other code shows nothing.
						int ret = upgradeUtil.downloadNewApk(apkUrl);
						if(ret == 0)
						{
							// If this sleep is interrupted, the exception lands in the catch and
							// installation is skipped.
							Thread.sleep(2000);
							upgradeUtil.installApk();
						}
						else if(ret == 1)
						{
							CarModel.getInstance().showToastInUIThread("没有外置存储卡，无法下载");
						}
						else if(ret == -1)
						{
							CarModel.getInstance().showToastInUIThread("下载出错");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Cases fall through to a shared module call, so adding a tag to a group routes it to that
	 * module; any tag not listed goes to AppModel.onClkView.
	 */
	@Override
	public void onViewEvent(ViewEvent viewEvent)
	{
		Log.i(tag, "MainModel onViewEvent " + viewEvent.getTag());
		switch (viewEvent.getTag())
		{
		case R.id.car_meter_tpms_tab:
		case R.id.tpms_enter_pair:
		case R.id.tpms_lr_pair:
		case R.id.tpms_rr_pair:
		case R.id.tpms_lf_pair:
		case R.id.tpms_rf_pair:
			tpmsModule.onViewClk(viewEvent.getTag());
			break;
			
		case R.id.gear_d_lock_onoff:
		case R.id.gear_p_unlock_onoff:
			devModule.onViewEvent(viewEvent);
			break;
			
		//控车模块界面触发的事件
		case R.layout.layout_password_dialog:
		case R.id.gesture_down:
		case R.id.gesture_ok:
		case R.id.gesture_up:
		case R.id.car_window_close:
		case R.id.car_window_open:
		case R.id.car_lock:
		case R.id.car_unlock:
		case R.id.car_skylight_open:
		case R.id.car_trunk_open:
		case R.id.car_power_on:
		case R.id.car_power_off:
		case R.id.reset_control_psw:
		case R.id.setting_hud:
		case R.id.setting_hud_screen:
		case R.id.hud_set_back:
		case R.id.hud_set_inc:
		case R.id.hud_set_ok:
		case R.id.hud_set_dec:
		case R.id.hud_set_screen_up:
		case R.id.hud_set_screen_down:
			controlModule.onViewEvent(viewEvent);
			break;
		case R.id.home_bt_status_text:	//地图上点蓝牙状态: 重连
			AppModel.getInstance().onClkBTStateHint();
			break;
		default:
			AppModel.getInstance().onClkView(viewEvent.getTag());
			break;
		}
	}
	
	public boolean isFirstEnter()
	{
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter)
	{
		this.isFirstEnter = isFirstEnter;
	}
	
	/**
	 * State of the frame being collected: mMsgEndPos counts bytes stored so far, mMsgLen is the
	 * payload length read from the third byte.
	 */
	public static final int MCU_MSG_LENGTH = 1024;
	private int mMsgEndPos = 0;
	private int mMsgLen = 0;
	public byte[] mMsgBuf = new byte[MCU_MSG_LENGTH];
	/**
	 * Reassembles frames byte by byte across calls, so a frame may arrive split over several
	 * buffers. A frame is 0xFF, 0x55, a length byte n, n payload bytes and a checksum, n + 4 bytes
	 * in all. For n = 2 with payload 0x10 0x20, the checksum is (0x02 + 0x10 + 0x20) & 0xff =
	 * 0x32, giving FF 55 02 10 20 32.
	 */
	public void onRecvMsgFromDevice(byte[] buf, int len)
	{
		//获得数据
		int i= 0;
		if (len == 0 || buf == null) {
			return;
		}
		
		for (i = 0; i < len; i++) {
			if (mMsgEndPos >= MCU_MSG_LENGTH) {
				mMsgEndPos = 0;
			}
			
			mMsgBuf[mMsgEndPos] = buf[i];
			++mMsgEndPos;
			
			switch (mMsgEndPos) {
			case 1:
				// A wrong first byte restarts the search, so bytes before a frame are skipped one
				// at a time.
				if ((mMsgBuf[0] & 0xff) != 0xff) // 第一个字节不是起始字节
				{
					mMsgEndPos = 0;
				}
				break;
			case 2:
				// A wrong second byte drops the partial header and the search starts over with the
				// next byte.
				if ((mMsgBuf[1] & 0xff) != 0x55) // 第二个字节不是起始字节
				{
					mMsgEndPos = 0;
				}
				break;
			case 3:
				// Read unsigned, 0 to 255; values over 128 are only logged and the frame is still
				// collected.
				mMsgLen = mMsgBuf[2] & 0xff;
				if (mMsgLen > 128) {
					System.out.println("analyseCarInfo if (m_nDataPacketLen > 128)");
				}
				
				break;
			default: {
				// The frame is complete when the count reaches n + 4; with n = 0 that is the
				// fourth byte, and the checksum then covers only the length byte.
				if (mMsgEndPos == mMsgLen + 4) {
					int checkSum = 0;
					// Sums the length byte through the last payload byte, leaving out the two
					// start bytes and the checksum; only the low 8 bits are compared.
					for (int j = 2; j < mMsgEndPos - 1; ++j) {
						checkSum += (mMsgBuf[j] & 0xff);
					}
					
					if (((checkSum & 0xff) == (mMsgBuf[mMsgEndPos - 1] & 0xff))) // 校验和相同
					{
						// Only the payload, from index 3, is copied out, since mMsgBuf is reused
						// for the next frame.
						byte[] tmpBuf = new byte[mMsgLen];
						System.arraycopy(mMsgBuf, 3, tmpBuf, 0, mMsgLen);
						
						getOnePackageMsg(tmpBuf, mMsgLen);
					}
					
					// Reset whether or not the checksum matched, so a frame with a bad checksum is
					// dropped without notice.
					mMsgLen = 0;
					mMsgEndPos = 0;
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Hands the payload to the worker thread as MSG_DEVICE under KEY_MSG_DEVICE; len is not
	 * stored, the array's own length carries it.
	 */
	private void getOnePackageMsg(byte[] msg, int len)
	{
		
		Message message = getMsgHandler().obtainMessage();
		message.what = ModelMsgHandler.MSG_DEVICE;
		
		Bundle bundle = new Bundle();
		bundle.putByteArray("KEY_MSG_DEVICE", msg);
		
		message.setData(bundle);
		getMsgHandler().sendMessage(message);
		
	}

	/**
	 * Callable from any thread; the bytes are handled later, on the worker thread, as MSG_APP.
	 */
	public void onAppMessage(byte[] msg)
	{
		
		Message message = getMsgHandler().obtainMessage();
		message.what = ModelMsgHandler.MSG_APP;
		
		Bundle bundle = new Bundle();
		bundle.putByteArray("KEY_MSG_APP", msg);
		
		message.setData(bundle);
		getInstance().getMsgHandler().sendMessage(message);
	}
	
	public void init(Context context)
	{
		// The control module gets the context before the startup message is queued.
		controlModule.init(context);
		onAppStartup();
	}
	
	public void deInit()
	{
		
	}
	
}
