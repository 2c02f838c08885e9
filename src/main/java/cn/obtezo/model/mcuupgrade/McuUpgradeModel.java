/*
 * Drives firmware upgrades of an MCU module reached through BluetoothModel. It learns the module's
 * identity string and version from its replies, keeps local system and bootloader hex files in
 * step with a download service through the DownloadStatusCallBack methods, and streams file data
 * to the module in numbered frames. Outgoing commands are wrapped by packAndMsg or
 * packAndMsgUseSelectID into checksummed frames. Incoming replies enter through onRecvUpgradeMsg,
 * which dispatches on the command byte and then calls checkVersion to send the next query. Frame
 * requests set shared index, count and size fields that one background sender thread drains at an
 * adaptive pace, and progress is shown in dialogs and a version text view.
 */
package cn.obtezo.model.mcuupgrade;

import android.content.Context;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.myview.EditTextAlertDlg;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

public class McuUpgradeModel implements DownloadStatusCallBack {
    static final int haveCustomStringVersion = 20160510; //具备定制功能的MCU基准版本

    /**
     * Lazily creates the single shared instance; the method is synchronized so two threads calling
     * it at once cannot create two models.
     */
    public static synchronized McuUpgradeModel getInstance() {
        if (upgradeModel == null) {
            upgradeModel = new McuUpgradeModel();
        }
        return upgradeModel;
    }

