/*
 * Provides static helpers that turn audio files into Track records and format values for display.
 * parseTrackInfoByReceiver reads artist, album and duration through Android's
 * MediaMetadataRetriever. It re-decodes the text with getEncoding and getOtherEncode, takes the
 * title and extension from the path, and builds pinyin sort keys with PinyinUtils and
 * filterString. parseTrackInfo covers the same ground through jaudiotagger and also records file
 * size. getAlbumBitmap reads embedded artwork, and modifyTrackID3 writes title, artist and album
 * back. No state is kept between calls, and the methods that touch a file open it anew each time.
 */
package cn.obtezo.mediaplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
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
     * Formats a count of seconds as minutes:seconds, with -1 standing for an unknown length and
     * giving an empty string. Minutes are not folded into hours, so 125 gives "2:05" and 3725
     * gives "62:05".
     */
    public static String secondsToString(int seconds) {
        String result;
        if (seconds == -1) {
            result = "";
        } else {
            String minutes = seconds / 60 + ":";
            int remainder = seconds % 60;
            StringBuilder builder = new StringBuilder(minutes);
            String secondsPart;
            // Pads single-digit seconds with a zero so that 65 gives "1:05" rather than "1:5".
            if (remainder < 10)
                secondsPart = "0" + remainder;
            else
                secondsPart = remainder + "";
            result = builder.append(secondsPart).toString();
        }
        return result;
    }

    /**
     * Drops every character that is not a decimal digit, so "128 kbps" becomes "128" and a string
     * with no digits becomes empty.
     */
    public static String filterBitrate(String bitrate) {
        Pattern pattern = Pattern.compile("[^0-9]");
        return pattern.matcher(bitrate).replaceAll("").trim();
    }

    /**
     * Keeps ASCII letters, digits and the '|' character, because '|' inside the character class is
     * a literal, so "Jay-Chou|01" gives "JayChou|01". parseTrackInfoByReceiver uses it to reduce
     * pinyin keys.
     */
    public static String filterString(String srcString) {
        return Pattern.compile("[^a-z|A-Z|0-9]").matcher(srcString)
                .replaceAll("").trim();
    }

    /**
     * Uses binary units: sizes under 1048576 bytes are divided by 1024 and tagged KB, and larger
     * ones are divided by 1048576 and tagged MB. At most two decimals are kept, with no trailing
     * zeros, so 1536 gives "1.5KB" and 2500000 gives "2.38MB". The decimal separator follows the
     * default locale.
     */
    public static String fileSizeFormat(long size) {
        String result;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        if (size < 1048576L) {
            float kilobytes = ((float) size / 1024.0F);
            result = decimalFormat.format(Float.valueOf(kilobytes)
                    .doubleValue());
            StringBuilder kbBuilder = new StringBuilder(result);
            result = kbBuilder.append("KB").toString();
        } else {
            float megabytes = ((float) size / 1048576.0F);
            result = decimalFormat.format(Float.valueOf(megabytes)
                    .doubleValue());
            StringBuilder mbBuilder = new StringBuilder(result);
            result = mbBuilder.append("MB").toString();
        }
        return result;
    }

    /**
     * Returns the first listed charset in which encoding the string and decoding it again gives
     * back the same text, so plain ASCII text already matches GB2312, the first entry. GBK is
     * returned when none matches or when any step throws, and a null argument is one such case.
     */
    public static String getEncoding(String str) {
        String[] codes = { "GB2312", "ISO-8859-1", "UTF-8", "GBK",
                "ASCII", "Shift-JIS", "EUC-JP", "ISO-2022-JP" };
        String encode = "GBK";
        try {
            for (String code : codes) {
                if (str.equals(new String(str.getBytes(code), code)))
                    return code;
            }

            return encode;
        } catch (Exception e) {
        }
        return encode;
    }

    /**
     * Returns null when the file has no tag or no artwork, when the bytes cannot be decoded, or
     * when reading fails with one of the five caught exceptions. Other runtime exceptions are not
     * caught.
     */
    public static Bitmap getAlbumBitmap(String path) {
        Bitmap bitmap = null;
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            if (audioFile != null && audioFile.getTag() != null) {
                Tag tag = audioFile.getTag();
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) {
                    byte[] artwork_data = artwork.getBinaryData();
                    if (artwork_data != null) {
                        // 这里可以得到图片信息
                        bitmap = BitmapFactory.decodeByteArray(artwork_data, 0,
                                artwork_data.length);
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

    /**
     * Maps GB2312, ISO-8859-1 and GBK to GBK and returns every other name unchanged. Paired with
     * getEncoding, a string detected as ISO-8859-1 has its Latin-1 bytes decoded again as GBK,
     * while UTF-8 text is encoded and decoded as UTF-8 and comes back unchanged.
     */
    public static String getOtherEncode(String str) {
        if (str.equals("GB2312") || str.equals("ISO-8859-1") || str.equals("GBK"))
            return "GBK";
        return str;
    }

    /**
     * Builds a Track from MediaMetadataRetriever. When anything throws, it logs the path to MyLog
     * and returns null, for example on a bad data source or a path lacking a '/' or a '.' after
     * the last '/'. The retriever is released in every case, and bitrate and size are left at 0.
     */
    public static Track parseTrackInfoByReceiver(String path) {
        Track track = null;
        MediaMetadataRetriever retriever = null;
        try {
        	retriever = new MediaMetadataRetriever();
            if (retriever != null) {
                retriever.setDataSource(path);
                track = new Track();
                String artist = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                // Re-decodes each non-empty value: its bytes in the detected charset are read back
                // with the charset getOtherEncode picks.
                if (!StringUtils.isEmpty(artist)) {
                    artist = new String(artist.getBytes(getEncoding(artist)),
                            getOtherEncode(getEncoding(artist)));
                }

                if (!StringUtils.isEmpty(album)) {
                    album = new String(album.getBytes(getEncoding(album)),
                            getOtherEncode(getEncoding(album)));
                }
                if (StringUtils.isEmpty(artist)) {
                    artist = "unKnown";
                }
                if (StringUtils.isEmpty(album)) {
                    album = "unKnown";
                }
                track.setArtistName(artist);
                track.setAlbumName(album);
                // Takes the title as the file name without its extension, so
                // "/sdcard/Music/Song.mp3" gives "Song". The same path gives the parent path
                // "/sdcard/Music" and the extension "mp3" below.
                String title = path.substring(path.lastIndexOf("/") + 1,
                        path.lastIndexOf("."));

                track.setTrackName(title);

                String duration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (StringUtils.isEmpty(duration)) {
                    track.setDuration(0);
                } else {
                    // The retriever reports milliseconds, and integer division keeps whole
                    // seconds, so "215432" becomes 215. A non-numeric value throws here and the
                    // method returns null.
                    track.setDuration(Integer.parseInt(duration) / 1000);
                }

                Log.d("test", "music duration = " + duration);

                track.setBitrate(0);
                track.setFilePath(path);
                track.setParentPath(path.substring(0, path.lastIndexOf("/")));
                track.setExtName(path.substring(path.lastIndexOf(".") + 1,
                        path.length()));
                track.setSize(0);
                // Stores two title keys, the full pinyin and the first letter of each character.
                // Each is reduced by filterString and lowercased with the default locale, and a
                // key with nothing left becomes "|" so it is not empty.
                if (!StringUtils.isEmpty(title)) {
                    String pinyinKey = filterString(PinyinUtils.getPinyinName(title))
                            .toLowerCase(Locale.getDefault());
                    String simplePinyinKey = filterString(PinyinUtils
                            .getSimplePinyinName(title)).toLowerCase(
                            Locale.getDefault());
                    if (pinyinKey.equals("")) {
                        pinyinKey = "|";
                    }
                    if (simplePinyinKey.equals("")) {
                        simplePinyinKey = "|";
                    }
                    track.setPinyinName(pinyinKey);
                    track.setPinyinName_simple(simplePinyinKey);
                }
                // Artist and album get only the initial-letter key, lowercased before filtering,
                // with the same "|" fallback.
                if (!StringUtils.isEmpty(artist)) {
                    String artistPinyinKey = filterString(PinyinUtils
                            .getSimplePinyinName(artist).toLowerCase(
                                    Locale.getDefault()));
                    if (artistPinyinKey.equals("")) {
                        artistPinyinKey = "|";
                    }
                    track.setPinyinName_artist(artistPinyinKey);
                }
                if (!StringUtils.isEmpty(album)) {
                    String albumPinyinKey = filterString(PinyinUtils
                            .getSimplePinyinName(album).toLowerCase(
                                    Locale.getDefault()));
                    if (albumPinyinKey.equals("")) {
                        albumPinyinKey = "|";
                    }
                    track.setPinyinName_album(albumPinyinKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(TAG, "parseTrackInfo Exception PATH= " + path);
            return null;
        } finally {
            if (retriever != null) {
            	// release() declares IOException from Android 10 on
            	try {
            		retriever.release();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
        }
        return track;
    }
    
    /**
     * Reads through jaudiotagger instead of the retriever. It takes duration in seconds from the
     * audio header and size from the file, and builds keys with StringUtils without the "|"
     * fallback. It returns null for the five caught exceptions, and runtime errors such as a path
     * without '.' propagate.
     */
    @Deprecated
    public static Track parseTrackInfo(String path) {
        Track track = null;
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            String artist = "";
            String album = "";
            // Without a tag, both fields stay empty and become "unKnown" below.
            if (audioFile.getTag() != null) {
                artist = audioFile.getTag().getFirst(FieldKey.ARTIST);
                album = audioFile.getTag().getFirst(FieldKey.ALBUM);
                artist = new String(artist.getBytes(getEncoding(artist)),
                        getOtherEncode(getEncoding(artist)));

                album = new String(album.getBytes(getEncoding(album)),
                        getOtherEncode(getEncoding(album)));
            }
            String title = path.substring(path.lastIndexOf("/") + 1,
                    path.lastIndexOf("."));
            if (artist.trim().equals("")) {
                artist = "unKnown";
            }
            if (album.trim().equals("")) {
                album = "unKnown";
            }
            String bitrate = "0";

            String duration = "" + audioFile.getAudioHeader().getTrackLength();
            track = new Track();
            track.setTrackName(title);
            track.setArtistName(artist);
            track.setAlbumName(album);
            track.setDuration(Integer.parseInt(duration));

            track.setBitrate(Integer.parseInt(bitrate));
            track.setFilePath(path);
            track.setParentPath(path.substring(0, path.lastIndexOf("/")));
            track.setExtName(path.substring(path.lastIndexOf(".") + 1,
                    path.length()));
            track.setSize(audioFile.getFile().length());
            if (!StringUtils.isEmpty(title)) {
                track.setPinyinName(StringUtils.getPinyinString(title));
                track.setPinyinName_simple(StringUtils
                        .getSimplePinyinString(title));
            }
            if (!StringUtils.isEmpty(artist)) {
                track.setPinyinName_artist(StringUtils
                        .getSimplePinyinString(artist));
            }
            if (!StringUtils.isEmpty(album)) {
                track.setPinyinName_album(StringUtils
                        .getSimplePinyinString(album));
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
        return track;
    }

    /**
     * Writes the Track's title, artist and album into its file's tag and saves the file. Returns
     * true only after the write succeeds; a null track or any of the six caught exceptions gives
     * false, and each exception logs its type and the path through MyLog.
     */
    public static boolean modifyTrackID3(Track track) {
        boolean flag = false;
        if (track == null) {
            return flag;
        } else {
            try {
                AudioFile audiofile = AudioFileIO.read(new File(track
                        .getFilePath()));
                // A file with no tag gets a new one of its format's default kind.
                Tag tag = audiofile.getTagOrCreateAndSetDefault();
                tag.setField(FieldKey.TITLE, track.getTrackName());
                tag.setField(FieldKey.ARTIST, track.getArtistName());
                tag.setField(FieldKey.ALBUM, track.getAlbumName());
                AudioFileIO.write(audiofile);
                flag = true;
            } catch (CannotReadException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- CannotReadException!! PATH= "
                        + track.getFilePath());

            } catch (IOException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- IOException!! PATH= "
                        + track.getFilePath());

            } catch (TagException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- TagException!! PATH= "
                        + track.getFilePath());

            } catch (ReadOnlyFileException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- ReadOnlyFileException!! PATH= "
                        + track.getFilePath());
            } catch (InvalidAudioFrameException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- InvalidAudioFrameException!! PATH= "
                        + track.getFilePath());

            } catch (CannotWriteException e) {
                e.printStackTrace();
                MyLog.d(TAG, "modifyTrackID3 Failed -- CannotWriteException!! PATH= "
                        + track.getFilePath());

            }

        }
        return flag;
    }
}
