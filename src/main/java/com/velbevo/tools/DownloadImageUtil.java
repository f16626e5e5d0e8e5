/*
 * Opens an HTTP GET response stream, optionally resuming at a byte offset.
 */
package com.velbevo.tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET 下载流。
 */
public class DownloadImageUtil {

	/**
	 * from 大于 0 时从该字节续传；失败返回 null。
	 */
	public static InputStream getImageStream(String url, int from) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A from of 0 or less sends no Range header; e.g. from 1024 sends "bytes=1024-".
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			int code = conn.getResponseCode();
			// Only 200 or 206 return a stream; the caller must close it.
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
