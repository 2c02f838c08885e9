/*
 * Sends a bitmap over Bluetooth to a display that first reports its maximum resolution and
 * preferred format. A resolution query goes out from setCrossSupportCallback or sendImage, and
 * onRecvMessage parses the 0x08 reply, stores the limits, resends any held bitmap and notifies the
 * callback. sendImageProcess scales, compresses and hashes the image, keeps the bytes in
 * mImageData and only announces them; the display then pulls the bytes with 0x11 requests, which
 * are answered in chunks. Every outgoing message is wrapped by packMsgSend in a framed packet with
 * a checksum.
 */
package cn.obtezo.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.communication.bluetooth.BluetoothModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageSender{
    /**
     * Creates the one shared instance lazily; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ImageSender getInstance(){
        if(instance == null){
            instance = new ImageSender();
        }
        return instance;
    }
    static ImageSender instance;
    static final String tag = "ImageSender";
    /**
     * Id of the current image, sent as a single byte; data requests carrying any other id are
     * ignored.
     */
    private int mImgId = 1;
    /**
     * Compressed bytes of the most recent image; written on the sending thread and read when the
     * display asks for chunks.
     */
    private byte[] mImageData = null;
    /**
     * Bitmap held while the resolution is still unknown, sent once a valid resolution reply
     * arrives.
     */
    private Bitmap mBitmapSending = null;
    /**
     * Limits reported by the display; both stay zero until a valid reply, and zero means
     * unsupported and blocks sending.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    /**
     * WEBP until a resolution reply names another format.
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;
    public interface CrossSupportCallback {
        void onSupported();
    }

    /**
     * Format codes shared with the display: sent in the image info and read from byte 7 of the
     * resolution reply.
     */
    static final int FORMAT_PNG = 0;   /**<  PNG格式 */
    static final int FORMAT_WEBP = 1;  /**<  WEBP格式 */
    static final int FORMAT_JPG = 2;   /**<  JPEG格式 */
    static final int MAX_FRAME_LEN = 210;

    /**
     * Builds the 30-byte 0x10 announcement with little-endian fields: 16-bit width and height,
     * 32-bit size, the 16-byte digest at offset 12 and a 16-bit frame length at 28. A width of 800
     * (0x320) becomes bytes 0x20 and 0x03.
     */
    private void sendImgInfo(int type, int id, int format, int width, int height, int size, byte[] md5, int frame_len) {
        Log.i("cross", "send bmp info width:" + width + " height:" + height + " size:" + size);
        byte[] msg = new byte[30];
        msg[0] = 0x10;
        msg[1] = (byte)type;
        msg[2] = (byte)id;
        msg[3] = (byte)format;
        msg[4] = (byte)(width & 0xff);
        msg[5] = (byte)((width & 0xff00) >> 8);
        msg[6] = (byte)(height & 0xff);
        msg[7] = (byte)((height & 0xff00) >> 8);
        msg[8] = (byte)(size & 0xff);
        msg[9] = (byte)((size & 0xff00) >> 8);
        msg[10] = (byte)((size & 0xff0000) >> 16);
        msg[11] = (byte)((size & 0xff000000) >> 24);
        System.arraycopy(md5, 0, msg, 12,16);
        msg[28] = (byte)(frame_len & 0xff);
        msg[29] = (byte)((frame_len & 0xff00) >> 8);
        packMsgSend(msg,msg.length);
    }

    /**
     * Prefixes a chunk with 0x11, type, id and the 16-bit little-endian value passed as offset,
     * which onRequestImgData fills with the chunk index; the message is len + 5 bytes.
     */
    private void sendImgData(int type, int id, int offset, byte[] data, int len) {
        Log.i("cross", "sendImgData: flag:" + type + "" + id + " index:" + offset + " len:" + len);
        byte[] msg = new byte[len + 5];
        msg[0] = 0x11;
        msg[1] = (byte)type;
        msg[2] = (byte)id;
        msg[3] = (byte)(offset & 0xff);
        msg[4] = (byte)((offset & 0xff00) >> 8);
        System.arraycopy(data, 0, msg, 5,len);
        packMsgSend(msg,msg.length);
    }
    /**
     * Command 0x20 tells the display to show (1) or hide (0) the image with this id.
     */
    private void sendShowCross(int type, int id, int show){
        Log.i(tag, "send show cross:" + show);
        byte[] msg = new byte[4];
        msg[0] = 0x20;
        msg[1] = (byte)type;
        msg[2] = (byte)id;
        msg[3] = (byte)show;
        packMsgSend(msg,msg.length);
    }

    /**
     * The display answers this 0x08 query with the reply handled under case 0x08 in onRecvMessage.
     */
    private void sendQueryResolution() {
        byte[] msg = new byte[2];
        msg[0] = 0x08;
        msg[1] = 0x00;
        packMsgSend(msg,msg.length);
    }

    public boolean isCrossSupport(){
        return mMaxHeight != 0 && mMaxWidth != 0;
    }
    CrossSupportCallback crossSupportCallback = null;
    /**
     * A non-null callback triggers a query, and onSupported is called only once a valid resolution
     * reply arrives; passing null just clears the callback.
     */
    public void setCrossSupportCallback(CrossSupportCallback callback){
        crossSupportCallback = callback;
        if(null != crossSupportCallback) {
            sendQueryResolution();
        }
    }

    /**
     * With no known resolution the bitmap replaces any one already held and a query is sent
     * instead; otherwise each call starts its own thread.
     */
    public void sendImage(final Bitmap bitmap) {
        if(mMaxHeight == 0 || mMaxWidth == 0){
            mBitmapSending = bitmap;
            sendQueryResolution();
            //send query resolution to check support
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("cross", "start to send image");
                // With the second increment in sendImageProcess, each image sent moves mImgId on
                // by two.
                ++mImgId;
                sendImageProcess(bitmap);
            }
        }, "send cross").start();
    }
    public void hideCross(){
        sendShowCross(0, mImgId, 0);
    }
    /**
     * Runs scale, compress, digest, new id, announcement and show command in that order; no image
     * bytes go out here, because the display requests them afterwards.
     */
    private void sendImageProcess(final Bitmap bitmap) {
        if(null == bitmap){
            return;
        }
        final float scale = calculateScaleValue(bitmap.getWidth(), bitmap.getHeight());
        // Zero means the bitmap has no area or the limits are unknown.
        if(scale == 0){
            return;
        }
        final Bitmap bmp = scaleBitmap(bitmap, scale);
        if(null == bmp){
            Log.e("cross", "scaledBmp failed");
            return;
        }
        // Must be stored before the announcement, since the display's data requests read these
        // bytes.
        mImageData = compressBitmap(bmp);
        if (mImageData == null) {
            Log.e("cross", "");
            return;
        }
        byte[] md5 = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            md5 = messageDigest.digest(mImageData);
        } catch (NoSuchAlgorithmException e) {
            Log.e("cross", "get md5 failed");
            e.printStackTrace();
            return;
        }
        // The id is bumped before it is announced, and onRequestImgData only serves requests that
        // match it.
        mImgId++;
        int format;
        if(compressFormat == Bitmap.CompressFormat.WEBP) format = FORMAT_WEBP;
        else if(compressFormat == Bitmap.CompressFormat.PNG) format = FORMAT_PNG;
        else if(compressFormat == Bitmap.CompressFormat.JPEG) format = FORMAT_JPG;
        else format = FORMAT_WEBP;
        sendImgInfo(0, mImgId, format, bmp.getWidth(), bmp.getHeight(), mImageData.length, md5, 0);
        sendShowCross(0, mImgId, 1);
    }

    /**
     * Uses quality 10 with the chosen format (PNG ignores quality); returns null if compress
     * reports failure or throws.
     */
    byte[] compressBitmap(Bitmap bmp){
        byte[] data = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean ret = bmp.compress(compressFormat, 10, out);
            if (ret) {
                data = out.toByteArray();
            }
        } catch (Exception e) {
            Log.e("cross","" + e.getMessage());
        }
        return data;
    }
    /**
     * Byte 1 selects the reply type and byte 0 is not examined; each case returns early when the
     * message is shorter than the bytes it reads.
     */
    public void onRecvMessage(byte[] data, int length) {
        byte id = data[1];
        switch(id) {
            case 0x08:
            {
                if(length < 7)
                    return;
                int flag = data[2];
                // Little-endian 16-bit: bytes 0x20 and 0x03 give 32 + 768 = 800.
                int width = (data[3] & 0xff) + ((data[4] & 0xff) << 8);
                int height = (data[5] & 0xff) + ((data[6] & 0xff) << 8);
                // The format byte is optional, and an unknown code leaves the current format
                // unchanged.
                if(length >= 8){
                    int format = data[7];
                    switch (format){
                        case FORMAT_JPG:
                            compressFormat = Bitmap.CompressFormat.JPEG;
                            break;
                        case FORMAT_PNG:
                            compressFormat = Bitmap.CompressFormat.PNG;
                            break;
                        case FORMAT_WEBP:
                            compressFormat = Bitmap.CompressFormat.WEBP;
                            break;
                    }
                }

                handleHUDImageResolution(flag, width, height);
                break;
            }
            // Request layout: flag, image id, first chunk index, chunk count and chunk length, the
            // last three 16-bit little-endian.
            case 0x11:
            {
                if(length < 10)
                    return;
                int flag = data[2];
                // Read as a signed byte, so ids above 127 arrive negative; the comparison in
                // onRequestImgData casts mImgId the same way.
                int id_img = data[3];
                int index = (data[4] & 0xff) + ((data[5] & 0xff) << 8);
                int count = (data[6] & 0xff) + ((data[7] & 0xff) << 8);
                int len = (data[8] & 0xff) + ((data[9] & 0xff) << 8);

                onRequestImgData(flag, id_img, index, count, len);
                break;
            }
        }
    }
    /**
     * Only flag 0 with positive dimensions counts as support. The held bitmap is passed back to
     * sendImage, which now starts the sending thread; mBitmapSending is not cleared here, so every
     * later valid reply sends it again.
     */
    private void handleHUDImageResolution(int flag, int l_width, int l_height) {
        if (flag == 0 && l_width > 0 && l_height > 0) {
            mMaxWidth = l_width;
            mMaxHeight = l_height;
            if(mBitmapSending != null){
                sendImage(mBitmapSending);
            }
            if(crossSupportCallback!=null){
                crossSupportCallback.onSupported();
            }
        }
    }
    /**
     * Takes the smaller ratio so both sides fit: 1600x900 into 800x480 gives 0.5 and 0.533, so 0.5
     * and 800x450. Smaller images are enlarged, so 400x240 gives 2.0.
     */
    private float calculateScaleValue(int w, int h){
        if(w <= 0 || h <=0 || mMaxWidth == 0 || mMaxHeight == 0){
            return 0;
        }
        float scale = 0;
        float widthScale = (float) mMaxWidth / w;
        Log.i("cross","scaledWidth:"+ widthScale);
        float heightScale = (float) mMaxHeight / h;
        Log.i("cross","scaledHeight:"+ heightScale);

        //compute lowest scalar
        if (heightScale < widthScale) {
            scale = heightScale;
        } else {
            scale = widthScale;
        }
        return scale;
    }
    /**
     * Chunk k starts at k * len. With 500 bytes, index 0, count 3 and len 210, it sends 0-209,
     * 210-419 and then 420-499, whose 80 bytes end the loop; an index past the end sends nothing.
     */
    private void onRequestImgData(int flag, int id, int index, int count, int len) {
        Log.i("cross","onRequestImage:"+flag+","+id+","+index+","+count+","+len);
        if(mImageData == null || mImageData.length <= 0) return;
        if (id != (byte) mImgId) { // the HUD echoes the id as the signed byte it was sent in
            return;
        }
        Log.i("cross","onRequestImageData go!!!");
        for(int i = 0; i < count; ++i){
            int offset = (index + i) * len;
            if(offset >= mImageData.length) return;
            int end = offset + len;
            byte[] data;
            // When end equals the length the chunk is exactly len bytes, and the next offset then
            // fails the bounds check.
            if(end >= mImageData.length){
                data = new byte[mImageData.length - offset];
                System.arraycopy(mImageData, offset, data, 0, mImageData.length - offset);
            }
            else{
                data = new byte[len];
                System.arraycopy(mImageData, offset, data, 0, len);
            }
            sendImgData(0, id, index + i, data, data.length);
            if(data.length < len){
                return;
            }
        }
    }
    /**
     * Scales with a matrix through createBitmap; returns null if that throws.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Bitmap scaleBitmap = null;
        if (null == bitmap) {
            return scaleBitmap;
        }
        try {
            int originW = bitmap.getWidth();
            int originH = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, originW, originH, matrix, false);

            if (!scaleBitmap.equals(bitmap) && null != bitmap) {
                bitmap.isRecycled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaleBitmap;
    }
    private void packMsgSend(byte[] msg, int l_msg_len){
        packMsgSend(msg,l_msg_len, 0x34);
    }
    /**
     * Frame: 0xFF 0x55, length byte (payload + 1), message id, payload, then a checksum holding
     * the low 8 bits of the sum of every byte from the length byte through the payload. A 4-byte
     * show command makes a 9-byte frame with length byte 5.
     */
    private void packMsgSend(byte[] msg, int l_msg_len, int msgID) {
        byte[] frame = new byte[l_msg_len + 5];
        frame[0] = (byte)0xFF;
        frame[1] = 0x55;
        frame[2] = (byte)(l_msg_len + 1);
        frame[3] = (byte)msgID;
        System.arraycopy(msg, 0, frame, 4, l_msg_len);
        int l_sum = 0;
        for (int i = 2; i < frame.length - 1; ++i) {
            int k = 0xFF & frame[i];
            l_sum = l_sum + (k);
        }
        frame[frame.length - 1] = (byte)(l_sum & 0xFF);
        BluetoothModel.getInstance().sendMessage(frame);
    }
    /**
     * Reads the whole file named by id under the obtezo folder on external storage, sized by
     * available(); returns null if the file is missing or reading throws.
     */
    private byte[] readImgageFromFile(int id) {
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/obtezo/obtezo" + id + "";
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(tag,"file not exit");
            return null;
        }
        byte[] data = null;
        try {
            FileInputStream in = new FileInputStream(fileName);
            int len = in.available();
            data = new byte[len];
            in.read(data);
            in.close();
        } catch (Exception e) {
            Log.i(tag,"read file exception: " + e.getMessage());
            return null;
        }
        return data;
    }
}
