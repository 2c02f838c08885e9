/*
 * Static helpers for the media scanner: they read an audio file's title, artist, album and
 * duration through MediaMetadataRetriever into a Track, rewrite those three tags and read embedded
 * cover art through jaudiotagger, and format times, sizes and strings. parseTrackInfoByReceiver
 * chains the others: getEncoding and getOtherEncode re-decode each non-empty tag, and filterString
 * cleans the pinyin sort keys. The methods keep no state between calls.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.data.PinyinUtils;
import cn.obtezo.mediaplayer.util.MyLog;
import cn.obtezo.mediaplayer.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;

public class Helper {
	public static final String TAG = "Helper";
	
	/**
	 * Splits whole seconds into minutes and zero-padded seconds, so 125 gives "2:05" and 600 gives
	 * "10:00"; -1 marks an unknown time and gives an empty string.
	 */
	public static String secondsToString(int pTime) {
		return pTime == -1 ? "" : pTime / 60 + ":" + (pTime % 60 < 10 ? "0" + pTime % 60 : pTime % 60);
	}
	
	public static String filterBitrate(String inBitrate) {
		String regEx = "[^0-9]";
		Pattern p =Pattern.compile(regEx); 
		Matcher m=p.matcher(inBitrate);
		return m.replaceAll("").trim();
	}
	
	public static String filterString(String src) {
		// Inside the brackets the | signs are literal, so letters, digits and | are kept and
		// everything else, including spaces and non-Latin characters, is removed.
		String regEx = "[^a-z|A-Z|0-9]";
		Pattern p =Pattern.compile(regEx); 
		Matcher m=p.matcher(src);
		return m.replaceAll("").trim();
	}	
	//文件大小格式化
		public static String fileSizeFormat(long size){
			String result;
			DecimalFormat decimalFormat=new DecimalFormat("###.##");
			// Sizes below 1024*1024 bytes are shown in KB and larger ones in MB, with at most two
			// decimals, so 1536 gives "1.5KB" and 3145728 gives "3MB".
			if (size<1024*1024) {
				float kilobytes=(float)size/1024.0f;
				result=decimalFormat.format(kilobytes).toString()+"KB";
			} else {
				float megabytes=(float)size/(1024.0f*1024.0f);
				result=decimalFormat.format(megabytes).toString()+"MB";
			}
			return result;
		}
	//取得码表
		public static String getEncoding(String str) {  
		 // Keeps the first charset in this order for which encoding the string and decoding the
		 // bytes again gives back the same text; plain ASCII already passes with GB2312, and GBK
		 // is returned when none passes or a charset throws.
		 String encodes[] = new String[]{"GB2312", "ISO-8859-1", "UTF-8", 
			 "GBK", "ASCII", "Shift-JIS", "EUC-JP", "ISO-2022-JP"};
		 String encode = "GBK";
			try {
				for (String charset : encodes){
					if (str.equals(new String(str.getBytes(charset), charset))){
						encode = charset;
						break;
					}
				}
			} catch (Exception exception){ }
			   
			return encode;
		}
			
		//取得专辑封面
		public static Bitmap getAlbumBitmap(String path) {
			// Stays null when the file has no tag or no artwork or the picture can't be decoded;
			// the listed jaudiotagger and IO failures are only printed.
			Bitmap bitmap = null;
			
			AudioFile audioFile = null;
			try {
				audioFile = AudioFileIO.read(new File(path));
				if (audioFile != null) {
					Tag tag = audioFile.getTag();
					if (tag != null) {
						Artwork artWork = tag.getFirstArtwork();
						if (artWork != null) {
							byte[] img_bytes = artWork.getBinaryData();
							if (img_bytes != null) {
								bitmap = BitmapFactory.decodeByteArray(img_bytes, 0, img_bytes.length);
							}
						}
					}
				}				
			} catch (CannotReadException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TagException e) {
				e.printStackTrace();
			} catch (ReadOnlyFileException e) {
				e.printStackTrace();
			} catch (InvalidAudioFrameException e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		public static String getOtherEncode(String encode) {
			// GB2312, ISO-8859-1 and GBK all map to GBK, and any other name comes back unchanged.
			String otherEncode = "GBK";
			if (encode.equals("GB2312")) {
				otherEncode = "GBK";
			} else if (encode.equals("ISO-8859-1")) {
				otherEncode = "GBK";
			} else if (encode.equals("GBK")) {
				otherEncode = "GBK";
			} else {
				otherEncode = encode;
			}
			
			return otherEncode;
		}
		
		public static Track parseTrackInfoByReceiver(String filePath) {
			Track rtnTrack = null;
			String title = null;
			String artist = null;
			String album = null;
			
			MediaMetadataRetriever mmr = null;
			// Any exception below, such as a failed setDataSource or a path without "/", makes the
			// method return null once finally has released the retriever.
			try {
				mmr = new MediaMetadataRetriever();
				if (mmr != null) {
					mmr.setDataSource(filePath);
					rtnTrack = new Track();
				} else {
					return rtnTrack;
				}				
				
				// 读取tag信息，曲名为空时用文件名作为曲名
				artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				
				// 解析byte数据转换位定义的字符编码
				if (!StringUtils.isEmpty(title)) {
					title = new String(title.getBytes(getEncoding(title)), getOtherEncode(getEncoding(title)));
				}
				if (!StringUtils.isEmpty(artist)) {
					artist = new String(artist.getBytes(getEncoding(artist)), getOtherEncode(getEncoding(artist)));
				}
				if (!StringUtils.isEmpty(album)) {
					album = new String(album.getBytes(getEncoding(album)), getOtherEncode(getEncoding(album)));
				}
				
				// The fallbacks come after re-decoding, so a file-name title and "<unknown>" are
				// never re-encoded; artist and album are trimmed, the title is not.
				if (StringUtils.isEmpty(title)) {
					title = StringUtils.getPathName(filePath);
				}
				if (StringUtils.isEmpty(artist)) {
					artist = "<unknown>";
				}
				if (StringUtils.isEmpty(album)) {
					album = "<unknown>";
				}
				
				rtnTrack.setTrackName(title);
				rtnTrack.setArtistName(artist.trim());
				rtnTrack.setAlbumName(album.trim());
				
				String durationTxt = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (StringUtils.isEmpty(durationTxt)) {
					MyLog.d(TAG, "MediaMetadataRetriever duration is NULL PATH= " + filePath);
					rtnTrack.setDuration(0);
				} else {
					// The retriever reports milliseconds, so "215430" becomes 215 seconds by
					// integer division.
					rtnTrack.setDuration(Integer.parseInt(durationTxt)/1000);
				}			
				
				rtnTrack.setBitrate(0);
				rtnTrack.setFilePath(filePath);
				// For "/sdcard/music/a.mp3" the parent is "/sdcard/music" and the extension "mp3";
				// a name without a dot gets the whole path as extension.
				rtnTrack.setParentPath(filePath.substring(0, filePath.lastIndexOf("/")));
				rtnTrack.setExtName(filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()));
				rtnTrack.setSize(0L);
				
				// 如果歌曲名有数据的情况下，再设置拼音和首字母
				if (!StringUtils.isEmpty(title)) {
					String pinyin = PinyinUtils.getPinyinName(title);
					pinyin = filterString(pinyin).toLowerCase(Locale.getDefault());
					String pinyin_simple = PinyinUtils.getSimplePinyinName(title);
					pinyin_simple = filterString(pinyin_simple).toLowerCase(Locale.getDefault());
					rtnTrack.setPinyinName(pinyin.equals("") ? "|" : pinyin);
					rtnTrack.setPinyinName_simple(pinyin_simple.equals("") ? "|" : pinyin_simple);
				}
				if (!StringUtils.isEmpty(artist)) {
					String pinyin = PinyinUtils.getSimplePinyinName(artist).toLowerCase(Locale.getDefault());
					pinyin = filterString(pinyin);
					rtnTrack.setPinyinName_artist(pinyin.equals("") ? "|" : pinyin);
				}
				if (!StringUtils.isEmpty(album)) {
					String pinyin = PinyinUtils.getSimplePinyinName(album).toLowerCase(Locale.getDefault());
					pinyin = filterString(pinyin);
					rtnTrack.setPinyinName_album(pinyin.equals("") ? "|" : pinyin);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			} finally {
				if (mmr != null) {
					// release() declares IOException from Android 10 on
					try {
						mmr.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return rtnTrack;
		}
		
	public static boolean modifyTrackID3(Track track) {
		boolean rtnBol = false;
		// Returns true only after AudioFileIO.write completes; a null track gives false at once,
		// and each failure caught below is printed, logged with the path and gives false.
		if (track == null) {
			return rtnBol;
		}
		
		AudioFile audioFile = null;
		try {
			audioFile = AudioFileIO.read(new File(track.getFilePath()));
			// A file without a tag gets a new one of its format's default kind.
			Tag tag = audioFile.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, track.getTrackName());
			tag.setField(FieldKey.ARTIST, track.getArtistName());
			tag.setField(FieldKey.ALBUM, track.getAlbumName());
			
			AudioFileIO.write(audioFile);
			rtnBol = true;
		} catch (CannotReadException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotReadException!! PATH= " +track.getFilePath());
		} catch (IOException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- IOException!! PATH= " +track.getFilePath());
		} catch (TagException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- TagException!! PATH= " +track.getFilePath());
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- ReadOnlyFileException!! PATH= " +track.getFilePath());
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- InvalidAudioFrameException!! PATH= " +track.getFilePath());
		} catch (CannotWriteException e) {
			e.printStackTrace();
			rtnBol = false;
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotWriteException!! PATH= " +track.getFilePath());
		}
		
		return rtnBol;
	}
	
}