    /**
     * Notice dialog that a newer firmware exists; the positive button only navigates to the about
     * page and starts nothing itself.
     */
    public void showMCUUpgradeTips(String content) {
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("去看看", "下次吧");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                ViewModel.getIns().jumpPage(PageDefine.PAGE_ABOUT);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });

        dialogUtil.showDialog("有新的固件哦", content);
    }

    /**
     * Returns true only when every condition holds: the local system file is valid for the
     * module's identity string, its embedded string equals that string, the module version is
     * known (non-zero), and the file version is above the module version but not above the service
     * version; e.g. module 20160101, file 20160510, service 20160510 gives true, while file
     * 20160510 with service 20160401 gives false.
     */
    private boolean isCorrectUpgradeFile() {//检验升级文件是否正确
        boolean bRet = false;

        if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
            if (magicStringMCUString != null && magicStringMCUString.equals(mcuFileSystemRead.magicStringFind)) {
                if (versionMCU != 0) {
                    if (mcuFileSystemRead.version <= versionServiceSystem && mcuFileSystemRead.version > versionMCU) {
                        bRet = true;

                        // The notice is raised at most once per model instance, and only for the
                        // two identity strings listed below.
                        if (!haveShowUpgradeTips) {
                            if (magicStringMCUString.equals("HUDANSK0") || magicStringMCUString.equals("HUDA6AS0")) { //需要定制的提醒单独处理
                                haveShowUpgradeTips = true;
                                SharedPreferenceUtil util = new SharedPreferenceUtil(ObtezoApplication.getInstance());
                                int savedServiceVersion = util.getServiceMCUVersion();
                                // The service version is saved before the dialog is shown, so the
                                // same service version is not announced again on later runs, since
                                // SharedPreferences persist it.
                                if (savedServiceVersion != versionServiceSystem) {// 有新的固件
                                    util.setServiceMCUVersion(versionServiceSystem);
                                    showMCUUpgradeTips(strUpdateContent);//提醒
                                }
                            }
                        }
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * Queries the service for both files. The system query passes the local system file's version,
     * while the bootloader query passes 0 together with a false flag.
     */
    public void checkUpgradeFile() {//检验升级文件是否最新，成功共享访问后，文件会自动下载
        new MCUFetchHex().checkNewFile(McuUpgradeModel.this, upgradePassword, mcuSystemReqFlag, mcuSystemFileName, true, mcuFileSystemRead.version);

        new MCUFetchHex().checkNewFile(McuUpgradeModel.this, upgradePassword, mcuBootloaderReqFlag, mcuBootloaderFileName, false, 0);
    }

    /**
     * The positive button sends the command that switches the module into its bootloader; the
     * frame transfer then starts only when the module itself requests frames.
     */
    private void showUpgradeDialog(String content) {
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("升级", "以后再说");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                letMCUGoBootloader();
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });

        dialogUtil.showDialog("升级固件", content);
    }

    /**
     * The entered text becomes upgradePassword and both fetch flags are reset. The status request
     * that follows produces a reply, and onRecvUpgradeMsg then repeats the service check under the
     * new password because needRefetchFile is set.
     */
    private void upgradePasswordShowEditText(Context context) {
        EditTextAlertDlg pswAlertDlg = new EditTextAlertDlg(context);
        pswAlertDlg.setButtonText("确定", "取消");
        pswAlertDlg.show("请输入密码", new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String input) {
                Log.i("test", "input:" + input);
                upgradePassword = input;
                haveFetchMCUFile = false;
                needRefetchFile = true;
                reqMCUNowStatus();
            }

            @Override
            public void onNegative() {
                Log.i("test", "cancel");
            }

            @Override
            public void onDismiss() {
                Log.i("test", "onDismiss");
            }
        });
    }

    /**
     * Here the negative button opens password entry instead of dismissing, so it acts as a second
     * action button.
     */
    private void showUUIDDialog(String content) {
        Log.d("dialog", "showUUIDDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("确定", "升级密码");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
                upgradePasswordShowEditText(ViewModel.getIns().getCurContext());
            }
        });

        dialogUtil.showDialog("模块UUID", content);
    }

    /**
     * Entry point for the upgrade action; when no newer file applies, repeated calls count toward
     * the UUID dialog instead.
     */
    public void startUpgrade() {
        if (isCorrectUpgradeFile()) {
            showUpgradeDialog("当前：" + String.format("%d", versionMCU) +
                    "\r\n可更新到：" + String.format("%d", mcuFileSystemRead.version) +
                    "\r\n" + strUpdateContent +
                    "\r\n\r\n升级中不要退出APP，不要离开！" +
                    "\r\n升级中不要退出APP，不要离开！" +
                    "\r\n升级中不要退出APP，不要离开！");
        } else {
            // Every tenth call without a newer file resets the counter; the UUID dialog opens only
            // if a UUID has already been received, so the count starts over even when nothing is
            // shown.
            clickCount++;
            if (clickCount >= 10) {
                clickCount = 0;
                if (CarModel.getInstance().devModule.getMcuUUID() != null) {
                    showUUIDDialog("Module:" + magicStringMCUString + "\r\n" + CarModel.getInstance().devModule.getMcuUUID());
                }
            }
        }
    }

    /**
     * Builds the frame FF 55 len 37 payload sum, where len is the payload length plus one for the
     * selector byte and sum is the low 8 bits of the sum of len, selector and payload. For
     * example, {0x10, 0x00} becomes FF 55 03 37 10 00 4A, because 0x03 + 0x37 + 0x10 + 0x00 =
     * 0x4A.
     */
    private void packAndMsg(byte[] msg, int msgLen) {
        byte[] szMsg = new byte[msgLen + 5];//包头长度为5
        byte sum = 0;
        szMsg[0] = (byte) 0xFF;
        szMsg[1] = 0x55;
        // The cast keeps only the low 8 bits, so the length byte is meaningful only for payloads
        // of at most 254 bytes.
        szMsg[2] = (byte) (msgLen + 1);
        szMsg[3] = 0x37;
        System.arraycopy(msg, 0, szMsg, 4, msgLen);

        //计算校验
        int checksum = 0;
        for (int i = 2; i < msgLen + 4; i++)
            checksum += 0x00FF & szMsg[i];
        sum = (byte) (checksum & 0x00FF);

        szMsg[msgLen + 4] = sum;
        BluetoothModel.getInstance().sendMessage(szMsg);


        StringBuilder stringBuilder=new StringBuilder(msgLen);
        for (byte byteChar:msg){
            stringBuilder.append(String.format("%02X ",byteChar));
        }

        Log.d("mcu_upgrade", "onSend: "+stringBuilder.toString());

    }

    /**
     * Same frame layout as packAndMsg with a caller-chosen selector byte. It also keeps the
     * finished frame in lastMsg, so lastMsg always holds the last data frame rather than the last
     * command.
     */
    private void packAndMsgUseSelectID(byte selectID, byte[] msg, int msgLen) {//泛用方法
        byte sum = 0;

        byte[] szMsg = new byte[msgLen + 5];//包头长度为5
        szMsg[0] = (byte) 0xFF;
        szMsg[1] = 0x55;
        szMsg[2] = (byte) (msgLen + 1);
        szMsg[3] = selectID;
        System.arraycopy(msg, 0, szMsg, 4, msgLen);

        //计算校验
        int checksum = 0;
        for (int i = 2; i < msgLen + 4; i++)
            checksum += 0x00FF & szMsg[i];
        sum = (byte) (checksum & 0x00FF);

        szMsg[msgLen + 4] = sum;
        this.lastMsg = szMsg;//保存发送帧
        BluetoothModel.getInstance().sendMessage(szMsg);


        StringBuilder stringBuilder=new StringBuilder(msg.length);
        for (byte byteChar:msg){
            stringBuilder.append(String.format("%02X ",byteChar));
        }

        Log.d("mcu_upgrade", "onSend: "+stringBuilder.toString());
    }

    private void reqMCUNowStatus() {//0x37 0x10
        byte[] buf = {0x10, 0x00};
        packAndMsg(buf, buf.length);
    }

    private void letMCUGoBootloader() {//0x37 0x10
        byte[] buf = {0x10, 0x01, 0x00};
        packAndMsg(buf, buf.length);
    }

    private void sendUpgradeSystemFileInfo() {//0x37 0x20
        if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
            int fileSize = mcuFileSystemRead.binData.length;
            int fileCRC = mcuFileSystemRead.binCRC;
            // File size and CRC are each sent as four bytes, least significant byte first; a size
            // of 0x00012345 goes out as 45 23 01 00.
            byte[] buf = {0x20, (byte) (0x000000FF & fileSize), (byte) (0x000000FF & (fileSize >> 8)), (byte) (0x000000FF & (fileSize >> 16)), (byte) (0x000000FF & (fileSize >> 24)), (byte) (0x000000FF & fileCRC), (byte) (0x000000FF & (fileCRC >> 8)), (byte) (0x000000FF & (fileCRC >> 16)), (byte) (0x000000FF & (fileCRC >> 24)), 0x01};//最后一个为flag，目前只为1
            packAndMsg(buf, buf.length);
        }
    }

    private void sendUpgradeBootloaderFileInfo() {//0x37 0x28
        // The bootloader file info is sent only when the service reports a bootloader version and
        // the module's version has reached it, and only if the bootloader file was built for this
        // module's identity string.
        if (versionServiceBootloader > 0 && versionMCU >= versionServiceBootloader) {
            if (mcuFileBootloaderRead.haveBinData() && magicStringMCUString != null &&
                    magicStringMCUString.equals(mcuFileBootloaderRead.magicStringNeed)) {
                int fileSize = mcuFileBootloaderRead.binData.length;
                int fileCRC = mcuFileBootloaderRead.binCRC;
                byte[] buf = {0x28, (byte) (0x000000FF & fileSize), (byte) (0x000000FF & (fileSize >> 8)), (byte) (0x000000FF & (fileSize >> 16)), (byte) (0x000000FF & (fileSize >> 24)), (byte) (0x000000FF & fileCRC), (byte) (0x000000FF & (fileCRC >> 8)), (byte) (0x000000FF & (fileCRC >> 16)), (byte) (0x000000FF & (fileCRC >> 24)), 0x01};//最后一个为flag，目前只为1
                packAndMsg(buf, buf.length);
            }
        }
    }

    private void frameSizeSet(int nSize) {
        frameSizeNow = nSize;
    }


    /**
     * Picks the data bytes per frame from the size the module asked for, keeping two bytes for the
     * frame index, so each step equals its threshold minus 2. For example, a requested 60 falls in
     * the 55 step and gives 53 data bytes with delay multiplier 3. Below 15 the size is simply the
     * request minus 2.
     */
    private int frameSizeGet() {//返回编码数据的字节数
        int nSize = 0;
        if (frameSizeNow >= 75)
        {
            nSize = 73;
            frameSendDelayMul = 4;
        } else if (frameSizeNow >= 55) {
            nSize = 53;
            frameSendDelayMul = 3;
        } else if (frameSizeNow >= 35) {
            nSize = 33;
            frameSendDelayMul = 2;
        } else if (frameSizeNow >= 15) {
            nSize = 13;
            frameSendDelayMul = 1;
        } else {
            nSize = frameSizeNow - 2;
            frameSendDelayMul = 1;
        }

        return nSize;
    }

    /**
     * Adapts the pause between frames. nReq 0 (a frame sent) shortens the base time by 1 ms until
     * it reaches 71. nReq 1 (an in-order request) changes nothing. nReq 2 (a lost or out-of-order
     * request) adds 10 ms while the time is under (multiplier + 1) * 33. Any other value, such as
     * 99 from showMCUVersion, leaves the time as it is.
     */
    private int frameSendDelayGood(int nReq)
    {
        if(0==nReq)
        {
            if(frameSendDelayTime>71)
                frameSendDelayTime--;
        }
        else if(1==nReq)
            ;
        else if(2==nReq)
        {
            if(frameSendDelayTime<(frameSendDelayMul+1)*33)
                frameSendDelayTime+=10;

            frameSendDelayErrorCount++;
        }

        //动态调整最小间隔
        int frameSendDelayLast=(frameSendDelayTime+5)*frameSendDelayMul;
        int frameSendDelayConst=0;
        // The larger the backlog, the longer the wait: 600 ms above 8 frames up to 1000 ms above 12.
        if(BluetoothModel.getInstance().btWorkingHandler.msgBuffCount>12)
            frameSendDelayConst=1000;
        else if(BluetoothModel.getInstance().btWorkingHandler.msgBuffCount>11)
            frameSendDelayConst=900;
        else if(BluetoothModel.getInstance().btWorkingHandler.msgBuffCount>10)
            frameSendDelayConst=800;
        else if(BluetoothModel.getInstance().btWorkingHandler.msgBuffCount>9)
            frameSendDelayConst=700;
        else if(BluetoothModel.getInstance().btWorkingHandler.msgBuffCount>8)
            frameSendDelayConst=600;

        // After an error the fixed pause (multiplier + 1) * 33 replaces the base one. Because nReq
        // 2 raises the count just above, that same call takes it back to zero; for example, with
        // multiplier 1 it returns 66 unless the backlog value is larger.
        if(frameSendDelayErrorCount>0)
        {
            frameSendDelayErrorCount--;
            frameSendDelayLast=(frameSendDelayMul+1)*33;
        }

        // The Bluetooth backlog pause acts as a floor, so a full send queue slows frames no matter
        // how low the adaptive value has fallen.
        if(frameSendDelayConst>frameSendDelayLast)
            frameSendDelayLast=frameSendDelayConst;

        return frameSendDelayLast;
    }

    /**
     * Expects a whole frame, reading the selector at index 3 and the command at index 4, so the
     * array must hold at least five bytes. It matches system data (0x38), bootloader data (0x39),
     * and selector 0x37 with command 0x30.
     */
    public boolean isUpgradeFrameData(byte[] pMsg)//判断是否是升级数据帧
    {
        if(0x38==pMsg[3]||
                0x39==pMsg[3]||
                (0x37==pMsg[3]&&
                        0x30==pMsg[4]))
            return true;
        else
            return false;
    }

    /**
     * Frame nIndex starts at byte nIndex * nSize of the active file, and the chunk is clamped to
     * between 0 and nSize bytes. With a 100-byte file and nSize 33, frame 3 carries 1 byte and
     * frame 4 carries none, yet still goes out with its index and returns true. The method returns
     * false only when the active file has no data.
     */
    private boolean sendFrameData(int nIndex, int nSize) {//nSize是每帧数据的字节数
        boolean bRet = false;
        if ((enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat)
                ? mcuFileSystemRead.haveBinData() : mcuFileBootloaderRead.haveBinData()) {
            int nTotalSize = 0;
            if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat)
                nTotalSize = mcuFileSystemRead.binData.length - nIndex * nSize;
            else
                nTotalSize = mcuFileBootloaderRead.binData.length - nIndex * nSize;
            if (nTotalSize <= 0)
                nTotalSize = 0;
            if (nTotalSize > nSize)
                nTotalSize = nSize;
            Log.d("mcu_frame", String.format("send %d", nIndex));
            byte[] buf = new byte[nTotalSize + 2];//还有两个字节nIndex
            // The frame index goes out as two bytes, low byte first, ahead of the file data.
            buf[0] = (byte) (0x000000FF & nIndex);
            buf[1] = (byte) (0x000000FF & (nIndex >> 8));
            if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
                System.arraycopy(mcuFileSystemRead.binData, nIndex * nSize, buf, 2, nTotalSize);
                packAndMsgUseSelectID((byte) 0x38, buf, buf.length);
            } else {
                System.arraycopy(mcuFileBootloaderRead.binData, nIndex * nSize, buf, 2, nTotalSize);
                packAndMsgUseSelectID((byte) 0x39, buf, buf.length);
            }

            bRet = true;
        }
        return bRet;
    }


    /**
     * Only one sender thread runs at a time. A new request while it is running only updates
     * frameIndexNow and frameCountNow, and the running loop picks up those values. The running
     * flag is set before the thread starts, so a second request cannot start a second thread.
     */
    private void sendFrameDataSeq() {//0x37 0x32
        if (isThreadFrameSendRun)
            return;
        isThreadFrameSendRun = true;
        Thread threadFrameSend = new Thread(new Runnable() {
            @Override
            public void run() {
                int frameIndex;
                while ((frameIndex = nextFrameIndex()) >= 0) {
                    try {
                        // frameSizeGet is read for every frame, so a new size from the latest
                        // module request applies from the next frame on, and the same call updates
                        // the multiplier that frameSendDelayGood uses.
                        if (!sendFrameData(frameIndex, frameSizeGet())) {
                            // The flag is cleared here because leaving the loop this way skips
                            // nextFrameIndex, which would otherwise clear it.
                            isThreadFrameSendRun = false;
                            break;
                        }
                        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
                            showMCUVersion(true, frameIndex + 1, mcuFileSystemRead.frameCountBinData(frameSizeGet()));
                        } else {
                            showMCUVersion(true, frameIndex + 1, mcuFileBootloaderRead.frameCountBinData(frameSizeGet()));
                        }

                        // Each sent frame shortens the pause by one step, so a run of clean sends
                        // gradually speeds the transfer up.
                        Thread.sleep(frameSendDelayGood(0));
                    } catch (InterruptedException iex) {
                        // 被中断时继续发送剩余帧
                    }
                }
            }
        }, "sendFrameData");
        threadFrameSend.start();
    }

    /**
     * Takes the next requested frame for the sender thread, or clears the running flag when none
     * is left, under the lock that onRecvUpgradeMsg holds while it sets a new request.
     */
    private synchronized int nextFrameIndex() {
        // Each call moves the index forward and the count back by one, so frameIndexNow +
        // frameCountNow stays fixed during a run. onRecvUpgradeMsg compares that sum with a new
        // request to spot skipped frames.
        if (frameCountNow <= 0) {
            isThreadFrameSendRun = false;
            return -1;
        }
        frameCountNow--;
        return frameIndexNow++;
    }

    /**
     * Sends command 0x14; a 0x15 reply to onRecvUpgradeMsg stores the UUID.
     */
    public void reqMCUUUID() {
        byte[] buf = {0x14};
        packAndMsg(buf, buf.length);
    }

    public void reqMCUVersion() {//0x37 0x12
        byte[] buf = {0x12};
        packAndMsg(buf, buf.length);
    }

    /**
     * Once nNow reaches nCount, the system file's version is taken as the module version after a
     * system upgrade, so the display shows it as installed before the MCU reports its version again.
     */
    private void showMCUVersion(boolean bUpdating, int nNow, int nCount) {
        // The progress text reaches "Finish!" only when nNow is exactly nCount - 1, because once
        // nNow reaches nCount the flag is cleared above. For nCount 50, frames 1 to 48 show
        // counts, frame 49 shows Finish!, and frame 50 shows the version.
        if (nCount > 0 && nNow >= nCount) {
            bUpdating = false;

            if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat)
                recMCUVersion(mcuFileSystemRead.version);
        }
        StringBuilder stringMCUVersion;
        if (isCorrectUpgradeFile()) // 有新的固件
        {
            stringMCUVersion = new StringBuilder("  固件可更新到:");
            stringMCUVersion.append(String.format("%d", mcuFileSystemRead.version));
            stringMCUVersion.append("\r\n当前:");
        } else {
            stringMCUVersion = new StringBuilder("  固件版本: ");
        }

        if (bUpdating) {
            if (nNow >= nCount - 1)
                stringMCUVersion.append(String.format("Finish!"));
            else {

                if (enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal() == enumUpgradeHexTypeWhat)
                    stringMCUVersion.append(String.format("BL "));

                // The progress text reads now/total@pause ms@backlog; calling frameSendDelayGood
                // with 99 reads the current pause without changing the delay time.
                stringMCUVersion.append(String.format("%d/%d@%dms@%d", nNow, nCount, frameSendDelayGood(99), BluetoothModel.getInstance().btWorkingHandler.msgBuffCount));
            }
        } else {
            if (AppModel.getInstance().getAgencyCode() != null && AppModel.getInstance().getAgencyCode().length() > 0) {
                stringMCUVersion.append(AppModel.getInstance().getAgencyCode());
                stringMCUVersion.append(":");

            }

            stringMCUVersion.append(String.format("%d", versionMCU));

        }


        // Any entered upgrade password is shown after a $ sign in both progress and version texts.
        if (upgradePassword != null && upgradePassword.length() > 0) {
            stringMCUVersion.append(String.format("$%s", upgradePassword));
        }

        Log.i("device", "mcu v:" + stringMCUVersion.toString());

        // The view is refreshed only when the text differs from the one shown last.
        if (strMCUVersionDisplay == null || !strMCUVersionDisplay.equals(stringMCUVersion.toString())) {
            strMCUVersionDisplay = stringMCUVersion.toString();
            ViewModel.getIns().setViewProperty(R.id.mcu_version, stringMCUVersion.toString());
            ViewModel.getIns().refreshView(R.id.mcu_version);
        }
    }

    /**
     * Works only after the module's identity string is known. bRead forces both files to be read
     * again from storage, and otherwise a file is read only when it is not yet valid or has no
     * data. The service check runs at most once until haveFetchMCUFile is reset.
     */
    public void readAndFetchMCUUpgradeFile(boolean bRead, boolean bFetchInfo) {//判断升级文件是否OK，检查管理升级文件
        if (magicStringMCUString != null) {
            if (bRead || !mcuFileSystemRead.isValidFile(magicStringMCUString)) {
                mcuFileSystemRead.readHexFile(mcuSystemFileName, magicStringMCUString, true);
                if (mcuFileSystemRead.isValidFile(magicStringMCUString))
                    showMCUVersion(false, 0, 0);
            }

            if (bRead || !mcuFileBootloaderRead.haveBinData()) {
                mcuFileBootloaderRead.readHexFile(mcuBootloaderFileName, magicStringMCUString, false);
            }

            //当bFetchInfo为TRUE，且没有获取过文件信息，判断是否是最新文件
            if (bFetchInfo && !haveFetchMCUFile) {
                haveFetchMCUFile = true;
                checkUpgradeFile();
            }

        }
    }

    private void recMCUMagicString(String szMagicString) {


        // Runs only when the identity string changes. The local file names and service request
        // keys are all derived from it, so an identity of ABCDEFGH maps to mcu_ABCDEFGH.hex and
        // mcu_ABCDEFGH_Bootloader.hex.
        if (magicStringMCUString == null || !magicStringMCUString.equals(szMagicString)) {

            magicStringMCUString = szMagicString;

            AppModel.getInstance().setModuleCode(magicStringMCUString);

            mcuSystemFileName = String.format("mcu_%s.hex", szMagicString);

            mcuBootloaderFileName = String.format("mcu_%s_Bootloader.hex", szMagicString);


            mcuSystemReqFlag = String.format("mcu_%s", szMagicString);

            mcuBootloaderReqFlag = String.format("mcu_%s_Bootloader", szMagicString);

            readAndFetchMCUUpgradeFile(false, true);

            showMCUVersion(false, 0, 0);
        }
    }

    /**
     * The new version is stored before the file check and the display refresh, so both compare
     * against it. Only positive versions are passed on to AppModel.
     */
    private void recMCUVersion(int nVersion) {
        if (versionMCU != nVersion) {
            versionMCU = nVersion;
            readAndFetchMCUUpgradeFile(false, true);
            showMCUVersion(false, 0, 0);

            if (versionMCU > 0 && versionMCU != -1) {//排除非法版本号
                AppModel.getInstance().setModuleVersion(versionMCU);
            }
        }
    }

    /**
     * Called after every received message, so each reply triggers the next query in order: status
     * until the identity string is known, then the version while it is 0, then the UUID while it
     * is missing. A version of -1 stops the chain.
     */
    public void checkVersion() {
        if (magicStringMCUString == null)
            reqMCUNowStatus();
        else if (versionMCU == 0)
            reqMCUVersion();
        else if (versionMCU != -1) {
            if (CarModel.getInstance().devModule.getMcuUUID() == null)
                reqMCUUUID();
        }
    }

    /**
     * Here pMsg starts at the selector byte, unlike isUpgradeFrameData, which reads it at index 3.
     * The method is synchronized with nextFrameIndex, so frame index and count are updated in one
     * step as seen by the sender thread.
     */
    public synchronized int onRecvUpgradeMsg(byte[] pMsg, int nLen) { //收到信息后解析
        if(nLen<2)
            return 0;

        // Flags set by download callbacks or password entry are handled on the next incoming
        // message, before that message is parsed.
        if (needReloadFile) {
            needReloadFile = false;
            readAndFetchMCUUpgradeFile(true, false);
        }

        if (needRefetchFile) {
            needRefetchFile = false;
            showMCUVersion(false, 0, 0);
            readAndFetchMCUUpgradeFile(false, true);
        }


        if (0x0037 == pMsg[0])//0x37
        {
            switch (pMsg[1]) {
                case 0x11: {
                    if (nLen >= 9 + 2)//0x37 0x11 xxxxxxxx
                    {
                        byte[] vServiceInfo = new byte[8];
                        // This reply copies the identity string from index 3, while the 0x21 and
                        // 0x29 replies copy it from index 2.
                        System.arraycopy(pMsg, 3, vServiceInfo, 0, 8);
                        String szMagicString = new String(vServiceInfo);
                        recMCUMagicString(szMagicString);
                    }
                }
                break;

                case 0x21: {
                    if (nLen >= 8 + 2)//0x37 0x21 xxxxxxxx
                    {
                        byte[] vServiceInfo = new byte[8];
                        System.arraycopy(pMsg, 2, vServiceInfo, 0, 8);
                        String szMagicString = new String(vServiceInfo);
                        recMCUMagicString(szMagicString);

                        // The 0x21 and 0x29 replies first update the identity string, then answer
                        // with the size and CRC of the system or bootloader file.
                        sendUpgradeSystemFileInfo();
                    }
                }
                break;
                case 0x29: {
                    if (nLen >= 8 + 2)//0x37 0x29 xxxxxxxx
                    {
                        byte[] vServiceInfo = new byte[8];
                        System.arraycopy(pMsg, 2, vServiceInfo, 0, 8);
                        String szMagicString = new String(vServiceInfo);
                        recMCUMagicString(szMagicString);

                        sendUpgradeBootloaderFileInfo();
                    }
                }
                break;
                case 0x33:
                case 0x31: {
                    if (nLen >= 7 + 2)//0x37 0x31 0xFrameIndexL 0xFrameIndexH 0xFrameSizeL 0xFrameSizeH 0xFrameReqMode 0xFrameCountL 0xFrameCountH
                    {
                        // 0x31 asks for system-file frames and 0x33 for bootloader frames. The
                        // choice is kept in enumUpgradeHexTypeWhat, and frameCountBinData,
                        // sendFrameData and the progress display all follow it.
                        if (0x31 == pMsg[1])
                            enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal();
                        else
                            enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal();

                        // All two-byte fields are little-endian; for example, bytes 10 02 give
                        // index 0x0210 = 528.
                        int nFrameIndex = (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[2])) + (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[3]) << 8);
                        int nFrameSize = (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[4])) + (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[5]) << 8);
                        int nFrameReqMode = MCUUpgradeCommonFunction.getUnsignedByte(pMsg[6]);
                        int nFrameCount = (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[7]) + (MCUUpgradeCommonFunction.getUnsignedByte(pMsg[8]) << 8));

                        frameSizeSet(nFrameSize);
                        if (nFrameReqMode == enumFrameReqMode.enumFrameReqModeLost.ordinal())
                        {
                            Log.d("mcu_frame", String.format("rec lost %d", nFrameIndex));
                            frameSendDelayGood(2);


                            // A lost-frame request restarts sending from the index the module
                            // gives, replacing whatever range was still pending.
                            frameCountNow = nFrameCount;
                            frameIndexNow = nFrameIndex;
                        }
                        else if (nFrameReqMode==enumFrameReqMode.enumFrameReqModeNormal.ordinal()) {
                            Log.d("mcu_frame", String.format("rec normal %d", nFrameIndex));
                            // The request counts as in order when it starts right after the
                            // previous range; after index 10 and count 5, a normal request at 15
                            // gets nReq 1, and any other index gets nReq 2.
                            if (frameIndexNow + frameCountNow != nFrameIndex)
                                frameSendDelayGood(2);//传输帧数不对
                            else
                                frameSendDelayGood(1);

                            frameCountNow = nFrameCount;
                            frameIndexNow = nFrameIndex;
                        }

                        // If the sender thread is already running, it just picks up the new index
                        // and count; a request mode matching neither branch reuses the old values.
                        sendFrameDataSeq();
                    }
                }
                break;
                case 0x13: {
                    if (nLen >= 8 + 2) {
                        byte[] vServiceInfo = new byte[8];
                        System.arraycopy(pMsg, 2, vServiceInfo, 0, 8);

                        int nVersion = MCUUpgradeCommonFunction.transVersionToInt(vServiceInfo);
                        recMCUVersion(nVersion);
                    }
                }
                break;
                case 0x15: {
                    StringBuilder strMCUUUIDBuilder = new StringBuilder();
                    // The UUID is formed from every byte from index 2 to the array's end
                    // (pMsg.length, not nLen), each written as two lowercase hex digits.
                    for (int i = 2; i < pMsg.length; i++)
                        strMCUUUIDBuilder.append(String.format("%02x", pMsg[i]));
                    CarModel.getInstance().devModule.setMcuUUID(strMCUUUIDBuilder.toString());
                }
                break;
                default:
                    break;
            }
        }

        checkVersion();
        return 0;
    }

    /**
     * The service answer is matched by file name; the update text and version are kept only for
     * the system file, and the bootloader file keeps only its version.
     */
    @Override
    public void downloadUpdateContent(String szFile, String szContent, int nVersion) {
        if (szFile.equals(mcuSystemFileName)) {
            strUpdateContent = szContent;
            versionServiceSystem = nVersion;
        } else if (szFile.equals(mcuBootloaderFileName)) {
            versionServiceBootloader = nVersion;
        }
    }

    /**
     * Both known file names start the same download; names that match neither file are ignored.
     */
    @Override
    public void downloadServiceFileInfo(String szFile, String szFileMD5, String szFileFullName, int nSize) {
        if (szFile.equals(mcuSystemFileName))//这里需要用equals，不能用==
        {
            new MCUFetchHex().downloadFile(McuUpgradeModel.this, szFileMD5, szFileFullName, szFile);
        } else if (szFile.equals(mcuBootloaderFileName)) {
            new MCUFetchHex().downloadFile(McuUpgradeModel.this, szFileMD5, szFileFullName, szFile);
        }
    }

    @Override
    public void downloadLocalIsNew(String szFile) {
        showMCUVersion(false, 0, 0);
    }

    /**
     * The re-read is put off until the reply to the status request reaches onRecvUpgradeMsg, which
     * then reads both files again with bRead set.
     */
    @Override
    public void downloadReloadFile(String szFile) {
        needReloadFile = true;
        reqMCUNowStatus();
    }

    private String strUpdateContent;//升级内容

    /**
     * The identity string and the four names derived from it are null until the module first
     * reports the string.
     */
    String magicStringMCUString = null, mcuSystemFileName, mcuBootloaderFileName, mcuSystemReqFlag, mcuBootloaderReqFlag;
    int versionMCU = 0;//模块版本
    private int versionServiceSystem = 0, versionServiceBootloader = 0;
    boolean haveShowUpgradeTips = false;//显示更新提示
    int clickCount = 0;
    /**
     * Shared by the receiving thread and the sender thread. The pause starts at 80 ms and is
     * lowered one step per good frame, to no less than 71.
     */
    int frameIndexNow = 0, frameCountNow = 0, frameSizeNow = 0,
            frameSendDelayMul = 1, frameSendDelayTime = 80, frameSendDelayErrorCount = 0;
    /**
     * Holds an ordinal of enumUpgradeHexType and selects which file the frame methods read.
     */
    public int enumUpgradeHexTypeWhat;//目前操作的文件类型，System OR Bootloader
    public byte[] lastMsg;
    /**
     * True while a sender thread exists; set before the thread starts, and cleared when no frames
     * remain or the file has no data.
     */
    public boolean isThreadFrameSendRun=false;
    /**
     * Text last pushed to the view, compared so the view is refreshed only on change.
     */
    String strMCUVersionDisplay = null;


    String upgradePassword = null;

    /**
     * Set once the service check has run for this identity; cleared by password entry to allow
     * another check.
     */
    boolean haveFetchMCUFile = false;
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;


    private MCUFileRead mcuFileSystemRead = new MCUFileRead();
    private MCUFileRead mcuFileBootloaderRead = new MCUFileRead();


    private static McuUpgradeModel upgradeModel = null;
}
