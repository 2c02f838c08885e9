/*
 * Sends one blocking HTTP POST of a form-encoded map and returns the reply body as text. The body
 * is sent in the given encoding, and the reply is decoded in the same encoding only on status 200;
 * any other status or any exception gives "".
 */
package cn.obtezo.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * Posts the params form-encoded in the given encoding and returns the response body; "" when
	 * the request fails, so callers can trim the result straight away.
	 */
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Values are URL-encoded and keys go as given, so {"a": "x y"} in UTF-8 gives
				// a=x+y.
				body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encode));
			}
			byte[] data = body.toString().getBytes(encode);

			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			// A timeout throws, which the catch turns into "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					result.write(buf, 0, len);
				}
				in.close();
				// The whole reply is gathered as bytes before decoding, so a multi-byte character
				// that is split across two reads stays intact.
				return new String(result.toByteArray(), encode);
			}
			Log.i("http", "post " + strUrl + " response:" + conn.getResponseCode());
		} catch (Exception e) {
			Log.e("http", "post " + strUrl + " failed", e);
		}
		return "";
	}
}
