/*
 * Answers glyph requests from the connected device by loading a 16x16 dot-matrix font resource
 * once, finding each requested UTF-8 character's GB2312 position in it, and sending the glyph back
 * over Bluetooth. onRecvDynamicFontMsg parses the request and getGBFontDataOffset locates the
 * glyph. sendFontData or sendFontDataLongFrame then cuts it into frames, and packAndMsg adds a
 * header, length and checksum to each frame before sending.
 */
package cn.obtezo.model.dynamicfont;

import android.content.Context;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.mcuupgrade.MCUUpgradeCommonFunction;

import java.io.InputStream;

//根据下位机请求发送汉字点阵
public class DynamicFontModel {

	/**
	 * Single shared instance, created on the first getInstance call; the synchronized accessor
	 * keeps concurrent first calls from creating two.
	 */
	private static DynamicFontModel dynamicFontModel = null;
	/**
	 * The whole font resource, loaded once by getFontData and kept for the life of the instance;
	 * it stays null if loading fails.
	 */
	private byte[] fontData = null;
	Context context = null;

	public static synchronized DynamicFontModel getInstance() {
		if (dynamicFontModel == null)
			dynamicFontModel = new DynamicFontModel();
		return dynamicFontModel;
	}

	public DynamicFontModel() {
		context = ObtezoApplication.getInstance().getApplicationContext();
	}
     //从DZKS1516文件读取点阵字库
	private void getFontData() {
		if (fontData == null) {
			try {
				InputStream ins = context.getResources().openRawResource(R.raw.dzks1516);
				// available() is taken as the full resource size, and a single read fills the
				// buffer.
				int length = ins.available();
				fontData = new byte[length];
				ins.read(fontData);
				ins.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Maps a two-byte GB code to the glyph's byte offset in fontData. Rows start at lead byte 0xB0
	 * with 94 glyphs each, and each glyph takes 32 bytes (16 rows of 2 bytes). Example: 0xB1 0xA2
	 * gives 1*94+1 = 95, times 32 = 3040. A negative index returns -1.
	 */
	private int getGBFontDataOffset(byte[] gbkByte) {
		int offset = (MCUUpgradeCommonFunction.getUnsignedByte(gbkByte[0]) - 0xB0) * 94 + (MCUUpgradeCommonFunction.getUnsignedByte(gbkByte[1]) - 0xA1);
		if (offset < 0)
			return -1;
		return offset * 16 * 2;
	}

	/**
	 * Builds the frame: two fixed header bytes, a length byte equal to the payload length plus one
	 * for the 0x36 type byte, the type byte, the payload, then a checksum. The checksum is the low
	 * 8 bits of the sum of every byte from the length byte through the payload. A 13-byte payload
	 * gives an 18-byte frame with length byte 14.
	 */
	private void packAndMsg(byte[] message, int len) {
		byte[] szMsg = new byte[len + 5];
		szMsg[0] = (byte) 0xFF;
		szMsg[1] = (byte) 0x55;
		szMsg[2] = (byte)(len+1);
		szMsg[3] = 0x36;
		System.arraycopy(message, 0, szMsg, 4, len);
		int checksum = 0;
		for (int i = 2; i < len + 4; i++) {
			checksum += (szMsg[i] & 0xff);
		}
		byte sum = (byte) (checksum & 0xFF);
		szMsg[len + 4] = sum;
		BluetoothModel.getInstance().sendMessage(szMsg);

		// Logs only the payload, not the framed message, as space-separated hex.
		StringBuilder stringBuilder = new StringBuilder(message.length);
		for (byte byteChar : message)
			stringBuilder.append(String.format("%02X ", byteChar));
		Log.i("dynamic_font", "onSend: " + stringBuilder.toString());
	}

	/**
	 * Sends one quarter of a glyph: segment seg (0 to 3) covers bytes seg*8 to seg*8+7 of the
	 * 32-byte glyph. The frame carries the 0x10 tag, the three UTF-8 bytes that identify the
	 * character, the segment number and the 8 bytes.
	 */
	private void sendFontData(byte[] utf8Byte, int offset, int seg) {
		// Skips the segment when the font ends before it; seg 3 at offset 3040 needs at least 3072
		// bytes.
		if (fontData.length >= (seg + 1) * 8 + offset) { //防止超过最大范围
			byte[] buf = new byte[13];
			buf[0] = (byte) 0x10;
			System.arraycopy(utf8Byte, 0, buf, 1, 3);
			buf[4] = (byte) seg;
			System.arraycopy(fontData, seg * 8 + offset, buf, 5, 8);
			packAndMsg(buf, buf.length);
		}
	}

	/**
	 * Sends the whole 32-byte glyph in one frame tagged 0x11. The frame carries the requester's
	 * storage index in place of the character bytes.
	 */
	private void sendFontDataLongFrame(byte index, int offset) {
		if (fontData.length >= offset + 32) { //防止超过最大范围
			byte[] buf = new byte[34];
			buf[0] = (byte) 0x11;
			buf[1] = index;
			System.arraycopy(fontData, offset, buf, 2, 32);
			packAndMsg(buf, buf.length);
		}
	}

	/**
	 * Handles a request whose first two bytes are 0x36 and 0x11 and ignores other messages. It
	 * always returns 0. Any exception during parsing prints its trace and ends the loop.
	 */
	public int onRecvDynamicFontMsg(byte[] message) {
		// Loaded before parsing because both send methods read fontData.length.
		getFontData();
		if (0x36 == message[0]) {
			switch (message[1]) {
				case 0x11:
					try{
					int offset = 2;

					int length = message.length;

					boolean haveStorageIndex = false;
					byte storageIndex = 0;
					//每个汉字: 3字节UTF-8, 1字节掩码, 可选1字节存储索引
					byte[] utf8Byte = new byte[4];
					// The fourth byte stays zero, so decoding yields the character plus a NUL, and
					// the character's GB bytes come first in gbkByte.
					utf8Byte[3] = 0;
					// Each pass needs at least 4 bytes left: 3 UTF-8 bytes and the mask.
					while (offset + 3 + 1 <= length) {
						System.arraycopy(message, offset, utf8Byte, 0, 3);
						offset += 3;
						byte fontHaveMask = message[offset];
						offset++;
						// Any byte after the mask is taken as a storage index. An entry is
						// therefore read as 5 bytes whenever more data follows it, and as 4 bytes
						// only at the end of the message.
						if (offset < length) {
							haveStorageIndex = true;
							storageIndex = message[offset];
							offset++;
						} else
							haveStorageIndex = false;
						String recvText = new String(utf8Byte, "utf-8"); //二进制数据转为字符串数据
						byte[] gbkByte = recvText.getBytes("gbk");  //转gbk 二进制数
						int GBOffset = getGBFontDataOffset(gbkByte);  //转换为gb 偏移量 来确定字库中的位置
						// Characters outside the font's range get no reply.
						if (GBOffset < 0)
							continue;
						if (haveStorageIndex) {
							sendFontDataLongFrame(storageIndex, GBOffset);
						} else {
							// A set bit i in the mask means segment i is not resent; mask 0x05
							// sends segments 1 and 3.
							for (int i = 0; i < 4; i++) {
								if ((1 << i & fontHaveMask) == 0) {
									sendFontData(utf8Byte, GBOffset, i);
								}
							}
						}
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
			}
		}
		return 0;
	}
}
