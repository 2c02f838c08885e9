/*
 * Turns an Intel HEX firmware file from external storage into a flat binary image for upgrading.
 * readHexFile loads the text. decodeHexToBin splits it into records, checks each record's
 * checksum, and copies data records into one contiguous buffer through dealHexLine. It then adds
 * the start address in front and sums the bytes into binCRC. An optional scan finds the embedded
 * module tag and version, after which callers use isValidFile and frameCountBinData.
 */
package cn.obtezo.model.mcuupgrade;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class MCUFileRead {
	/**
	 * Records the tag the caller asked for; isValidFile compares against its own argument instead.
	 */
	public String magicStringNeed = null;
	/**
	 * Set by findMagicString; when the tag appears more than once, the last match wins, and the
	 * same holds for version.
	 */
	public String magicStringFind = null;
	public int version = 0;
	/**
	 * The image as four little-endian start-address bytes followed by the data; it is replaced
	 * only when a whole decode succeeds.
	 */
	public byte[] binData = null;
	/**
	 * Plain sum of every byte in binData, address header included, with no truncation to 8 or 16
	 * bits.
	 */
	public int binCRC = 0;
	/**
	 * Address state for one decode: the first data address, the next expected address, and the
	 * upper and lower 16 bits of the current address.
	 */
	long flashStartAddr;
	long flashNowAddr;
	int flashAddrH16;
	int flashAddrL16;
	boolean flashStartAddrHaveRead;
	
	public boolean haveBinData(){
		return binData!=null;
	}

	public boolean isValidFile(String magicString){
		return binData!=null &&
				version>0 &&
				magicStringFind!=null &&
				magicStringFind.equals(magicString);
	}
	
	/**
	 * Rounds up: 100 bytes at 32 per frame gives (100+31)/32 = 4 frames. The 4 header bytes count
	 * toward the length.
	 */
	public int frameCountBinData(int bytesPerFrame){
		if (binData==null || binData.length==0) return 0;
		return (binData.length + bytesPerFrame - 1)/bytesPerFrame;
	}

	/**
	 * hexLineData holds one decoded record: byte count, two address bytes, record type, data,
	 * checksum. Type 0 copies data into binData at binOffset, and type 4 sets the upper 16 address
	 * bits. Returns the new offset. It returns -1 when a data record does not start where the
	 * previous one ended or holds more than 16 bytes.
	 */
	private int dealHexLine(byte[] hexLineData, byte[] binData, int binOffset)
	{
		int recordType, len;
		len = MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[0]);
		recordType = MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[3]);
		switch(recordType){
		case 0: {
			// flash data
			flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[1])<<8) + MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[2]);
			// Example: upper half 0x0800 and lower half 0x0010 give 0x08000010.
			long flashWriteAddr = (flashAddrH16<<16) + flashAddrL16;
			// first data
			if (!flashStartAddrHaveRead){
				flashStartAddrHaveRead = true;
				flashStartAddr = flashWriteAddr;
				flashNowAddr = flashStartAddr;
			}
			// check valid address
			if (flashNowAddr!=flashWriteAddr) {
				Log.d("mcu_upgrade", "dealHexLine addr jump!");
				return -1; // FLASH地址不连续
			}
			if (len>16) {
				Log.d("mcu_upgrade", "dealHexLine len too long!");
				return -1; // 数据太长
			}
			// copy
			System.arraycopy(hexLineData, 4, binData, binOffset, len);
			binOffset += len;
			flashNowAddr += len;
			break;
		}
		// Type 5 falls through into the type 4 statement, so in both cases the upper half comes
		// from data bytes 4 and 5.
		case 5:
			flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[4])<<8) + MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[5]);
			flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[6])<<8) + MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[7]);
		case 4:
			flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[4])<<8) + MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[5]);
			break;
		default:
			break;
		}
		return binOffset;
	}

	/**
	 * Scans from position 4, past the address header, for the module and date tags; each tag needs
	 * 8 bytes after it. The module bytes become magicStringFind, and the date bytes are read as a
	 * decimal version.
	 */
	private void findMagicString(byte[] binFile){
		Log.d("mcu_upgrade", "findMagicString ");
		String strMagicModule = "#SW_MODULE#";
		byte[] sMagicModule = strMagicModule.getBytes();
		String strMagicDate = "#SW_DATE#";
		byte[] sMagicDate = strMagicDate.getBytes();
		for (int i=4; i<binFile.length; i++) {
			// find module
			int j;
			for (j=0;j<sMagicModule.length;j++) {
				if (i+j>=binFile.length || sMagicModule[j]!=binFile[i+j]) {
					break;
				}
			}
			if (j==sMagicModule.length && i+j+8<=binFile.length) {
				byte[] byteArray = new byte[8];
				System.arraycopy(binFile, i + j, byteArray, 0, byteArray.length);
				magicStringFind = new String(byteArray);
			}

			// find date
			for (j=0;j<sMagicDate.length;j++) {
				if (i+j>=binFile.length || sMagicDate[j]!=binFile[i+j]) {
					break;
				}
			}
			if (j==sMagicDate.length && i+j+8<=binFile.length) {
				// read date as version
                byte[] byteArray = new byte[8];
                System.arraycopy(binFile, i+j, byteArray, 0, byteArray.length);
				version = MCUUpgradeCommonFunction.transVersionToInt(byteArray);
			}
		}
	}
	
	/**
	 * hexLineLength is the decoded byte count, checksum included. The low byte of the sum of all
	 * other bytes, negated, must equal the checksum. Example: 02 00 00 04 08 00 sum to 0x0E, so
	 * the checksum must be 0xF2.
	 */
	private boolean checkHexLineCRC( byte[] hexLine, int hexLineLength) {
		int crc = 0;
		int crcRec = MCUUpgradeCommonFunction.getUnsignedByte(hexLine[hexLineLength-1]);
		for (int i=0; i<hexLineLength-1; i++){
			crc += MCUUpgradeCommonFunction.getUnsignedByte(hexLine[i]);
		}
		crc &= 0xFF;
		crc = (256-crc) & 0xFF;
		if (crc!=crcRec) {
			Log.d("mcu_upgrade", "checkHexLineCRC error!");
			return false;
		}
		return true;
	}

	private void decodeHexToBin(byte[] hexData, boolean needFindMagicString) {
		Log.d("mcu_upgrade", "decodeHexToBin ");
		int hexLineDataOffset = 0;
		byte[] hexLineData = new byte[64];
		byte charHigh = 0;
		// Sized to the text length, which bounds the binary size because each data byte takes two
		// hex characters.
		byte[] binDataTemp = new byte[hexData.length];
		int binOffset = 0;
		flashStartAddrHaveRead = false;
		flashStartAddr = 0;
		for (byte byteChar : hexData) {
			int uByteChar = MCUUpgradeCommonFunction.getUnsignedByte(byteChar);
			// A colon, carriage return or line feed ends the current record. Back-to-back
			// separators are skipped because the offset is then 0.
			if (byteChar== ':' || uByteChar == 13 || uByteChar==10) {
				// finish a line
				if (hexLineDataOffset>0){
					// The character count is halved, rounding up, to get the decoded length. On a
					// checksum or address error, binData and binCRC keep the values from any
					// earlier decode.
					if (!checkHexLineCRC(hexLineData, (hexLineDataOffset+1)/2)) return; // CRC校验错误
					binOffset = dealHexLine(hexLineData, binDataTemp, binOffset);
					if (-1 == binOffset) return; // 转释错误
				}
				hexLineDataOffset = 0;
				continue;
			}
			// An even position holds the high hex digit until its partner arrives. The pair then
			// becomes one byte at half the position.
			int byteWriteOffset = hexLineDataOffset % 2;
			if (0 == byteWriteOffset) {
				charHigh = byteChar;
				hexLineDataOffset++;
				continue;
			}
			hexLineData[hexLineDataOffset/2] =
					(byte) ((Character.digit(charHigh, 16) << 4)
							+ Character.digit(byteChar, 16));
			hexLineDataOffset++;
		}

		// Four extra bytes hold the start address, written in front with the lowest byte first.
		binData = new byte[binOffset+4];

		// bin start addr
		binData[0] = (byte) (flashStartAddr & 0xFF);
		binData[1] = (byte)((flashStartAddr>>8) & 0xFF);
		binData[2] = (byte)((flashStartAddr>>16) & 0xFF);
		binData[3] = (byte)((flashStartAddr>>24) & 0xFF);

		//bin data
		System.arraycopy(binDataTemp, 0, binData, 4, binOffset);
		int binCRCCalc = 0;
		for(int i=0; i<binData.length; i++){
			binCRCCalc += MCUUpgradeCommonFunction.getUnsignedByte(binData[i]);
		}
		binCRC = binCRCCalc;

		if (needFindMagicString) findMagicString(binData);
	}
	
	/**
	 * Reads the whole file in one call, using available() as its size. Every exception is caught
	 * and printed, including the one from decoding an empty file whose hexData stays null. Failure
	 * therefore shows only as binData not being set.
	 */
	public void readHexFile(String fileName, String magicString, boolean needFindMagicString ){
		Log.d("mcu_upgrade", "readHexFile " + magicString + fileName);
		magicStringNeed = magicString;
        try {
        	File file = new File(Environment.getExternalStorageDirectory(), fileName);
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			byte[] hexData = null;
			if (length>0) {
				hexData = new byte[length];
				fin.read(hexData);
			}
			fin.close();

            decodeHexToBin(hexData, needFindMagicString);
		} catch (Exception ex) { //各种异常都捕捉
            ex.printStackTrace();
		}
	}
}
