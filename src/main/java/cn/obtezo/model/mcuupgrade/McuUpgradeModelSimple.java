/*
 * Runs an MCU firmware upgrade over Bluetooth. It asks the MCU for its magic string, version and
 * UUID, loads the matching .pak file from external storage, asks the download service for a newer
 * file, and answers the MCU's chunk requests with file data. Incoming frames enter through
 * onRecvUpgradeMsg, which dispatches on the command byte and then calls checkVersion to request
 * the first identity item still unknown, so each received message moves the query sequence one
 * step. Every outgoing frame goes through packAndMsg. The password dialog and the reload callback
 * only set flags, and those flags are acted on when the next MCU message arrives.
 */
package cn.obtezo.model.mcuupgrade;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.myview.EditTextAlertDlg;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Implements DownloadStatusCallBack so that the MCUFetchHex instances it creates can report
 * service replies back to this object.
 */
public class McuUpgradeModelSimple implements DownloadStatusCallBack {

    /**
     * Lazily created shared instance that holds all upgrade state; getInstance is synchronized, so
     * concurrent first calls get the same object.
     */
    private static McuUpgradeModelSimple upgradeModelSimple = null;

    public static synchronized McuUpgradeModelSimple getInstance() {
        if (null == upgradeModelSimple) {
            upgradeModelSimple = new McuUpgradeModelSimple();
        }

        return upgradeModelSimple;
    }

    /**
     * Magic string the MCU reported in a 0x11 or 0x21 frame. It stays null until the first reply
     * and selects the .pak file name.
     */
    String magicStringMCUString = null;

    /**
     * Loaded file bytes, their MD5 as 32 lowercase hex digits, and the magic string the file was
     * loaded for; sendPakData sends data only while pakMagicString equals the current MCU magic
     * string.
     */
    byte[] pakData = null;
    String pakMD5 = null;
    String pakMagicString = null;

    /**
     * MCU version; 0 means unknown, which makes checkVersion request it, and reqMCUStartUpgrade
     * resets it to 0 so it is asked for again.
     */
    int versionMCU = 0;

    /**
     * Little-endian value from bytes 8 to 11 of the loaded file, passed to the service check as
     * the local file version.
     */
    int versionFile = 0;
    int versionService = 0;

    /**
     * Entered in the password dialog and sent with each service check; null until entered.
     */
    String upgradePassword = null;

    /**
     * Version the MCU reports as ready in a 0x31 status frame; kept at 0 unless it is higher than
     * versionMCU, and a positive value enables the start prompt.
     */
    int readyForUpgradeVersion = 0;

    /**
     * Last text pushed to the view, kept so identical text is not pushed again.
     */
    String strMCUVersionDisplay = null;

    /**
     * Makes the service check run once; the password dialog clears it so the check can run again.
     */
    boolean haveFetchMCUFile = false;

    /**
     * Deferred actions, run at the start of the next onRecvUpgradeMsg call whose len is at least
     * 2.
     */
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;

    /**
     * Counts startUpgrade calls; on the tenth call it resets and may open the UUID dialog.
     */
    int clickCount = 0;

    /**
     * For magic string "AB12CD34" this gives "mcu_AB12CD34.pak", the file looked up under external
     * storage.
     */
    private String genFileNameByMagicString(final String magicString) {
        return String.format("mcu_%s.pak", magicString);
    }

