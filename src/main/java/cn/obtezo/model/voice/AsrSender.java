/*
 * Builds voice-assistant screen messages for the device and sends them over Bluetooth. Each public
 * method writes a small command payload, and packAndSendMsg frames it with a header, a length and
 * a checksum. Results are sent as content first (one line, or each list line), then a show-page
 * message naming the layout, so the page opens after its content. Null or empty result lists hide
 * the page instead. Clearing supportHUDAsr makes the senders return without sending, except
 * sendSetHUDPage, which does not check it.
 */
package cn.obtezo.model.voice;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.LogUtil;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class AsrSender {
    static String tag = "AsrSender";
    public static boolean supportHUDAsr = true;
    /**
     * Layout codes, sent as the third payload byte of a show-page message.
     */
    public static final int ASR_PAGE_HINT = 1;
    public static final int ASR_PAGE_ONE_LINE = 2;
    public static final int ASR_PAGE_LIST = 3;
    public static final int ASR_PAGE_DLG = 4;

    /**
     * Icon codes for a line. IMG_SELECT marks the highlighted line's tip; the other lines carry
     * their 1-based line number instead.
     */
    public static final int IMG_POI = 11;
    public static final int IMG_ROBOT = 10;
    public static final int IMG_CONTACT = 12;
    public static final int IMG_MUSIC = 13;
    public static final int IMG_ROUTE = 14;
    public static final int IMG_SELECT = 15;

    public static void sendShowRecordDlg() {
        LogUtil.i(tag, "show RecordDlg");
        sendShowAsrPage(ASR_PAGE_HINT);
    }

    public static void sendHideRecordDlg() {
        LogUtil.i(tag, "hide RecordDlg");
        if (!supportHUDAsr) return;
        // Payload 01 00 01 hides the record dialog, 01 00 00 in sendHideAsrPage hides every voice
        // page, and 01 01 n shows layout n.
        byte[] data = new byte[]{0x01, 0x00, 0x01};
        packAndSendMsg(data, data.length);
    }

    public static void sendShowAsrPage(int pageType) {
        LogUtil.i(tag, "sendShow Asr page:" + pageType);
        if (!supportHUDAsr) return;
        byte[] data = new byte[]{0x01, 0x01, (byte) pageType};
        packAndSendMsg(data, data.length);
    }

    public static void sendSearchedPOIResult(List<PoiItem> poiList) {
        LogUtil.i(tag, "sendSearched POI Result:");
        if (!supportHUDAsr) return;
        if (poiList == null || poiList.size() == 0) {
            sendHideAsrPage();
            return;
        }

        // At most four POIs are sent; the first is marked IMG_SELECT and the rest carry line
        // numbers 2 to 4.
        for (int i = 0; i < poiList.size() && i < 4; i++) {
            PoiItem item = poiList.get(i);
            String address = item.getSnippet();
            if (Data.isValidString(address) && address.length() > 10) {
                // Addresses longer than 10 characters keep the 10 characters that end one before
                // the last: a 15-character snippet gives substring(4, 14), indexes 4 to 13.
                address = address.substring(address.length() - 11, address.length() - 1);
            }
            String content = item.getTitle() + " " + address;
            sendListPageContent(i + 1, IMG_POI, i == 0 ? IMG_SELECT : i + 1,
                    content);
        }
        sendShowAsrPage(ASR_PAGE_LIST);
    }

    public static void sendRoutePlanInfo(String[] planInfo, int index) {
        LogUtil.i(tag, "send Route planed info");
        if (!supportHUDAsr) return;
        if (planInfo == null || planInfo.length == 0) {
            sendHideAsrPage();
            return;
        }

        // A single plan uses the one-line layout. Several plans are listed, with the line at index
        // marked as selected.
        if (planInfo.length == 1) {
            sendOneLinePageContent(IMG_ROUTE, planInfo[0]);
            sendShowAsrPage(ASR_PAGE_ONE_LINE);
            return;
        }

        for (int i = 0; i < planInfo.length; i++) {
            sendListPageContent(i + 1, IMG_ROUTE, index == i ? IMG_SELECT : i + 1,
                    planInfo[i]);
        }
        sendShowAsrPage(ASR_PAGE_LIST);
    }

    public static void sendContactsFound(String[] names) {
        LogUtil.i(tag, "send Contacts Found");
        if (!supportHUDAsr) return;

        if (names == null || names.length == 0) {
            sendHideAsrPage();
            return;
        }

        // Same as routes, except that with several names the first is always the one marked
        // selected.
        if (names.length == 1) {
            sendOneLinePageContent(IMG_CONTACT, names[0]);
            sendShowAsrPage(ASR_PAGE_ONE_LINE);
            return;
        }

        for (int i = 0; i < names.length; i++) {
            sendListPageContent(i + 1, IMG_CONTACT, i == 0 ? IMG_SELECT : i + 1,
                    names[i]);
        }
        sendShowAsrPage(ASR_PAGE_LIST);
    }

    public static void sendHideAsrPage() {
        LogUtil.i(tag, "send Hide all Asr Page");
        if (!supportHUDAsr) return;
        byte[] data = new byte[]{0x01, 0x00, 0x00};
        packAndSendMsg(data, data.length);
    }

    public static void sendSetHUDPage(int page) {
        LogUtil.i(tag, "send set HUD Page:" + page);
        byte[] data = new byte[]{0x02, (byte) page};
        packAndSendMsg(data, data.length);
    }

    public static void sendHintPageContent(int img, String title, int tipType, String content) {
        LogUtil.i(tag, "send voice dlg title:" + title + " content:" + content);
        if (!supportHUDAsr) return;
        // Lengths count the bytes from getBytes in the platform charset, not characters, and are
        // written as one byte each, so each field must stay under 256 bytes to be sized correctly.
        int titleLen = Data.isValidString(title) ? title.getBytes().length : 0;
        int contentLen = Data.isValidString(content) ? content.getBytes().length : 0;
        // Layout: 3, 1, img, title length, title bytes, tipType, content length, content bytes. A
        // 6-byte title and 9-byte content make 6 + 6 + 9 = 21 bytes.
        byte data[] = new byte[6 + titleLen + contentLen];
        data[0] = 3;
        data[1] = 1;
        data[2] = (byte) img;
        data[3] = (byte) titleLen;
        if (titleLen > 0)
            System.arraycopy(title.getBytes(), 0, data, 4, titleLen);
        data[4 + titleLen] = (byte) tipType;
        data[5 + titleLen] = (byte) contentLen;
        if (contentLen > 0)
            System.arraycopy(content.getBytes(), 0, data, 6 + titleLen, contentLen);
        packAndSendMsg(data, data.length);
    }

    public static void sendOneLinePageContent(int img, String content) {
        LogUtil.i(tag, "send one line page content:" + content);
        if (!supportHUDAsr) return;
        int strLen = Data.isValidString(content) ? content.getBytes().length : 0;
        // Layout: 3, 2, img, length, text bytes.
        byte[] data = new byte[4 + strLen];
        data[0] = 0x03;
        data[1] = 0x02;
        data[2] = (byte) img;
        data[3] = (byte) strLen;
        if (strLen > 0) {
            System.arraycopy(content.getBytes(), 0, data, 4, strLen);
        }
        packAndSendMsg(data, data.length);
    }

    private static void sendListPageContent(int index, int type, int tipNo, String content) {
        LogUtil.i(tag, "send list content:" + index + " :" + content + " img:" + tipNo);
        if (!supportHUDAsr) return;
        int strLen = Data.isValidString(content) ? content.getBytes().length : 0;
        // Layout: 3, 3, line index, image type, tip number, length, text bytes; a 5-byte text
        // makes an 11-byte payload.
        byte[] data = new byte[6 + strLen];
        data[0] = 0x03;
        data[1] = 0x03;
        data[2] = (byte) index;
        data[3] = (byte) type;
        data[4] = (byte) tipNo;
        data[5] = (byte) strLen;
        if (strLen > 0) {
            System.arraycopy(content.getBytes(), 0, data, 6, strLen);
        }
        packAndSendMsg(data, data.length);
    }


    public static void sendDlgPageContent(String title, int img, String text, String buttonL, String buttonR) {
        LogUtil.i(tag, "send dlg Page: :" + text);
        if (!supportHUDAsr) return;

        // A string's byte length is counted only when Data.isValidString accepts it; otherwise its
        // field gets length 0 and no bytes.
        int titleLen = Data.isValidString(title) ? title.getBytes().length : 0;
        int textLen = Data.isValidString(text) ? text.getBytes().length : 0;
        int leftLen = Data.isValidString(buttonL) ? buttonL.getBytes().length : 0;
        int rightLen = Data.isValidString(buttonR) ? buttonR.getBytes().length : 0;

        byte[] data = new byte[8 + titleLen + textLen + leftLen + rightLen];
        data[0] = 0x03;
        data[1] = 0x04;
        data[2] = (byte) titleLen;
        if (titleLen > 0) {
            System.arraycopy(title.getBytes(), 0, data, 3, titleLen);
        }
        data[3 + titleLen] = (byte) img;

        data[4 + titleLen] = (byte) textLen;
        if (textLen > 0) {
            System.arraycopy(text.getBytes(), 0, data, 5 + titleLen, textLen);
        }

        data[5 + titleLen + textLen] = (byte) leftLen;
        if (leftLen > 0) {
            System.arraycopy(buttonL.getBytes(), 0, data, 6 + titleLen + textLen, leftLen);
        }

        data[7 + titleLen + textLen + leftLen] += (byte) rightLen;
        if (rightLen > 0) {
            System.arraycopy(buttonR.getBytes(), 0, data, 8 + titleLen + textLen + leftLen, rightLen);
        }
        packAndSendMsg(data, data.length);
    }

    private static void packAndSendMsg(byte[] data, int dataLen) {
        // Frame: ff 55, a length byte, 33, the payload, then a checksum. The length counts the 33
        // byte plus the payload, so a 3-byte payload gives length 4 and an 8-byte frame.
        byte[] msg = new byte[dataLen + 5];
        msg[0] = (byte) 0xff;
        msg[1] = 0x55;
        msg[2] = (byte) (dataLen + 1);
        msg[3] = 0x33;
        System.arraycopy(data, 0, msg, 4, dataLen);
        // checksum over length byte, command and payload
        int sum = 0;
        for (int i = 2; i < dataLen + 4; i++) {
            sum += msg[i] & 0xff;
        }
        // For payload 01 01 03 the sum is 4 + 0x33 + 1 + 1 + 3 = 60, so the last byte is 0x3C;
        // only the low 8 bits of the sum are kept.
        msg[dataLen + 4] = (byte) (sum & 0xff);
        BluetoothModel.getInstance().sendMessage(msg);
    }
}