    /**
     * For "AB12CD34" this gives "mcu_AB12CD34", the request flag sent to the service.
     */
    private String genreqFlagByMagicString(final String magicString) {
        return String.format("mcu_%s", magicString);
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The added separator stops
     * "/storage/emulated/01/x" from counting as inside "/storage/emulated/0".
     */
    private static boolean isInsideFolder(final File baseDir, final File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Queries the service with the password, request flag, file name and local file version; the
     * results arrive through the download callback methods below.
     */
    public void checkUpgradeFile(final String magicString) {
        new MCUFetchHex().checkNewFile(this,
                upgradePassword,
                genreqFlagByMagicString(magicString),
                genFileNameByMagicString(magicString),
                true,
                versionFile);
    }

    /**
     * Builds the version line with, on separate lines, either the ready-to-update notice, or the
     * transfer progress and a status word chosen by comparing upgradeStatus with
     * enumSimpleUpgradeStatus ordinals; 0 adds no status word.
     */
    private void showMCUVersion(final boolean bUpdating, final int dataOffset, final int upgradeStatus) {
        StringBuilder stringMCUVersion = new StringBuilder("  固件版本: ");
        if (versionMCU>0)
            stringMCUVersion.append(String.format("%d", versionMCU));

        if (readyForUpgradeVersion>0) {
            stringMCUVersion.append(String.format("\r\n  已准备好更新到：%d，点击更新。", readyForUpgradeVersion));
            // When the MCU reports a version below this constant, the start request goes out at
            // once without the prompt; reqMCUStartUpgrade then zeroes readyForUpgradeVersion and
            // versionMCU.
            if (versionMCU < 20180131) {
                reqMCUStartUpgrade();
            }
        }
        else {
            if (bUpdating && (pakData != null) && (pakData.length>0)) {
                stringMCUVersion.append("\r\n");
                // Shows the offset and the file size as 4096-byte blocks plus a remainder. Offset
                // 8392 in a 1048576-byte file gives "2_200@256_0/1.0M".
                stringMCUVersion.append(String.format("  %d_%d@%d_%d/%.1fM", dataOffset/4096, dataOffset%4096, pakData.length/4096, pakData.length%4096, (double)pakData.length/(double)1024/(double)1024));
            }
            if (upgradeStatus > 0) {
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal())
                        stringMCUVersion.append("\r\n  Request");
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal())
                        stringMCUVersion.append("\r\n  Response");
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal())
                        stringMCUVersion.append("\r\n  Refetch");
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal())
                        stringMCUVersion.append("\r\n  Download");
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal())
                        stringMCUVersion.append("\r\n  Reload");
                if (upgradeStatus == enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal())
                    stringMCUVersion.append("\r\n  Finish");
            }
        }

        // Pushes the text to the view only when it differs from the last text, which avoids a
        // refresh on every data chunk.
        if ((strMCUVersionDisplay == null) || (!strMCUVersionDisplay.equals(stringMCUVersion.toString()))) {
            strMCUVersionDisplay = stringMCUVersion.toString();
            ViewModel.getIns().setViewProperty(R.id.mcu_version, stringMCUVersion.toString());
            ViewModel.getIns().refreshView(R.id.mcu_version);
        }
    }

    // read the local upgrade file, then ask the service once for a newer one
    public void readAndFetchMCUUpgradeFile(final boolean bForceRead, final boolean bReadFromService) {
        // Does nothing, not even the service check, until both the magic string and the version
        // are known.
        if ((magicStringMCUString != null) && (versionMCU != 0))  {
            // Rereads the file only when forced or when nothing is loaded yet.
            if (bForceRead || (pakData == null)) {
                try {
                    File baseDir = Environment.getExternalStorageDirectory();
                    File file = new File(baseDir, genFileNameByMagicString(magicStringMCUString));
                    // The file must resolve inside external storage and be a regular file.
                    if (isInsideFolder(baseDir, file) && file.isFile()) {
                        FileInputStream fin = new FileInputStream(file);
                        // The size comes from available(), and one read fills the buffer.
                        int length = fin.available();
                        if (length > 0) {
                            byte[] pakDataSrc = new byte[length];
                            fin.read(pakDataSrc);
                            pakData = pakDataSrc;
                            pakMagicString = magicStringMCUString;
                            // Bytes 21 03 00 00 at offsets 8 to 11 give 0x321 = 801.
                            versionFile = MCUUpgradeCommonFunction.getUnsignedByte(pakData[8])
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[9]) << 8)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[10]) << 16)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[11]) << 24);
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            digest.update(pakData);
                            // BigInteger drops leading zero digits, so the loop pads the hex
                            // string back to 32 characters; a digest starting with 0x0a would
                            // otherwise give 31 characters.
                            pakMD5 = new BigInteger(1, digest.digest()).toString(16);
                            while (pakMD5.length() < 32)
                                pakMD5 = '0' + pakMD5;
                            // Tells the MCU the size and MD5 of the newly loaded file.
                            sendFileInfo(pakData.length, pakMD5);
                        }
                        fin.close();
                    }
                } catch (Exception ex) {
                    // Failures are only logged; fields set before the failing step keep their new
                    // values.
                    ex.printStackTrace();
                }
            }

            // check from service
            if (bReadFromService && (!haveFetchMCUFile)) {
                // Set before the request so that later version or magic-string replies do not
                // start a second check.
                haveFetchMCUFile = true;
                showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal());
                checkUpgradeFile(magicStringMCUString);
            }
        }
    }

    private void recMCUMagicString(final String magicString) {
        // Acts only when the magic string changes, so the repeated magic string in every 0x21 data
        // request costs only a string compare.
        if ((magicStringMCUString == null) || (!magicStringMCUString.equals(magicString))) {
            magicStringMCUString = magicString;

            AppModel.getInstance().setModuleCode(magicStringMCUString);

            readAndFetchMCUUpgradeFile(false, true);
        }
    }

    private void recMCUVersion(int version) {
        // A changed version triggers the file load and service check, then a display refresh;
        // AppModel receives only positive versions.
        if (versionMCU != version) {
            versionMCU = version;

            readAndFetchMCUUpgradeFile(false, true);

            showMCUVersion(false, 0, 0);

            if ((versionMCU>0) && (versionMCU!=-1)) {
                AppModel.getInstance().setModuleVersion(versionMCU);
            }
        }
    }

    /**
     * Frame layout is FF 55, length (payload + 1 for the ':'), ':', payload, checksum. The
     * checksum is the low byte of the sum of the bytes from the length byte to the end of the
     * payload. Payload {0x12} gives FF 55 02 3A 12 4E, since 0x02 + 0x3A + 0x12 = 0x4E.
     */
    private void packAndMsg(byte[] message, int len) {
        byte[] szMsg = new byte[len + 5];
        int i;
        byte sum;

        szMsg[0] = (byte) 0xff;
        szMsg[1] = (byte) 0x55;
        szMsg[2] = (byte) (len + 1);
        szMsg[3] = (byte) ':';

        System.arraycopy(message, 0, szMsg, 4, len);

        int checksum = 0;
        for (i = 2; i < len + 4; i++) {
            checksum += (int) szMsg[i] & 0xff;
        }

        sum = (byte) (checksum & 0xff);
        szMsg[len + 4] = sum;

        BluetoothModel.getInstance().sendMessage(szMsg);

        StringBuilder stringBuilder = new StringBuilder(len);
        for (byte byteChar : message)
            stringBuilder.append(String.format("%02X ", byteChar));
        // Logs every byte of the message array, which for sendPakData includes its unused tail
        // beyond len.
        Log.d("mcu_upgrade", "onSend: " + stringBuilder.toString());
    }

    private void reqMCUMagicString() {
        byte[] buf = new byte[2];
        // The MCU answers with command 0x11.
        buf[0] = 0x10;  // request magic string
        buf[1] = (byte)0;
        packAndMsg(buf, buf.length);
    }

    private void reqMCUVersion() {
        byte[] buf = new byte[1];
        // The MCU answers with command 0x13.
        buf[0] = 0x12;  // request version
        packAndMsg(buf, buf.length);
    }

    private void reqMCUUUID() {
        byte[] buf = new byte[1];
        // The MCU answers with command 0x15.
        buf[0] = 0x14;  // request uuid
        packAndMsg(buf, buf.length);
    }

    /**
     * Payload is 0x16, the length as 4 little-endian bytes, then 32 ASCII characters holding the
     * MD5 right-aligned. A length of 70000 (0x11170) is sent as 70 11 01 00. An MD5 longer than 32
     * characters sends nothing.
     */
    private void sendFileInfo(int length, String md5) {
        if ((length==0) || (md5 == null))
            return;
        int md5StringLength = md5.length();
        if (md5StringLength<=32) {
            byte[] buf = new byte[37];
            int i;
            buf[0] = 0x16;
            buf[1] = (byte)(length&0xff);
            buf[2] = (byte)(length>>8&0xff);
            buf[3] = (byte)(length>>16&0xff);
            buf[4] = (byte)(length>>24&0xff);
            for (i=0; i<32; i++)
                buf[i+5] = 48;
            for (i=0; i<md5StringLength; i++)
                buf[32-md5StringLength+5+i] = (byte)md5.charAt(i);
            packAndMsg(buf, buf.length);
        }
    }

    private boolean sendPakData(int dataOffset, int dataLength) {
        // Data goes out only for a file loaded under the MCU's current magic string.
        if ((pakData != null) && (magicStringMCUString.equals(pakMagicString))) {
            // The request is clamped to the bytes left, then to 200. For a 1000-byte file, offset
            // 900 with length 256 sends 100 bytes; offset 1000 gives 0 and returns false.
            if (dataOffset+dataLength > pakData.length)
                dataLength = pakData.length - dataOffset;
            if (dataLength>0) {
                if (dataLength>200)
                    dataLength = 200;
                byte[] buf = new byte[205];
                int i;
                buf[0] = 0x20;
                buf[1] = (byte)(dataOffset&0xff);
                buf[2] = (byte)(dataOffset>>8&0xff);
                buf[3] = (byte)(dataOffset>>16&0xff);
                buf[4] = (byte)(dataOffset>>24&0xff);
                for (i=0; i<dataLength; i++) {
                    if ((dataOffset+i) < pakData.length)
                        buf[i+5] = pakData[dataOffset+i];
                    else
                        buf[i+5] = -1;
                }
                // Sends only the 5 header bytes plus the data, not the whole 205-byte buffer.
                packAndMsg(buf, dataLength+5);
                return true;
            }
        }
        return false;
    }

    private void reqMCUStartUpgrade() {
        byte[] buf = new byte[2];
        buf[0] = 0x30;  // request start upgrade
        buf[1] = (byte)0x01;
        packAndMsg(buf, buf.length);
        // Clearing versionMCU makes checkVersion request the version again after the MCU restarts.
        readyForUpgradeVersion = 0;
        versionMCU = 0;
    }

    /**
     * Requests the first item still missing, in this order: magic string, version, UUID. The UUID
     * is not requested when the version is -1. It runs after each received frame, so each reply
     * triggers the next request.
     */
    public void checkVersion() {
        if (magicStringMCUString == null) {
            reqMCUMagicString();
        } else if (versionMCU == 0) {
            reqMCUVersion();
        } else if ((versionMCU!=-1) && (null == CarModel.getInstance().devModule.getMcuUUID())) {
             reqMCUUUID();
        }
    }

    /**
     * Logs the frame and, when len is at least 2, runs any deferred reload or refetch, dispatches
     * frames starting with ':' on their command byte, and calls checkVersion. It returns 0 in
     * every case.
     */
    public int onRecvUpgradeMsg(byte[] message, int len) {
        StringBuilder stringBuilder = new StringBuilder(message.length);
        for (byte byteChar : message)
            stringBuilder.append(String.format("%02X ", byteChar));
        Log.d("mcu_upgrade_simple", "onReceived: " + stringBuilder.toString());

        if (len >= 2) {
            if (needReloadFile) {
                needReloadFile = false;
                showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());
                // A reload forces a reread of the file without contacting the service.
                readAndFetchMCUUpgradeFile(true, false);
            }
            if (needRefetchFile) {
                needRefetchFile = false;
                showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal());
                // A refetch reads the file only if none is loaded, then runs the service check,
                // which the password dialog has re-enabled.
                readAndFetchMCUUpgradeFile(false, true);
            }
            // uart 串口
            if (':' == message[0]) {
                // Each reply code is its request code plus one, for example 0x10 to 0x11.
                switch (message[1]) {
                    case 0x11:  // response magic string
                    if (len >= 10) {
                        byte[] byteArray = new byte[8];

                        System.arraycopy(message, 2, byteArray, 0, 8);

                        // The 8 bytes after ':' and the command byte are decoded with the platform
                        // default charset.
                        String magicString = new String(byteArray);

                        recMCUMagicString(magicString);
                    }
                    break;

                    case (byte) 0x13:  // response version
                    if (len >= 10) {
                        byte[] byteArray = new byte[8];

                        System.arraycopy(message, 2, byteArray, 0, 8);

                        recMCUVersion(MCUUpgradeCommonFunction.transVersionToInt(byteArray));
                    }
                    break;

                    case (byte) 0x15:  // response uuid
                        StringBuilder strMCUUUIDBuilder = new StringBuilder();
                        // Uses the whole array rather than len; bytes 0A FF give "0aff".
                        for(int i = 2;i<message.length;i++){
                            strMCUUUIDBuilder.append(String.format("%02x",message[i]));
                        }
                        CarModel.getInstance().devModule.setMcuUUID(strMCUUUIDBuilder.toString());
                    break;

                    case (byte) 0x17:  // need file info
                    // Resends the stored size and MD5 when the MCU asks for them.
                    if ((pakData != null) && (pakMD5 != null)) {
                        sendFileInfo(pakData.length, pakMD5);
                    }
                    break;

                    case 0x21:  // need file data
                    // Layout: magic string in bytes 2 to 9, offset in bytes 10 to 13, length in
                    // bytes 14 and 15, both little-endian. Offset bytes 00 10 00 00 give 4096, and
                    // length bytes C8 00 give 200.
                    if (len >= 16) {
                        byte[] byteArray = new byte[8];

                        System.arraycopy(message, 2, byteArray, 0, 8);

                        String magicString = new String(byteArray);

                        // A different magic string in the request switches the current one, which
                        // may load a different file before the data is sent.
                        recMCUMagicString(magicString);

                        int dataOffset = MCUUpgradeCommonFunction.getUnsignedByte(message[10])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(message[11]) << 8)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(message[12]) << 16)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(message[13]) << 24);
                        int dataLength = MCUUpgradeCommonFunction.getUnsignedByte(message[14])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(message[15]) << 8);
                        if (sendPakData(dataOffset, dataLength)) {
                            showMCUVersion(true, dataOffset, 0);
                        }
                    }
                    break;

                    case 0x31: // upgrade status
                        // Status 1 carries a 4-byte little-endian version; a version not above the
                        // running one is discarded.
                        if ((1==message[2]) && (len >= 7)) {
                            readyForUpgradeVersion = MCUUpgradeCommonFunction.getUnsignedByte(message[3])
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(message[4]) << 8)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(message[5]) << 16)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(message[6]) << 24);
                            if (readyForUpgradeVersion <= versionMCU) {
                                readyForUpgradeVersion = 0;
                            }
                            showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal());
                        }
                    break;
                }
            }
            // Runs after every frame with len of at least 2, whatever its command.
            checkVersion();
        }
        return 0;
    }

    /**
     * On confirm it stores the password, re-enables the service check and sets the refetch flag.
     * It then requests the magic string so that a reply arrives and onRecvUpgradeMsg performs the
     * refetch.
     */
    private void upgradePasswordShowEditText(Context context){
        EditTextAlertDlg pswAlertDlg = new EditTextAlertDlg(context);
        pswAlertDlg.setButtonText("确定","取消");
        pswAlertDlg.show("请输入密码", new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String input) {
                Log.i("test","input received");
                upgradePassword = input;
                haveFetchMCUFile = false;
                needRefetchFile = true;
                reqMCUMagicString();
            }

            @Override
            public void onNegative() {
                Log.i("test","cancel");
                /*取消弹框*/
            }

            @Override
            public void onDismiss() {
                Log.i("test","onDismiss");
            }
        });
    }

    /**
     * The second button of this dialog opens the password prompt.
     */
    private void showUUIDDialog(String content){
        Log.d("dialog", "showUUIDDialog");

        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("确定", "升级密码");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction(){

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
     * On confirm it sends the start request and redraws; because reqMCUStartUpgrade has zeroed
     * both versions, the text shrinks to the bare label.
     */
    public void showMCUUpgradeStartAsk() {
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("更新", "不要");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction(){

            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                reqMCUStartUpgrade();
                showMCUVersion(false, 0, 0);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });
        dialogUtil.showDialog("已准备好新的固件", "更新内容：\r\n" + strUpdateContent + "\r\n" + "是否更新？");
    }

    /**
     * Shows the start prompt only when an upgrade is ready. On every tenth call it shows the UUID
     * dialog if a UUID is known; the counter resets either way.
     */
    public void startUpgrade() {
        if (readyForUpgradeVersion > 0) {
            showMCUUpgradeStartAsk();
        }

        // hidden uuid dialog after ten clicks
        clickCount++;
        if(clickCount >= 10){
            clickCount = 0;
            if (CarModel.getInstance().devModule.getMcuUUID() != null)
            showUUIDDialog("Module:" + magicStringMCUString + "\r\n" + CarModel.getInstance().devModule.getMcuUUID());
        }
    }

    /**
     * Release notes from the service, shown in the prompts; null until downloadUpdateContent runs.
     */
    private String strUpdateContent;
    @Override
    public void downloadUpdateContent(String fileName, String strContent, int version) {
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal());

        strUpdateContent = strContent;
        versionService = version;
    }

    @Override
    public void downloadServiceFileInfo(String fileName, String fileMD5, String fileUrl, int length) {
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal());

        new MCUFetchHex().downloadFile(this, fileMD5, fileUrl, fileName);
    }

    @Override
    public void downloadLocalIsNew(String fileName) {
    }

    @Override
    public void downloadReloadFile(String fileName) {
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());

        // the reload waits for the next MCU message, which this request brings
        needReloadFile = true;
        reqMCUMagicString();
    }

    /**
     * Asks before downloading and shows the size in MB; 3145728 bytes shows as "3.0MB".
     */
    public void showMCUUpgradeFileDownloadAskTips(final String fileName, final String fileMD5, final String fileUrl, final int length) {
        Log.d("dialog", "showMCUUpgradeFileDownloadAskTips");

        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("马上下载", "下次吧");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction(){

            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                new MCUFetchHex().downloadFile(McuUpgradeModelSimple.this, fileMD5, fileUrl, fileName);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });
        dialogUtil.showDialog("有新的固件哦，是否下载", "更新内容：\r\n" + strUpdateContent + "\r\n" +  "文件大小：\r\n" + String.format("%.1fMB", (double)length/(double)1024/(double)1024));
    }
}
